/*
 * Sits between the list and any scroll listener set by outside code. Each event is forwarded
 * first, and only then are the list's scroll state and dragging flag updated.
 */
package com.ez08.support.control;

import android.widget.AbsListView;

final class PullListScrollListener implements AbsListView.OnScrollListener {

    final PullListView listView;

    PullListScrollListener(PullListView listView) {
        this.listView = listView;
    }

    @Override
    public final void onScroll(AbsListView view, int first, int visible, int total) {

        // 转发外部代码绑定的滚动事件处理器
        if (listView.userScrollListener != null) {
            listView.userScrollListener.onScroll(view, first, visible, total);
        }

        // 惯性滚动到顶部时做标记
        if (listView.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING && first == 0) {
            listView.dragging = true;
        }
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {

        // 转发外部代码绑定的滚动事件处理器
        if (listView.userScrollListener != null) {
            listView.userScrollListener.onScrollStateChanged(view, scrollState);
        }

        // The outside listener is called before this assignment, so during its call
        // listView.scrollState still holds the previous state.
        listView.scrollState = scrollState;
        if (listView.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            listView.dragging = false;
        }
    }
}
