/*
 * Rebuilds the column pager each time an intent arrives. FrameAssistClass flattens the column tree
 * from the "columns" extra, and one PullRefreshListView page is made per column name. The pager,
 * the title strip and its scroll view are then wired together. Nothing is built when no column
 * names come out.
 */
package com.ez08.estar.control;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.ez08.appname.app.R;
import com.ez08.estar.adapter.BasePageAdapter;
import com.ez08.support.ActivityEventListener;
import com.ez08.support.EzApp;
import com.ez08.support.view.Tools;
import com.dormelix.slidingmenu.Slid_TopTitle_layout;
import com.dormelix.slidingmenu.TitlePageChangeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A portal's columns, opened from the portal list with the portal's column tree (extra "columns"):
 * the title strip and one article list per column, as the home shows its portal.
 */
public class EStarColumnArticleList extends LinearLayout implements ActivityEventListener {

	public EStarColumnArticleList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final void onNewIntent(Intent intent) {
		FrameAssistClass columns = new FrameAssistClass();
		columns.loadColumns(Tools.getSerializableParam(intent, "columns"));
		if (columns.columnNames == null) {
			return;
		}

		// One Bundle instance goes to every page: INDEX and CHANNEL_NAME are rewritten before each
		// page is built, while cid carries all column ids.
		Bundle bundle = new Bundle();
		bundle.putCharSequence("pageType", "LIST");
		bundle.putCharSequence("ssid", EzApp.settings.getString("estar_user_ssid", ""));
		bundle.putIntArray("cid", columns.columnIds);
		List pages = new ArrayList();
		for (int i = 0; i < columns.columnNames.length; i++) {
			bundle.putInt("INDEX", i);
			bundle.putCharSequence("CHANNEL_NAME", columns.columnNames[i]);
			pages.add(new PullRefreshListView(getContext(), bundle));
		}

		ViewPager pager = (ViewPager) findViewById(R.id.above_pager);
		Slid_TopTitle_layout titleLayout = (Slid_TopTitle_layout) findViewById(R.id.title_layout);
		pager.setAdapter(new BasePageAdapter(pages));
		pager.setOnPageChangeListener(new TitlePageChangeListener(null, titleLayout));
		// setTitles selects the first title before the scroll view is set, so that first selection
		// only recolours and does not scroll.
		titleLayout.setTitles(columns.columnNames);
		titleLayout.setViewPager(pager);
		titleLayout.setScrollView((HorizontalScrollView) findViewById(R.id.toptitle_layout));
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
