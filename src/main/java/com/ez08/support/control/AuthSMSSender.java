/*
 * A layout that shows a mobile number and an auth code from its launching intent, offers a
 * send-SMS button, and shows a shared waiting dialog when a matching message already exists in the
 * SMS store. showAuthLayout packs the number and code into a show intent. onNewIntent must store
 * that intent before attach, since onAttachedToWindow reads it without a null check.
 * createWaitingDialog builds the dialog into NetworkState.authWaitDialog; attach shows it and
 * detach cancels it.
 */
package com.ez08.support.control;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.ez08.support.ActivityEventListener;
import com.ez08.support.EzApp;
import com.ez08.support.ViewIds;
import com.ez08.support.data2.NetworkState;
import com.ez08.support.data.EzResources;
import com.ez08.support.view.Tools;

public class AuthSMSSender extends LinearLayout implements  ActivityEventListener {

    public AuthSMSSender(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * The "mobile" and "authCode" extras are the keys onAttachedToWindow reads back.
     */
    public static void showAuthLayout(String mobile, String authCode) {
        Intent intent = new Intent("ez08.show.set.layout");
        intent.putExtra("title", "发送验证短信");
        intent.putExtra("layout", "ez_sms_auth_send.xml");
        intent.putExtra("mobile", mobile);
        intent.putExtra("authCode", authCode);
        EzApp.dispatchShowIntent(intent);

    }

    // 创建等待短信验证结果的对话框
    static void createWaitingDialog(AuthSMSSender sender) {
        // Only builds the dialog and stores it in NetworkState.authWaitDialog. The send button and
        // onAttachedToWindow show it.
        AlertDialog.Builder builder = new AlertDialog.Builder(EzApp.currentActivity);
        builder.setTitle("短信验证");
        View view = EzResources.loadView("net_request_dialog.xml");
        Tools.setTextOf(view, ViewIds.dialogMessageText,
                "正在等待身份验证，根据网络状况不同，可能需要几分钟时间......");
        builder.setView(view);
        builder.setNegativeButton("取消", new AuthCancelListener(sender));
        NetworkState.authWaitDialog = builder.create();
    }

    Intent layoutIntent;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public final void onNewIntent(Intent intent) {
        this.layoutIntent=intent;
    }

    public AuthSMSSender(Context context) {
        super(context);

    }

    private View.OnClickListener clickListener=new AuthSendClickListener(this);
    @Override
    protected void onAttachedToWindow() {
        if (isInEditMode()) return;
        InputMethodManager imm = (InputMethodManager) EzApp.instance.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Closes any soft keyboard on this view's window when the layout appears; detach does the
        // same.
        imm.hideSoftInputFromWindow(getWindowToken(), 0);

        Tools.setTextOf(this, ViewIds.mobileText, "手机号："+this.layoutIntent.getStringExtra("mobile"));
        Tools.setTextOf(this, ViewIds.authCodeText, "验证码："+this.layoutIntent.getStringExtra("authCode"));

        Tools.setOnClick(this, ViewIds.sendSmsButton, clickListener);

        boolean smsSent=false;
        String mobile=this.layoutIntent.getStringExtra("mobile");
        String authCode=this.layoutIntent.getStringExtra("authCode");

        // Matches any stored message whose address contains the number and whose body contains the
        // code, so a number stored with a country prefix before it still matches.
        Cursor cursor = EzApp.appContext.getContentResolver().query(Uri.parse("content://sms/"), null,
                "address LIKE ? AND body LIKE ?",
                new String[]{"%"+mobile+"%", "%"+authCode+"%"}, null);

        smsSent=(cursor!=null && cursor.getCount()>0);
        if (cursor != null) cursor.close();

        // The dialog is shown only when a message is found and createWaitingDialog has already
        // filled NetworkState.authWaitDialog.
        if (smsSent) {
            if (NetworkState.authWaitDialog != null){
                NetworkState.authWaitDialog.show();

            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        InputMethodManager imm = (InputMethodManager) EzApp.instance.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);

        // Cancelling the shared dialog on detach keeps it from staying open after this layout is
        // gone.
        if (NetworkState.authWaitDialog != null) NetworkState.authWaitDialog.cancel();
    }
}
