package com.ez08.support.control;

import android.os.Handler;
import android.os.Message;

final class CompanyRefreshHandler extends Handler {
	final CompanyDetail detail;
	
	CompanyRefreshHandler(CompanyDetail detail){this.detail = detail;}
	
	@Override
	public final void handleMessage(final Message msg) {
		// 8002 redraws the detail view and 8003 shows its error state. Other codes are ignored.
		switch ( msg.what ) {
		case 8002 :
			CompanyDetail.refreshView ( detail );
			break;
			
		case 8003 :
			CompanyDetail.showError ( detail );
			break;
		}
	}
}
