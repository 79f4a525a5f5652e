/*
 * Attaching this view outside the layout editor at once shows a non-cancelable logout confirmation
 * over EzApp.currentActivity. ExitConfirmListener handles confirmation and MainNavigateListener
 * handles declining. logout clears the stored user name, ssid, portal id and portal name, shows
 * the main screen and flags the home page for re-initialisation.
 */
package com.ez08.estar.control;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ez08.support.ActivityEventListener;
import com.ez08.support.EzApp;

public class EStarExit extends LinearLayout implements ActivityEventListener {
    public EStarExit(Context context) {
        super(context);
    }
    
    public EStarExit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    /**
     * Keys are overwritten with empty or zero values rather than removed. The empty-ssid checks in
     * EStarArticleContent therefore send the next favorite action to login.
     */
    static void logout() {
        //清除已经存储的用户名和SSID
        EzApp.settings.putString("estar_user_name", "");
        EzApp.settings.putString(
                "estar_user_ssid", "");
        
        //清除保存的PID
        EzApp.settings.putInt("mPid_saved", 0);
        
        //清除保存的名称
        EzApp.settings.putString("mPortalName_saved", "");
        
        //显示主页
        EzApp.dispatchShowIntent(new Intent("ez08.show.main"));
        
        // 标记主页需要重新初始化
        EzApp.settings.putBoolean("inithomepage", true);
    }
    
    @Override
    public final void onActivityResult(int requestCode, int resultCode,
            Intent resultIntent) {
    }
    
    @Override
    public final void onNewIntent(Intent intent) {
    }
    
    @Override
    protected void onAttachedToWindow() {
        if (isInEditMode()==false) {
            final StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("清除当前用户的数据，也可以切换用户");
            stringBuffer.append("，是否确认退出？");
            
            // Because it is non-cancelable, back cannot dismiss it; one of the two buttons must be
            // chosen.
            new AlertDialog.Builder(EzApp.currentActivity)
            .setTitle("退出登录")
            .setMessage(stringBuffer.toString())
            .setCancelable(false)
            .setPositiveButton("退出", new ExitConfirmListener())
            .setNegativeButton("暂不退出", new MainNavigateListener())
            .create()
            .show();
        }
    }
}
