package com.ez08.estar.control;

import android.view.View;

final class PortalNoopClickListener implements View.OnClickListener {
	final EStarPortalList portalList;
	
	PortalNoopClickListener(EStarPortalList portalList){
		this.portalList = portalList;
	}	
	
	/**
	 * Swallows clicks with no action; the portalList reference is not used.
	 */
	public final void onClick(View v) {
	
	}

}
