package com.ez08.support;

import android.content.Intent;

import com.ez08.support.data2.Request;
import com.ez08.support.data2.ResponseCallback;

final class FileResponseCallback extends	ResponseCallback {
	@Override
	public final void onResponse(int resultCode, Request request) {
		Intent intent = request.response;

		if (intent != null) {
			String fileName = intent.getStringExtra("name");
			// A missing "result" extra counts as success. Responses without a name are ignored,
			// and a failed download still marks the file ready.
			boolean download = intent.getBooleanExtra("result", true);

			if (fileName != null) {
				if (download) {
					FileIntentHandler.handleFileIntent(intent);
					PageNavigator.refreshFile(fileName);
				} else {
					// 标记文件下载失败
					PageNavigator.markFileReady(fileName);
				}
			}
		}
	}
}
