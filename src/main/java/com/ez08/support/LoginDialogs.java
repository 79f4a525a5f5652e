/*
 * Builds the login, register, password-reset, login-required and SMS-verification dialogs on the
 * current activity. The login and reset dialogs share one two-field layout, with fields hidden or
 * relabeled per use. Each button click is handled by its own listener class, which receives the
 * input fields and the caller's result handler. The shared savedPhone value prefills the phone
 * field, and both saved values are cleared each time one of these two dialogs is shown. When the
 * SMS-verification dialog cannot be shown on the UI, the same prompt goes to the cs message system
 * with a send-SMS button.
 */
package com.ez08.support;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ez08.support.cs.CsMessageHelper;
import com.ez08.support.data.EzResources;
import com.ez08.support.data2.Message2;
import com.ez08.support.data2.NetworkState;
import com.ez08.support.data2.ResponseCallback;
import com.ez08.support.data2.UserSession;
import com.ez08.support.view.Tools;
import com.ez08.support.view.Variant;

/**
 * 两个输入框的对话框界面工具类
 *
 */
public final class LoginDialogs {
	/**
	 * Phone number to prefill in the next login or register dialog; it is nulled once that dialog
	 * is built, so it is used at most once.
	 */
	static String savedPhone 		= null;
	static String savedPassword 	= null;

	static ResponseCallback responseListener = new LoginResponseHandler();
	static BroadcastReceiver resultReceiver = new SmsSentReceiver();

	/**
	 * 显示登陆对话框
	 * 
	 * @param type
	 *            0: 显示登陆, 1: 注册
	 * @param resultHandler
	 *            返回验证密码结果
	 */
	public static void showLoginDialog(int type, Handler resultHandler) {
		// With no network, a prompt is shown and no dialog opens.
		if (checkNetwork() == false)
			return;

		AlertDialog.Builder builder = new AlertDialog.Builder(EzApp.currentActivity);
		ViewGroup layout = null;
		
		// Types 0 and 1 build the input layout. Any other type shows a dialog with a null view and
		// only the cancel button.
		if (type == 0 || type == 1) {
			layout = (ViewGroup) EzResources.loadView("two_fields_input_dialog_layout.xml");
			EditText phone 		   = (EditText) layout.findViewById(ViewIds.phone);
			EditText password 	   = (EditText) layout.findViewById(ViewIds.password);
			layout.findViewById(ViewIds.infoText);
			
			builder.setTitle(type == 0 ? "登录" : "注册");
			phone.setHint("请输入手机号");
			password.setHint("请输入密码");
			
			// An empty string is treated like null, leaving the field for its hint.
			if (savedPhone != null && savedPhone.equalsIgnoreCase("") == false) {
				phone.setText(savedPhone);
			}
			
			// The click listener gets both fields and the caller's handler, so it can read the
			// input and report the result later.
			builder.setPositiveButton(type == 0 ? "登录" : "注册", new LoginClickListener(type, phone, password, resultHandler));
			if (type == 0) {
				builder.setNeutralButton("忘记密码", new ForgotPasswordClickListener());
			}
		}

		builder.setView(layout);

		builder.setNegativeButton("取消", new NoOpClickListener());

		// Cleared before showing, so a later dialog will not prefill stale values unless they are
		// set again.
		savedPhone = null;
		savedPassword = null;
		builder.create().show();
	}

	/**
	 * 显示短信验证对话框，无法弹出时发到cs系统
	 */
	static void showSmsVerifyDialog(String smsBody, String smsTo) {
		String text = "将发送一条短信到手机" + smsTo + "，资费与普通短信相同，\r\n" +
				"如果是双卡手机，请选择正确的卡发送，发送后请等待系统通知";
		
		AlertDialog.Builder ad = new AlertDialog.Builder(EzApp.currentActivity);
		ad.setTitle("短信验证");
		ad.setMessage(text);
		ad.setPositiveButton("发送", new SendSmsClickListener(smsTo, smsBody));
		ad.setNeutralButton("双卡手机", new SmsComposerClickListener(smsTo, smsBody));
		ad.setNegativeButton("取消", new SmsCancelListener());
		
		// showDialogOnUi returns false when the dialog could not be displayed; only then is the
		// fallback message built.
		if (!EzApp.showDialogOnUi(ad)) {
			// 不能弹出ad，就发到cs系统
			Intent textMsg = new Intent("ez08.cs.message");
			textMsg.putExtra("text", text);
			textMsg.putExtra("target", "sys.robot.assistant");
			textMsg.putExtra("btntype", 1);
			
			// The fallback button carries a packed SMS-compose intent to the same number and body
			// that the dialog would have sent.
			Intent it1 = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + smsTo)); 
			it1.putExtra("sms_body", smsBody); 
			
			Intent btn1 = new Intent();
			btn1.putExtra("text", "发送");
			btn1.putExtra("cmd", new Variant(new Message2[]{ Tools.packIntent(it1) }));

			textMsg.putExtra("buttons", new Variant(new Message2[] {
				Tools.packIntent(btn1),
			}));
			
			CsMessageHelper.handleCsMessage(textMsg);
		}
	}

	public static boolean checkNetwork() {
		// A network type of 0 means no connection; the prompt tells the user before any dialog
		// work is done.
		if (NetworkState.networkType == 0) {
			EzApp.showPrompt("没有可用的网络");
			return false;
		}
		return true;
	}

	/**
	 * Returns true at once when a session exists; otherwise it shows a login/register/cancel
	 * prompt and returns false, so callers should abort the action and let the prompt's listeners
	 * take over.
	 */
	public static boolean ensureLoggedIn() {
		if (UserSession.isLoggedIn()) {
			return true;
		}

		// 需要登录
		AlertDialog.Builder builder = new AlertDialog.Builder(EzApp.currentActivity);
		builder.setTitle("提示信息");
		builder.setMessage("此功能需要注册并登录之后才能使用");
		builder.setPositiveButton("登录", new LoginPromptListener());
		builder.setNeutralButton("注册", new RegisterPromptListener());
		builder.setNegativeButton("取消", new LoginCancelListener());
		builder.create().show();

		return false;
	}

	/**
	 * 显示重新设置密码对话框
	 */
	static void showAuthPasswordDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(EzApp.currentActivity);
		ViewGroup layout = (ViewGroup) EzResources.loadView("two_fields_input_dialog_layout.xml");
		// The reset dialog reuses the login layout but hides the phone field and shows the info
		// text, so only the new password is entered.
		layout.findViewById(ViewIds.phone).setVisibility(View.GONE);
		EditText password = (EditText) layout.findViewById(ViewIds.password);
		TextView info = (TextView) layout.findViewById(ViewIds.infoText);
		info.setText("重置密码将发送一条短信已确认您的手机号码，资费与普通短信相同");
		info.setVisibility(View.VISIBLE);
		builder.setTitle("重新设置密码");
		password.setHint("请输入新的密码");
		builder.setPositiveButton("确定", new PasswordClickListener(password));
		builder.setView(layout);
		builder.setNegativeButton("取消", new DismissClickListener());
		savedPhone = null;
		savedPassword = null;
		builder.create().show();
	}
}
