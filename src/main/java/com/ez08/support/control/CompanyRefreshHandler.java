package com.ez08.support.control;

import android.os.Handler;
import android.os.Message;

final class CompanyRefreshHandler extends Handler {
	final CompanyDetail detail;
	
	CompanyRefreshHandler(CompanyDetail detail){this.detail = detail;}
	
	@Override
	public final void handleMessage(final Message msg) {
		// 8002 redraws the detail view and 8003 draws its member panels. Other codes are ignored.
		switch ( msg.what ) {
		case CompanyDetail.MSG_SHOW_BID_DETAIL_INFO :
			CompanyDetail.showDetailInfo ( detail );
			break;
			
		case 8003 :
			CompanyDetail.showMembers ( detail );
			break;
		}
	}
}
