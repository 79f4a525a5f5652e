/*
 * Handles the company detail view's collect checkbox and call button. Collecting adds or removes
 * the bid in a comma-terminated list, such as "a1,b2,". The list is saved in the user session
 * config and then sent in an ez08.cs.setconfig request. The call button opens the phone dialer.
 */
package com.ez08.support.control;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;

import com.ez08.support.EzApp;
import com.ez08.support.ViewIds;
import com.ez08.support.data2.RequestDispatcher;
import com.ez08.support.data2.UserSession;

final class CompanyDetailClickListener implements View.OnClickListener {
	final CompanyDetail detail;
	
	CompanyDetailClickListener(CompanyDetail detail){this.detail = detail;}
	
	//按钮点击事件
	@Override
	public final void onClick(View v) {
		int id = v.getId();
		if (id == ViewIds.collectCheckBox) {
			//收藏
			boolean checked = ((CheckBox)v).isChecked();
			
			String bid = detail.bid;
			String cfg = UserSession.getExtra("cfg_bid_collect");
			if(null==cfg){
				cfg="";
			}
			String str = bid + ",";
			// The leading comma lets the first entry match and stops "2," from matching inside
			// "b2,". With cfg "a1,b2," and bid "b2", ",a1,b2," holds ",b2," at 3, which is also
			// where "b2" starts in cfg.
			int index = ("," + cfg).indexOf("," + str);
			if (checked) {
				if (index < 0)
					cfg += str;
			} else {
				if (index >= 0) {
					// Continuing the example: l is "a1,", and n starts at 3+1+2=6, so it is "".
					// The result is "a1,".
					String l = index > 0 ? cfg.substring(0, index ):"";
					String n = cfg.substring(index + 1 + bid.length(), cfg.length());
					cfg = l + n;
				}
			}
			
			UserSession.getConfig().putString("cfg_bid_collect", cfg);
			//发送请求
			Intent req = new Intent("ez08.cs.setconfig");
			req.putExtra("cfg_bid_collect", cfg);
			RequestDispatcher.sendWithRecall( req, null, true);
		} else if (id == ViewIds.callButton) {
			//拨打电话
			Intent intent = new Intent( Intent.ACTION_DIAL, 
					Uri.parse("tel:" + detail.telNumber));
			// ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
			EzApp.currentActivity.startActivity(intent);
		}
	}
}
