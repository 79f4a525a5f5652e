/*
 * A plain GestureDetector built with the given listener that also keeps the list view it serves.
 * It adds no behaviour of its own.
 */
package com.ez08.support.control;

import android.content.Context;
import android.view.GestureDetector;

final class PullListGestureDetector extends GestureDetector {

    final PullListView listView;

    PullListGestureDetector(PullListView listView, Context context, OnGestureListener listener) {
        super(context, listener);
        this.listView = listView;
    }
}
