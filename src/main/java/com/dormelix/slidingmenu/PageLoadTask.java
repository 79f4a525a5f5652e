/*
 * Refreshes the above pager around an empty background step. The pager is hidden and emptied on
 * the UI thread, doInBackground returns null at once, then the pager is shown, its adapter
 * notified and the first page selected.
 */
package com.dormelix.slidingmenu;

import android.os.AsyncTask;
import android.view.View;

public final class PageLoadTask extends AsyncTask {
	final SlidingMenuMainLayout layout;

	public PageLoadTask(SlidingMenuMainLayout slidingMenuMainLayout) {
		layout = slidingMenuMainLayout;
	}

	protected final Object doInBackground(Object[] params) {
		return null;
	}

	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);
		// The views are cleared again after the background step, before the adapter is told to
		// redraw its data.
		layout.abovePager.removeAllViews();
		layout.abovePager.setVisibility(View.VISIBLE);
		layout.pagerAdapter.notifyDataSetChanged();
		// Selecting item 0 returns the user to the first page on each reload.
		layout.abovePager.setCurrentItem(0);
	}

	protected final void onPreExecute() {
		layout.abovePager.setVisibility(View.GONE);
		layout.abovePager.removeAllViews();
		super.onPreExecute();
	}
}
