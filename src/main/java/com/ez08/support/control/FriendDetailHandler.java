/*
 * Handles replies to requests issued from a FriendDetail screen, switching on msg.what. Code 8001
 * carries a user's public details, which are cached in static FriendDetail fields and then shown.
 * Codes 8003 to 8005 follow an action whose local record is keyed by detail.actionTime. A
 * successful 8003 chains into a new public-detail request whose reply arrives here again as 8001.
 */
package com.ez08.support.control;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ez08.support.EzApp;
import com.ez08.support.cs.CsMessageHelper;
import com.ez08.support.data2.Request;
import com.ez08.support.data2.RequestDispatcher;
import com.ez08.support.view.Tools;

final class FriendDetailHandler extends Handler {

	/* 对象 */
	final FriendDetail detail;

	/*
	 * ============================================================================
	 * 构造
	 * ============================================================================
	 */

	FriendDetailHandler(FriendDetail detail) {

		this.detail = detail;
	}

	/*
	 * ============================================================================
	 * 业务
	 * ============================================================================
	 */

	@Override
	public final void handleMessage(Message msg) {

		Intent intent = Request.extractIntent(msg);
		if (intent == null) {
			return;
		}

		// A reply without a result extra is treated as success.
		boolean result = intent.getBooleanExtra("result", true);

		/* 获取用户的公开信息 */
		if (msg.what == 8001) {

			if (result) {

				// The packet, the cid it belongs to and the fetch time are cached together in
				// static fields, and the screen is drawn only after all three are set.
				FriendDetail.cachedUser = Tools
						.getSerializableParam(intent, "pubdetail")
						.asPacket();
				CsMessageHelper.updateFriendDetail(FriendDetail.cachedUser);
				FriendDetail.cachedCid = detail.intent.getStringExtra("cid");
				Log.i("FriendDetail", FriendDetail.cachedUser.toText());
				FriendDetail.lastFetchTime = System.currentTimeMillis();
				detail.showDetail();
			}

			return;
		}

		switch (msg.what) {

			case 8003:
			case 8004:
			case 8005:

				if (result) {

					// Marks the record stamped with detail.actionTime as state 1 before any
					// follow-up step runs.
					CsMessageHelper.updateCsState(detail.actionTime, 1);

					// 若收到后台反馈的ez08.cs.message，需要保存反馈信息
					if ("ez08.cs.message".equalsIgnoreCase(intent.getAction())) {
						CsMessageHelper.saveMessage(intent, false, System.currentTimeMillis());
					}

					/* 然后获取该用户的公开信息 */
					if (msg.what == 8003) {

						Intent request = new Intent(
								"ez08.cs.pubdetail.get");
						request.putExtra("targcid",
								detail.intent.getStringExtra("cid"));

						// The reply returns to detail.handler under code 8001, which is handled at
						// the top of this method.
						RequestDispatcher.send(request, detail.handler,
								8001, 0, true, true);
					}
					else if (msg.what == 8004) {
						EzApp.showCsLayout("sys.robot.assistant");
					}
					else if (msg.what == 8005) {
						CsMessageHelper.deleteFriend(detail.intent.getStringExtra("cid"));
					}
				}
				else {
					// On failure the server's msg text is shown and no follow-up step runs.
					EzApp.showToast(intent.getStringExtra("msg"));
				}

				break;

			default:
				break;
		}
	}
}
