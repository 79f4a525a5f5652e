/*
 * Supplies the saved-article rows of a PullToRefreshListView, reading titles, texts and publish
 * times by position from the owner's parallel arrays. Each row is inflated once from a layout file
 * and reused after that, with a CollectionViewHolder tag caching its child views. A row shows the
 * title, at most the first 40 characters of the text, and the publish time.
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

final class CollectionAdapter extends BaseAdapter {
	final PullToRefreshListView owner;

	public CollectionAdapter(PullToRefreshListView owner) {
		this.owner = owner;
	}
	
	@Override
	public final int getCount() {
		// Row count is the number of titles, and 0 when the array is null or empty.
		return (owner.articleTitles != null && owner.articleTitles.length != 0) ?
			owner.articleTitles.length : 0;
	}
	@Override
	public final Object getItem(int arg0) {
		// No item object or stable id is exposed; getView reads the owner's arrays directly by
		// position.
		return null;
	}
	@Override
	public final long getItemId(int arg0) {
		return 0;
	}
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		CollectionViewHolder holder;
		if (convertView == null) {
			// The row layout is loaded by file name through EzResources; if loading fails, the row
			// is returned as null.
			convertView = EzResources.loadView("estar_collection_item.xml");
			if (convertView == null)
				return null;
			holder = new CollectionViewHolder(this);
			holder.topLayout = (LinearLayout)convertView.findViewById(R.id.top_layout);
			holder.contentLayout = (LinearLayout)convertView.findViewById(R.id.content_layout);
			holder.titleView = (TextView)convertView.findViewById(R.id.collection_title);
			holder.textView  = (TextView)convertView.findViewById(R.id.collection_text);
			holder.timeView  = (TextView)convertView.findViewById(R.id.collection_pubtime);
			// Storing the holder as the tag lets recycled rows skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (CollectionViewHolder) convertView.getTag();
		}
		
		// Builds a centred, bold tip saying there are no saved articles and replaces the owner's
		// footer contents with it.
		if(owner.articleTitles.length == 0) {
			//没有获得新闻
			TextView loadingTip = new TextView(owner.context);
			convertView = loadingTip;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			params.setMargins(8, 10, 8, 10);
			loadingTip.setLayoutParams(params);
			loadingTip.setText("没有收藏文章信息");
			loadingTip.setTextSize(18);
			loadingTip.getPaint().setFakeBoldText(true);
			loadingTip.setGravity(Gravity.CENTER_HORIZONTAL);
			owner.footer.removeAllViews();
			owner.footer.addView(loadingTip);
			
		} else {
			
			holder.contentLayout.setVisibility(View.VISIBLE);
			holder.topLayout.setVisibility(View.GONE);
			holder.titleView.setText(owner.articleTitles[position]);
			// articleTexts and articlePubTimes are indexed with the same position as
			// articleTitles, so they must be at least as long.
			String content = owner.articleTexts[position];
			// Text longer than 40 characters is cut, so a 55-character text shows its first 40;
			// null or shorter text is passed through unchanged.
			if(content != null && content.length() > 40) {
				content = content.substring(0, 40);
			}
			holder.textView.setText(content);
			holder.timeView.setText(owner.articlePubTimes[position]);
			
		}
		
	 	return convertView;
	}
	@Override
	public final void unregisterDataSetObserver(DataSetObserver ob) {
		// Observable.unregisterObserver throws on null, so only non-null observers are handed on.
		if(ob != null) {
			super.unregisterDataSetObserver(ob);
		}
	}
}
