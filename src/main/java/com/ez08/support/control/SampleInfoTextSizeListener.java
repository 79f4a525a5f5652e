/*
 * Sets the info page's content text size from the clicked view's tag. The tag is a decimal string,
 * so "18" becomes 18 sp.
 */
package com.ez08.support.control;

import android.view.View;
import android.widget.TextView;

import com.ez08.support.ViewIds;

final class SampleInfoTextSizeListener implements View.OnClickListener {

    final SampleInfoPage infoPage;

    SampleInfoTextSizeListener(SampleInfoPage infoPage) {
        this.infoPage = infoPage;
    }
    
    @Override
    public final void onClick(View view) {
        String size = (String) view.getTag();
        // A missing or non-numeric tag throws inside the try and is only printed. A zero or
        // negative size leaves the text as it is.
        try {
            int intValue = Integer.parseInt(size);
            TextView contentText = (TextView) infoPage.findViewById(ViewIds.infoContentText);
            if (intValue > 0) {
                contentText.setTextSize(intValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
