/*
 * Cursor adapter for the recent-conversation list. Each row shows the contact name with a count of
 * matching cs_table rows, the last message text, its local time and an avatar. Rows are inflated
 * from cs_message_list_item.xml, whose bytes are read once in the constructor. Column positions
 * are found once and kept public so the item click listener can read them.
 */
package com.ez08.support.control;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.ez08.support.EzApp;
import com.ez08.support.data.EzResources;
import com.ez08.support.data2.UserImageManager;
import com.ez08.support.view.Tools;
import com.ez08.support.ViewIds;

final class InfoListAdapter extends CursorAdapter {

	/* 对象 */
	final InfoList list;

	/* 缓存布局 */
	private byte[] itemLayout;

	/* 索引 */
	public int nameIndex;
	public int msgIndex;
	public int typeIndex;
	public int cidIndex;
	public int localTimeIndex;
	public int imageIdIndex;

	/*
	 * ============================================================================
	 * 构造
	 * ============================================================================
	 */

	public InfoListAdapter(InfoList list, Context context, Cursor cursor) {

		super(context, cursor);
		this.itemLayout = EzResources.readFileBytes("cs_message_list_item.xml");
		this.list = list;
		this.nameIndex = cursor.getColumnIndex("name");
		this.msgIndex = cursor.getColumnIndex("msg");
		this.typeIndex = cursor.getColumnIndex("type");
		this.cidIndex = cursor.getColumnIndex("cid");
		this.localTimeIndex = cursor.getColumnIndex("localTime");
		this.imageIdIndex = cursor.getColumnIndex("imageid");
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
		ViewGroup group = (ViewGroup) view;
		
		String cid = cursor.getString(cidIndex);
		//联系人名字-(n)封装
		String selection = "target like ?";
		String[] columns = {"msg"};
		// A separate query for each bound row counts the cs_table rows whose target matches this
		// row's cid.
		Cursor c = EzApp.database.query("cs_table", columns, selection,
				new String[]{String.valueOf(cid)}, null, null, null);
		int nums = c.getCount();
		String name = cursor.getString(nameIndex);
		if(name == null) {
			name = "未知";
		}
		// For example, name "X" with 3 matching rows shows "X(3)", and with 0 rows the name shows
		// bare. A null name becomes "未知" first.
		if(nums > 0) {
			name = name  + "(" +nums + ")";
		}		
		// The count cursor is closed as soon as nums is taken, so binding a row leaves no open
		// cursor behind.
		c.close();
		Tools.setTextOf(group, ViewIds.nameText,
				name);
		String last = cursor.getString(msgIndex);
		// A null or empty last message shows "[附件]" instead.
		if(last == null || last.equalsIgnoreCase("")){
			last = "[附件]";
		}
		Tools.setTextOf(group, ViewIds.messageText,
				last);
		long time = cursor.getLong(localTimeIndex);
		Tools.setTimeOf(group, ViewIds.timeText,
				time);
		View imageView = view
				.findViewById(ViewIds.contactImage);
		UserImageManager.showImage(imageView, cursor.getString(imageIdIndex));
		
	}

	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		return EzResources.inflateView(itemLayout);

	}
}
