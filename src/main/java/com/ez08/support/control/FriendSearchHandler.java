/*
 * Turns a search reply (code 8002) into the next screen. The reply's allnum picks one of three
 * paths. No results opens the no-result layout. One result is copied into the friend_info_search
 * table and its detail opens directly. Several results fill that table and open a list that
 * carries the original query. Failures show the server message.
 */
package com.ez08.support.control;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.ez08.support.EzApp;
import com.ez08.support.cs.CsMessageHelper;
import com.ez08.support.data2.Request;
import com.ez08.support.view.Tools;
import com.ez08.support.view.Variant;

final class FriendSearchHandler extends Handler {

	/* 对象 */
	final FriendSearch search;

	/*
	 * ============================================================================
	 * 构造
	 * ============================================================================
	 */

	FriendSearchHandler(FriendSearch search) {

		this.search = search;
	}

	/*
	 * ============================================================================
	 * 业务
	 * ============================================================================
	 */

	@Override
	public final void handleMessage(Message msg) {

		Intent intent = Request.extractIntent(msg);
		if (intent == null) {
			return;
		}

		// A reply missing the result extra is handled as a success.
		boolean result = intent.getBooleanExtra("result", true);

		switch (msg.what) {

			case 8002:

				if (result) {
					// A missing allnum reads as 0, so the reply falls into the no-result path.
					int allnum = intent.getIntExtra("allnum", 0);
					String cid;
					if (allnum <= 0) {
						Intent showIntent = new Intent(
								"ez08.show.set.layout");
						showIntent.putExtra("layout",
								"friend_search_null.xml");
						showIntent.putExtra("title", "搜索结果");
						// The searched number is passed on only when the query went out as a
						// mobile search, as recorded by the click listener.
						if(search.hasQuery){
							showIntent.putExtra("mobile", search.queryText);
						}
						
						EzApp.dispatchShowIntent(showIntent);
					}
					else {
						if (allnum == 1) {
							// The table is created before the rows are synced into it. The detail
							// screen then reads the single result from that table by cid.
							CsMessageHelper.createFriendTable("friend_info_search");
							Variant results = Tools.getSerializableParam(
									intent, "search");
							CsMessageHelper.syncFriendList(
									"friend_info_search", -1, results);// 同步列表
							// The cid comes from the first packet in the results array, which is
							// the only one when allnum is 1.
							cid = results.asPacketArray()[0].findField("cid").asString();
							// 只有一个结果，直接转到详情界面
							Intent showIntent = new Intent(
									"ez08.show.set.layout");
							showIntent.putExtra("title", "详细资料");
							showIntent.putExtra("layout", "friend_detail.xml");
							showIntent.putExtra("table",
									"friend_info_search");
							showIntent.putExtra("cid", cid);
							EzApp.dispatchToActivity(showIntent);
						}
						else {
							CsMessageHelper.createFriendTable("friend_info_search");
							CsMessageHelper.syncFriendList(
									"friend_info_search", -1,
									(Variant) intent
											.getSerializableExtra("search"));// 同步列表
							Intent showIntent = new Intent(
									"ez08.show.set.layout");
							showIntent.putExtra("layout", "friend_list.xml");
							showIntent.putExtra("title", "搜索结果");
							showIntent.putExtra("table", "friend_info_search");
							showIntent.putExtra("detailLayout",
									"friend_detail.xml");
							showIntent.putExtra("itemLayout", "friend_item.xml");
							// The reply's type, mobile, key, allnum and range extras are copied
							// onto the list intent unchanged.
							showIntent.putExtra("searchType", intent.getStringExtra("type"));
							showIntent.putExtra("mobile", intent.getStringExtra("mobile"));
							showIntent.putExtra("key", intent.getStringExtra("key"));
							showIntent.putExtra("allnum", intent.getIntExtra("allnum", 0));
							showIntent.putExtra("range", intent.getIntArrayExtra("range"));
							EzApp.dispatchToActivity(showIntent);
						}
					}
				}
				else {
					EzApp.showPrompt(intent.getStringExtra("msg"));
				}

				break;

			default:
				break;
		}
	}
}
