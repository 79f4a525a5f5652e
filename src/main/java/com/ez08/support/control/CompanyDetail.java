/*
 * Shows one company's detail page: its title, call-center number, collect checkbox, logo, and
 * member panels grouped by class. On attach it reads the cached row for the bid from
 * bid_detail_info_table. If that row is more than one minute old, it asks the server again. Either
 * way it posts MSG_SHOW_BID_DETAIL_INFO, so showDetailInfo draws whatever data is at hand at once.
 * saveToCache writes the row that the next attach reads, and onNewIntent must run before attach
 * because both the query and the request use bid.
 */
package com.ez08.support.control;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ez08.support.ActivityEventListener;
import com.ez08.support.EzApp;
import com.ez08.support.BasePage;
import com.ez08.support.PageHost;
import com.ez08.support.ViewIds;
import com.ez08.support.DrawableIds;
import com.ez08.support.data2.Message2;
import com.ez08.support.data2.RequestDispatcher;
import com.ez08.support.data2.UserSession;
import com.ez08.support.data2.UserImageManager;
import com.ez08.support.data.EzResources;
import com.ez08.support.view.NamedValue;
import com.ez08.support.view.TableHelper;
import com.ez08.support.view.Tools;
import com.ez08.support.view.Variant;

/**
 * Implements ActivityEventListener to take the bid from the show intent; onActivityResult does
 * nothing here.
 */
public class CompanyDetail extends ScrollView implements ActivityEventListener
{
	/**
	 * Static, so every CompanyDetail shares the last member list loaded; each attach clears it
	 * before reading its own cache. showDetailInfo and showMembers read it directly.
	 */
	static Message2[] members;
	public CompanyDetail(Context context) {
		super(context);
	}

