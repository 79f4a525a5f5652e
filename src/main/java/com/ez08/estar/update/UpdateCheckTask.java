/*
 * Fetches the version document in the background, finds the verCode value by plain string search
 * and compares it with the installed version code. A newer remote code opens UpdateDialog's
 * prompt. Otherwise, including a failed fetch or a missing field, the main screen is shown. The
 * isCheckedUpdate setting is reset to false on every outcome.
 */
package com.ez08.estar.update;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.ez08.support.EzApp;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

final class UpdateCheckTask extends AsyncTask<Object, Object, Object> {
	final UpdateDialog updateDialog;
	/**
	 * Stays empty when the request fails, which onPostExecute treats as remote code -1.
	 */
	String responseBody = "";

	UpdateCheckTask(final UpdateDialog updateDialog) {
		this.updateDialog = updateDialog;
	}

	@Override
	protected final void onPreExecute() {
		Log.i("EStarUpdate", "onPreExecute() called");
	}

	@Override
	protected final Object doInBackground(final Object... params) {
		Log.i("EStarUpdate", "doInBackground(Params... params) called");

		try {
			// The URL arrives as the first parameter, as passed by UpdateDialog.checkUpdate.
			final String versionURL = (String) params[0];

			StringBuilder sb = new StringBuilder();
			HttpClient client = new DefaultHttpClient();
			HttpParams httpParams = client.getParams();

			// 请求超时
			HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
			// 读取超时
			HttpConnectionParams.setSoTimeout(httpParams, 5000);

			HttpEntity entity = client.execute(new HttpGet(versionURL)).getEntity();
			if (entity != null) {
				BufferedReader in = new BufferedReader(new InputStreamReader(
						entity.getContent(), "UTF-8"), 8 * 1024);

				String line = null;
				while ((line = in.readLine()) != null) {
					// Lines are rejoined with \n, so the search in onPostExecute sees the whole
					// body.
					sb.append(line + "\n");
				}

				in.close();
			}

			responseBody = sb.toString();

		} catch (Exception e) {
			// onPostExecute still runs after a failure and takes the -1 path because the body
			// stays empty.
			EzApp.settings.putBoolean("isCheckedUpdate", false);
			
			Log.i("EStarUpdate", e.toString());
		}

		return null;
	}

	@Override
	protected final void onProgressUpdate(final Object... progresses) {
		Log.i("EStarUpdate",
				"onProgressUpdate(Progress... progresses) called");
	}

	@Override
	protected final void onPostExecute(final Object result) {
		Log.i("EStarUpdate", "onPostExecute(Result result) called");

		if (this.responseBody != null && this.responseBody.length() > 0) {
			// For a body ending '"verCode":12}]', the 10 skipped characters are '"verCode":' and
			// the text up to the first '}]' is "12". The field must be the last one before that
			// '}]', with nothing else between, for parseInt to get a bare number.
			int start = this.responseBody.indexOf("\"verCode\":");
			int endIndex = this.responseBody.indexOf("}]");

			String sVerCode = null;

			// 找不到版本号字段或JSON数组结尾则取得的版本号为-1
			if (start != -1 && endIndex != -1) {
				if ((start + 10) <= endIndex) {
					sVerCode = this.responseBody.substring(start + 10,
							endIndex);
					System.out.println("verCode = " + sVerCode);
				}

				// 取得版本号
				if (sVerCode != null && sVerCode.length() > 0) {
					UpdateDialog.remoteVersionCode = Integer
							.parseInt(sVerCode);

				} else {
					UpdateDialog.remoteVersionCode = -1;
				}

			} else {
				UpdateDialog.remoteVersionCode = -1;
			}

		} else {
			UpdateDialog.remoteVersionCode = -1;
		}

		// 取得本地版本号
		UpdateDialog.localVersionCode = AppVersion.getVersionCode(EzApp.appContext);

		// A remote code of -1 never exceeds a valid local code, so every failure path ends on the
		// main screen.
		if (UpdateDialog.remoteVersionCode > UpdateDialog.localVersionCode) {
			// 重置更新检查标记
			EzApp.settings.putBoolean("isCheckedUpdate", false);
						
			UpdateDialog.showUpdateDialog();

		} else {
			// 重置更新检查标记
			EzApp.settings.putBoolean("isCheckedUpdate", false);
			
			EzApp.dispatchShowIntent(new Intent(
					"ez08.show.main"));
		}
	}

	@Override
	protected final void onCancelled() {
		Log.i("EStarUpdate", "onCancelled() called");
	}
}
