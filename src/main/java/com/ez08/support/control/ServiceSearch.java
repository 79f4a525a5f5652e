/*
 * Lists service companies and their services from static data shared by all instances, and lets
 * the user pick one. On attach it wires the buttons, shows the saved city, builds the list from
 * the cached companies and banner ids, and asks for ads through RequestDispatcher when the last
 * request time is old enough, with replies going to resultHandler. Tapping a listed service goes
 * to clickListener; the locate and city buttons go to itemClickListener, which for any other view
 * fills the selected-company panel from a packet tag and stores its producerid in the session
 * config.
 */
package com.ez08.support.control;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;

import com.ez08.support.ActivityEventListener;
import com.ez08.support.DrawableIds;
import com.ez08.support.EzApp;
import com.ez08.support.ViewIds;
import com.ez08.support.data.EzResources;
import com.ez08.support.data2.Message2;
import com.ez08.support.data2.RequestDispatcher;
import com.ez08.support.data2.UserImageManager;
import com.ez08.support.data2.UserSession;
import com.ez08.support.view.NamedValue;
import com.ez08.support.view.StringBinder;
import com.ez08.support.view.Tools;

/**
 * 券商列表选择界面
 * 
 */
public class ServiceSearch extends ScrollView implements ActivityEventListener{
	private Intent intent;
	
	/**
	 * Static, so the last fetched list outlives any one instance; null hides the whole service
	 * panel.
	 */
	static NamedValue[] companies;
	static String[] adImageIds;
	/**
	 * Starts at 0, so the first attach in a process always passes the age check.
	 */
	static long lastRequestTime = 0;
	
    public ServiceSearch(Context context){
		super(context);
	}
	
	public ServiceSearch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
    public ServiceSearch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * 填充服务商信息
	 */
	final void populateServices(){
		
		//头部图片
		if(adImageIds != null && adImageIds.length > 0){
			// The first ad image id is shown as the banner image.
			UserImageManager.showImage(findViewById(ViewIds.bannerImage), adImageIds[0]);
		}
		
		//设置服务商列表
		if(companies != null){
			Tools.setVisibility(this, ViewIds.servicePanel, View.VISIBLE);
		}else{
			Tools.setVisibility(this, ViewIds.servicePanel, View.GONE);
			return;
		}
		
		// An empty array keeps the panel visible but skips the removal below, so the old list
		// stays.
		if(companies == null || companies.length == 0) return;
		LinearLayout panel = (LinearLayout)findViewById(ViewIds.serviceList);
		// Cleared first so repeated calls do not stack groups.
		panel.removeAllViews();
		
		for(NamedValue cpy : companies){
			
			// Null entries and companies with no services add nothing.
			if(cpy == null){
				continue;
			}
			
			String name = cpy.getName();
			Message2[] services = cpy.asPacketArray();
			
			if(services != null && services.length > 0){
				
				//加组框
				ViewGroup group = (ViewGroup)EzResources.loadView("company_service_panel.xml");
				
				panel.addView(group);
				// The group is added first, then its params are copied into LinearLayout params so
				// a 10-pixel margin applies on every side.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(group.getLayoutParams());
				params.setMargins(10, 10, 10, 10);
				group.setLayoutParams(params);
				
				
				// A blank company name hides the title label instead of showing empty text.
				if(name == null || name.equalsIgnoreCase("")){
					Tools.setVisibility(group, ViewIds.titleLabel, View.GONE);
				}else{
					Tools.setTextOf(group, ViewIds.titleLabel, name);
				}
				
				//加项目
				TableLayout table = (TableLayout)group.findViewById(ViewIds.serviceTable);
				
				for(Message2 service : services){
					
                    //分割线
					View splitLine = EzResources.loadView("gray_line_view.xml");
					// A gray line goes before each item, so two services give line, item, line,
					// item.
					table.addView(splitLine);
					
					ViewGroup item = (ViewGroup)EzResources.loadView("company_info_item.xml");
					
					String[] names = {"name", "intro", "addr"};
					int[] valueIds = {ViewIds.nameText, ViewIds.introText, ViewIds.addressText};
					// The service's name, intro and addr fields fill the matching text views,
					// paired by position in the two arrays.
					StringBinder binder = new StringBinder(names, valueIds);
					binder.applyBindings(item, service);
					
					String imgId = service.findField("imageid").asString();
					// Without an imageid the layout's own image stays.
					if(imgId != null){
						ImageView imgView = (ImageView)item.findViewById(ViewIds.itemImage);
						Bitmap cachedImage = UserImageManager.loadBitmap(imgId);
						
						// A cached bitmap is shown directly; otherwise a default image shows and
						// the id is stored as the tag before showImage is asked to load it.
						if(cachedImage != null){
							imgView.setImageBitmap(cachedImage);
						}else{
							imgView.setImageResource(DrawableIds.defaultImage);
							imgView.setTag(imgId);
							UserImageManager.showImage(imgView, imgId);
						}
						
					}
					
					// The packet is kept as the tag so a click can read which service was chosen;
					// every item shares the companyItem id.
					item.setTag(service);
					item.setOnClickListener(clickListener);
					item.setId(ViewIds.companyItem);
					
					table.addView(item);
				}
			}
		}
	}
	
