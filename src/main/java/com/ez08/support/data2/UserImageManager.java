package com.ez08.support.data2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.ez08.support.EzApp;
import com.ez08.support.FileUtils;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 用户头像管理类
 *
 */
public final class UserImageManager {
	public static int placeholderRes;

	private static final String imageDir = "ez_user_img/" + EzApp.packageLabel;
	/**
	 * Maps an ImageView to the image id it is waiting for. Rebinding a view replaces its old id.
	 */
	static Hashtable pendingViews = new Hashtable();
	/**
	 * True while one image request is in flight. Views that ask for other ids meanwhile stay
	 * pending until its reply has been handled.
	 */
	static boolean requested = false;
	/** The id of the request in flight. */
	private static String requestedId;
	private static Boolean lock = true;

	/**
	 * 客户端向服务器请求头像图片
	 * 
	 * @param imageId
	 *            图片编号
	 * @param handler
	 *            异步处理句柄
	 * @return
	 */
	public static int requestImage(String imageId, Handler handler) {
		Intent intent = new Intent("ez08.file.image.q");
		intent.putExtra("imageid", imageId);
		return RequestDispatcher.send(intent, handler,
				RequestDispatcher.ON_RECEIVED, 0, true, false);
	}

	/**
	 * 从本地读取图片
	 * 
	 * @param imageId
	 * @return
	 */
	public static Bitmap loadBitmap(String imageId) {
		if (!isFileName(imageId)) {
			return null;
		}
		byte[] data = FileUtils.readFile(imageDir, imageId);
		if (data != null) {
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} else {
			return null;
		}
	}

	/**
	 * Clears requested after any message, even one that is not ON_RECEIVED, so a failed request
	 * does not block later requests. The views still waiting for the id answered keep their
	 * placeholder; then the next id still waiting is asked for.
	 */
	static Handler loadHandler = new Handler() {
		
		public void handleMessage(Message msg) {
			if (msg.what == RequestDispatcher.ON_RECEIVED) {
				Intent intent = Request.extractIntent(msg);
				// Waiting views are filled only after the image has been written to disk, because
				// showPendingImages reads it back from there.
				if (onImageReceived(intent)) {
					showPendingImages(intent);
				}
			}
			
			requested = false;
			for (ImageView iv = findPendingView(requestedId); iv != null; iv = findPendingView(requestedId)) {
				bindView(false, iv, null);
			}
			Enumeration waiting = pendingViews.keys();
			if (waiting.hasMoreElements()) {
				ImageView next = (ImageView) waiting.nextElement();
				displayImage(next, (String) pendingViews.get(next));
			}
		}
	};

	/**
	 * 显示头像。如果本地没有则请求获取头像
	 * @param ivHead
	 * @param imageId
	 */
	public static void displayImage(ImageView ivHead, String imageId) {
		if (ivHead == null || imageId == null || imageId.equalsIgnoreCase(""))
			return;
		// The view is bound before the request is checked, so the view still gets the image if
		// another view's request for the same id is already in flight.
		bindView(true, ivHead, imageId);
		// 同一时刻只请求一个
		if (!requested) {
			requested = true;
			requestedId = imageId;
			requestImage(imageId, loadHandler);
		}
	}

	/**
	 * 保存到本地
	 * 
	 * @param imageId
	 * @param b
	 */
	public static void saveImage(String imageId, byte[] b) {
		if (!isFileName(imageId)) {
			Log.e("UserImageManager", "imageid 不是有效的文件名: " + imageId);
			return;
		}
		try {
			FileUtils.writeFile(imageDir, imageId, b);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Allows only a single, non-empty path component, so a name such as "../x" or "a/b" can never
	 * resolve outside imageDir.
	 */
	private static boolean isFileName(String name) {
		return name != null && name.length() > 0 && !name.equals(".") && !name.equals("..")
				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\0') < 0;
	}

	static void bindView(boolean bind, ImageView iv, String imageId) {
		synchronized (lock) {
			if (bind)
				pendingViews.put(iv, imageId);
			else
				pendingViews.remove(iv);
		}
	}

	public static boolean onImageReceived(Intent intent) {
		boolean processed = false;

		String imageId = intent.getStringExtra("imageid");
		byte[] data = intent.getByteArrayExtra("data");
		if (imageId != null && data != null) {
			saveImage(imageId, data);
			processed = true;
		}

		return processed;
	}

	/**
	 * 显示图片，本地没有则请求获取
	 * @param view
	 * @param imageId
	 * @return
	 */
	public static boolean showImage(View view, String imageId) {
		boolean result = true;
		if (view != null && view instanceof ImageView) {
			// Unbinding first stops a reused view from later receiving an image it asked for
			// earlier.
			bindView(false, (ImageView) view, null);
			if (imageId == null || imageId.equalsIgnoreCase("")) {
				((ImageView) view).setImageResource(placeholderRes);
				result = false;
			} else {
				Bitmap b = loadBitmap(imageId);
				if (b != null) {
					((ImageView) view).setImageBitmap(b);
				} else {
					((ImageView) view).setImageResource(placeholderRes);
					displayImage((ImageView) view, imageId);
					result = false;
				}
			}
		} else {
			Log.e("UserImageManager", "参数错误，不是ImageView，imageid = " + imageId);
		}
		
		// False when a placeholder was shown. A view that is not an ImageView is only logged and
		// still returns true.
		return result;
	}

	static ImageView findPendingView(String imageId) {
		synchronized (lock) {
			for (Enumeration e = pendingViews.keys(); e.hasMoreElements();) {
				ImageView iv = (ImageView) e.nextElement();
				String iid = (String) pendingViews.get(iv);
				// Ids are compared ignoring case, the same way saved files are looked up.
				if (iid.equalsIgnoreCase(imageId)) {
					return iv;
				}
			}
		}

		return null;
	}

	/**
	 * 把收到的图片显示到所有等待该图片的视图上
	 * @param intent
	 */
	private static void showPendingImages(Intent intent) {
		String imageId = intent.getStringExtra("imageid");
		// Each pass unbinds the view it found, so the loop ends once no view waits for this id. If
		// the file cannot be decoded, the view is still unbound and keeps its placeholder.
		for (ImageView iv = findPendingView(imageId); iv != null; iv = findPendingView(imageId)) {
			Bitmap b = loadBitmap(imageId);
			if (b != null) {
				iv.setImageBitmap(b);
			}
			bindView(false, iv, null);
		}
	}
}
