/*
 * Background job that downloads one URL and stores a non-null result in the loader's memory cache.
 * It then posts a DisplayTask to the main handler. A null bitmap is still posted, so the callback
 * runs; an exception skips the callback.
 */
package com.ez08.estar.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

final class LoadTask implements Runnable {
	final ImageLoader loader;
	private final String url;
	private final ImageCallback callback;
	private final ImageView imageView;

	LoadTask(ImageLoader loader, String url, ImageCallback callback, ImageView imageView) {
		this.loader = loader;
		this.url = url;
		this.callback = callback;
		this.imageView = imageView;
	}

	public final void run() {

		try {
			Bitmap bitmap = ImageLoader.loadImageFromUrl(this.url);
			if (bitmap != null)
				loader.memoryCache.putBitmap(this.url, bitmap);

			loader.mainHandler.post(new DisplayTask(this, this.callback, bitmap, this.imageView));

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