	private OnClickListener itemClickListener = new OnClickListener(){
		@Override
		public void onClick(View arg0) {
			
			// The locate button only shows the list again; the city button hands an
			// ez08.select.city action to the activity.
			if(arg0.getId() == ViewIds.locateButton){

				Tools.setVisibility(ServiceSearch.this, ViewIds.servicePanel, View.VISIBLE);
				return;
			}else if(arg0.getId() == ViewIds.cityButton){
				Intent selectCity = new Intent("ez08.select.city");
				EzApp.currentActivity.handleAction(selectCity, null);
				return;
			}
			
			//其它
			Message2 packet = (Message2)arg0.getTag();
			// Any other view must carry a Message2 tag; its fields fill the name, intro, content
			// and address texts and the list is hidden.
			String name = packet.findField("name").asString();
			
			//改变标题						
			Tools.setVisibility(ServiceSearch.this, ViewIds.namePanel, View.VISIBLE);
			Tools.setTextOf(ServiceSearch.this, ViewIds.nameText, name);

			String nsdaq = packet.findField("nsdaq").asString();
			Tools.setTextOf(ServiceSearch.this, ViewIds.introText, nsdaq);
			
			String optionName = packet.findField("optionName").asString();
			Tools.setTextOf(ServiceSearch.this, ViewIds.contentText, optionName);
			
			String addr = packet.findField("addr").asString();
			Tools.setTextOf(ServiceSearch.this, ViewIds.addressText, addr);
			
			Tools.setVisibility(ServiceSearch.this, ViewIds.servicePanel, View.GONE);
			
			//服务商ID参数
			String producerid = packet.findField("producerid").asString();
			UserSession.getConfig().putString("producerid", producerid);
		}
	};
	
	//接口
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
	
	}

	@Override
	public final void onNewIntent(Intent newIntent) {
		intent = newIntent;
	}

	private OnClickListener clickListener = new ServiceSearchClickListener(this);
	Handler searchHandler = new ServiceSearchHandler(this);
	Handler resultHandler = new ServiceSearchResultHandler(this);

	@Override
	protected void onAttachedToWindow() {
		if(isInEditMode()) return;
		
		//设置地点选择按钮
		Tools.setOnClick(this, ViewIds.locateButton, itemClickListener);	
		Tools.setOnClick(this, ViewIds.cityButton, itemClickListener);	
		Tools.setOnClick(this, ViewIds.searchButton, clickListener);
		Tools.setOnClick(this, ViewIds.areaText, clickListener);
		
		//UI初始显示
		String city = UserSession.getExtra("city");
		// A missing or empty city falls back to the default city name shown here.
		if(city == null || city.equalsIgnoreCase(""))
			city = "北京";
		Tools.setTextOf(this, ViewIds.cityButton, city);
		
		populateServices();
		
		long current = System.currentTimeMillis();
		// 1,000,000 ms is about 16.7 minutes; within that window the cached ads are reused and no
		// query is sent.
		if((current - lastRequestTime) > 1000000){
		
			//查询一次广告
			Intent query = new Intent("ez08.cs.ad.q");
			query.putExtra("key", "bid");
			RequestDispatcher.send(query, resultHandler,
					8003, 0, true, false);
		}
	}
	
}
