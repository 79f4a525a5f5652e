/*
 * Keeps page navigation state in static lists shared by every instance: named intents, retained
 * intents, a file cache keyed by path, views waiting for files, and open cursors. showLayoutView
 * clears that state, builds a view through ViewCreator and starts a fresh history. The bind
 * methods attach an image, text or click intent to a view. When the resource is not available
 * locally, they call requestFile, which sends at most one "ez08.file.get" request per uncached
 * path and queues the view so that refreshFile can rebind it later.
 */
package com.ez08.support;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ez08.support.data.EzResources;
import com.ez08.support.data2.RequestDispatcher;
import com.ez08.support.data2.ResponseCallback;
import com.ez08.support.view.Tools;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Vector;

public final class PageNavigator {

	/**
	 * Searched in order by findIntent and emptied by clearAll on every page change.
	 */
	public static Vector namedIntents;
	private Vector tempList;
	public static Vector retainedIntents;//可以随页面跳转而自动传递的intent
	/**
	 * Maps a path to its CachedRecord; a present key means the file was already requested, so
	 * requestFile does not send it again.
	 */
	private static HashMap fileCache;
	private static ResponseCallback fileLoader;
	/**
	 * PendingView entries holding a path, a bind type (1 image, 2 text, 3 click) and the waiting
	 * view.
	 */
	private static Vector pendingViews;
	private static Vector openCursors;
	public Vector pageHistory;

	/**
	 * clearAll resets these flags to ready true and the other three false.
	 */
	public static boolean ready;
	public static boolean busy;
	public static boolean pending;
	public static boolean closing;

	static {
		fileLoader = new FileResponseCallback();
	}

	/**
	 * Replaces the static collections, so creating another navigator drops everything the previous
	 * one stored.
	 */
	public PageNavigator() {
		namedIntents = new Vector();
		tempList = new Vector();
		fileCache = new HashMap();
		pendingViews = new Vector();
		openCursors = new Vector();

		retainedIntents = new Vector();
	}

	/**
	 * Clears the old page's caches, cursors and receivers, then builds the view, so what building
	 * puts there stays with the new page. If building fails, only a toast is shown and the history
	 * stays as it was. Always returns true.
	 */
	public final boolean showLayoutView(Intent intent, PageHost window, View self) {
		String title;
		boolean fullFrame;

		clearAll();
		View v = ViewCreator.createView(intent);
		Tools.saveParams(self, v, intent);
		if (v == null) {
			EzApp.showToast("布局文件错误，无法创建界面");
		} else {
			
			if (pageHistory != null){
				pageHistory.addAll(retainedIntents);
			}
			// The new history holds only the intent just shown.
			pageHistory = new Vector();// <= 清空历史
			pageHistory.add(intent);
			RequestCache.push(EzApp.getAppName(), pageHistory);

			title = intent.getStringExtra("title");
			// A missing "full_frame" extra means full frame.
			fullFrame = intent.getBooleanExtra("full_frame", true);
			window.showView(v, fullFrame, title);

		}

		return true;
	}

	/**
	 * Null or empty names give null. A "$S" name is replaced by the setting stored under the rest
	 * of the name, and gives null when none is stored. "$P" names are used unchanged. Named
	 * intents match case-insensitively and the first match wins. Otherwise the name is loaded as
	 * a resource.
	 */
	public static Intent findIntent(String name) {
		if (name == null || "".equalsIgnoreCase(name)) {
			return null;
		}
		
		// $S：查变量
		if (name.startsWith("$S")) {// 从变量里取
			String varName = name.substring(2);
			name = EzApp.settings.getString(varName, null);
		} else if (name.startsWith("$P")) {
			// $P 不做处理
		}
		
		Intent retValue = null;
		for (int i = 0; name != null && namedIntents != null && i < namedIntents.size(); i++) {
			Intent it = (Intent) namedIntents.elementAt(i);
			String tag = it.getStringExtra("name");
			if (name.equalsIgnoreCase(tag)) {
				retValue = it;
				break;
			}
		}
		
		if (retValue == null) {
			retValue = EzResources.loadIntent(name);
		}
		
		return retValue;
	}

	/**
	 * pageHistory stays null until showLayoutView has built a view, so that must run first; with a
	 * null view, bindCursor falls back to the current activity's page view.
	 */
	public final boolean pushIntent(Intent innerIntent) {
		pageHistory.add(innerIntent);
		return ViewCreator.bindCursor(innerIntent, null);
	}

	public static void prepare() {
	}

	/**
	 * Rebuilds the menu from scratch, with each item carrying its intent: an exit item only in dev
	 * mode, and four debug items only when debug logging is on.
	 */
	public static void buildMenu(Menu menu) {
		int group = 0;
		int id = Menu.NONE;
		int order = Menu.NONE;
		menu.clear();

		if (EzApp.devMode) {
			menu.add(group, id, order, "完全退出").setIntent(
					new Intent("ez08.exit"));
		}

		if (EzApp.debugLogEnabled) {
			menu.add(group, id, order, "日志显示").setIntent(
					EzResources.loadIntent("layout:log_list.xml"));
			menu.add(group, id, order, "全局变量").setIntent(
					new Intent("debug.show.sys_param"));
			menu.add(group, id, order, "界面变量").setIntent(
					new Intent("debug.show.page_param"));
			Intent it = new Intent("ez08.show.set.layout");
			it.putExtra("layout", "obd_debuger.xml");
			it.putExtra("title", "调试");
			menu.add(group, id, order, "调试").setIntent(it);
		}
	}

