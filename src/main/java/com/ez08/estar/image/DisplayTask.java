/*
 * Runnable that LoadTask posts to the main handler; it hands a loaded bitmap, possibly null, and
 * its target view to the caller's callback.
 */
package com.ez08.estar.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

final class DisplayTask implements Runnable {
	final LoadTask task;
	private final ImageCallback callback;
	private final Bitmap bitmap;
	private final ImageView imageView;

	DisplayTask(LoadTask task, ImageCallback callback, Bitmap bitmap, ImageView imageView) {
		this.task = task;
		this.callback = callback;
		this.bitmap = bitmap;
		this.imageView = imageView;

	}

	public final void run() {
		this.callback.onImageLoaded(this.bitmap, this.imageView);
	}
}
