/*
 * Shows the page for a search that found no registered user. With a mobile extra it shows the
 * number followed by 尚未注册, adds a hint when the number is not 11 characters long, and hides the
 * customer panel when the config's iscs is 0. Without one it hides both the mobile and the
 * customer panels. The invite, add-friend and add-customer buttons share one click listener in
 * every case.
 */
package com.ez08.support.control;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ez08.support.ActivityEventListener;
import com.ez08.support.ViewIds;
import com.ez08.support.data2.UserSession;
import com.ez08.support.view.Tools;

public class FriendSearchNull extends LinearLayout implements ActivityEventListener {
    private View.OnClickListener clickListener = new FriendSearchNullClickListener(this);
    Intent intent;
    Handler handler = new FriendSearchNullHandler(this);
    long timestamp;

    public FriendSearchNull(Context context) {
        super(context);
    }

    public FriendSearchNull(Context context, AttributeSet attributes) {
        super(context, attributes);
    }

    @Override
    protected void onAttachedToWindow() {
        if (isInEditMode()) {
            return;
        }
        String mobile = intent.getStringExtra("mobile");

        if (mobile != null) {
            // Only an iscs of exactly 0 hides the panel; any other value keeps it, unlike the
            // greater-than-zero test in FriendDetail.
            if(UserSession.getConfig().getInt("iscs") == 0){
                Tools.setVisibility(this, ViewIds.customerPanel, View.GONE);
            }
            Tools.setTextOf(this, ViewIds.notRegistered, mobile+"尚未注册");
            // Only the length is checked, not the digits: "12345" is 5 characters and shows the
            // hint.
            if (mobile.length() != 11) {
                Tools.setVisibility(this, ViewIds.mobileHint, View.VISIBLE);
            }
        } else {
            Tools.setVisibility(this, ViewIds.mobilePanel, View.GONE);
            Tools.setVisibility(this, ViewIds.customerPanel, View.GONE);
        }

        Tools.setOnClick(this, ViewIds.inviteButton, clickListener);
        Tools.setOnClick(this, ViewIds.addFriend, clickListener);
        Tools.setOnClick(this, ViewIds.addCustomer, clickListener);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode,
            Intent data) {
    }

    @Override
    public final void onNewIntent(Intent value) {
        intent = value;
    }
}
