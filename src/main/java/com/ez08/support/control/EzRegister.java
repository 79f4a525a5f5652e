/*
 * Registration form that wires the city, cancel and submit buttons to one shared click listener
 * and shows the chosen city. The city comes either from the "city" extra of the intent passed to
 * onNewIntent or from the result handed to onActivityResult, which also copies city, province and
 * country into that held intent.
 */
package com.ez08.support.control;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ez08.support.ActivityEventListener;
import com.ez08.support.ViewIds;
import com.ez08.support.view.Tools;

public class EzRegister extends LinearLayout implements ActivityEventListener {

    private OnClickListener clickListener = new EzRegisterClickListener(this);
    protected String city; // City，通过startActivityForResult返回

    /**
     * Set by onNewIntent; onActivityResult writes into it, so it must be set before a result
     * arrives.
     */
    protected Intent intent;
    
    public EzRegister(Context context) {
	super(context);
    }

    public EzRegister(Context context, AttributeSet attrs) {
	super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
	if (isInEditMode())
	    return;

	Tools.setOnClick(this, ViewIds.registerCityButton, clickListener);
	Tools.setOnClick(this, ViewIds.registerCancelButton, clickListener);
	Tools.setOnClick(this, ViewIds.registerSubmitButton, clickListener);
	showCity();
    }

    private void showCity() {
	// With no city yet, the text view keeps whatever the layout gave it.
	if (city != null)
	    Tools.setTextOf(this, ViewIds.registerCityText, city);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode,
	    Intent data) {
	// 1000 is the request code whose result carries city, province and country. They are copied
	// into the held intent so they travel with it. That needs onNewIntent to have run first.
	if (requestCode == 1000 && data != null) {
	    this.city = data.getStringExtra("city");
	    this.intent.putExtra("city", this.city);
	    this.intent.putExtra("province", data.getStringExtra("province"));
	    this.intent.putExtra("country", data.getStringExtra("country"));
	    this.showCity();
	}
    }

    @Override
    public final void onNewIntent(Intent intent) {
	this.intent = intent;
	String city = intent.getStringExtra("city");
	// A missing extra leaves a city picked earlier untouched.
	if (city != null)
	    this.city = city;
    }
}