	public static void bindClick(View v, String tag) {
		// An empty tag clears the stored intent but leaves any click listener already set.
		if (tag == null || "".equalsIgnoreCase(tag)) {
			v.setTag(EzApp.instance.getTagKey(), null);
		} else {
			Intent it = PageNavigator.findIntent(tag);
			if (it != null) {
				v.setTag(EzApp.instance.getTagKey(), it);
			} else {
				// An unresolved tag is stored as a chain of its comma-separated names and is
				// requested as a file of type 3, so refreshFile can rebind the view once the file
				// arrives.
				Intent loader = new Intent("ez08.do.intent");
				loader.putExtra("names", tag.split(","));
				v.setTag(EzApp.instance.getTagKey(), loader);
				requestFile(tag, v, 3);
			}
			// The listener is attached only while an activity is current, though the tag intent is
			// stored either way.
			if (EzApp.currentActivity != null){
				v.setOnClickListener(new ClickHandler());
			}
		}
	}

	/**
	 * The view must be an ImageView; if the bitmap does not load locally, the view is queued as
	 * type 1.
	 */
	public static void bindImage(View v, String tag) {
		Bitmap bmp = EzResources.loadBitmap(tag);
		if (bmp != null) {
			((ImageView) v).setImageBitmap(bmp);
		} else {
			requestFile(tag, v, 1);
		}
	}

	public static void refreshFile(String path) {
		// <= 如果内存中有对应文件先清除，这样重新加载就一定取的新的
		fileCache.remove(path);

		// <= 文件回来后，重新绑定等待此文件的View
		for (int i = 0; i < pendingViews.size(); i++) {
			PendingView item = (PendingView) pendingViews.elementAt(i);
			if (item.tag.equalsIgnoreCase(path)) {// 符合的界面
				// Removing an entry shifts the later entries down, so i steps back to avoid
				// skipping one.
				pendingViews.remove(i);
				i--;
				switch (item.type) {
				case 1:
					bindImage(item.view, path);
					break;
				case 2:
					bindText(item.view, path);
					break;
				case 3:
					bindClick(item.view, path);
					break;
				}
			}
		}
	}

	/**
	 * Reads the file as UTF-8 into a TextView; only a missing file queues the view as type 2.
	 */
	public static void bindText(View v, String tag) {
		String s = null;
		byte[] buf = EzResources.readFileBytes(tag);
		if (buf != null) {
			try {
				s = new String(buf, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				// On a decoding failure this message is shown instead of requesting the file.
				s = "编码错误！";
			}
		}
		if (s != null) {
			((TextView) v).setText(s);
		} else {
			requestFile(tag, v, 2);
		}
	}

	/**
	 * Handles a single path. For example, the first call for "a.png" sends a request, caches a
	 * record with the dispatcher's version and queues the view. A second call before any refresh
	 * finds the record, returns its stored version and queues another view without sending
	 * anything.
	 */
	private static int requestFile(String tag, View view, int type) {
		int version = 0;
		String[] files = new String[1];
		files[0] = tag;

		int count = files.length;
		if (count == 0)
			return version;

		// -- 只请求缓存中没有的文件
		Vector req = new Vector();
		for (int i = 0; i < files.length; i++) {
			if (fileCache.containsKey(files[i]) == false) {
				req.add(files[i]);
			} else {
				version = ((CachedRecord)fileCache.get(files[i])).version;
			}
		}
		if (req.size() > 0) {
			String[] temp = new String[req.size()];
			for (int i = 0; i < req.size(); i++) {
				temp[i] = (String) req.elementAt(i);
			}
			Intent it = new Intent("ez08.file.get");
			it.putExtra("files", temp);

			// <= 通过requestDispatcher取文件，结果由fileLoader回调处理
			version = RequestDispatcher.send(it, fileLoader, 0, 0, true, false);

			// <= 记录缓存
			for (int i = 0; i < temp.length; i++) {
				// Every path in one request records the same version and the time of sending.
				fileCache.put(temp[i], new CachedRecord(temp[i], version, System
						.currentTimeMillis()));
			}
		}

		// <= 记录等待此文件的view
		for (int i = 0; i < files.length; i++) {
			pendingViews.add(new PendingView(files[i], type, view));
		}

		return version;
	}

	// <= 文件加载进来
	public static void markFileReady(String tag) {
		// <= 修改缓存
		CachedRecord rcd = (CachedRecord) fileCache.remove(tag);
		// Only paths requested through requestFile have a record, and other tags are ignored.
		// Matching waiting views are dequeued here, and every type case leaves the view as it is.
		if (rcd != null) {
			rcd.accessCount = 1;
			rcd.timestamp = System.currentTimeMillis();
			fileCache.put(tag, rcd);// <= 请求次数和请求时间修改下

			for (int i = 0; i < pendingViews.size(); i++) {
				PendingView item = (PendingView) pendingViews.elementAt(i);
				if (item.tag.equalsIgnoreCase(tag)) {// 符合的界面
					pendingViews.remove(i);
					i--;

					switch (item.type) {
					case 1:
						break;
					case 2:
						break;
					case 3:
						break;
					}
				}
			}
		}
	}

	/**
	 * Closes each tracked cursor before dropping the list, resets the flags, and unregisters every
	 * receiver that was registered through ReceiverRegistration.
	 */
	public final void clearAll() {
		namedIntents.clear();
		tempList.clear();
		fileCache.clear();

		pendingViews.clear();
		for (int i = 0; i < openCursors.size(); i++) {
			Cursor c = (Cursor) openCursors.elementAt(i);
			if (c != null)
				c.close();
		}
		openCursors.clear();
		ready = true;
		busy = false;
		pending = false;
		closing = false;

		ReceiverRegistration.unregisterAll();
	}

}
