/*
 * Binds PushListView's parallel arrays to rows, with titles setting the row count. Each row shows
 * a title, a text trimmed to 40 chars and a publish time, all taken from titles, texts and
 * pubtimes at the same position. Row views come from estar_collection_item.xml and keep their
 * child views in a PushViewHolder stored as the tag.
 */
package com.ez08.estar.control;

import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ez08.appname.app.R;
import com.ez08.support.data.EzResources;

/**
 * 文章列表数据适配器
 */
final class PushListAdapter  extends BaseAdapter {

	final PushListView owner;
	
	public PushListAdapter(PushListView owner) {
	
		this.owner = owner;
	
	}

	
	/**
	 * Null or empty titles count as zero rows; otherwise there is one row per title.
	 */
	public final int getCount() {
		if(
				( ((owner.titles==null) || (owner.titles.length==0)) ) ){
			return 0;
		}
		return owner.titles.length;// 返回数组的长度
	}

	
	/**
	 * Rows carry no item objects and every id is 0, so the position is the only link back to the
	 * data.
	 */
	public final Object getItem(int position) {
		return null;
	}

	
	public final long getItemId(int position) {
		return 0;
	}

	/**
	 * 获取视图
	 */
	public final View getView(int position,View convertView,ViewGroup parent)
	{
		PushViewHolder holder;
		String text;
		
		// The layout is inflated only for a new row; reused rows take their cached holder from the
		// tag.
		if(convertView == null)
		{
			// The row layout is loaded by file name through EzResources, not inflated from a
			// resource id.
			convertView = EzResources.loadView("estar_collection_item.xml");
			
			if(convertView==null)
			{
				// If the layout cannot be loaded, null is handed back to the list.
				return null;
			}
			else
			{
				holder = new PushViewHolder(this);
				holder.topLayout    = (LinearLayout) convertView.findViewById(R.id.top_layout);
				holder.contentLayout= (LinearLayout) convertView.findViewById(R.id.content_layout);
				holder.titleView    = (TextView) convertView.findViewById(R.id.collection_title);
				holder.textView     = (TextView) convertView.findViewById(R.id.collection_text);
				holder.pubtimeView  = (TextView) convertView.findViewById(R.id.collection_pubtime);
				convertView.setTag(holder);
			}
		}
		else
		{
			holder= (PushViewHolder) convertView.getTag();
		}
		
		// With no titles, the placeholder text also replaces everything in the footer.
		if(owner.titles.length==0){
		
			TextView tmp = new TextView(owner.context);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
			layoutParams.setMargins(8, 10, 8, 10);
			tmp.setLayoutParams(layoutParams);
			
			tmp.setText("没有推送文章信息");
			tmp.setTextSize(18);
			tmp.getPaint().setFakeBoldText(true);
			tmp.setGravity(Gravity.CENTER_HORIZONTAL);
			
			owner.footerLayout.removeAllViews();
			owner.footerLayout.addView(tmp);
			
			convertView = tmp;
			
		}else{
		holder.contentLayout.setVisibility(View.VISIBLE);
		holder.topLayout.setVisibility(View.GONE);
		holder.titleView.setText(owner.titles[position]);
		// texts and pubtimes are read at the same position as titles, so they must be at least as
		// long.
		text  = owner.texts[position];
		
		if(text!=null){
			// The preview keeps only the first 40 chars; null text is passed through unchanged.
			if(text.length()>40){
				// A 55-char text becomes its first 40 chars; one of 40 or fewer stays whole.
				text = text.substring(0,40);
			}
		}
		
		holder.textView.setText(text);
		holder.pubtimeView.setText(owner.pubtimes[position]);
		}
		return convertView;
		
	}

	
	/**
	 * Null observers are ignored instead of being passed to the base class.
	 */
	public final void unregisterDataSetObserver(DataSetObserver observer) {
		if(observer!=null){
			super.unregisterDataSetObserver(observer);
		}	
	}
	
	
}
