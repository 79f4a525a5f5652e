/*
 * Shows images by URL. On a cache hit the bitmap is set on the view at once. On a miss the view
 * shows a default icon and a LoadTask is queued on a five-thread pool. That task downloads and
 * caches the image, then posts it through mainHandler to the callback, which must update the view
 * itself.
 */
package com.ez08.estar.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import com.ez08.appname.app.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ImageLoader {
	/**
	 * Created without a Looper argument, so it posts to the thread that constructs the loader;
	 * callbacks reach the main thread only if the loader is built there.
	 */
	final Handler mainHandler = new Handler();
	private ExecutorService executor;
	MemoryCache memoryCache;

	public ImageLoader() {
		executor = Executors.newFixedThreadPool(5);
		memoryCache = new MemoryCache();
	}

	public final Bitmap displayImage(String imageUrl, ImageView imageView, ImageCallback callback) {

		Bitmap currentBitmap = memoryCache.getBitmap(imageUrl);
		if (currentBitmap != null) {
			imageView.setImageBitmap(currentBitmap);
		} else {
			imageView.setImageResource(R.drawable.list_default_icon);
			executor.submit(new LoadTask(this, imageUrl, callback, imageView));

		}
		// Always returns null; the bitmap reaches callers only through the view or the callback.
		return null;
	}

	static Bitmap loadImageFromUrl(String imageUrl) throws IOException {
		// An empty URL gives a null bitmap without opening a connection.
		if ("".equals(imageUrl)) {
			return null;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(imageUrl).openConnection();
		conn.setRequestMethod("GET");
		// 5000 ms bounds connecting and each read.
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(5000);
		conn.connect();
		InputStream inStream = conn.getInputStream();
		byte[] data = readStream(inStream);
		// decodeByteArray returns null for bytes it cannot decode, and that null is passed on.
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		inStream.close();
		conn.disconnect();
		return bitmap;
	}

	static byte[] readStream(InputStream inStream) throws IOException {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inStream.read(buffer, 0, 1024)) != -1) {
			outStream.write(buffer, 0, len);
			outStream.flush();
		}
		return outStream.toByteArray();
	}
}
