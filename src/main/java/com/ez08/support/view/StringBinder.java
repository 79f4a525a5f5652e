/*
 * Copies string fields of a Message2 into text views, using a table from field name to view id
 * that is built once from two parallel arrays.
 */
package com.ez08.support.view;

import android.util.Log;
import android.view.View;

import com.ez08.support.data2.Message2;

import java.util.Hashtable;
import java.util.Set;

public final class StringBinder {
	private Hashtable bindings;
	private int[] ids;
	private String[] names;

	/**
	 * names and ids must be non-null, non-empty and of equal length; otherwise an error is logged
	 * and no table is built. A repeated name keeps the last id.
	 */
	public StringBinder(String[] names, int[] ids) {
		super();
		this.names = names;
		this.ids = ids;
		if(this.ids == null || this.names == null || this.names.length <= 0 || this.names.length != this.ids.length) {
			Log.e("StringsBundler", "\u5B57\u7B26\u7ED1\u5B9A\u521B\u5EFA\u5931\u8D25");
		}
		else {
			this.bindings = new Hashtable();
			int index = 0;
			while(index < ids.length) {
				this.bindings.put(names[index], Integer.valueOf(ids[index]));
				++index;
			}
		}
	}

	public final void applyBindings(View view, Message2 message) {
		if(view != null && message != null) {
			for(String name : (Set<String>)this.bindings.keySet()) {
				Integer viewId = (Integer)this.bindings.get(name);
				NamedValue field = message.findField(name);
				// Missing fields and fields of any other type leave their views untouched.
				if(field == null || field.getType() != Variant.TYPE_STRING) {
					continue;
				}

				Tools.setTextOf(view, viewId.intValue(), field.asString());
			}
		}
	}
}
