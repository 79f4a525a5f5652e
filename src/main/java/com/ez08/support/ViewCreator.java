/*
 * Builds a page view from a navigation intent. A "ez08.show.set.layout" intent inflates a layout,
 * applies its "modifier" bindings, then runs the intents named in the root view's tag. A
 * "ez08.do.intent" chain is flattened, and its layout entries create the view that the later
 * entries act on. Each action either binds a cursor to a list, binds one cursor row to the view,
 * or applies modifier bindings.
 */
package com.ez08.support;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;

import com.ez08.support.data.CursorFactory;
import com.ez08.support.data.EzResources;
import com.ez08.support.data.ListCursorAdapter;
import com.ez08.support.view.IntentParser;
import com.ez08.support.view.Tools;

import java.util.Hashtable;
import java.util.Vector;

public final class ViewCreator {
	private static Hashtable creatorCache = new Hashtable(5);

	public static View createView(Intent action) {
		if (action == null) {
			Log.e("EzViewCreater", "getView()---> intent is Null!");
			return null;
		}

		View view = null;
		IntentHolder holder = new IntentHolder(action);
		if (holder.isAction("ez08.show.set.layout")) {

			// 创建layout
			view = createLayout(action);
			if (view == null) {
				return view;
			}

			String layoutModifier = action.getStringExtra("modifier");
			if (layoutModifier != null) {
				Tools.applyBindings(view, layoutModifier, action, action);// <=
				// 设置界面布局变量
			}

			// If the root view's tag is set, it must be a String holding an intent expression; any
			// other tag type throws a ClassCastException.
			String eventListener = (String) view.getTag();
			if (eventListener != null) {
				
				Intent intent = new IntentParser(eventListener).getIntent();
				if (intent != null) {
					Vector intents = new Vector();
					IntentHolder.collectIntents(intent, intents);

					for (int i = 0; i < intents.size(); i++) {
						Intent it = (Intent) intents.elementAt(i);
						// The flattened intents run in order; "ez08.nop" copies and unknown
						// actions do nothing.
						applyAction(view, it, action);
					}
				}
			}

		} else if (holder.isAction("ez08.do.intent")) {
			Vector intents = new Vector();
			IntentHolder.collectIntents(action, intents);

			// Each layout intent in a chain replaces the view built so far, and actions before the
			// first layout are skipped. For example, names "page,list_src" create the page first
			// and then bind list_src to it.
			for (int i = 0; i < intents.size(); i++) {
				Intent it = (Intent) intents.elementAt(i);
				if (it.getAction().equalsIgnoreCase("ez08.show.set.layout")) {
					view = createLayout(it);
				} else if (view != null) {
					applyAction(view, it, action);
				}
			}
		}

		return view;
	}

	private static void applyAction(View view, Intent it, Intent originIntent) {
		IntentHolder holder = new IntentHolder(it);
		if (holder.isAction("ez08.show.set.adapter")) { // 绑定数据source
			bindCursor(it, view);
		} else if (holder.isAction("ez08.show.binddata")) { // 绑定数据
			if (view != null) {
				// Only the first row is bound through the adapter's bindView, and a non-empty
				// cursor is closed once binding ends, even on error.
				Cursor cur = CursorFactory.createCursor(it);
				if (cur != null && cur.getCount() > 0) {
					try {
						cur.moveToFirst();
						ListCursorAdapter adapter = new ListCursorAdapter(
								EzApp.appContext, cur, it);
						adapter.bindView(view, EzApp.appContext, cur);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						cur.close();
					}
				}

			}

		} else if (holder.isAction("ez08.show.modify")) {
			String layoutModifier = it.getStringExtra("modifier");
			if (layoutModifier != null) {
				Tools.applyBindings(view, layoutModifier, it, originIntent);
			}
		}
	}

	public static void clearCache() {
		creatorCache.clear();
	}

	/**
	 * Always returns true. The view found by the adapter's listTag must be an AbsListView; if no
	 * such view exists, the cursor is closed at once, and otherwise the adapter keeps it.
	 */
	public static boolean bindCursor(Intent innerintent, View self) {
		if (self == null && EzApp.currentActivity != null)
			self = (View) EzApp.currentActivity.pageView;
		if (self == null || innerintent == null)
			return true;

		Cursor cur = CursorFactory.createCursor(innerintent);

		if (cur != null) {
			ListCursorAdapter adapter = new ListCursorAdapter(
					EzApp.appContext, cur, innerintent);

			AbsListView view = (AbsListView) self.findViewWithTag(adapter.listTag);
			if (view != null) {
				if (view instanceof ListView) {
					((ListView) view).setAdapter(adapter);
				} else if (view instanceof GridView) {
					((GridView) view).setAdapter(adapter);
				}

				PageNavigator.prepare();
			} else {
				cur.close();
			}
		}

		return true;
	}

	/**
	 * Sources are tried in this order: a positive "layout_id" resource, then "layoutBytes", then a
	 * non-empty "layout" name. For example, layout_id 0 with layout "main.xml" loads "main.xml". A
	 * view that implements ActivityEventListener receives the intent before it is returned.
	 */
	private static View createLayout(Intent intent) {

		String layout = intent.getStringExtra("layout");
		byte[] bytes = intent.getByteArrayExtra("layoutBytes");
		int layoutId = intent.getIntExtra("layout_id", 0);

		View o;
		if (layoutId > 0) {
			LayoutInflater inflater = (LayoutInflater) EzApp.appContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			o = inflater.inflate(layoutId, null);
		} else if (bytes != null) {
			o = EzResources.inflateView(bytes);
		} else if (layout != null && !layout.equalsIgnoreCase("")) {
			o = EzResources.loadView(layout);
		} else
			o = null;

		if (o == null) {
			Log.e("EzViewCreater", "createView()-----> " + " View is Null!");
			return null;
		} else if (o instanceof ActivityEventListener) {
			((ActivityEventListener) o).onNewIntent(intent);
		}

		return o;
	}
}
