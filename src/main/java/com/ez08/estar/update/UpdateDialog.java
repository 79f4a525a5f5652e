/*
 * Static hub for the update flow. checkUpdate starts UpdateCheckTask, which fills the two version
 * fields and may call showUpdateDialog. Its buttons lead either to startDownload, whose
 * ApkDownloader calls installApk when finished, or back to the main screen. progressDialog is
 * shared state that UpdateClickListener must set before startDownload shows it.
 */
package com.ez08.estar.update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.ez08.support.EzApp;

import java.io.File;

public final class UpdateDialog {
	/**
	 * 本地版本号
	 */
	public static int localVersionCode;

	/**
	 * 远程最新版本号
	 */
	public static int remoteVersionCode = 0;

	public static ProgressDialog progressDialog;

	/**
	 * 检查程序版本
	 */
	public final void checkUpdate(final String versionURL) {
		new UpdateCheckTask(this).execute(new String[] { versionURL });
	}

	/**
	 * 显示更新软件窗口
	 */
	public static void showUpdateDialog() {
		final StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("发现新版本");
		stringBuffer.append(", 是否需要更新?");

		new AlertDialog.Builder(EzApp.currentActivity).setTitle("软件更新")
				.setMessage(stringBuffer.toString()).setCancelable(false)
				.setPositiveButton("更新",
						new UpdateClickListener())
				.setNegativeButton("暂不更新",
						new CancelClickListener()).create().show();
	}

	/**
	 * 下载.apk
	 */
	static void startDownload(final String url) {
		progressDialog.show();

		new ApkDownloader(url).start();
	}

	/**
	 * 安装下载的.apk
	 */
	static void installApk() {
		final Intent install_intent = new Intent(Intent.ACTION_VIEW);
		// Same file name and directory that ApkDownloader writes, so the two must change together.
		install_intent.setDataAndType(
				Uri.fromFile(new File(
						Environment.getExternalStorageDirectory(), "estar360.apk")),
				"application/vnd.android.package-archive");
		EzApp.currentActivity.startActivity(install_intent);   
	}
}
