/*
 * Tab strip whose tabs are TextViews with consecutive ids starting at ViewIds.firstTab, above a
 * FrameLayout that shows the view built for the chosen tab. onNewIntent, which must run before
 * attach, supplies the labels, the view descriptions and the layout key. Attach labels and tags
 * the tabs, wires them to one click listener and selects a default tab by calling that listener.
 * The listener and handler get this view and use showTab and the styling fields, whose selected
 * and normal looks are copied from the first and second tabs.
 */
package com.ez08.support.control;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ez08.support.ActivityEventListener;
import com.ez08.support.EzApp;
import com.ez08.support.ViewCreator;
import com.ez08.support.ViewIds;
import com.ez08.support.view.IntentParser;

public class EzTabView extends FrameLayout implements ActivityEventListener {
    protected String layout;

    protected String[] labels;
    protected String[] views;

    private OnClickListener clickListener = new EzTabClickListener(this);

    private int defaultIndex;
    /**
     * When false, showTab clears the content area before adding; when true, each new view is added
     * on top of the earlier ones.
     */
    boolean clearWhenClick;
    // 选中项目背景色
    Drawable selectedBackground;
    int selectedColor;
    Drawable normalBackground;
    int normalColor;

    Handler handler = new EzTabHandler(this);

    public EzTabView(Context context) {
	super(context);
    }

    @Override
    protected void onDetachedFromWindow() {
    }

    public EzTabView(Context context, AttributeSet attrs) {
	super(context, attrs);
	this.readAttributes(attrs);
    }

    public EzTabView(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
	this.readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
	if (attrs != null) {
	    defaultIndex = attrs.getAttributeIntValue("http://www.ez08.com/apk/res/ez08", "default_index", -1);
	    clearWhenClick = attrs.getAttributeBooleanValue("http://www.ez08.com/apk/res/ez08", "clearWhenClick", false);
	}
    }

    // 在内容区显示页签Tag所描述的视图
    void showTab(View tab) {
	FrameLayout content = (FrameLayout) this.findViewById(ViewIds.tabContent);
	if (content != null) {
	    if (!this.clearWhenClick)
		content.removeAllViews();
	    // The tag holds one entry of views, set during attach; it is parsed into an intent, and
	    // ViewCreator turns that intent into the view.
	    Intent intent = new IntentParser((String) tab.getTag()).getIntent();
	    if (intent != null) {
		View view = ViewCreator.createView(intent);
		if (view != null)
		    content.addView(view);
	    }
	}
    }

    @Override
    protected void onAttachedToWindow() {

	if (this.isInEditMode())
	    return;

	// Example: default_index 2 gives firstTab + 2, the third tab, while -1 keeps the first.
	int defaultId = ViewIds.firstTab;
	// 布局文件中指定default_index后，屏蔽默认值。
	if (defaultIndex != -1) {
	    // default_index counts tabs from the first; a tab saved under layout still wins.
	    defaultId = ViewIds.firstTab + defaultIndex;
	}
	if (this.layout != null)
	    defaultId = EzApp.settings.getInt(this.layout, defaultId);

	// 页签容器
	View v = getChildAt(0);

	// 选中页签背景色
	TextView tab = (TextView) v.findViewById(ViewIds.firstTab);
	// The first tab's look in the layout is taken as the selected style and the second's as the
	// normal one, so the layout needs at least two tabs.
	selectedBackground = tab.getBackground();
	selectedColor = tab.getTextColors().getDefaultColor();
	tab = (TextView) v.findViewById(ViewIds.firstTab + 1);
	// 非选中页签背景色
	normalBackground = tab.getBackground();
	normalColor = tab.getTextColors().getDefaultColor();

	// 使default指向肯定存在且可用的标签名
	defaultId = defaultId < ViewIds.firstTab ? ViewIds.firstTab : defaultId;

	// 为连续id的所有页签设置点击监听
	int id = ViewIds.firstTab;
	// Stops at the first id with no view, so a gap in the id sequence leaves later tabs without a
	// listener.
	while ((tab = (TextView) v.findViewById(id)) != null) {
	    tab.setOnClickListener(clickListener);
	    id += 1;
	}

	if (labels != null && views != null) {
	    if (labels.length != views.length)
		Log.e("EzTabView", "tabView 数据错误，标签与内容数量不符和");

	    // Pairs labels and views by index; entries beyond the shorter array are dropped, and the
	    // loop also stops when no tab exists for an index.
	    for (int i = 0; i < labels.length; i++) {
		if (i >= views.length)
		    break;
		tab = (TextView) v.findViewById(ViewIds.firstTab + i);
		if (tab == null) {
		    Log.e("EzTabView", "tabView 数据错误，标签数量过多，无法全部显示");
		    break;
		}
		tab.setText(labels[i]);
		tab.setTag(views[i]);
		tab.setVisibility(View.VISIBLE);
	    }
	}

	// 选中默认页签，找不到时选中第一个
	if (defaultId >= ViewIds.firstTab) {
	    // A saved id that matches no tab falls back to the first tab.
	    tab = (TextView) v.findViewById(defaultId);
	    if (tab == null)
		tab = (TextView) v.findViewById(ViewIds.firstTab);
	    // Selection goes through the click listener, the same path a user tap takes.
	    if (tab != null)
		this.clickListener.onClick(tab);
	}
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public final void onNewIntent(Intent intent) {
	this.layout = intent.getStringExtra("layout");
	String labelstr = intent.getStringExtra("labels");
	if (labelstr != null) {
	    this.labels = labelstr.split(";");
	    // clearWhenClick from the intent overrides the layout attribute only when labels are
	    // given.
	    this.clearWhenClick = intent.getBooleanExtra("clearWhenClick", false);
	}
	String viewstr = intent.getStringExtra("views");
	// Example: "item:Aitem:B" splits into "", "A" and "B", so views[0] is empty and pairs with the
	// first label.
	if (viewstr != null)
	    this.views = viewstr.split("item:");
    }
}
