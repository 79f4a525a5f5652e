/*
 * Horizontal text selector built from a Gallery fed by EzTextTabAdapter, with its own gesture
 * detector over the container area. The items, fontSize and name attributes are read at
 * construction; on attach the gallery starts on the middle item or on the position saved under
 * name. Touches inside the container are intercepted, moved into the container's coordinates and
 * passed both to the container and to the gesture detector. The gesture, item-selected and
 * animation listeners and the handler each get this view and share its package fields, such as
 * selected, mode and backward.
 */
package com.ez08.support.control;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.RelativeLayout;

import com.ez08.support.EzApp;
import com.ez08.support.ViewIds;

public class EzSwitcher extends RelativeLayout {
    ViewGroup container;
    Gallery gallery;
    EzTextTabAdapter adapter;
    public String items;
    int fontSize;
    String name;
    float pivotX;
    float pivotY;
    int selected;
    SwitcherDirection mode = SwitcherDirection.NONE;
    // 时长，item切换到位时间
    int duration = 200;
    // 翻转方向：回到前一项时为 true
    boolean backward = true;

    private GestureDetector gestureDetector;
    private GestureDetector.SimpleOnGestureListener gestureListener = new EzSwitcherGestureListener(this);
    private AdapterView.OnItemSelectedListener itemListener = new EzSwitcherItemSelectedListener(this);
    Animation.AnimationListener animationListener = new EzSwitcherAnimationListener(this);
    Handler handler = new EzSwitcherHandler(this);

    public EzSwitcher(Context context) {
	this(context, null);
    }

    public EzSwitcher(Context context, AttributeSet attrs) {
	super(context, attrs);

	this.gestureDetector = new EzSwitcherGestureDetector(this, EzApp.appContext, gestureListener);

	if (attrs != null) {
	    this.items = attrs.getAttributeValue("http://www.ez08.com/apk/res/ez08", "items");
	    // 16 when the attribute is absent.
	    this.fontSize = attrs.getAttributeIntValue("http://www.ez08.com/apk/res/ez08", "fontSize", 16);
	    // 用作保存选中位置的键
	    this.name = attrs.getAttributeValue("http://www.ez08.com/apk/res/ez08", "name");
	}
    }

    @Override
    protected void onAttachedToWindow() {
	if (isInEditMode())
	    return;

	this.container = (ViewGroup) this.findViewById(ViewIds.switcherContainer);

	this.adapter = new EzTextTabAdapter(EzApp.appContext, this.items, this.fontSize);

	this.gallery = (Gallery) this.findViewById(ViewIds.switcherGallery);
	this.gallery.setAdapter(this.adapter);
	this.gallery.setCallbackDuringFling(false);
	this.gallery.setOnItemSelectedListener(this.itemListener);

	setLongClickable(true);

	// 默认居中
	int defIndex = adapter.getCount() / 2;
	// 读取保存的选中位置
	if (this.name != null)
	    defIndex = EzApp.settings.getInt(this.name, defIndex);
	// -1 is no gallery position, so the selection that follows always differs from it.
	selected = -1;
	gallery.setSelection(defIndex);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
	float y = e.getY();
	// Only touches strictly between the container's top and bottom are taken over; all others
	// reach the children as usual.
	return y > container.getTop() && y < container.getBottom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
	// The event is shifted in place, so the gesture detector below also sees container-relative
	// coordinates.
	e.offsetLocation(0, -container.getTop());
	container.dispatchTouchEvent(e);

	gestureDetector.onTouchEvent(e);
	// Returning true keeps the rest of the gesture coming to this view.
	return true;
    }
}
