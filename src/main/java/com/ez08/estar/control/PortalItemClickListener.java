/*
 * Opens the tapped portal: if the network state is 2 and a stored ssid exists, it requests that
 * portal's structure; with no ssid it goes to login, and with any other network state the tap does
 * nothing.
 */
package com.ez08.estar.control;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.ez08.appname.app.R;
import com.ez08.support.EzApp;
import com.ez08.support.data2.NetworkState;
import com.ez08.support.data2.RequestDispatcher;

final class PortalItemClickListener implements AdapterView.OnItemClickListener {
	
	final EStarPortalList portalList;
	
	PortalItemClickListener(
			EStarPortalList portalList
			){		 
		this.portalList = portalList;
		
	}
	

	public final void onItemClick(AdapterView parent, View v, int position,  long id) {

			 
		 
		  if (NetworkState.state == 2) { 
			  
		   EStarPortalList.ssid = EzApp.settings.getString("estar_user_ssid","");
		   
		   if (EStarPortalList.ssid == null || EStarPortalList.ssid.equals("")) {  

			  EStarPortalList.gotoLogin();
			  
		   } else { 
		   
		    Intent send = new Intent("ez08.estar.structure.q");
		    send.putExtra("ssid", EStarPortalList.ssid);
		    // The row position indexes the static pids array, so pids must line up with the
		    // adapter's rows.
		    send.putExtra("pid", EStarPortalList.pids[position]);
	  
		    // PortalListHandler receives the 8080 reply, clears loading and hides the progress bar
		    // shown below.
		    RequestDispatcher.send(send, portalList.handler, 8080, 0, true, false);
		    
		    portalList.loading = true;
		    
		    com.ez08.support.view.Tools.setVisibility(portalList,R.id.progressBar, View.VISIBLE);
		    
		    portalList.selectedIndex = position;
		   }  
		 
		  }  
		  }
	

}
