/*
 * Handles only messages with what equal to 22, reading a String array from obj and clearing obj.
 * Exactly one entry is passed to CsMessageHelper.shareFile together with its stored share
 * settings. A null array, or any other count, goes to onEmptySelection.
 */
package com.ez08.support.cs;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class ServiceMessageHandler extends Handler {
	
	@Override
	public final void handleMessage(Message msg) {
		// 消息过滤，接收特定的消息
		if (msg.what == 22) {
			String[] result = (String[]) msg.obj;
			msg.obj = null;

			if (result == null || result.length != 1) {
				// 如果没有选择或选择了多个
				Log.i("CustomService", "选择为空");
				CsMessageHelper.onEmptySelection();
			} else {
				// 如果只选择了一个
            	Log.i("CustomService", "选择的数量："+result.length);
				CsMessageHelper.shareFile(result[0], CsMessageHelper.dataPath,
						CsMessageHelper.shareFileName, CsMessageHelper.shareLayout,
						CsMessageHelper.shareText, CsMessageHelper.shareTitle);
			}
		}
	}
}
