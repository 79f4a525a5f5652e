/*
 * A search form for finding users. On attach it checks the radio button for the intent's type
 * extra (missing or "0", or "1"), hides the type group for any other type, wires the search
 * button, and posts message 8003 to focusHandler. searchType, queryText and hasQuery are
 * package-private, so other classes in the package can reach them.
 */
package com.ez08.support.control;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.ez08.support.ActivityEventListener;
import com.ez08.support.ViewIds;
import com.ez08.support.data2.RequestDispatcher;
import com.ez08.support.view.Tools;

import java.util.regex.Pattern;

public class FriendSearch extends LinearLayout implements ActivityEventListener {
    private Intent intent;
    private View.OnClickListener clickListener = new FriendSearchClickListener(this);
    Handler handler = new FriendSearchHandler(this);
    private Handler focusHandler = new FriendSearchFocusHandler(this);
    String searchType = "0";
    String queryText;
    boolean hasQuery;

    public FriendSearch(Context context) {
        super(context);
    }

    public FriendSearch(Context context, AttributeSet attributes) {
        super(context, attributes);
    }

    // True when the text has digits only.
    static boolean isNumeric(String text) {
        // The pattern uses *, so an empty string also counts as numeric; a null text throws.
        return Pattern.compile("[0-9]*").matcher(text).matches();
    }

    @Override
    protected void onAttachedToWindow() {
        if (isInEditMode()) {
            return;
        }
        // searchType is overwritten from the intent, so it can be null here even though it starts
        // as "0".
        searchType = intent.getStringExtra("type");
        RadioButton rdb = null;
        if (searchType == null || searchType.equalsIgnoreCase("0")) {
            rdb = (RadioButton) findViewById(ViewIds.radioType0);
        } else if (searchType.equalsIgnoreCase("1")) {
            rdb = (RadioButton) findViewById(ViewIds.radioType1);
        } else {
            Tools.setVisibility(this, ViewIds.searchTypeGroup, View.GONE);
        }
        if (rdb != null) {
            rdb.setChecked(true);
        }
        Tools.setOnClick(this, ViewIds.searchButton, clickListener);
        // The focus message is queued on the handler instead of being handled inline, so it runs
        // after this attach call returns.
        focusHandler.obtainMessage(8003).sendToTarget();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode,
            Intent data) {
    }

    @Override
    public final void onNewIntent(Intent newIntent) {
        intent = newIntent;
    }

    @Override
    protected void onDetachedFromWindow() {
        RequestDispatcher.detachHandler(handler);
    }
}
