/*
 * Holds global variables in memory as CachedItem entries keyed by name, and persists them to the
 * SQLite table "param" through load and save. Typed getters read an entry or fall back to a
 * default, and putters wrap the value in a Variant and update an existing entry in place.
 * resolveModifiers rewrites an intent's extras from these variables, from page variables or from
 * view getter results, as directed by "<name>_modify" extras. loadFromIntent copies a listed set
 * of extras into the store.
 */
package com.ez08.support;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;

import com.ez08.support.view.Tools;
import com.ez08.support.view.Variant;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Iterator;

final public class ParamStore {
	/**
	 * A Hashtable rejects null keys and values, so a null name throws in get, put and remove.
	 */
	public Hashtable params = new Hashtable();

	public ParamStore() {
		// Seeded at construction; load and loadFromIntent can overwrite it.
		putString("sys_current_func_name", "toolbar_item_cs.intent");
	}

	/**
	 * Finds the target view by tag. "self" or an empty name means the active view; otherwise the
	 * active view's subtree is searched, then each ancestor's subtree, up to the first parent that
	 * is not a View.
	 */
	private static Variant invokeViewGetter(View activeView,
			String targetViewName, String name) {
		if (activeView == null || name == null || name.equalsIgnoreCase("")) {
			return null;
		}

		View target = null;
		if (targetViewName == null || targetViewName.equalsIgnoreCase("")) {
			targetViewName = "self";
		}
		if ("self".equalsIgnoreCase(targetViewName)) {
			target = activeView;
		} else {
			target = activeView.findViewWithTag(targetViewName);
			if (target == null) {
				// 向上一层层找
				View parentView = (View) activeView.getParent();
				while (parentView != null) {
					target = parentView.findViewWithTag(targetViewName);
					if (target != null)
						break;
					ViewParent thisParent = parentView.getParent();
					if (thisParent instanceof View) {
						parentView = (View) thisParent;
					} else
						parentView = null;
				}
			}
		}

		if (target == null) {
			return null;
		}

		Class cls = target.getClass();
		Method method = null;
		Object result = null;
		Variant retValue = null;
		try {
			// Calls the public no-argument method by reflection; any failure, such as no method of
			// that name, gives null rather than a Variant.
			method = cls.getMethod(name, null);
			if (method != null) {
				result = method.invoke(target, null);
			}
			retValue = new Variant();
			retValue.setObject(result);
		} catch (Exception e) {
			e.printStackTrace();
			retValue = null;
		}

		return retValue;
	}

	public final int getInt(String key, int defaultInt) {
		CachedItem item = getValue(key);
		int value = defaultInt;
		if (item != null) {
			value = item.asInt();
		}
		return value;
	}

	public final void putInt(String key, int value) {
		putValue(key, new Variant(value));
	}

	public final long getLong(String key, long defaultLong) {
		CachedItem item = getValue(key);
		long value = defaultLong;
		if (item != null) {
			value = item.asLong();
		}
		return value;
	}

	public final void putLong(String key, long value) {
		putValue(key, new Variant(value));
	}

	public final void remove(String key) {
		params.remove(key);
	}

	/**
	 * For a missing key this returns a fresh empty item that is not added to params; only putValue
	 * stores new entries.
	 */
	public final CachedItem getOrCreate(String key) {
		CachedItem item = (CachedItem) params.get(key);
		if (item == null) {
			item = new CachedItem(null);
		}
		return item;
	}

	public final String getString(String key, String defaultString) {
		// A missing key yields an unstored empty item, so the default applies only when that
		// item's asString is null.
		CachedItem item = getOrCreate(key);
		String value;
		if (item != null) {
			String v = item.asString();
			if (v != null) {
				value = v;
			} else {
				value = defaultString;
			}
		} else {
			value = defaultString;
		}
		return value;
	}

	public final void putString(String key, String value) {
		putValue(key, new Variant(value));
	}

	public final boolean getBoolean(String key, boolean defaultBoolean) {
		CachedItem item = getValue(key);
		boolean value = defaultBoolean;
		if (item != null) {
			value = item.asBoolean();
		}
		return value;
	}

	public final void putBoolean(String key, boolean value) {
		putValue(key, new Variant(value));
	}

	public final byte[] getBlob(String key) {
		CachedItem param = getOrCreate(key);
		byte[] result;
		if (param != null) {
			result = param.asBytes();
		} else {
			result = null;
		}
		return result;
	}

