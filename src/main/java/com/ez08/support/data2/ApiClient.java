/*
 * Holds two static values shared across the app. NetworkState clears both when a login reply ends
 * the SMS wait.
 */
package com.ez08.support.data2;

import android.content.Intent;

/**
 * SMS identity check state of the connection client: whether the check SMS was sent, and the
 * request waiting on it.
 */
public final class ApiClient {
	public static boolean authSmsSent;
	public static Intent pendingAuth;
}
