/*
 * Switches the toolbar frame to the tapped item. Item ids are toolbarItemBase plus the item's
 * index, so an id of base + 2 selects index 2; tapping the item already selected does nothing. The
 * new index is highlighted and saved under frameTag + "_current_func_id". The page is then built
 * by showRunnable, posted so the build runs after the click rather than inside it.
 */
package com.ez08.support.control;

import android.view.View;

import com.ez08.support.EzApp;
import com.ez08.support.ViewIds;

final class ToolbarClickListener implements View.OnClickListener {

    final ToolbarAppFrame toolbarFrame;

    ToolbarClickListener(ToolbarAppFrame toolbarFrame) {
        this.toolbarFrame = toolbarFrame;
    }

    @Override
    public final synchronized void onClick(View view) {
        int id = view.getId();
        // 切换当前视图内容
        if (ViewIds.toolbarItemBase + toolbarFrame.selectedIndex != id) {
            // 重置按钮的各种状态
            toolbarFrame.selectedIndex = id - ViewIds.toolbarItemBase;
            toolbarFrame.highlightSelectedItem();

            // 保存到本地应用存储中
            EzApp.settings.putInt(toolbarFrame.frameTag + "_current_func_id", toolbarFrame.selectedIndex);

            // 需要时清空现有内容视图
            if (toolbarFrame.shouldClearOnClick()) {
                // The content is cleared here only when shouldClearOnClick says so;
                // ToolbarRunnable clears it again before building.
                toolbarFrame.contentContainer.removeAllViews();
            }

            // 延迟执行界面创建工作
            toolbarFrame.post(toolbarFrame.showRunnable);
        }
    }
}