	/**
	 * Each extra pName may have a "pName_modify" extra of the form "type:required:source", where
	 * source is "SYS.var", "PAGE.var" or "viewTag.getter". For example, with modifyType "S",
	 * "uid_modify" = "S:1:SYS.user_id" replaces uid with the stored user_id, and returns null
	 * after a toast when that value is missing or empty.
	 */
	public final synchronized Intent resolveModifiers(View thisView, Intent intent,
			String modifyType) {// 1、只处理自己的类型参数 2、并且去掉处理
		if (intent == null) {
			return null;
		}

		// Works on a clone, so the caller's intent keeps its extras; keys come from the clone and
		// modifiers from the original.
		Intent innerIntent = (Intent) intent.clone();
		Bundle bs = innerIntent.getExtras();
		if (bs == null || bs.isEmpty()) {
			// With no extras, the original intent is returned rather than the clone.
			return intent;
		}

		String[] keys = new String[bs.size()];
		bs.keySet().toArray(keys);

		int count = keys.length;// 参数个数
		for (int i = 0; i < count; i++) {
			String pName = keys[i];// 取的参数名
			String modify = intent.getStringExtra(pName + "_modify");
			if (modify == null || "".equalsIgnoreCase(modify)) {
				continue;
			}

			// A handled modifier needs three colon-separated parts, and the source needs a dot;
			// otherwise an index exception is thrown.
			String[] modify_e = modify.split(":");
			if (modifyType.equalsIgnoreCase(modify_e[0])) {
				innerIntent.removeExtra(pName + "_modify");
			} else {
				continue;
			}

			String source = modify_e[2];

			Variant v = new Variant();
			if (source != null && !"".equalsIgnoreCase(source)) {
				String viewName = source.substring(0, source.indexOf("."));
				String viewMethod = source.substring(source.indexOf(".") + 1);
				if (viewName != null && viewMethod != null) {
					// SYS reads this store, PAGE reads the view's page variables, and any other
					// prefix is a view tag whose getter is called.
					if ("SYS".equalsIgnoreCase(viewName.trim())) {// <= 取当前系统变量值
						v = getValue(viewMethod);
					} else if ("PAGE".equalsIgnoreCase(viewName.trim())) {// <= 取界面变量值
						v = Tools.getParam(thisView, viewMethod);
					} else {// <= 取界面上的view属性值
						v = invokeViewGetter(thisView, viewName,
								viewMethod);
					}
				}
			}

			// 类型 6 为字符串；必填参数值为空时提示并中止
			if (("S".equalsIgnoreCase(modifyType)
					&& v != null && v.getType() == Variant.TYPE_STRING
					&& !"0".equalsIgnoreCase(modify_e[1])
					|| "S".equalsIgnoreCase(modifyType)
					&& !"0".equalsIgnoreCase(modify_e[1]))
					&& (v == null || v.asString() == null || "".equalsIgnoreCase(v.asString()))) {
				// The condition above reduces to: modifyType "S", a second field other than "0",
				// and a null or empty value. The intent's "emptyPrompt" replaces the default
				// message.
				String info = intent.getStringExtra("emptyPrompt");
				if (info == null) {
					EzApp.showToast("信息不完整，请检查后重试");
				} else {
					EzApp.showToast(info);
				}
				return null;
			}

			// A failed lookup leaves the extra's old value in the clone, although the modifier has
			// already been removed.
			if (v != null) {
				v.putIntoIntent(pName, innerIntent);
			} else {
				Log.i("EzSys", "参数修正错误，无法获取变量值！ key=: " + pName);
			}
		}

		return innerIntent;
	}

	/**
	 * Reads every row into params and replaces same-named entries. A read error stops at the
	 * failing row but keeps the rows read before it, and the cursor is still closed.
	 */
	public final void load() {
		// 1、读全局变量的sql语句
		EzApp.database.execSQL("CREATE TABLE IF NOT EXISTS param (name TEXT PRIMARY KEY,expire INTEGER,value BLOB);");

		Cursor cur = null;
		try {
			cur = EzApp.database.query("param", null, null, null, null, null,
					null);
			int posName = cur.getColumnIndex("name");
			int posExpire = cur.getColumnIndex("expire");
			int posValue = cur.getColumnIndex("value");
			while (cur.moveToNext()) {
				String name = cur.getString(posName);
				long expire = cur.getLong(posExpire);
				byte[] valueBytes = cur.getBlob(posValue);
				Variant v = new Variant();
				v.readFromBytes(valueBytes);
				CachedItem item = new CachedItem(v);
				item.expireTime = expire;
				params.put(name, item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (cur != null) {
			cur.close();
		}
	}

	/**
	 * An existing entry is updated through copyFrom, so anyone holding that CachedItem sees the
	 * new value.
	 */
	public final void putValue(String name, Variant value) {
		CachedItem item = (CachedItem) params.get(name);
		if (item == null) {
			item = new CachedItem(value);
			params.put(name, item);
		} else {
			item.copyFrom(value);
		}
	}

	public final CachedItem getValue(String key) {
		return (CachedItem) params.get(key);
	}

	public final void save() {
		EzApp.database.execSQL("CREATE TABLE IF NOT EXISTS param (name TEXT PRIMARY KEY,expire INTEGER,value BLOB);");

		// Names removed from params or skipped here are never deleted from the table, so an older
		// row stays until it is replaced.
		Iterator it = params.keySet().iterator();

		EzApp.database.beginTransaction();

		while (it.hasNext()) {
			String name = (String) it.next();
			CachedItem item = (CachedItem) params.get(name);

			// Expired items and items with expireTime 0 are not written, and rows replace earlier
			// ones by name.
			if (item.isExpired() || item.expireTime == 0)
				continue;

			ContentValues cv = new ContentValues();
			cv.put("name", name);
			cv.put("expire", item.expireTime);
			cv.put("value", item.toBytes());
			EzApp.database.replace("param", "name", cv);
		}

		EzApp.database.setTransactionSuccessful();
		EzApp.database.endTransaction();
	}

	/**
	 * "sys_param_names" holds either a comma-separated string or a string array. For example,
	 * "a,b" copies extras a and b if they are present, each as a new CachedItem that replaces any
	 * entry rather than updating it.
	 */
	public final void loadFromIntent(Intent intent) {
		String[] keys = null;

		Variant v = Tools.getParamFromIntent("sys_param_names", intent);

		if (v == null) {
			return;
		}
		if (v.getType() == Variant.TYPE_STRING) {// 字符串类型
			if (v.asString() != null) {
				keys = v.asString().split(",");
			}
		} else
			keys = v.asStringArray();

		v = null;
		if (keys == null)
			return;

		for (String key : keys) {
			v = Tools.getParamFromIntent(key, intent);
			if (v != null) {
				params.put(key, new CachedItem(v));
			}
		}
	}

}
