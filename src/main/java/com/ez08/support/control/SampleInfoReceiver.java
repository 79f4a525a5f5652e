package com.ez08.support.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stores the update and reloads the page when a broadcast names the info shown on it.
 */
final class SampleInfoReceiver extends BroadcastReceiver {

    final SampleInfoPage infoPage; 
    
    SampleInfoReceiver(SampleInfoPage infoPage) {
        this.infoPage = infoPage;
    }

    @Override
    public final synchronized void onReceive(Context context, Intent intent) {
        String infoId = intent.getStringExtra("infoid");
        
        // Matching ignores case, and a broadcast without an infoid is ignored.
        if (infoId != null && infoId.equalsIgnoreCase(infoPage.infoId)) {
            infoPage.saveInfo(intent);
            infoPage.loadInfo();
        }
    }
}
