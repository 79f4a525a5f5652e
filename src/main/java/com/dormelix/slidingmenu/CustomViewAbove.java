/*
 * Slides a content layer sideways over a CustomViewBehind, using its own scrollX as the only
 * position. A scrollX of 0 shows the content, minus the menu width shows the left menu, and plus
 * the menu width shows the right menu. Horizontal swipes become drags clamped to one side. A
 * release, or a call to setCurrentPage, picks a page and scrolls there, animated by a Scroller
 * that a posted runnable steps. Every scroll change tells the behind view which menu to reveal,
 * and page changes go to behindListener before the optional page listener.
 */
package com.dormelix.slidingmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * The sliding content: page 0 shows the left menu, page 1 the content, page 2 the right menu.
 */
public class CustomViewAbove extends FrameLayout {
	/**
	 * Animation length and the delay between scroll steps, both in milliseconds, as passed to
	 * startScroll and postDelayed.
	 */
	private static final int DURATION = 300;
	private static final int FRAME_DELAY = 16;

	/**
	 * Set directly by SlidingMenu: viewBehind supplies menu width and presence, pager decides when
	 * a swipe may open a menu, and the shadow fields are read in dispatchDraw.
	 */
	CustomViewBehind viewBehind;
	ViewPager pager;
	Drawable leftShadow;
	Drawable rightShadow;
	int shadowWidth;

	private final Scroller scroller;
	private final PageStateListener behindListener = new ViewAbovePageListener(this);
	private PageStateListener pageListener;
	private final int touchSlop;
	/**
	 * One of 0, 1 or 2; it changes as soon as setCurrentPage accepts a page, before any animation
	 * ends.
	 */
	private int page = 1;
	private boolean dragging;
	private float downX;
	private float downY;
	/**
	 * Finger x and scroll at the moment the drag passed the slop, so the content follows from
	 * there instead of jumping by the slop distance.
	 */
	private float dragStartX;
	private int dragStartScroll;
	/**
	 * Scroll range for the current drag, set in startDrag: from minus the menu width to 0 towards
	 * the left menu, or from 0 to the menu width towards the right.
	 */
	private int dragMin;
	private int dragMax;

	/**
	 * Steps the Scroller once per run and reposts itself until the scroll finishes; the last
	 * position is still applied on the final run.
	 */
	private final Runnable scrollStep = new Runnable() {
		public void run() {
			boolean running = scroller.computeScrollOffset();
			scrollTo(scroller.getCurrX(), 0);
			if (running && !scroller.isFinished())
				postDelayed(this, FRAME_DELAY);
		}
	};

	public CustomViewAbove(Context context) {
		super(context);
		scroller = new Scroller(context, new EaseOutQuintInterpolator());
		// The platform's scaled minimum move before a gesture counts as a drag.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	final void setPageStateListener(PageStateListener listener) {
		pageListener = listener;
	}

