/*
 * Builds and shows the page for the toolbar's selected index. It empties the content area and
 * finds the page's intent. It then hands the frame either the page's view and title or, for a page
 * that needs login while the user is logged out, a placeholder view titled "提示".
 */
package com.ez08.support.control;

import android.content.Intent;
import android.view.View;

import com.ez08.support.PageNavigator;
import com.ez08.support.ViewCreator;
import com.ez08.support.data2.UserSession;
import com.ez08.support.data.EzResources;

final class ToolbarRunnable implements Runnable {

    final ToolbarAppFrame toolbarFrame;

    ToolbarRunnable(ToolbarAppFrame toolbarFrame) {
        this.toolbarFrame = toolbarFrame;
    }

    @Override
    public final synchronized void run() {
        // 清理现有显示界面
        toolbarFrame.contentContainer.removeAllViews();

        // An index past the end, e.g. a saved 5 with three pages, falls back to 0; titles is
        // indexed the same way.
        if (toolbarFrame.selectedIndex >= toolbarFrame.pages.length) {
            toolbarFrame.selectedIndex = 0;
        }

        // 实际创建显示用的视图对象
        View view = null;

        Intent intent = PageNavigator.findIntent(toolbarFrame.pages[toolbarFrame.selectedIndex]);

        // 是否限制登录状态再访问
        boolean accessible = true;

        if (!UserSession.isLoggedIn()) {
            // A page without a needLogin extra counts as open to users who are not logged in.
            accessible = intent.getBooleanExtra("needLogin", false) == false;
        }

        String titleContent;
        
        if (accessible) {
            // 创建内容视图并显示
            titleContent = toolbarFrame.titles[toolbarFrame.selectedIndex];
            view = ViewCreator.createView(intent);
        } else {
            titleContent = "提示";
            view = EzResources.loadView("ez_need_registe.xml");
        }
        
        ToolbarAppFrame.showFromToolbar(toolbarFrame, view, titleContent);
    }
}
