/*
 * Runs forever on its own thread, waking every 40 seconds (2 * 20 * 1000 ms) and requesting push
 * info for the saved portal id whenever the current minute is 0.
 */
package com.ez08.estar.control;

import android.util.Log;

import com.ez08.estar.notify.PushRequester;
import com.ez08.support.EzApp;

import java.util.Date;
import java.util.GregorianCalendar;

final class PushTimerRunnable implements Runnable {
	
	final FrameAssistClass frameAssist;
	
	PushTimerRunnable(FrameAssistClass frameAssist) {
		
		this.frameAssist = frameAssist;
	
	}
	
	public final void run() {
		
		// One requester is created before the loop and reused by every request.
		frameAssist.notifier = new PushRequester(FrameAssistClass.ssid,frameAssist.pushHandler);
		
		// 推送线程
		Boolean flag = false;
		
		GregorianCalendar gc = new GregorianCalendar();
		
		while (true) {
				
				try {
					
					gc.setTime(new Date()); // 设置时间
					
					int minute = gc.get(GregorianCalendar.MINUTE);
					
					if (minute == 0){
					
						// flag is false at the top of each pass because it is reset after a
						// request, so minute 0 always sets it; passes 10 s and 50 s into minute 0
						// both send.
						flag = flag ? false : true;
						
					}

					if (flag) {
						long pid = EzApp.settings.getLong("mPid_saved",FrameAssistClass.pids[0]);
					
						if (pid == 0) {
							
							pid = FrameAssistClass.pids[0];
						}
						Log.i("EStarColumnArticleList", "pid = " + pid);
						
						frameAssist.notifier.requestPushInfo(pid);// 请求推送信息
						
						
						flag = false; 
					}
					Thread.sleep(2 * 20 * 1000);
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("EStarColumnArticleList", "e.getMessage() = " + e.getMessage());
				}
				
		}
	}

}
