/*
 * Hosts a ViewPager whose pages come from the string arrays in the intent given to onNewIntent,
 * with a row of page-indicator dots that fade out after showing. onNewIntent must run before the
 * view is attached, because onAttachedToWindow reads pages, titles, index and layoutName, and it
 * does nothing when pages is null or empty. The adapter, page-change listener, click listener and
 * animation listener each receive this view and work from its package-visible fields, such as
 * pageViews, pointers and the two animations.
 */
package com.ez08.support.control;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ez08.support.ActivityEventListener;
import com.ez08.support.AnimIds;
import com.ez08.support.DrawableIds;
import com.ez08.support.EzApp;
import com.ez08.support.ViewIds;
import com.ez08.support.view.Tools;

public class EzPager extends RelativeLayout implements ActivityEventListener {
    private OnClickListener clickListener = new EzPagerClickListener(
	    this);
    private Context context;
    Animation fadeInAnimation;
    Animation fadeOutAnimation;
    private int index;
    Intent intent;
    String layoutName;
    boolean needPointer;
    LinearLayout pointerLayout;
    ImageView[] pointers;
    String[] titles;
    
    String[] pages;
    /**
     * One slot per entry of pages, allocated in onNewIntent; when pages is null or empty it keeps
     * whatever value it had before.
     */
    View[] pageViews;
    private ViewPager pager;
    boolean fast;
    
    private PagerAdapter pagerAdapter = new EzPagerAdapter(
	    this);

    private ViewPager.OnPageChangeListener pageChangeListener = new EzPagerPageChangeListener(
	    this);

    public EzPager(Context context) {
	super(context);
	this.context = context;
    }

    public EzPager(Context context, AttributeSet attrs) {
	super(context, attrs);
	this.context = context;
    }
    
    @Override
    public final void onActivityResult(int requestCode, int resultCode,
	    Intent data) {
    }

    @Override
    public final void onNewIntent(Intent intent) {
	this.intent = intent;
	this.pages = intent.getStringArrayExtra("pages");
	this.titles = intent.getStringArrayExtra("titles");
	if(this.pages!=null && this.pages.length>0){
	    this.pageViews = new View[this.pages.length]; 
	}
	this.needPointer = intent.getBooleanExtra("needPointer", true);
	// Starting page, 0 when the extra is absent; a position saved under layoutName replaces it on
	// attach.
	this.index = intent.getIntExtra("index", 0);
	this.layoutName = intent.getStringExtra("layoutName");
	this.fast = intent.getBooleanExtra("fast", false);
    }

    @Override
    protected void onAttachedToWindow() {
    	if (isInEditMode() || pages==null || pages.length==0)
	    return;
    	pager = (ViewPager)findViewById(ViewIds.pager);
	pager.setAdapter(pagerAdapter);
	pager.setOnPageChangeListener(pageChangeListener);
	if(titles==null) {
		Tools.setVisibility(this, ViewIds.pagerTitle, View.GONE);
	}
	pointerLayout = (LinearLayout) findViewById(ViewIds.pagerPointers);
	pointerLayout.removeAllViews();
	// One dot per page, so three pages give three dots, with the first drawn as selected; old
	// children are removed first so that repeated attaches don't stack dots.
	pointers = new ImageView[pages.length];
	for (int i = 0; i < pages.length; i++) {
	    pointers[i] = new ImageView(context);
	    pointers[i].setImageResource(DrawableIds.pointerNormal);
	    pointers[i].setPadding(6, 0, 6, 0);
	    pointerLayout.addView(pointers[i]);
	}
	pointers[0].setImageResource(DrawableIds.pointerSelected);
	fadeInAnimation = AnimationUtils.loadAnimation(EzApp.appContext,
		AnimIds.fadeIn);
	// Dots fade in over 800 ms; the fade-out waits 1000 ms and then runs for 1000 ms, so the dots
	// stay fully visible for about one second after it starts.
	fadeInAnimation.setDuration(800);
	fadeOutAnimation = AnimationUtils.loadAnimation(EzApp.appContext,
		AnimIds.fadeOut);
	fadeOutAnimation.setDuration(1000);
	fadeOutAnimation.setStartOffset(1000);
	fadeOutAnimation.setAnimationListener(new EzPagerAnimationListener(this));
	
	if(layoutName!=null){
	    // -1 means nothing was saved under layoutName, which leaves the intent's index in place.
	    int lastIndex = EzApp.settings.getInt(layoutName, -1);
	    if(lastIndex!=-1)
		index = lastIndex;
	}
	
	pager.setCurrentItem(index);
	pointerLayout.startAnimation(fadeOutAnimation);
    }
}
