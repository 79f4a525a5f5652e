/*
 * Cursor adapter that renders friend rows for a FriendList. The layout named by the list's
 * itemLayout extra is read once and inflated for each new row. bindView then fills the name, sex
 * icon, mobile, brief and avatar from the current cursor row. Column positions are resolved once
 * in the constructor and kept in public fields that the list's click listener also reads.
 */
package com.ez08.support.control;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.ez08.support.DrawableIds;
import com.ez08.support.ViewIds;
import com.ez08.support.data.EzResources;
import com.ez08.support.data2.UserImageManager;

final class FriendListAdapter extends CursorAdapter {

	/* 对象 */
	final FriendList list;

	/* 缓存布局 */
	private byte[] itemLayout;

	/* 索引 */
	public int nameIndex;
	public int mobileIndex;
	public int briefIndex;
	public int newMessageIndex;
	public int onlineIndex;
	public int actorIndex;
	public int cidIndex;
	public int verifyIndex;
	public int imageIdIndex;
	public int sexIndex;

	/*
	 * ============================================================================
	 * 构造
	 * ============================================================================
	 */

	public FriendListAdapter(FriendList list, Context context, Cursor cursor) {

		super(context, cursor);

		this.list = list;
		// The layout bytes are read once here, so newView inflates every row from memory rather
		// than reading the file again.
		this.itemLayout = EzResources.readFileBytes(list.intent
				.getStringExtra("itemLayout"));

		/* 筛选索引 */
		this.nameIndex = cursor.getColumnIndex("name");
		// Each index is resolved only here, against the constructor's cursor. getColumnIndex
		// yields -1 for a column the query does not return.
		this.mobileIndex = cursor.getColumnIndex("mobile");
		this.briefIndex = cursor.getColumnIndex("brief");
		this.newMessageIndex = cursor.getColumnIndex("newMessage");
		this.onlineIndex = cursor.getColumnIndex("online");
		this.actorIndex = cursor.getColumnIndex("actor");
		this.cidIndex = cursor.getColumnIndex("cid");
		this.verifyIndex = cursor.getColumnIndex("verify");
		this.imageIdIndex = cursor.getColumnIndex("imageid");
		this.sexIndex = cursor.getColumnIndex("sex");
	}

	/*
	 * ============================================================================
	 * 实现以下方法以支持CursorAdapter
	 * ============================================================================
	 */

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {

		if (view != null) {

			TextView label = (TextView) view.findViewById(ViewIds.nameText);
			label.setText(cursor.getString(nameIndex));
			// A sex value of 0 gets sexZeroIcon; any other value, such as 1 or 2, gets
			// sexOtherIcon.
			int sex = cursor.getInt(sexIndex);
			if (sex == 0) {
				label.setCompoundDrawablesWithIntrinsicBounds(
						DrawableIds.sexZeroIcon, 0, 0, 0);
			}
			else {
				label.setCompoundDrawablesWithIntrinsicBounds(
						DrawableIds.sexOtherIcon, 0, 0, 0);
			}
			((TextView) view.findViewById(ViewIds.mobileText)).setText(cursor
					.getString(mobileIndex));
			((TextView) view.findViewById(ViewIds.briefText)).setText(cursor
					.getString(briefIndex));
			View imageView = view
					.findViewById(ViewIds.friendImage);
			UserImageManager.showImage(imageView, cursor.getString(imageIdIndex));
		}
	}

	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {

		// Each new row is inflated from the cached bytes, and CursorAdapter then calls bindView to
		// fill it.
		return EzResources.inflateView(itemLayout);
	}
}
