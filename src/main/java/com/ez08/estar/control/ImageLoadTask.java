/*
 * Downloads an image on a background thread and shows it in an ImageView: the URL comes from the
 * view's tag, and the decoded bitmap is held in a field until onPostExecute sets it on the view.
 */
package com.ez08.estar.control;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.net.URL;

final  class ImageLoadTask  extends AsyncTask {

	/**
	 * Must be set before execute, since doInBackground reads its tag and onPostExecute writes to
	 * it.
	 */
	protected ImageView imageView;   
		
	protected Bitmap bitmap;  
	
	final EStarArticleContent content;
	
	ImageLoadTask(EStarArticleContent content) {
		this.content = content;
	}
	
	
	@Override
	protected final Object doInBackground(Object... params) {

		Log.i("EStarArticleContent", "doInBackground(Params... params) called");  
		try {
			// 获取图片
			String path = (String) imageView.getTag();
			try {

				URL url1 = new java.net.URL(path);

				// On any failure bitmap stays null, and onPostExecute passes that null to the
				// view.
				bitmap = BitmapFactory.decodeStream(url1.openStream());// 获取图片

			} catch (Exception e) {

				e.printStackTrace();
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	
		return null;
	}

	@Override
	protected final void onCancelled() {

		Log.i("EStarArticleContent", "onCancelled() called"); 

	}

	@Override
	protected final void onPostExecute(Object result) {
		
		Log.i("EStarArticleContent", "onPostExecute(Result result) called");
		
		imageView.setImageBitmap(bitmap);
	}

	@Override
	protected final void onPreExecute() {
		
		Log.i("EStarArticleContent", "onPreExecute() called");

	}

	@Override
	protected final void onProgressUpdate(Object... values) {

		// Progress values must be Integers; the first one is applied to the article's progress
		// bar.
		Integer[] params = (Integer[]) values;

		Log.i("EStarArticleContent", "onProgressUpdate(Progress... progresses) called");
		
		content.progressBar.setProgress(params[0]);
	}
	

}
