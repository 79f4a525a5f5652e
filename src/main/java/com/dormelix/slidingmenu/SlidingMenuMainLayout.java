/*
 * Builds a sliding-menu screen from a config map. loadConfig must run first; setupLayout then
 * inflates the menu and the main layout, chooses a menu mode from menuLayouts, installs the menu
 * views and the behind width, and wires the title bar and buttons. setupPages then fills the
 * ViewPager and title strip, and the main layout is added before the controller attaches the menu.
 */
package com.dormelix.slidingmenu;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ez08.appname.app.R;
import com.ez08.estar.control.PullRefreshListView;
import com.ez08.support.ViewCreator;
import com.ez08.support.data.EzResources;
import com.dormelix.adapter.BasePageAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SlidingMenuMainLayout extends LinearLayout {
	/**
	 * After setupLayout this is the same object as controller.menu.
	 */
	SlidingMenu slidingMenu;
	LayoutInflater inflater;
	private Button leftMenuButton;
	private Button rightMenuButton;
	TextView titleView;
	FrameLayout aboveMenuLayout;
	Context context;
	public SlidingMenuMainLayout(Context context) {
		super(context);
		inflater=LayoutInflater.from(context);
		this.context = context;
	}

	public SlidingMenuMainLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflater=LayoutInflater.from(context);
		this.context = context;
	}
	
	@Override
	protected void onAttachedToWindow() {
		
	}
	/**
	 * Read from the "pagertitles" key; its length sets the number of pages.
	 */
	String[] pageTitles;

	/**
	 * Indexed in parallel with pageTitles, so when non-null it must be at least that long; only
	 * entries ending in ".xml" build a page.
	 */
	String[] pageLayouts;
	String[] menuLayouts;
	String homeTitle;
	HorizontalScrollView titleScrollView;
	ViewPager abovePager;
	Slid_TopTitle_layout titleLayout;
	List pageTitleList;
    /**
     * Drawable resource ids: index 0 for the left button, index 1 for the right.
     */
    int [] menuButtonBackgrounds;
    BasePageAdapter pagerAdapter;
	/**
	 * Builds one page per title, adds them to a BasePageAdapter, and links the pager, the title
	 * strip and the scroll view. It needs abovePager, titleLayout and titleScrollView already
	 * looked up.
	 */
	private void setupPages() {
		List pageList=new ArrayList();
		pageTitleList=new ArrayList();
		if(pageTitles!=null&&pageTitles.length>0){
			for(int i=0;i<pageTitles.length;i++){
				// A title with no usable layout and no LIST bundle adds a null page.
				View pageview=null;
				if(pageLayouts!=null &&
						pageLayouts[i]!=null &&
						pageLayouts[i].endsWith(".xml")){
					pageview=ViewCreator.createView(EzResources.loadIntent(pageLayouts[i]));
				}
				// A LIST page type replaces any xml-built page with a PullRefreshListView. The one
				// Bundle gets this page's INDEX and CHANNEL_NAME just before it is handed over.
				if(pageBundle!=null){
					String pageType = pageBundle.getString("pageType");
					if(pageType!=null&&pageType.equals("LIST")){
						pageBundle.putInt("INDEX", i);
						pageBundle.putCharSequence("CHANNEL_NAME", pageTitles[i]);
						pageview=new PullRefreshListView(context, pageBundle);
					}
				}
				
				
				pageList.add(pageview);
				pageTitleList.add(pageTitles[i]);
			}
		}
		pagerAdapter = new BasePageAdapter(pageList);
		// ViewPager raises limits below 1 to its default of 1.
		abovePager.setOffscreenPageLimit(0);
		abovePager.setAdapter(pagerAdapter);
		// Page swipes move the title selection through TitlePageChangeListener.
		abovePager.setOnPageChangeListener(new TitlePageChangeListener(this,titleLayout));
		titleLayout.setTitles(pageTitles);
		titleLayout.setViewPager(abovePager);
		titleLayout.setScrollView(titleScrollView);
		slidingMenu.setAbovePager(abovePager);
		// The task blanks the pager, then on completion notifies the adapter and returns to page
		// 0.
		new PageLoadTask(this).execute("");
	}
	
	public SlidingMenuController controller;
	
	public ViewGroup container;
	
	public boolean menuReady=false;
	

	/**
	 * Assumes loadConfig has run; otherwise a null menuLayouts means no menu, null titles give no
	 * pages, and the title text is null.
	 */
	public final void setupLayout(){
		menuReady=true;
		controller = new SlidingMenuController(this);
		controller.menu = (SlidingMenu) inflater.inflate(R.layout.slidingmenumain, null);
		aboveMenuLayout=(FrameLayout) inflater.inflate(R.layout.above_slidingmenu, null);
		LayoutParams layoutParams =  new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		controller.setAboveView(aboveMenuLayout);
		
		slidingMenu = controller.menu;
		
		/**
		 * 设置菜单内容
		 */
		int menumode=100;
		if(menuLayouts!=null){
			// menuLayouts needs at least two entries. A null entry counts as non-empty, since
			// "".equals(null) is false; for example, {"layout:a.xml", ""} gives mode 1.
			if("".equals(menuLayouts[0])&&"".equals(menuLayouts[1])){
				menuLayouts = new String[]{"layout:nullmenu_layout.xml","layout:nullmenu_layout.xml"};
				SlidingMenu.emptyMenu = true;
				menumode=0;
			}else if(!"".equals(menuLayouts[0])&&!"".equals(menuLayouts[1])){
				menumode = 3;
			}else if(!"".equals(menuLayouts[0])){
				menumode = 1;
			}else if(!"".equals(menuLayouts[1])){
				menumode = 2;
			}
			
		}else{
			menumode = 0;
		}
		// A missing config gets the same placeholder layouts as the both-empty case; menumode is
		// already 0.
		if(menuLayouts==null){
			menuLayouts = new String[]{"layout:nullmenu_layout.xml","layout:nullmenu_layout.xml"};
			SlidingMenu.emptyMenu = true;
		}
		if(menuLayouts!=null){
			if( menumode == 3){
				LayoutParams menuparams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				controller.leftView = ViewCreator.createView(EzResources.loadIntent(menuLayouts[0]));

				// Assigns the same view again and passes it to menu.setMenu, which needs
				// controller.menu set above.
				controller.setLeftView(controller.leftView);
				menuparams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				controller.rightView = ViewCreator.createView(EzResources.loadIntent(menuLayouts[1]));
				// The second layout goes straight to the menu as its secondary menu.
				controller.menu.setSecondaryMenu(controller.rightView);
			}else if(menumode == 1||menumode == 2){
				LayoutParams menuparams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				String menuLayout="";
				if(menumode == 1){
					menuLayout = menuLayouts[0]; 
				}else if(menumode == 2){
					menuLayout = menuLayouts[1]; 
				}
				controller.leftView = ViewCreator.createView(EzResources.loadIntent(menuLayout));

				controller.setLeftView(controller.leftView);
			}
			
		}
		
		/**
		 * 设置菜单模式
		 */
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		
		// With no menu the behind width is 0, so nothing can slide out.
		if(menumode == 0){
			SlidingMenu.emptyMenu = true;
			slidingMenu.setBehindWidth(0);
			slidingMenu.setMode(2);
		}else{
			// Maps mode 1 to setMode(0), mode 2 to setMode(1), and mode 3 to setMode(2).
			if(menumode == 1){
				slidingMenu.setMode(0);
			}else if(menumode == 2){
				slidingMenu.setMode(1);
			}else{
				slidingMenu.setMode(2);
			}
			if(width>0){
				// The menu takes a third of the display width; for example, 1080 px gives 360.
				slidingMenu.setBehindWidth(width/3);
			}else{
				// A width of 0 or less falls back to the menu's default behind width.
				slidingMenu.setDefaultBehindWidth();
			}
		}
		
		slidingMenu.initShadow();
		slidingMenu.initFade();
		slidingMenu.initTouchMode();
		slidingMenu.setShadowWidth(10);
		slidingMenu.initScrollScale();
		//设置主视图
		titleView = (TextView) aboveMenuLayout.findViewById(R.id.toptitle);
		titleView.setText(homeTitle);

		leftMenuButton = (Button) aboveMenuLayout.findViewById(R.id.leftmenu_bt);
		rightMenuButton = (Button) aboveMenuLayout.findViewById(R.id.rightmenu_bt);
		// When set, the array needs at least two entries.
		if(menuButtonBackgrounds!=null){
			leftMenuButton.setBackgroundResource(menuButtonBackgrounds[0]);
			rightMenuButton.setBackgroundResource(menuButtonBackgrounds[1]);
		}
		
		// Each button gets its own listener instance, which tells the buttons apart by view id.
		leftMenuButton.setOnClickListener(new MenuButtonClickListener(this));
		rightMenuButton.setOnClickListener(new MenuButtonClickListener(this));

		// These lookups must come before setupPages, which dereferences all three.
		abovePager = (ViewPager) aboveMenuLayout.findViewById(R.id.above_pager);
		titleScrollView = (HorizontalScrollView) aboveMenuLayout.findViewById(R.id.toptitle_layout);
		titleLayout = (Slid_TopTitle_layout) titleScrollView.findViewById(R.id.title_layout);
		setupPages();
		addView(aboveMenuLayout);
		// Attaching comes last, after the left view and the above layout are in place.
		controller.attachMenu();
	}
	
	Bundle pageBundle;
	/**
	 * Missing keys leave the matching field null. A value of the wrong type throws
	 * ClassCastException at its cast.
	 */
	public final void loadConfig(HashMap configs) {
		menuButtonBackgrounds = (int[]) configs.get("menu_buttonBG");
		pageTitles = (String[]) configs.get("pagertitles");
		pageLayouts = (String[]) configs.get("pagelayouts");
		menuLayouts = (String[]) configs.get("menu_layouts");
		homeTitle = (String) configs.get("homeTitle");
		pageBundle = (Bundle) configs.get("pagebundle");
	}
	
	//切换菜单
    public final void toggleMenu(){
    	// Only closes a menu: the primary menu is checked first, and with no menu open, or before
    	// setupLayout, nothing happens.
    	if(slidingMenu!=null){
			if(slidingMenu.isMenuShowing()){
            	controller.menu.closeMenu();
            }else if(slidingMenu.isSecondaryMenuShowing()){
			
            	slidingMenu.closeSecondaryMenu();
            }
		}
    }


}
