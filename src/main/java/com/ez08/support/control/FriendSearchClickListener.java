/*
 * Runs a friend search when the search button is tapped. Once the network and login checks pass,
 * it builds a query intent whose type comes from the radio group. The text goes out either as a
 * mobile number or as a keyword. The intent is sent with reply code 8002 to the search handler,
 * and the keyboard is hidden.
 */
package com.ez08.support.control;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.ez08.support.EzApp;
import com.ez08.support.LoginDialogs;
import com.ez08.support.ViewIds;
import com.ez08.support.data2.RequestDispatcher;

final class FriendSearchClickListener implements View.OnClickListener {
	
	/* 对象 */
	final FriendSearch search;
	

	FriendSearchClickListener(FriendSearch search) {
		this.search = search;
	}

	@Override
	public final void onClick(View view) {

		if (view.getId() == ViewIds.searchButton) {
			
			/* 查询设备和网络 */
			if (LoginDialogs.checkNetwork()) {
				if (!LoginDialogs.ensureLoggedIn()) {// 确保已登录
					return;
				}
			}
			else {// 无网络
				return;
			}
			
			Intent intent = new Intent("ez08.cs.mysearch.list.q");

			RadioGroup group = (RadioGroup) search.findViewById(ViewIds.searchTypeGroup);
			if (group.getCheckedRadioButtonId() == ViewIds.searchTypeRadio) {
				intent.putExtra("type", "1");
			}
			else {
				intent.putExtra("type", "0");
			}
			// A searchType of "2", in any case, overrides the radio choice to type "0".
			if(search.searchType != null && search.searchType.equalsIgnoreCase("2")){
				intent.putExtra("type", "0");
			}
			

			EditText edit = (EditText) search.findViewById(ViewIds.searchEdit);
			String query = edit.getText().toString();

			if (query != null && !query.equalsIgnoreCase("")) {
				// Only an all-digit query of 9 to 13 characters goes out as mobile. For example,
				// "123456789012" (12 digits) is a mobile search, while "12345678" or "ab123456789"
				// is sent as key.
				if ((query.length() > 8)
						&& (query.length() < 14)
						&&(FriendSearch.isNumeric(query))) {
					System.out.println("####11111111111:" + query);
					// hasQuery and queryText let the no-result screen carry the searched number. A
					// keyword search clears hasQuery but leaves queryText as it was.
					search.hasQuery = true;
					// 若是9到13位的手机号，则按照手机号查找好友
					intent.putExtra("mobile", query);
					search.queryText = query;
				}
				else {
					System.out.println("####22222222:" + query);
					search.hasQuery = false;
					// 否则按照关键字搜索
					intent.putExtra("key", query);
				}

				RequestDispatcher.send(intent, search.handler,
						8002, 0, true, true);
				InputMethodManager manager = (InputMethodManager) EzApp.instance
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// 得到InputMethodManager的实例
				manager.hideSoftInputFromWindow(edit.getWindowToken(), 0);
			}
			else {
				// An empty query only shows a prompt and sends nothing.
				EzApp.showPrompt("请输入查询关键字");
			}
		}
	}
}
