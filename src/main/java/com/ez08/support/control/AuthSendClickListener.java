/*
 * Click handler for the SMS-send button of an authorization layout: it reads the target number and
 * code from the sender's layout intent, opens the SMS composer, records the send in ApiClient and
 * shows a waiting dialog.
 */
package com.ez08.support.control;

import android.view.View;

import com.ez08.support.ViewIds;
import com.ez08.support.data2.ApiClient;
import com.ez08.support.data2.NetworkState;
import com.ez08.support.cs.CsMessageHelper;

final class AuthSendClickListener implements View.OnClickListener {
    final AuthSMSSender sender;

    AuthSendClickListener(AuthSMSSender sender) {
        this.sender = sender;
    }

    @Override
    public final void onClick(View v) {
        // Only the send-SMS view reacts; clicks from any other view given this listener do
        // nothing.
        if (v.getId() == ViewIds.sendSmsButton) {
            String mobile = sender.layoutIntent.getStringExtra("mobile");
            String authCode = sender.layoutIntent.getStringExtra("authCode");
            CsMessageHelper.openSmsComposer(mobile, authCode);
            ApiClient.authSmsSent = true;
            AuthSMSSender.createWaitingDialog(sender);
            NetworkState.authWaitDialog.show();
        }
    }
}