	final void setContent(View content) {
		removeAllViews();
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	final int getCurrentPage() {
		return page;
	}

	/**
	 * The page changes at once; the scroll is animated only when asked and attached to a window.
	 * A menu page without a menu on that side is ignored.
	 */
	final void setCurrentPage(int newPage, boolean animate) {
		if (newPage != 1 && !hasMenu(newPage))
			return;
		// Listeners hear only real changes, but a repeated call for the same page still re-aims
		// the scroll below.
		if (page != newPage) {
			page = newPage;
			behindListener.onPageStateChanged(newPage);
			if (pageListener != null)
				pageListener.onPageStateChanged(newPage);
		}
		int target = pageScrollX(newPage);
		// Any running animation is stopped first, so a new target never competes with an old one.
		removeCallbacks(scrollStep);
		scroller.forceFinished(true);
		// Without a window token, or with the content already at the target, the view jumps
		// instead of animating.
		if (animate && getWindowToken() != null && target != getScrollX()) {
			scroller.startScroll(getScrollX(), 0, target - getScrollX(), 0, DURATION);
			post(scrollStep);
		} else {
			scrollTo(target, 0);
		}
	}

	/**
	 * Page 0 asks for the left menu and any other page for the right; without viewBehind no menu
	 * counts.
	 */
	private boolean hasMenu(int p) {
		if (viewBehind == null)
			return false;
		return (p == 0 ? viewBehind.leftMenu : viewBehind.rightMenu) != null;
	}

	private int pageScrollX(int p) {
		// With a 720 px menu width, page 0 is -720 and page 2 is 720; with the default width, w is
		// 0 before the behind view is first measured.
		int w = viewBehind == null ? 0 : viewBehind.getMenuWidth();
		if (p == 0)
			return -w;
		if (p == 2)
			return w;
		return 0;
	}

	/**
	 * A missing pager counts as being at both ends, so edge swipes always reach a menu; pagerAtEnd
	 * also treats a missing adapter as the end, and with 3 pages item 2 is the end.
	 */
	private boolean pagerAtStart() {
		return pager == null || pager.getCurrentItem() == 0;
	}

	private boolean pagerAtEnd() {
		if (pager == null)
			return true;
		PagerAdapter adapter = pager.getAdapter();
		return adapter == null || pager.getCurrentItem() >= adapter.getCount() - 1;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Keeps the open page in place when the size or the behind width changes.
		if (!dragging && scroller.isFinished())
			scrollTo(pageScrollX(page), 0);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Every scroll step, dragged or animated, updates which menu the behind view shows.
		if (viewBehind != null)
			viewBehind.showSide(l);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (shadowWidth <= 0)
			return;
		// The canvas is in scrolled content coordinates here, so bounds just outside 0 and
		// getWidth sit against the content's edges, and only the side being uncovered gets a
		// shadow.
		if (getScrollX() < 0 && leftShadow != null) {
			leftShadow.setBounds(-shadowWidth, 0, 0, getHeight());
			leftShadow.draw(canvas);
		} else if (getScrollX() > 0 && rightShadow != null) {
			rightShadow.setBounds(getWidth(), 0, getWidth() + shadowWidth, getHeight());
			rightShadow.draw(canvas);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A touch on the uncovered strip is left to the menu behind.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && page != 1) {
			// Adding the scroll maps the touch to content coordinates: with the left menu open at
			// width 400, scrollX is -400, so a down at x 100 maps to -300, and returning false
			// lets the menu underneath take the gesture.
			float x = ev.getX() + getScrollX();
			if (x < 0 || x > getWidth())
				return false;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
			// While a menu is open the content takes taps and drags itself.
			return page != 1;
		case MotionEvent.ACTION_MOVE:
			if (!dragging)
				startDrag(ev);
			return dragging;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging)
				startDrag(ev);
			if (dragging) {
				// A finger moving right lowers scrollX: starting at 0 towards the left menu, a 150
				// px move right gives -150, kept within dragMin -400 and dragMax 0.
				int x = dragStartScroll - (int) (ev.getX() - dragStartX);
				scrollTo(Math.max(dragMin, Math.min(dragMax, x)), 0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A released drag snaps to a page; a plain tap on the content while a menu is open
			// closes it, and a cancelled touch without a drag changes nothing.
			if (dragging)
				settle();
			else if (page != 1 && ev.getActionMasked() == MotionEvent.ACTION_UP)
				setCurrentPage(1, true);
			dragging = false;
			break;
		}
		// Always consumes the event, so the rest of the gesture keeps arriving here.
		return true;
	}

	/**
	 * Starts a horizontal drag when it can move somewhere: from the content only towards a menu
	 * whose side of the pager is reached, from a menu only back to the content.
	 */
	private void startDrag(MotionEvent ev) {
		float dx = ev.getX() - downX;
		// The move must pass the slop and be more horizontal than vertical; otherwise the check
		// runs again on the next move.
		if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(ev.getY() - downY))
			return;
		// From an open menu only the drag back is possible, since the range ends at 0; from the
		// content a positive dx heads for the left menu and a negative one for the right.
		if (page == 0 || (page == 1 && dx > 0 && hasMenu(0) && pagerAtStart())) {
			dragMin = pageScrollX(0);
			dragMax = 0;
		} else if (page == 2 || (page == 1 && dx < 0 && hasMenu(2) && pagerAtEnd())) {
			dragMin = 0;
			dragMax = pageScrollX(2);
		} else {
			return;
		}
		// The drag takes over from any settling animation.
		removeCallbacks(scrollStep);
		scroller.forceFinished(true);
		dragging = true;
		dragStartX = ev.getX();
		dragStartScroll = getScrollX();
	}

	/**
	 * Goes to the page the content is nearest to once released.
	 */
	private void settle() {
		int x = getScrollX();
		// Both menus share one width, so half of it is the threshold on either side: with 400, a
		// release at -250 opens the left menu and one at -150 returns to the content.
		int half = pageScrollX(2) / 2;
		if (x < -half)
			setCurrentPage(0, true);
		else if (x > half)
			setCurrentPage(2, true);
		else
			setCurrentPage(1, true);
	}
}