	public CompanyDetail(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CompanyDetail(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	protected OnClickListener actionClickListener = new CompanyDetailClickListener(this);
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	String bid;
	String telNumber;
	@Override
	public final void onNewIntent(Intent intent) {
		// bid is cleared first, so an "info" whose packet is null leaves bid null rather than
		// keeping the previous company's.
		bid = null;
		// A full "info" packet wins over a bare "targbid"; when present, info holds the fresh
		// detail that showDetailInfo prefers over the cache.
		Variant data = Tools.getSerializableParam(intent, "info");
		if(data == null){
			bid = intent.getStringExtra("targbid");
		}else{
			info = data.asPacket();
			if(info != null){
				bid = info.findField("bid").asString();
			}
		}
	}
	Message2 info;
	Message2 cachedInfo;
	@Override 
	protected void onAttachedToWindow() 
	{
		// Skipped in the layout editor preview.
		if(!isInEditMode()){
			//从缓存中读取详细信息
			EzApp.database.execSQL("CREATE TABLE IF NOT EXISTS bid_detail_info_table(_id INTEGER PRIMARY KEY,bid TEXT,info BOLB,members BOLB,updateTime INTEGER,readTime INTEGER);");
			
			Tools.setOnClick(this, ViewIds.collect_checkbox,actionClickListener);
			Tools.setOnClick(this, ViewIds.call_center_tel, actionClickListener);
			
			// Only the first row returned is read; saveToCache upserts on the bid column, so one
			// row per bid is expected.
			Cursor cursor = EzApp.database.query("bid_detail_info_table", null, "bid LIKE ?", new String[]{bid}, null,null,null);
			// Stays 0 when there is no cached row, so the age check below always sends a request
			// in that case.
			long updateTime = 0;//内容更新时间
			// Another company's members must not show when this cache has none.
			members = null;
			try{
				if(cursor != null && cursor.moveToFirst()){
					byte[] bytes = cursor.getBlob(cursor.getColumnIndex("info"));
					// Members are decoded only inside this branch, so a row without info bytes
					// leaves members null even if its members blob is set.
					if(bytes != null)
					{
						Variant data = new Variant();
						data.readFromBytes(bytes);
						cachedInfo = data.asPacket();
						
						bytes = cursor.getBlob(cursor.getColumnIndex("members"));
						if(bytes != null)
						{
							data.readFromBytes(bytes);
							members = data.asPacketArray();
						}
					}
					updateTime = cursor.getLong(cursor.getColumnIndex("updateTime"));
				}
			}catch(Exception err){
				err.printStackTrace();
			}
			if(cursor != null)
				cursor.close();
			
			//发出异步请求
			if((System.currentTimeMillis() - updateTime) > 1 * 60 * 1000)
			{
				// Sent only when the row is older than 60000 ms. For example, a row cached 30 s
				// ago gives 30000 and no request; one cached 2 minutes ago gives 120000 and this
				// query goes out.
				Intent intent = new Intent("ez08.cs.biddetail.q");
				intent.putExtra("bid", bid);
				RequestDispatcher.send(intent,responseHandler,8001,0,false,false);
			}
			// Drawing is queued whether or not a request went out, so cached data shows while any
			// request is pending.
			messageHandler.obtainMessage(MSG_SHOW_BID_DETAIL_INFO).sendToTarget();
		}
	}

	@Override 
	protected void onDetachedFromWindow() 
	{   
		// Pairs with the send in onAttachedToWindow, using the same responseHandler.
		RequestDispatcher.detachHandler(responseHandler);
	}
	final static int MSG_SHOW_BID_DETAIL_INFO = 8002;
	/**
	 * Writes nothing when info is null, and sets the members column only when members is given.
	 * Both time columns are set to now, so an attach within the next minute skips the request.
	 */
	static void saveToCache(String bid,Variant info,Variant members)
	{
		//原始数据缓存
		if(info != null){
			try{
				TableHelper table = new TableHelper("bid_detail_info_table", "bid");
				ContentValues values = new ContentValues();
				values.put("bid", bid);
				values.put("info", info.toBytes());
				if(members != null)
					values.put("members", members.toBytes());
				values.put("updateTime",System.currentTimeMillis());
				values.put("readTime",System.currentTimeMillis());
				table.upsert(values, bid);
			}catch(Exception err){
				err.printStackTrace();
			}
		}
	}

	/**
	 * Does nothing when neither the fresh nor the cached packet exists. Each section checks its
	 * own field, so a missing name, phone or image leaves only that part unchanged.
	 */
	static void showDetailInfo(CompanyDetail detail)
	{
		//优先使用新获取的信息
		Message2 data = detail.info;
		if(data == null)
			data = detail.cachedInfo;
		if(data != null){
			String name = data.findField("name").asString();
			PageHost host = BasePage.findPageHost(detail);
			if(host != null && name != null && !name.equalsIgnoreCase(""))
				host.setTitle(name);
			
			String tel = data.findField("callCenterTel").asString();
			// telNumber is assigned only when a number is shown; an empty or absent number just
			// hides the view.
			if(tel != null && !tel.equalsIgnoreCase("")){
				Tools.setTextOf(detail, ViewIds.call_center_tel, tel);
				Tools.setVisibility(detail, ViewIds.call_center_tel, View.VISIBLE);
				detail.telNumber = tel;
			}else{
				Tools.setVisibility(detail, ViewIds.call_center_tel, View.GONE);
			}
			
			CheckBox collectBox = (CheckBox) detail.findViewById(ViewIds.collect_checkbox);
			// cfg_bid_collect is a comma list with a comma after each bid, and the leading comma
			// lets every entry match as ",bid,". For example, "12,34," becomes ",12,34,", which
			// contains ",34," for bid 34 but not ",3,". A null bid is searched for as "null".
			String collected = UserSession.getExtra("cfg_bid_collect");
			if(collected != null && ("," + collected).indexOf("," + String.valueOf(detail.bid) + ",") >= 0)
				collectBox.setChecked(true);
			
			String imageId = data.findField("imageid").asString();
			// A bitmap UserImageManager already holds is shown at once; otherwise the default logo
			// shows and the tag records the image id that displayImage fills in.
			if(imageId != null){
				ImageView logo = (ImageView) detail.findViewById(ViewIds.company_logo);
				Bitmap bitmap = UserImageManager.loadBitmap(imageId);
				if(bitmap != null){
					logo.setImageBitmap(bitmap);
				}else{
					logo.setImageResource(DrawableIds.default_logo);
					logo.setTag(imageId);
					UserImageManager.displayImage(logo, imageId);
				}
			}
			// Message 8003 is posted to messageHandler only when members were loaded.
			if(members != null)
				detail.messageHandler.obtainMessage(8003).sendToTarget();
		}
	}

	/**
	 * Builds one panel per entry of "classes": the entry's name is the panel title and its value
	 * is a comma list of cids, each matched against members by a case-insensitive cid compare. It
	 * reads the cached packet first and uses info only without a cache, and it needs members to be
	 * non-null.
	 */
	static void showMembers(CompanyDetail detail)
	{
		Message2 data = detail.info;
		NamedValue[] classes = (detail.cachedInfo != null ? detail.cachedInfo : data).findField("classes").asNamedValueArray();
		if(classes != null && classes.length > 0){
			LinearLayout container = (LinearLayout) detail.findViewById(ViewIds.service_panel_container);
			// Old panels are removed first, so a repeated call rebuilds the panels instead of
			// appending to them.
			container.removeAllViews();
			for(NamedValue group : classes){
				String title = group.getName();
				String cids = group.asString();
				if(title != null && cids != null){
					String[] ids = cids.split(",");
					if(ids != null && ids.length != 0){
						//按cid查找成员
						Message2[] groupMembers = new Message2[ids.length];
						for(int i = 0; i < ids.length; i++){
							if(ids[i] != null){
								// Whitespace around each cid is trimmed, so "12, 34" matches cids
								// 12 and 34.
								String cid = ids[i].trim();
								if(cid != null && !cid.equalsIgnoreCase("")){
									for(int j = 0; j < members.length; j++){
										if(cid.equalsIgnoreCase(members[j].findField("cid").asString())){
											groupMembers[i] = members[j];
											// If two members share a cid, the first one wins.
											break;
										}
									}
								}
							}
						}
						ViewGroup panel = (ViewGroup) EzResources.loadView("company_service_panel.xml");
						if(container != null && panel != null){
							container.addView(panel);
							// Rewraps the params the container assigned as LinearLayout params.
							panel.setLayoutParams(new LinearLayout.LayoutParams(panel.getLayoutParams()));
							Tools.setTextOf(panel, ViewIds.panel_title, title);
							TableLayout table = (TableLayout) panel.findViewById(ViewIds.member_table);
							// The first row is added before the loop, so every panel has at least
							// one row, even when it is empty.
							TableRow row = new TableRow(EzApp.appContext);
							table.addView(row);
							//每行3个成员
							int count = 0;
							for(int i = 0; i < groupMembers.length; i++){
								// A cid without a member, or an empty entry, has no item.
								if(groupMembers[i] == null)
									continue;
								// A new row starts only when a fourth item arrives. So 7 members
								// give rows of 3, 3 and 1, and exactly 3 members leave no empty
								// trailing row.
								if(count == 3){
									row = new TableRow(EzApp.appContext);
									table.addView(row);
									count = 0;
								}
								ViewGroup item = (ViewGroup) EzResources.loadView("company_service_member.xml");
								ImageView image = (ImageView) item.findViewById(ViewIds.member_image);
								// The image and the name both carry the member packet as their
								// tag, for memberClickListener.
								image.setTag(groupMembers[i]);
								image.setOnClickListener(detail.memberClickListener);
								UserImageManager.showImage(image, groupMembers[i].findField("imageid").asString());
								
								ImageView stateView = (ImageView) item.findViewById(ViewIds.member_state);
								String state = groupMembers[i].findField("state").asString();
								// The three known state strings pick the online, busy or
								// do-not-disturb icon; any other or null state clears the icon.
								if("在线".equalsIgnoreCase(state)){
									stateView.setImageResource(DrawableIds.state_online);
								}else if("忙碌".equalsIgnoreCase(state)){
									stateView.setImageResource(DrawableIds.state_busy);
								}else if("请勿打扰".equalsIgnoreCase(state)){
									stateView.setImageResource(DrawableIds.state_do_not_disturb);
								}else{
									stateView.setImageDrawable(null);
								}
								
								TextView nameView = (TextView) item.findViewById(ViewIds.member_name);
								String name = groupMembers[i].findField("name").asString();
								nameView.setTag(groupMembers[i]);
								nameView.setOnClickListener(detail.memberClickListener);
								nameView.setText(name);
								row.addView(item);
								count++;
							}
							// Only the last row built gets these params.
							row.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
							// A class with no member found has no column; stretching none divides by zero.
							table.setStretchAllColumns(count > 0);
						}
					}
				}
			}
		}
	}
	
	Handler messageHandler = new CompanyRefreshHandler(this);
	private Handler responseHandler = new CompanyDetailHandler(this);

	OnClickListener memberClickListener = new CompanyMemberClickListener(this);
}
