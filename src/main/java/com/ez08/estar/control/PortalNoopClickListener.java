package com.ez08.estar.control;

import android.view.View;

final class PortalNoopClickListener implements View.OnClickListener {
	final EStarPortalList activity;
	
	PortalNoopClickListener(EStarPortalList activity){
		this.activity = activity;
	}	
	
	/**
	 * Swallows clicks with no action; the activity reference is not used.
	 */
	public final void onClick(View v) {
	
	}

}
