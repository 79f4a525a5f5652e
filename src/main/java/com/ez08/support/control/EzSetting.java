/*
 * Settings screen that switches between a logged-in panel and a login entry according to
 * UserSession, filling the panel from the session's config bundle and login intent. On attach it
 * wires three controls to a shared click listener, refreshes, and sends a getconfig request whose
 * replies go to handler; on detach that handler is detached from RequestDispatcher. A result with
 * request code 1000 pushes its extras to the server as setconfig, merges them into the login
 * intent and refreshes again.
 */
package com.ez08.support.control;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.ez08.support.ActivityEventListener;
import com.ez08.support.DrawableIds;
import com.ez08.support.EzApp;
import com.ez08.support.ViewIds;
import com.ez08.support.data2.RequestDispatcher;
import com.ez08.support.data2.UserImageManager;
import com.ez08.support.data2.UserSession;
import com.ez08.support.view.Tools;

public class EzSetting extends ScrollView implements ActivityEventListener {

    @Override
    protected void onDetachedFromWindow() {
	// Detaching stops the dispatcher from delivering replies to a handler whose view is gone.
	RequestDispatcher.detachHandler(handler);
	EzApp.refreshPage();
    }

    private OnClickListener clickListener = new EzSettingClickListener(this);
    private Handler handler = new EzSettingHandler(this);

    public EzSetting(Context context) {
	super(context);
    }

    public EzSetting(Context context, AttributeSet attrs) {
	super(context, attrs);
    }

    public EzSetting(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
	if (isInEditMode())
	    return;		
	Tools.setOnClick(this, ViewIds.addFriendCheckBox, this.clickListener);
	Tools.setOnClick(this, ViewIds.settingLogout, this.clickListener);
	Tools.setOnClick(this, ViewIds.cityButton, this.clickListener);

	// 更新界面
	this.refresh();
	// 请求UserConfig
	RequestDispatcher.send(new Intent("ez08.cs.getconfig"), handler, 8003, 0, true, false);
	EzApp.refreshPage();
    }

    // 按登录状态刷新界面
    final void refresh() {
	if (UserSession.isLoggedIn()) {
	    Tools.setVisibility(this, ViewIds.settingUserPanel, View.VISIBLE);
	    Tools.setVisibility(this, ViewIds.settingLogout, View.VISIBLE);
	    Tools.setVisibility(this, ViewIds.settingLogin, View.GONE);

	    // Bundle.getInt returns 0 for a missing key, so the checkbox is checked both when
	    // cfg_addFriend is 0 and when it is absent; any other value unchecks it.
	    Bundle bundle = UserSession.getConfig();
	    ((CheckBox) this.findViewById(ViewIds.addFriendCheckBox)).setChecked(bundle.getInt("cfg_addFriend") == 0);
	    UserImageManager.displayImage(this.findViewById(ViewIds.avatarImage),
		    UserSession.getAvatarId());

	    // 尝试获取Descript描述
	    String descript = bundle.getString("cfg_descript");
	    if (descript != null) {
		Tools.setTextOf(this, ViewIds.descriptText, descript);
		Tools.setVisibility(this, ViewIds.descriptText, View.VISIBLE);
	    }
	    else
		Tools.setVisibility(this, ViewIds.descriptText, View.GONE);

	    Tools.setTextOf(this, ViewIds.nameText,
		    UserSession.getLoginIntent().getStringExtra("name"));
	    Tools.setTextOf(this, ViewIds.mobileText,
		    UserSession.getLoginIntent().getStringExtra("mobile"));

	    // 按性别显示图片
	    ImageView imageView = (ImageView) this
		    .findViewById(ViewIds.sexImage);
	    int drawableId = DrawableIds.picMale;
	    // Only sex 1 selects the female picture; 0, a missing extra or any other value keeps the
	    // male one.
	    if (UserSession.getLoginIntent().getIntExtra("sex", 0) == 1)
		drawableId = DrawableIds.picFemale;
	    imageView.setImageResource(drawableId);

	    String cityName = UserSession.getExtra("city");
	    if (cityName == null) {
		cityName = "";
	    }
	    // A missing city and an empty one both show the not-set label.
	    if (cityName.equalsIgnoreCase("")) {
		cityName = "尚未设定";
	    }
	    Tools.setTextOf(this, ViewIds.cityText, cityName);

	} else {
	    Tools.setVisibility(this, ViewIds.settingUserPanel, View.GONE);
	    Tools.setVisibility(this, ViewIds.settingLogout, View.GONE);
	    Tools.setVisibility(this, ViewIds.settingLogin, View.VISIBLE);
	}

    }


    @Override
    public final void onActivityResult(int requestCode, int resultCode,
	    Intent data) {
	if (requestCode == 1000 && data != null) {
	    Bundle bundle = data.getExtras();
	    if (bundle != null) {

		// 批量更新到Server
		Intent intent = new Intent("ez08.cs.setconfig");
		intent.putExtras(bundle);
		// The request is sent with null as its handler, so no reply reaches this view; instead the
		// extras are merged into the login intent at once, before refresh, so the name, mobile and
		// sex shown come from the new values.
		RequestDispatcher.sendWithRecall(intent, null, true);

		// 同步更新本地数据
		UserSession.getLoginIntent().putExtras(bundle);

		// 更新页面控件
		this.refresh();
	    }
	}
    }

    @Override
    public final void onNewIntent(Intent intent) {
    }

}
