/*
 * Starts push retrieval: it reloads the user's ssid from settings, and if one exists creates a
 * PushRequester bound to frameAssist.pushHandler and requests push info for a portal id; without
 * an ssid it shows the login screen. The ssid is stored on FrameAssistClass and the requester on
 * frameAssist for later use.
 */
package com.ez08.estar.control;

import android.util.Log;

import com.ez08.estar.notify.PushRequester;
import com.ez08.support.EzApp;

final class PushInitRunnable implements Runnable {
	
	final FrameAssistClass frameAssist;
	 
	PushInitRunnable(FrameAssistClass frameAssist){
		this.frameAssist = frameAssist;
	}
	 
	
	
	public final void run() {
		
		FrameAssistClass.ssid = EzApp.settings.getString("estar_user_ssid","");

		if (FrameAssistClass.ssid != null && !FrameAssistClass.ssid.equals("")) {

			Log.i("EStarColumnArticleList", "mSsid = " + FrameAssistClass.ssid);
			
			Log.i("EStarColumnArticleList", "mPushHandler = " + frameAssist.pushHandler);
			
			Log.i("EStarColumnArticleList", "EzApp.SYS.getParamLongValue(PortalSelect.MyPortalID, 0) = " + EzApp.settings.getLong("mPid_saved", 0));
			
			Log.i("EStarColumnArticleList", "testmPid = " + FrameAssistClass.currentPid);
			
			Log.i("EStarColumnArticleList", "push = " + FrameAssistClass.pollingStarted);
			
			// 推送信息开始请求
			frameAssist.notifier = new PushRequester(FrameAssistClass.ssid, frameAssist.pushHandler);

			try {

				Log.i("EStarColumnArticleList", "EzApp.SYS = " + EzApp.settings);
				Log.i("EStarColumnArticleList", "PortalSelect.MyPortalID = " + "mPid_saved");

				// A saved id of 0, which is also the result when none is saved, falls back to
				// FrameAssistClass.currentPid.
				long mPid = EzApp.settings.getLong("mPid_saved", 0);
				
				if (mPid == 0) {
					
					mPid = FrameAssistClass.currentPid;
				
				}

				Log.i("EStarColumnArticleList", "mPid = " + FrameAssistClass.currentPid);
				
				Log.i("EStarColumnArticleList", "pid = " + mPid);

				frameAssist.notifier.requestPushInfo(mPid);// 请求推送信息

			} catch (Exception e) {

				// A failing request is only logged; the requester created above is kept.
				e.printStackTrace();
				Log.i("EStarColumnArticleList", "e.getMessage() = " + e.getMessage());
			}

		} else {

			FrameAssistClass.showLogin();
		}

	}

}
