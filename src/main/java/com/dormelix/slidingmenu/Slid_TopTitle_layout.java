/*
 * Builds a row of title TextViews from an array and keeps one highlighted. A tap reads the view's
 * index tag, turns the pager to that page and calls selectTitle. selectTitle recolours every title
 * and scrolls the enclosing HorizontalScrollView to centre the chosen one. Pager and scroll view
 * are optional; without a scroll view, selection only recolours.
 */
package com.dormelix.slidingmenu;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ez08.appname.app.R;

/**
 * A horizontal strip of page titles; tapping a title turns the pager to its page.
 */
public class Slid_TopTitle_layout extends LinearLayout {
	private static final int NORMAL_TEXT = 0xFF333333;
	private static final int SELECTED_TEXT = 0xFFFFFFFF;
	private static final int SELECTED_BACKGROUND = 0xFF1E5AA8;

	// Written by TitleTouchListener.
	long lastTouchTime;
	int touchedIndex = -1;

	private ViewPager viewPager;
	private HorizontalScrollView scrollView;

	private final View.OnClickListener titleClick = new View.OnClickListener() {
		public void onClick(View view) {
			// The tag holds the index as the String stored by setTitles, so it is parsed back
			// here.
			int index = Integer.parseInt((String) view.getTag(R.id.idtag));
			if (viewPager != null)
				viewPager.setCurrentItem(index);
			selectTitle(index, true);
		}
	};

	public Slid_TopTitle_layout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	/**
	 * One TextView per title, tagged with its index under R.id.idtag; the first is selected.
	 */
	public void setTitles(String[] titles) {
		removeAllViews();
		if (titles == null)
			return;
		// 12 dp converted to pixels for the screen's density.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				getResources().getDisplayMetrics());
		for (int i = 0; i < titles.length; i++) {
			TextView title = new TextView(getContext());
			title.setText(titles[i]);
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			title.setGravity(Gravity.CENTER);
			title.setPadding(padding, 0, padding, 0);
			title.setTag(R.id.idtag, String.valueOf(i));
			title.setOnTouchListener(new TitleTouchListener(this));
			title.setOnClickListener(titleClick);
			addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		selectTitle(0, false);
	}

	public void setViewPager(ViewPager pager) {
		viewPager = pager;
	}

	public void setScrollView(HorizontalScrollView view) {
		scrollView = view;
	}

	/**
	 * Highlights title index, resets the others and scrolls it into view, smoothly when scroll is
	 * true.
	 */
	public void selectTitle(int index, boolean scroll) {
		for (int i = 0; i < getChildCount(); i++) {
			TextView title = (TextView) getChildAt(i);
			// Every title is recoloured, so an index of -1 or out of range clears all highlights;
			// a background colour of 0 is transparent.
			boolean selected = i == index;
			title.setTextColor(selected ? SELECTED_TEXT : NORMAL_TEXT);
			title.setBackgroundColor(selected ? SELECTED_BACKGROUND : 0);
		}
		if (scrollView == null || index < 0 || index >= getChildCount())
			return;
		View title = getChildAt(index);
		// Centres the title: with left 500, width 100 and a 400 px scroll view, x is 500 - 150 =
		// 350; HorizontalScrollView clamps the result, so early titles with a negative x stay at
		// 0.
		int x = title.getLeft() - (scrollView.getWidth() - title.getWidth()) / 2;
		if (scroll)
			scrollView.smoothScrollTo(x, 0);
		else
			scrollView.scrollTo(x, 0);
	}
}
