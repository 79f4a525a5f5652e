/*
 * Login screen. On attach it wires the login button and fills the account field with the saved
 * user name. onLoginResult handles the login reply: success saves the session id under
 * "estar_user_ssid", which the portal screens read to choose between sending requests and
 * returning to login, and then switches to the main screen; any other reply shows the error text.
 * showProgress and onLoginResult share progressDialog.
 */
package com.ez08.estar.control;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ez08.appname.app.R;
import com.ez08.support.ActivityEventListener;
import com.ez08.support.EzApp;
import com.ez08.support.view.Tools;

public class EStarLogin extends LinearLayout implements ActivityEventListener {

	Context context;

	ProgressDialog progressDialog;

	private OnClickListener loginClickListener = new LoginClickListener(this);

	/**
	 * Builds a new spinner dialog on each call, using the context the constructors saved;
	 * onLoginResult dismisses only the latest one.
	 */
	public void showProgress() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setMax(100);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle("登录中...");
		progressDialog.show();
	}

	Handler handler = new LoginHandler(this);

	public EStarLogin(Context context) {
		super(context);

		this.context = context;
	}

	public EStarLogin(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
	}

	// Handles the login response: stores the session id and opens the main screen
	static void onLoginResult(EStarLogin login, Intent intent) {

		int errno = intent.getIntExtra("errno", 0);
		String error = intent.getStringExtra("error");

		Log.i("EStarLogin", "errno = " + errno);
		Log.i("EStarLogin", "error = " + error);

		// Success needs both errno 0 and the exact success text in error; errno 0 with any other
		// text, or with none, counts as a failure.
		if (errno == 0 && error != null && error.equals("成功")) {

			String ssid = intent.getStringExtra("ssid");

			EzApp.settings.putString("estar_user_ssid", ssid);

			((InputMethodManager) EzApp.appContext
					.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(login.getWindowToken(), 0);

			EzApp.dispatchShowIntent(new Intent("ez08.show.main"));

		} else {

			EzApp.showPrompt("登录失败：" + error);

		}

		// Runs after either branch; the null check covers a reply that arrives when showProgress
		// never ran.
		if (login.progressDialog != null)
			login.progressDialog.dismiss();
	}

	@Override
	public final void onNewIntent(Intent intent) {
	}

	@Override
	protected void onAttachedToWindow() {

		if (isInEditMode())
			return;

		Tools.setOnClick(this, R.id.login_btn, loginClickListener);

		String sUserName = EzApp.settings.getString("estar_user_name", "");

		if ((sUserName != null) && (sUserName.length() > 0))
			((EditText) findViewById(R.id.et_acc)).setText(sUserName);

	}

	@Override
	public final void onActivityResult(int inRequestCode, int inResultCode,
			Intent inData) {
	}
}
