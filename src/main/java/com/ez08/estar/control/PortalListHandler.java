/*
 * Handles portal-list replies (8008) and portal structure replies (8080) for EStarPortalList; both
 * first clear loading and hide the progress bar, then pass the intent to onPortalListResult or
 * onColumnResult.
 */
package com.ez08.estar.control;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.ez08.appname.app.R;
import com.ez08.support.data2.Request;

final class PortalListHandler extends Handler {
	
	final EStarPortalList portalList;
	
	PortalListHandler(
			EStarPortalList portalList
			){
		this.portalList = portalList;
	}

	
	
	public final void handleMessage(Message msg) {
		
		Intent intent = Request.extractIntent(msg);

		// With no extractable intent the message is ignored and loading stays true.
		if (intent != null) {

			if (intent != null) {
				boolean result = intent.getBooleanExtra("result", false);
			}

			switch (msg.what) {
			 
			case 8008:
				
				portalList.loading = false;
				com.ez08.support.view.Tools.setVisibility(portalList, R.id.progressBar, View.GONE);
				EStarPortalList.onPortalListResult(portalList, intent);
				break;
			case 8080:

				portalList.loading = false;
				com.ez08.support.view.Tools.setVisibility(portalList, R.id.progressBar, View.GONE);
				EStarPortalList.onColumnResult(portalList, intent);

				break;
			}
		}
		
	}

}
