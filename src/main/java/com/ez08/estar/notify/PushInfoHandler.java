/*
 * Handles replies to the three favorites requests of PushInfoActivity, told apart by msg.what,
 * which matches the code passed to RequestDispatcher.send. Each reply clears the activity's
 * collecting flag, sends an unverified-identity error to the login page, and otherwise updates the
 * shared collectStatus together with the favoritedView and collectButton texts.
 */
package com.ez08.estar.notify;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ez08.support.data2.Request;
import com.ez08.support.EzApp;

final class PushInfoHandler extends Handler {
	final PushInfoActivity activity;

	PushInfoHandler(PushInfoActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		int errno;
		String error;
		Intent payload = Request.extractIntent(msg);
		// A message without an extractable intent is ignored, and collecting stays set.
		if (payload != null) {
			payload.getBooleanExtra("result", false);
			switch (msg.what) {
			// Reply to adding a favorite: success (errno 0) and errno 15 both end in the collected
			// state with the cancel button text.
			case 8024:
				activity.collecting = false;
				errno = payload.getIntExtra("errno", 0);
				error = payload.getStringExtra("error");
				Log.i("PushInfoActivity", "errno = " + errno);
				Log.i("PushInfoActivity", "error = " + error);
				if (errno == 9 && error != null
						&& error.equals("身份还未验证")) {
					EzApp.showPrompt("身份还未验证，重新登录。");
					PushInfoActivity.showLoginPage();
				} else {
					if (errno == 0 && error != null && error.equals("成功")) {
						activity.collectButton
								.setText("点击取消收藏文章");
						PushInfoActivity.collectStatus = "文章已收藏";
						activity.favoritedView.setText(PushInfoActivity.collectStatus);
					}
					if (errno == 15 && error != null
							&& error.equals("文章已收藏")) {
						activity.collectButton
								.setText("点击取消收藏文章");
						PushInfoActivity.collectStatus = error;
						activity.favoritedView.setText(PushInfoActivity.collectStatus);
					}
				}
				break;
			// Reply to removing a favorite, mirroring 8024: success and errno 16 both end in the
			// not-collected state.
			case 8026:
				activity.collecting = false;
				errno = payload.getIntExtra("errno", 0);
				error = payload.getStringExtra("error");
				Log.i("PushInfoActivity", "errno = " + errno);
				Log.i("PushInfoActivity", "error = " + error);
				if (errno == 9 && error != null
						&& error.equals("身份还未验证")) {
					EzApp.showPrompt("身份还未验证，重新登录。");
					PushInfoActivity.showLoginPage();
				} else {
					if (errno == 0 && error != null && error.equals("成功")) {
						activity.collectButton
								.setText("点击设置收藏文章");
						PushInfoActivity.collectStatus = "文章未收藏";
						activity.favoritedView.setText(PushInfoActivity.collectStatus);
					}
					if (errno == 16 && error != null
							&& error.equals("文章未收藏")) {
						activity.collectButton
								.setText("点击设置收藏文章");
						PushInfoActivity.collectStatus = error;
						activity.favoritedView.setText(PushInfoActivity.collectStatus);
					}
				}
				break;
			case 8028:
				activity.collecting = false;
				// Defaults to -1 here, unlike 8024 and 8026, so a reply without errno stores no
				// status; the button still follows the existing one.
				errno = payload.getIntExtra("errno", -1);
				error = payload.getStringExtra("error");
				Log.i("PushInfoActivity", "errno = " + errno);
				Log.i("PushInfoActivity", "error = " + error);
				if (errno == 9 && error != null
						&& error.equals("身份还未验证")) {
					EzApp.showPrompt("身份还未验证，重新登录。");
					PushInfoActivity.showLoginPage();
				} else {
					// The server's error text itself becomes the status, e.g. "文章已收藏"; any text
					// except "失败" is stored and shown in favoritedView, but only the two known
					// strings change the button below.
					if (errno != -1 && error != null && !error.equals("失败")) {
						PushInfoActivity.collectStatus = error;
						activity.favoritedView.setText(PushInfoActivity.collectStatus);
					}
					if (PushInfoActivity.collectStatus != null
							&& PushInfoActivity.collectStatus.equals("文章未收藏")) {
						activity.collectButton
								.setText("点击设置收藏文章");
					} else if (PushInfoActivity.collectStatus != null
							&& PushInfoActivity.collectStatus.equals("文章已收藏")) {
						activity.collectButton
								.setText("点击取消收藏文章");
					}
				}
				break;
			default:
				break;
			}
		}
	}
}
