/*
 * Runnable that saves the app settings when they are loaded and then requests a garbage
 * collection.
 */
package com.ez08.support;

final class ActivityGcRunnable implements Runnable {
	final EzActivity activity;
	
	ActivityGcRunnable(EzActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		if(EzApp.settings!=null){
			EzApp.settings.save();	
		}
		
		System.gc();
	}
}
