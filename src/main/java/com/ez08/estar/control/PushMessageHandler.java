/*
 * Handles push replies for the frame: 8090 carries push channel columns, 8099 carries one pushed
 * article that becomes a system notification, and 8098 carries an article list. Column and
 * article-list replies go to the PushRequester in frameAssist.notifier, so that requester must
 * exist before they arrive. Messages without an extractable intent or with other codes are
 * ignored.
 */
package com.ez08.estar.control;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ez08.appname.app.R;
import com.ez08.estar.notify.PushInfoActivity;
import com.ez08.estar.notify.PushRequester;
import com.ez08.support.EzApp;
import com.ez08.support.data2.Request;
import com.ez08.support.view.Tools;
import com.ez08.support.view.Variant;

final class PushMessageHandler extends Handler {
	
	final FrameAssistClass frameAssist;
	
	PushMessageHandler(FrameAssistClass frameAssist) {
		this.frameAssist = frameAssist;
	}
	
	public final void handleMessage(Message msg) {
		
		Intent intent = Request.extractIntent(msg);

		if (intent != null) {
			switch (msg.what) {

			case 8090:
				
				PushRequester notifier = frameAssist.notifier;
				int errno;
				String error;
				
				errno = intent.getIntExtra("errno", -1);
				error = intent.getStringExtra("error");
				
				Log.i("PushNotify", "errno = " + errno);
				Log.i("PushNotify", "error = " + error);
				
				Log.i("PushNotify", ">>>>>>>>>>>>>>> getPushColumns(Intent intent) >>>>>>>>>>>>>>> Tools.intentToMessage(intent).description()");
				Log.i("PushNotify", "Tools.intentToMessage(intent).description() = " + Tools.packIntent(intent).toText());
				Log.i("PushNotify", "<<<<<<<<<<<<<<< getPushColumns(Intent intent) <<<<<<<<<<<<<<< Tools.intentToMessage(intent).description()");
				
				
				
				// The column payload is a Variant packet rebuilt into an Intent; a missing column
				// or a failed rebuild ends the case with no action.
				Variant column = com.ez08.support.view.Tools.getSerializableParam(intent, "column");
				if (column != null) {
			        Intent columnIntent = Tools.buildIntent(column.asPacket());      
			          Log.i("PushNotify", "columnIntent = " + columnIntent);
			          if (columnIntent != null) {
			              
			             
			            int id = columnIntent.getIntExtra("id", 0);
			            int layer = columnIntent.getIntExtra("layer", 0);
			            String name = columnIntent.getStringExtra("name");
			            boolean isHomePage = columnIntent.getBooleanExtra("homepage", false);
			            
			            Log.i("PushNotify", "id = " + id);
			            Log.i("PushNotify", "layer = " + layer);
			            Log.i("PushNotify", "name = " + name);
			            Log.i("PushNotify", "homepage = " + isHomePage);
			            
			            // Only a non-homepage column is examined for sub-columns; a homepage
			            // column is just logged.
			            if (!isHomePage) {
			              
			              Log.i("PushNotify", ">>>>>>>>>>>>>>> getPushColumns(Intent intent) >>>>>>>>>>>>>>> Tools.intentToMessage(columnIntent).description()");
			              Log.i("PushNotify", "Tools.intentToMessage(columnIntent).description() = " + Tools.packIntent(columnIntent).toText());
			              Log.i("PushNotify", "<<<<<<<<<<<<<<< getPushColumns(Intent intent) <<<<<<<<<<<<<<< Tools.intentToMessage(columnIntent).description()");
			              
			            
			              
			              Variant psubcolumns = Tools.getSerializableParam(columnIntent, "columns");
			              if (psubcolumns != null) {
			                notifier.handleColumnsResult(psubcolumns);
			                // This break leaves the switch and skips the toast, so the toast shows
			                // only when a non-homepage column has no columns entry.
			                break;
			              }
			              EzApp.showToast("没有推送频道信息");
			            }
			          }
					
				}
				
				break;
				
			case 8099: // 安卓手机推送展示

				

			    int errno2 = intent.getIntExtra("errno", 0);
			    String error2 = intent.getStringExtra("error");
			   
			    Log.i("PushNotify", "errno = " + errno2);
			    Log.i("PushNotify", "error = " + error2);
			  
				// Nothing is shown unless the article packet is present and rebuilds into an
				// Intent.
				Variant article = com.ez08.support.view.Tools.getSerializableParam(
						intent, "article");
				if (article != null) {
					Intent articleIntent = Tools.buildIntent(article.asPacket());
					Log.i("PushNotify", "articleIntent = " + articleIntent);
					if (articleIntent != null) {
						long id = articleIntent.getLongExtra("id", 0L);
						String title = articleIntent.getStringExtra("title");
						
						Log.i("PushNotify", "id = " + id);
						Log.i("PushNotify", "title = " + title);
				

						NotificationManager nm = (NotificationManager) EzApp.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
						
						final long when =System.currentTimeMillis();
				
						
						  Notification n=new Notification(
								  R.drawable.icon_push,
								  title,//标题
								  when//时间
								  );
						  
						  // FLAG_AUTO_CANCEL removes the notification once it is tapped; the
						  // default sound is added further down.
						  n.flags=Notification.FLAG_AUTO_CANCEL;
						  
						  Intent intentToStart = new Intent(
								  EzApp.appContext
								  ,PushInfoActivity.class
								  );
						  
						  // The article Variant itself is passed on, not the rebuilt intent, for
						  // PushInfoActivity to read.
						  intentToStart.putExtra("article", article);
						  
						  // NEW_TASK is needed because the start comes from the application
						  // context, not an activity.
						  intentToStart.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
						  
						  // The cast keeps only the low 32 bits of the long id, e.g. 4294967297
						  // becomes 1, so distinct ids can share a request code and notification
						  // slot.
						  int requestCode = (int) id;

						  // FLAG_UPDATE_CURRENT makes a repeat with the same request code reuse
						  // the PendingIntent with this article's extras.
						  PendingIntent pi=PendingIntent.getActivity(
								  EzApp.appContext,
								  requestCode,
								  intentToStart,// 弹出的Notification 设置一个 点击的Intent
								  PendingIntent.FLAG_UPDATE_CURRENT);// 当通过Intent找到指定的PendingIntent后，将其中的Extras进行更新。
						  
				
					      String typeName = "铱星推送";
					      
						  // This replaces the ticker text given to the constructor, so the
						  // scrolling text is the fixed type name rather than the title.
						  n.tickerText=typeName;   // 滚动部分
	
						  n.defaults|=Notification.DEFAULT_SOUND;   //铃声
						  
						  
						  // 扩展部分
						  n.setLatestEventInfo(
								  EzApp.appContext,
								  title,   //标题
								  title,   //内容
								  pi  //pendingIntent
								   );
						  
						  
						  // Using the id as both request code and notification id means a second
						  // push of one article replaces its earlier notification.
						  nm.notify((int)id, n);//同一个id ，认为是一个Notification
						  
						  
					}
				}
				
				break;
				
			case 8098:
				
				frameAssist.notifier.handleArticlesResult(intent);
				break;
			}
		}
	}
}
