/*
 * Builds text tabs from one string in which items are separated by ITEM:. In each item, the text
 * before the first semicolon is the tab title and the text after the fourth is the page name. Each
 * tab is a selected TextView with that title, the given text size and the tab background. getView
 * hands out these stored views, and getPageView builds a fresh page from the page name.
 */
package com.ez08.support.control;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ez08.support.DrawableIds;
import com.ez08.support.PageNavigator;
import com.ez08.support.ViewCreator;

import java.util.Vector;

public final class EzTextTabAdapter extends BaseAdapter {
	private View[]          views;
	private Vector tabViews = new Vector();
	private Vector pageNames = new Vector();

	public EzTextTabAdapter(final Context context, final String items, final int textSize) {
		final String[] split = items.split("ITEM:");
		this.views = new View[split.length];
		if (split != null) {
			for (int i = 0; i < split.length; ++i) {
				// Pieces under 4 characters are skipped, such as the empty piece that split
				// returns before a leading ITEM:.
				if (split[i].length() >= 4) {
					final int pos1 = split[i].indexOf(";", 0);
					final String title = split[i].substring(0, pos1);
					final int pos2 = split[i].indexOf(";", pos1 + 1);
					final int pos3 = split[i].indexOf(";", pos2);
					split[i].substring(pos2, pos3);
					final int pos4 = split[i].indexOf(";", pos3 + 1);
					final int pos5 = split[i].indexOf(";", pos4);
					split[i].substring(pos4, pos5);
					final int pos6 = split[i].indexOf(";", pos5 + 1);
					final int pos7 = split[i].indexOf(";", pos6);
					split[i].substring(pos6, pos7);
					// For "News;a;b;c;news_page" the title is News and the page name is news_page.
					// An item with fewer than four semicolons makes indexOf return -1, and a
					// substring call throws.
					final String pageName = split[i].substring(pos7 + 1);
					// An item with a blank page name adds nothing. A blank title still records the
					// page name, but no tab view is made for it.
					if (pageName != null && !pageName.trim().equalsIgnoreCase("")) {
						if (title != null && !title.trim().equalsIgnoreCase("")) {
							final TextView textView = new TextView(context);
							textView.setSelected(true);
							textView.setText(title.trim());
							textView.setTextSize(textSize);
							textView.setBackgroundResource(DrawableIds.tabBackground);
							this.tabViews.add(textView);
						}
						this.pageNames.add(pageName);
					}
				}
			}
		}
	}
	
	public final View getPageView(final int n) {
		// A new page view is built on every call, and n indexes pageNames rather than the tab
		// views.
		return ViewCreator.createView(PageNavigator.findIntent((String)this.pageNames.elementAt(n)));
	}
	
	public final int getCount() {
		// The count follows tabViews, so page names stored without a tab view are not counted.
		return this.tabViews.size();
	}
	
	public final Object getItem(int n) {
		return n;
	}
	
	public final long getItemId(int n) {
		return n;
	}
	
	public final View getView(final int n, final View view, final ViewGroup viewGroup) {
		return (View) this.tabViews.elementAt(n);
	}
}
