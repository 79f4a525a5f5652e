/*
 * A FrameLayout that takes every touch event itself and lets its topmost child see taps and
 * resting moves. Other moves drag the whole frame vertically through equal and opposite margins.
 * On release, a non-zero drag picks a resting offset in snapTarget (0 or the sibling header's
 * height) and starts a repeating 7 ms timer task built with this frame. A release at zero offset
 * just restores the pinned height.
 */
package com.ez08.support.control;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.ez08.support.ViewIds;

import java.util.Timer;

// 容器控件，拦截所有的touch事件，实现对子控件的类下拉效果。
public class EzFrame extends FrameLayout {

	public EzFrame(Context context) {
		super(context);
	}
	
	public EzFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public EzFrame(Context context, AttributeSet attrs, int defaultStyle) {
		super(context, attrs, defaultStyle);
	}
	
	// ------------------------------------------------------
	private boolean childConsumedTouch = false;
	private boolean heightFixed = false;
	
	private boolean headerOpen = false;		// 记录下拉的header窗口是否已经打开
	
	/**
	 * 恢复本控件的高度为MATCH_PARENT。
	 */
	final void clearHeight() {
		if (heightFixed) {
			final MarginLayoutParams mp = (MarginLayoutParams) this.getLayoutParams();
			mp.height = LayoutParams.MATCH_PARENT;
			heightFixed = false;
			this.setLayoutParams(mp);
		}
	}
	
	/**
	 * Slides the frame by offset pixels. It pins the height once first, so the margins move the
	 * frame instead of resizing it. Example: offset -30 gives topMargin -30 and bottomMargin 30,
	 * so the frame moves up 30 px at the same height.
	 */
	final void applyMargin(int offset) {
		if (!heightFixed) {
			MarginLayoutParams mp = (MarginLayoutParams) this.getLayoutParams();
			mp.height = this.getHeight();
			
			heightFixed = true;
			this.setLayoutParams(mp);
		}
		
		final MarginLayoutParams mp = (MarginLayoutParams) this.getLayoutParams();
		mp.topMargin = offset;
		mp.bottomMargin = -offset;
		this.setLayoutParams(mp);
		
		// Checks the field offsetY rather than the parameter; once it is zero the header counts as
		// closed.
		if (offsetY == 0)
			headerOpen = false;
	}
	
	// 拦截所有的touch事件
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Returning true sends every gesture to onTouchEvent, so children only get what this class
		// forwards.
		return true;
	}

	private int touchStartY;	// 跟踪touch开始的Y位置
	int offsetY;				// 跟踪偏移Y位置
	private View touchChild;
			
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int[] screenPos = new int[2];
		this.getLocationOnScreen(screenPos);
		// Uses screen coordinates because the frame itself moves during a drag, and view-local Y
		// would shift along with the margin.
		final int touchY = (int) event.getY() + screenPos[1];
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchChild = this.getChildAt(this.getChildCount()-1);
			if (touchChild != null)
				childConsumedTouch = touchChild.dispatchTouchEvent(event);
			
			touchStartY = touchY;
			// Backdates the start so the drag continues from the current offset. Example: offsetY
			// -40 and a touch at 500 give touchStartY 540.
			if (offsetY != 0) {
				touchStartY = touchY - offsetY;
			}
			break;
			
		case MotionEvent.ACTION_UP:
			if (childConsumedTouch && touchChild != null) {
				touchChild.dispatchTouchEvent(event);
			}
			
			if (offsetY != 0) {
				// 停靠在展开HEADER的位置
				final ViewParent parent = this.getParent();
				View headerView = null;
				if (parent != null && parent instanceof ViewGroup) {
					headerView = ((ViewGroup)parent).findViewById(ViewIds.HEADER_VIEW);
				}
				
				if (headerView != null && offsetY < 0) {
					int headerHeight = headerView.getHeight();
					// Toggling needs an upward drag past the header's full height. Example: header
					// 120 and offset -150 open it (target 120), or close it if already open.
					// Offset -80 snaps back to 0.
					if (headerHeight < -offsetY) {
						if (headerOpen) {
							// 已打开，需要关闭
							snapTarget = 0;
							headerOpen = false;
						} else {
							// 没打开，需要打开
							snapTarget = headerHeight;
							headerOpen = true;
						}
					} else
						snapTarget = 0;	// 定位回去
				} else {
					snapTarget = 0;
				}
				
				// 每7ms执行一次回滚
				new Timer().schedule(new EzFrameScrollTask(this), 0, 7);
			} else {
				clearHeight();
			}
			break;

		case MotionEvent.ACTION_MOVE:
			// 拖动方向反转时重置偏移
			if ((offsetY > 0 && touchY - touchStartY < 0) 
				|| (offsetY < 0 && touchY - touchStartY > 0)) {		
				offsetY = 0;
				touchStartY = touchY;		// 重置touchStartY
				applyMargin(offsetY);
			}
			
			boolean grabbed = false;
			
			// At rest, the child gets the move first. If it takes it, the start follows the
			// finger, so a later drag begins from zero.
			if (childConsumedTouch && offsetY == 0 && touchChild != null && event != null) {
				grabbed = touchChild.dispatchTouchEvent(event);
				if (grabbed) {
					touchStartY = touchY;
				}
			}
			
			if (!grabbed) {
				offsetY = touchY - touchStartY;
				applyMargin(offsetY);
			}
			break;
			
		default:
			if (touchChild != null)
				return touchChild.dispatchTouchEvent(event);
		}
		
	    return true;
	}
	
	Handler handler = new EzFrameHandler(this);
	int snapTarget = 0;			// 下拉打开的尺寸
}
