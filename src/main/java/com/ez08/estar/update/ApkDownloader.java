/*
 * Background thread that fetches the update package from the given URL with Apache HttpClient and
 * writes it as estar360.apk at the external storage root. It then closes UpdateDialog's progress
 * dialog and starts installation. A protocol or I/O failure instead closes the dialog and shows
 * the main screen. UpdateDialog.progressDialog must exist before start.
 */
package com.ez08.estar.update;

import android.content.Intent;
import android.os.Environment;

import com.ez08.support.EzApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

final class ApkDownloader extends Thread {
	final private String url;

	ApkDownloader(final String url) {
		this.url = url;
	}

	@Override
	public final void run() {
		final HttpClient httpClient = new DefaultHttpClient();
		final HttpGet httpGet = new HttpGet(url);

		HttpEntity httpEntity = null;

		try {
			// 获取请求结果：HttpEntity
			httpEntity = httpClient.execute(httpGet).getEntity();

			httpEntity.getContentLength();

			final InputStream inputStream = httpEntity.getContent();
			FileOutputStream outputStream = null;

			if (inputStream != null) {
				// 将下载内容写入.apk文件
				final File file = new File(
						Environment.getExternalStorageDirectory(),
						"estar360.apk");
				outputStream = new FileOutputStream(file);
				byte[] b = new byte[1024];
				int j = 0;
				// read returns -1 only at end of stream. Each write uses the count actually read,
				// so a short final chunk is written without padding.
				while ((j = inputStream.read(b)) != -1) {
					outputStream.write(b, 0, j);
				}
			}

			if (outputStream != null) {
				outputStream.flush();
				outputStream.close();
			}

			UpdateDialog.progressDialog.cancel();

			// 安装
			UpdateDialog.installApk(); 

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			// 下载失败：关闭进度对话框，如同暂不更新进入主界面
			UpdateDialog.progressDialog.cancel();
			EzApp.dispatchShowIntent(new Intent("ez08.show.main"));
		} catch (IOException e) {
			e.printStackTrace();
			UpdateDialog.progressDialog.cancel();
			EzApp.dispatchShowIntent(new Intent("ez08.show.main"));
		}
	}
}
