/*
 * Dispatches messages for a CSView on the handler's thread. Each message first has its payload
 * turned into an Intent: an Intent stays as is, and a Request gives up its response. The `what`
 * code then picks the action: 8001 reloads messages, 8002 reloads and marks the conversation read,
 * 8003 applies a friend-detail update, 8004 closes open panels, 8005 handles an incoming message,
 * and 8006 shows the SMS reminder bar.
 */
package com.ez08.support.control;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.ez08.support.BasePage;
import com.ez08.support.IntentHolder;
import com.ez08.support.PageHost;
import com.ez08.support.ViewIds;
import com.ez08.support.cs.CsMessageHelper;
import com.ez08.support.data2.Request;
import com.ez08.support.view.Tools;

final class CSViewHandler extends Handler {
	final CSView csView;
	CSViewHandler(CSView csView){this.csView = csView;}
	@Override
	public final void handleMessage ( Message msg ) {
		// The intent stays null when msg.obj is null or of another type, so each case must cope
		// with a null intent.
		Intent intent = null;
		if ( msg.obj != null ) {
			if ( msg.obj instanceof Intent ) 
				intent = (Intent) msg.obj;
			else if ( msg.obj instanceof Request ) {
				Request req = (Request) msg.obj;
				if ( req != null )
					intent = req.response;
			}
		}
		
		// Clearing obj drops the Message's reference to the payload once it has been unwrapped.
		msg.obj = null;
		switch ( msg.what ) {
			case 8001 :
				csView.refreshMessages();
				break;
				
			case 8002 :
				// Only an ez08.cs.message intent triggers the reload and marks every message of
				// this cid as read.
				if (new IntentHolder(intent).isAction("ez08.cs.message")) {
					csView.refreshMessages();
					CsMessageHelper.setAllRead(csView.cid);
				}
				break;
				
			case 8003 :
				if ( intent != null && "ez08.cs.pubdetail.update".equalsIgnoreCase(intent.getAction()) ) {
					CsMessageHelper.updateFriendDetail ( Tools.getSerializableParam ( intent, "pubdetail" ).asPacket() );
					// The friend bundle is re-read after the update, so loadUserInfo and the
					// adapter pick up the new details.
					csView.info = CsMessageHelper.getFriendBundle ( csView.cid );
					csView.loadUserInfo ();
					csView.adapter.setImageSource( csView.imageId );
					PageHost pageHost = BasePage.findPageHost( csView );
					// The title is set only when a page host is found and a name is known.
					if ( pageHost != null && csView.name != null )
						pageHost.setTitle( csView.name );
					csView.adapter.notifyDataSetChanged();					
				}
				break;
				
			case 8004 :
				// the page is up: the open panels close
				csView.clearSelection();
				break;
			case 8005 :
				//收到一条消息
				CsMessageHelper.handleCsMessage ( intent );
				csView.refreshButtons( intent );
				break;
			case 8006 :
				//显示短信提醒按钮
				Tools.setVisibility(csView, ViewIds.smsRemindBar, View.VISIBLE);
				// The bar is always shown here, but its button appears only when the friend info
				// carries a mobile number.
				if (csView.info != null && csView.info.getString("mobile") != null) 
					Tools.setVisibility(csView, ViewIds.smsRemindButton, View.VISIBLE);
				else
					Tools.setVisibility(csView, ViewIds.smsRemindButton, View.GONE);
			default :
				break;
		}
	
	}
}
