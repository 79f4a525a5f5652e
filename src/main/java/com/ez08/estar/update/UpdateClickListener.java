/*
 * Accepting the update builds a spinner-style progress dialog on the current activity and stores
 * it in UpdateDialog.progressDialog. It then starts the download of /mobile/estar360.apk from
 * NetworkState.host over plain HTTP.
 */
package com.ez08.estar.update;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.ez08.support.EzApp;
import com.ez08.support.data2.NetworkState;

/**
 * 更新按钮点击事件监听器
 */
final class UpdateClickListener implements
		android.content.DialogInterface.OnClickListener {
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// 创建进度对话框
		UpdateDialog.progressDialog = new ProgressDialog(EzApp.currentActivity);
		UpdateDialog.progressDialog.setTitle("正在下载");
		UpdateDialog.progressDialog.setMessage("请稍候...");
		UpdateDialog.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// 下载并安装
		UpdateDialog.startDownload("http://" + NetworkState.host + "/mobile/estar360.apk");
	}
}
