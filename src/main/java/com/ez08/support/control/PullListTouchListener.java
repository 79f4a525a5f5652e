/*
 * Decides, for each touch on the pull list, whether PullListView's pull logic or the list itself
 * gets it. On a move, the top pull is tried before the bottom pull. A release while pulling starts
 * the bounce back, and the list's own onTouchEvent gets everything else while no pull is active.
 */
package com.ez08.support.control;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

final class PullListTouchListener implements View.OnTouchListener {

    final PullListView listView;

    PullListTouchListener(PullListView listView) {
        this.listView = listView;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {

        // While the list bounces back, every touch is swallowed by returning true.
        boolean consumed = true;

        // 当刷新操作开始执行后，无需再处理触屏事件
        if (!listView.bouncing) {

            // 计算屏幕上的纵坐标
            int[] pos = new int[2];
            view.getLocationOnScreen(pos);
            // Adding the view's screen top turns the event y into a screen y, so prevTouchY and
            // later moves are compared in one frame.
            int eventY = (int) event.getY() + pos[1];

            // multi touch
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            // The masked action carries no pointer index, so secondary-pointer actions match none
            // of these cases and go straight to the forwarding check below.
            switch (action) {
            case MotionEvent.ACTION_DOWN:
                // 首个点
                listView.prevTouchY = eventY;
                // Only while the list flings is the DOWN consumed; otherwise it reaches the list.
                if (listView.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    return consumed;
                }
                break;
            case MotionEvent.ACTION_UP:
                // 点重置为初始加载状态
                if (listView.topPulling || listView.bottomPulling) {
                    PullListView.resetPull(listView);
                    return consumed;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // 操作中
                boolean pulled = PullListView.applyTopPull(listView, eventY);
                if (!pulled) {
                    pulled = PullListView.applyBottomPull(listView, eventY);
                }
                // If neither pull applied, the top pull is tried once more with the same y before
                // the move is handed to the list.
                if (pulled || PullListView.applyTopPull(listView, eventY)) {
                    return consumed;
                }
                break;
            }

            // While a pull is active, unmatched events stay consumed here and never reach the
            // list.
            if (!listView.topPulling && !listView.bottomPulling) {
                // 转发给列表直接操作
                consumed = view.onTouchEvent(event);
            }
        }

        return consumed;
    }
}
