/*
 * A ScrollView that, when the OverScrill attribute is on, lets a drag past the top or bottom shift
 * the content, and on release schedules a timer task while an offset remains. setOffset applies a
 * shift either as this view's padding or as the first child's top and bottom margins, and records
 * it in offset. onTouchEvent tracks drag state in pullState and topState and their start Y values,
 * all reset on ACTION_UP. With OverScrill off, a move toward an edge that has already been reached
 * returns false instead of going on to ScrollView.
 */
package com.ez08.support.control;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import java.util.Timer;

/**
 * 支持OverScrill功能：滚动到顶部或底部后继续拖动时整体偏移，松开后复位。
 * <p>PaddingMargin="Padding" 时以内边距偏移，否则调整子组件的外边距。</p>
 */
public class EzScrollView extends ScrollView {
    private boolean overscroll;
    private View child;
    private String paddingMode;
    /**
     * pullState and topState are 1 while a drag continues past the bottom or the top; the StartY
     * values hold the finger's screen Y where that began, and -1 when idle.
     */
    private int pullState = 0, pullStartY = -1, topState = 0, topStartY = -1;

    private int startY = -1;

    // 当前偏移量
    int offset = 0;

    public EzScrollView(Context context) {
	super(context);
    }

    public EzScrollView(Context context, AttributeSet attrs) {
	super(context, attrs);
	this.readAttributes(attrs);
    }

    public EzScrollView(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
	this.readAttributes(attrs);
    }
    
    Handler handler = new EzScrollViewHandler(this);

    /**
     * Positive values push content down and negative values push it up; topMargin and bottomMargin
     * get opposite signs, so together they add up to zero.
     */
    void setOffset(int offset) {
	if (this.child == null)
	    return;
	if (this.paddingMode != null && this.paddingMode.equalsIgnoreCase("Padding"))
	    this.setPadding(0, offset, 0, -offset);
	else {
	    MarginLayoutParams margin = (MarginLayoutParams) this.child.getLayoutParams();
	    margin.topMargin = offset;
	    margin.bottomMargin = -offset;
	    this.child.setLayoutParams(margin);
	}
	this.offset = offset;
    }

    private void readAttributes(AttributeSet attrs) {
	if (attrs != null) {
	    paddingMode = attrs.getAttributeValue("http://www.ez08.com/apk/res/ez08", "PaddingMargin");
	    overscroll = attrs.getAttributeBooleanValue("http://www.ez08.com/apk/res/ez08", "OverScrill", false);
	}

    }

    @Override
    protected void onAttachedToWindow() {
	if (!this.isInEditMode()) {
	    this.child = this.getChildAt(0);
	}
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
	int[] location = new int[2];
	this.getLocationOnScreen(location);
	// Adds this view's screen position to the touch Y so that every stored start value uses screen
	// coordinates.
	int currentY = (int) event.getY() + location[1];
	if (this.startY == -1) {
	    this.startY = currentY;
	}
	boolean atBottom;
	switch (event.getAction()) {
	case MotionEvent.ACTION_MOVE:
	    // True when the visible bottom edge has reached the end of the scroll range.
	    atBottom = this.getScrollY() + this.getHeight() >= this.computeVerticalScrollRange();
	    if (this.overscroll) {
		// 到达底部后继续上拉
		if (atBottom && pullState == 0) {
		    pullState = 1;
		    pullStartY = currentY;
		}
		if ((!atBottom) && pullState == 1) {
		    pullState = 0;
		}
		if (pullState == 1 && currentY < pullStartY) {
		    // Example: the pull began at Y 500 and the finger is now at 440, giving
		    // setOffset(-60), which moves the content up 60 px.
		    setOffset(currentY - pullStartY);
		}

		// 到达顶部后继续下拉
		if (this.getScrollY() <= 0 && topState == 0) {
		    topState = 1;
		    topStartY = currentY;
		}
		if (this.getScrollY() > 0 && topState == 1) {
		    topState = 0;
		}
		if (topState == 1 && currentY > topStartY) {
		    // Example: topStartY 200 with the finger at 260 gives setOffset(60).
		    setOffset(currentY - topStartY);
		}
	    }
	    else {
		// 到达边界时不处理事件
		if (currentY < this.startY) {
		    this.startY = currentY;
		    if (atBottom)
			return false;
		    else
			break;
		}
		if (currentY > this.startY) {
		    this.startY = currentY;
		    if (this.getScrollY() <= 0)
			return false;
		}
	    }
	    break;
	case MotionEvent.ACTION_UP:
	    // Resets all drag state; if an offset remains, a new Timer runs EzScrollViewTimerTask at
	    // once and then every 7 ms.
	    this.startY = -1;
	    pullState = 0;
	    pullStartY = -1;
	    topState = 0;
	    topStartY = -1;
	    // 有偏移时定时复位
	    if (this.offset != 0)
		new Timer().schedule(new EzScrollViewTimerTask(this), 0, 7);
	    break;
	}

	return super.onTouchEvent(event);
    }

}
