/*
 * Calls frame.refresh when the clicked view has the refresh button's id; clicks on any other view
 * are ignored.
 */
package com.ez08.support.control;

import android.view.View;

import com.ez08.support.ViewIds;

final class SampleAppFrameClickListener implements View.OnClickListener {

    final SampleAppFrame frame;

    SampleAppFrameClickListener(SampleAppFrame frame) {
        this.frame = frame;
    }

    @Override
    public final void onClick(View view) {
        int id = view.getId();
        // 通知刷新界面内容
        if (id == ViewIds.refreshButton) {
            frame.refresh();
        }
    }

}
