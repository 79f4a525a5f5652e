/*
 * Binds the host list view's article data to list rows, reading and writing the host's fields
 * directly. When the host is on channel 0 and holds at least three articles, rows 0 and 1 collapse
 * and row 2 holds a swipeable pager showing the first three articles' images and titles. Every
 * other row shows one article's title, shortened text, source and reprint count, plus an image
 * loaded through the host's image loader. The pager is stored on the host so taps can reach it:
 * the constructor clears it and each build of row 2 replaces it.
 */
package com.ez08.estar.control;

import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.appname.app.R;
import com.ez08.estar.adapter.BasePageAdapter;
import com.ez08.estar.image.ImageCallback;
import com.ez08.support.data.EzResources;

import java.util.ArrayList;
import java.util.List;

final class ArticleListAdapter extends BaseAdapter {

	final PullRefreshListView host;
	
	/**
	 * Set only when the host's channel index is 0; it enables the three-article pager in place of
	 * rows 0 to 2.
	 */
	boolean useTopPager = false;
	
	
	public ArticleListAdapter(PullRefreshListView host) {
		this.host = host;
		if (host.channelIndex == 0) {
			useTopPager = true;
		}
		// Leaves the host without a pager until row 2 is bound by this adapter and builds a new
		// one.
		host.pager = null;
	}

	
	/**
	 * Builds a new pager on each call, with one page each for articles 0, 1 and 2. It reads those
	 * three entries directly, so the caller must first check that there are at least three
	 * articles.
	 */
	private View createTopPager() {
		host.pager = new MyViewPager(host.context);
		
		List<View> views = new ArrayList<View>();
		
		for (int i = 0; i < 3; i++) {
			ImageView img = new ImageView(host.context);
			ImageCallback callback = new TopImageCallback(this);
			host.imageLoader.displayImage(host.articles.get(i).url, img, callback);
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			
			RelativeLayout rel = new RelativeLayout(host.context);
			rel.addView(img, new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, 200));
			
			TextView tv = new TextView(host.context);
			tv.setText(host.articles.get(i).title);
			tv.setTextColor(Color.WHITE);
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			rel.addView(tv, rlp);
			// Each page is tagged with its position as a string, "0", "1" or "2".
			rel.setTag(i + "");
			
			
			views.add(rel);
		}
		
		RelativeLayout rel = new RelativeLayout(host.context);
		BasePageAdapter adapter = new BasePageAdapter(views);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, 200);
		host.pager.setAdapter(adapter);
		host.pager.setItems(views);
		// Page taps are delivered to the host, which acts as the tap listener.
		host.pager.setOnTapListener(host);
		rel.addView(host.pager, rlp);
		
		return rel;
	}
	
	
	@Override
	public int getCount() {
		return host.articles.size();
	}

	
	@Override
	public Object getItem(int arg0) {
		return null;
	}

	
	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	
	@Override
	public View getView(final int index, View view, ViewGroup group) {
		ArticleViewHolder holder;
		if (view == null) {
			// Rows are inflated by layout file name, and a failed load returns null instead of a
			// row. A new row gets its holder stored as its tag, so a recycled row can reuse the
			// holder without another round of lookups.
			view = EzResources.loadView("estar_article_item.xml");
			if (view == null)
				return null;

			holder = new ArticleViewHolder(this);
			holder.topLayout = (LinearLayout)view.findViewById(R.id.top_layout);
			holder.contentLayout = (LinearLayout)view.findViewById(R.id.content_layout);
			holder.titleView = (TextView)view.findViewById(R.id.title);
			holder.textView = (TextView)view.findViewById(R.id.text);
			holder.pubtimeView = (TextView)view.findViewById(R.id.pubtime_count);
			holder.imageView = (ImageView)view.findViewById(R.id.im_article);
			view.setTag(holder);
		} else {
			holder = (ArticleViewHolder)view.getTag();
		}

		// With no articles the row is swapped for a plain message view, which carries no holder
		// tag.
		if (host.articles.size() == 0) {
			view = new TextView(host.context);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
					LinearLayout.LayoutParams.WRAP_CONTENT, 1); 
			layoutParams.setMargins(8, 10, 8, 10);
			view.setLayoutParams(layoutParams);
			((TextView)view).setText("没有文章信息");
			((TextView)view).setTextSize(18);
		} else if (index < 3 && useTopPager && host.articles.size() >= 3) {
			holder.contentLayout.setVisibility(View.GONE);
			holder.topLayout.setVisibility(View.GONE);
			if (index == 2) {
				// Clearing first stops a second pager from stacking up when row 2 is bound again.
				holder.topLayout.removeAllViews();
				holder.topLayout.addView(createTopPager());
				holder.topLayout.setVisibility(View.VISIBLE);
			}
		} else {
			holder.contentLayout.setVisibility(View.VISIBLE);
			holder.topLayout.setVisibility(View.GONE);
			// A null or empty image URL hides the image, so a recycled row does not keep a picture
			// from a previous article.
			if (host.articles.get(index).url == null || host.articles.get(index).url.length() <= 0) {
				holder.imageView.setVisibility(View.GONE);
			} else {
				holder.imageView.setVisibility(View.VISIBLE);
				ImageCallback callback = new ItemImageCallback(this);
				host.imageLoader.displayImage(host.articles.get(index).url, holder.imageView, callback);
			}
			
			holder.titleView.setText(host.articles.get(index).title);
			String text = host.articles.get(index).text;
			// Longer text is cut to its first 40 characters: a 100-character text shows characters
			// 0 to 39, and null or short text is shown as is.
			if (text != null && text.length() > 40)
				text = text.substring(0, 40);
			holder.textView.setText(text);
			// A positive flag is added as a reprint count, for example source "X" with flag 5
			// shows "X  5转载"; zero or a negative value shows the source alone.
			if (host.articles.get(index).flag > 0) {
				holder.pubtimeView.setText(host.articles.get(index).source + "  " + 
						host.articles.get(index).flag + "转载");
			} else {
				holder.pubtimeView.setText(host.articles.get(index).source);
			}
		}

		return view;
	}

	
	@Override
	public final void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}
}
