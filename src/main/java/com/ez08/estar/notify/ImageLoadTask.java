/*
 * Downloads one image for a PushInfoActivity view off the UI thread: the caller sets imageView,
 * then execute runs downloadImage in the background, which reads the URL from the view's tag and
 * decodes the stream into bitmap. onPostExecute then puts that bitmap on the view on the UI
 * thread. Progress values passed to onProgressUpdate move the activity's progressBar.
 */
package com.ez08.estar.notify;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.net.URL;

final class ImageLoadTask extends AsyncTask<String, Integer, String> {
	protected ImageView imageView;
	protected Bitmap bitmap;

	final PushInfoActivity activity;

	ImageLoadTask(PushInfoActivity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * Always returns null; the result travels through the bitmap field instead. Any failure in
	 * opening or decoding leaves bitmap null.
	 */
	private String downloadImage() {
		Log.i("PushInfoActivity", "doInBackground(Params... params) called");
		try {
			// 图片url保存在tag中
			String imageUrl = (String) imageView.getTag();
			try {
				bitmap = BitmapFactory.decodeStream(new URL(imageUrl)
						.openStream());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected final String doInBackground(String... params) {
		return downloadImage();
	}

	@Override
	protected final void onCancelled() {
		Log.i("PushInfoActivity", "onCancelled() called");
	}

	@Override
	protected final void onPostExecute(String result) {
		Log.i("PushInfoActivity", "onPostExecute(Result result) called");
		imageView.setImageBitmap(bitmap);
	}

	@Override
	protected final void onPreExecute() {
		Log.i("PushInfoActivity", "onPreExecute() called");
	}

	@Override
	protected final void onProgressUpdate(Integer... progresses) {
		Log
				.i("PushInfoActivity",
						"onProgressUpdate(Progress... progresses) called");
		activity.progressBar.setProgress(progresses[0]);
	}
}
