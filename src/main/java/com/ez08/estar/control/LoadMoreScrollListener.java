/*
 * Forwards scroll positions back to the list and starts the next page once scrolling stops with
 * the last row in view. The footer then shows a spinner and loading text until RefreshHandler
 * replaces it.
 */
package com.ez08.estar.control;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ez08.appname.app.R;
import com.ez08.support.EzApp;

final class LoadMoreScrollListener implements AbsListView.OnScrollListener{
	final PullRefreshListView list;

	LoadMoreScrollListener(PullRefreshListView list) {
		this.list = list;
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The list registers this object after registering itself, and ListView keeps only one
		// scroll listener, so this forwarding is what keeps the list's own header tracking
		// running.
		list.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		System.out.println("###scrollState:"+scrollState);
		if(scrollState==SCROLL_STATE_IDLE){
			System.out.println("view.getLastVisiblePosition():"+view.getLastVisiblePosition());
			System.out.println("view.getCount() - 1:"+(view.getCount() - 1));
			// getCount includes the header and footer: with 10 articles the count is 12, and the
			// last position, 11, is the footer itself.
			if(view.getLastVisiblePosition()==(view.getCount() - 1)){
				list.loadMore();
				TextView tv = new TextView(EzApp.appContext);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
				layoutParams.setMargins(8, 10, 8, 10); 
				tv.setLayoutParams(layoutParams);
				tv.setText(list.getResources().getString(R.string.loading));
				tv.setTextSize(18);
				tv.setGravity(Gravity.CENTER_HORIZONTAL);
				ProgressBar pb = new ProgressBar(EzApp.appContext);
				// The footer is cleared first, so repeated idle stops at the bottom show one
				// spinner, not a growing stack.
				list.footerContainer.removeAllViews();
				list.footerContainer.addView(pb);
				list.footerContainer.addView(tv);
			}
		}
	}
	

}
