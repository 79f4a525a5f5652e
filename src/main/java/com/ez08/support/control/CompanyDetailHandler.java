/*
 * Handles the reply to a company detail request. Messages without an intent are dropped. For code
 * 8001 on success, the bid info and members are cached, stored on the detail and in the shared
 * static members, and the detail is then shown.
 */
package com.ez08.support.control;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.ez08.support.data2.Request;
import com.ez08.support.view.Tools;
import com.ez08.support.view.Variant;

final class CompanyDetailHandler extends Handler {
	final CompanyDetail detail;
	
	CompanyDetailHandler(CompanyDetail detail){this.detail = detail;}
	
	@Override
	public final void handleMessage ( Message msg ) {
		Intent intent = Request.extractIntent(msg);
		if ( intent == null ) return;
		
		// A reply without a "result" extra counts as success.
		boolean succeeded = intent.getBooleanExtra("result", true);
		
		switch ( msg.what ) {
		case 8001 :
			if (!succeeded) return;
			Variant bidInfo = Tools.getSerializableParam(intent, "bidinfo");
			Variant members = Tools.getSerializableParam(intent, "members");
			CompanyDetail.saveToCache(detail.bid, bidInfo, members);
			// info and cachedInfo point to the same packet.
			detail.cachedInfo = detail.info = bidInfo.asPacket();
			if ( members != null )
				CompanyDetail.members = members.asPacketArray();
			else
				CompanyDetail.members = null;
			CompanyDetail.showDetailInfo ( detail );
			break;
		}
		
	}
}
