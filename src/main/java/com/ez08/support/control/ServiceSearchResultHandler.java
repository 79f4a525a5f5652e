/*
 * Turns replies to search-screen requests into UI actions. Each message is unpacked into an
 * Intent; a missing Intent is ignored, and a missing "result" extra counts as success. Code 8002
 * opens a result-list layout or shows a prompt. Code 8003 refreshes the ad image ids, the
 * recommended companies and the last request time, all static on ServiceSearch, then repopulates
 * the screen.
 */
package com.ez08.support.control;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ez08.support.EzApp;
import com.ez08.support.data2.Request;
import com.ez08.support.view.Tools;
import com.ez08.support.view.Variant;

final class ServiceSearchResultHandler extends Handler {

    final ServiceSearch search;

    ServiceSearchResultHandler(ServiceSearch search) {
        this.search = search;
    }

    @Override
    public final void handleMessage(Message message) {
        // 拆卸发送消息
        Intent intent = Request.extractIntent(message);

        if (intent == null) {
            return;
        }

        boolean success = intent.getBooleanExtra("result", true);

        switch (message.what) {
        case 8002:
            // 查询结果
            if (success) {
                int allnum = intent.getIntExtra("allnum", 0); // 查询返回总数
                // An absent or zero allnum shows the no-match prompt instead of opening a list.
                if (allnum > 0) {
                    Variant list = Tools.getSerializableParam(intent, "list");
                    list.asPacketArray();
                    String key = intent.getStringExtra("key");

                    // 构造显示Intent
                    Intent showIntent = new Intent("ez08.show.set.layout");

                    // The shown page gets the list, the key, the total and the reply's range array
                    // as they came.
                    showIntent.putExtra("layout", "company_list.xml");
                    showIntent.putExtra("title", "搜索结果");
                    showIntent.putExtra("list", list);
                    showIntent.putExtra("key", key);
                    showIntent.putExtra("allnum", allnum);
                    showIntent.putExtra("range", intent.getIntArrayExtra("range"));

                    EzApp.dispatchToActivity(showIntent);
                } else {
                    EzApp.showPrompt("没有匹配的查询结果");
                }
            } else {
                EzApp.showPrompt(intent.getStringExtra("msg"));
            }
            break;
        case 8003:
            if (success) {
                // 记录广告和推荐服务的更新时间
                ServiceSearch.lastRequestTime = System.currentTimeMillis();

                // 图片广告列表
                String adImageIds = intent.getStringExtra("adimageids");
                // An empty or missing list keeps the previous adImageIds.
                if (adImageIds != null && !adImageIds.equalsIgnoreCase("")) {
                    String[] splits = adImageIds.split(",");
                    // split drops trailing empty strings, so "," yields an empty array and the old
                    // ids are kept, while "12,34" yields two ids.
                    if (splits != null && splits.length > 0) {
                        ServiceSearch.adImageIds = splits;
                    }
                }

                // 推荐服务列表
                Bundle bundle = intent.getBundleExtra("recommend");
                if (bundle != null) {
                    ServiceSearch.companies = Tools.fromBundle(bundle).asNamedValueArray();
                }
                // The screen is repopulated on any successful 8003 reply, even when neither list
                // was replaced.
                search.populateServices();
            }
            break;
        }
    }

}
