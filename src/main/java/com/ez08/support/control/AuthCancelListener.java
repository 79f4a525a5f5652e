/*
 * Dialog button handler that abandons a pending SMS authorization by clearing the shared static
 * flags in ApiClient, whatever button was pressed.
 */
package com.ez08.support.control;

import android.content.DialogInterface;

import com.ez08.support.data2.ApiClient;

final class AuthCancelListener implements DialogInterface.OnClickListener {
    final AuthSMSSender sender;

    AuthCancelListener(AuthSMSSender authSender) {
        sender = authSender;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ApiClient.authSmsSent = false;
        ApiClient.pendingAuth = null;
    }
}
