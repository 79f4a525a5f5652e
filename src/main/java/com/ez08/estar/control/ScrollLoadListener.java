/*
 * Loads more articles when scrolling stops at the bottom of a PushListView, and forwards every
 * scroll event to the owner's onScroll.
 */
package com.ez08.estar.control;

import android.widget.AbsListView;

final class ScrollLoadListener  implements AbsListView.OnScrollListener {

	final PushListView owner;
	
	ScrollLoadListener(PushListView owner) {
		this.owner = owner;
	}
	
	public final void onScrollStateChanged(AbsListView view,int scrollState)
	
	{
		System.out.println("###scrollState:"+scrollState);
		
		if(scrollState == SCROLL_STATE_IDLE)
			
		{
			System.out.println("view.getLastVisiblePosition():"+view.getLastVisiblePosition()); // 最后一个
			System.out.println("view.getCount() - 1:"+(view.getCount() - 1));
				
			// Bottom means the last visible position is the final index, e.g. 19 in a 20-item
			// list; stopping short of the end loads nothing.
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				
				// 加载数据请求，
				this.owner.requestArticleList();
			}
		}
		
	}

	public final void onScroll(AbsListView view,int firstVisibleItem,int visibleItemCount,int totalItemCount) {
		owner.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}
}
