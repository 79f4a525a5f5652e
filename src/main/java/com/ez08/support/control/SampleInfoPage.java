/*
 * Shows one article, chosen by the infoid layout attribute, from a local SQLite cache, and asks
 * for it when the cache lacks the full text. On attach it creates the three tables, wires the
 * buttons, then calls loadInfo: a row in info_data is shown at once, otherwise the info_metedata
 * row is shown, a receiver for ez08.info.detail.update is registered and an ez08.info.detail.get
 * request is sent. saveInfo writes a received update into those tables. Comments come from
 * info_comment in loadComments, which runs after every loadInfo that has an id and needs
 * commentContainer, set on attach just before loadInfo.
 */
package com.ez08.support.control;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ez08.support.EzApp;
import com.ez08.support.ReceiverRegistration;
import com.ez08.support.ViewIds;
import com.ez08.support.data.EzResources;
import com.ez08.support.data2.Message2;
import com.ez08.support.view.TableHelper;
import com.ez08.support.view.Tools;
import com.ez08.support.view.Variant;

/**
 * 一个简单的资讯详情界面
 * 
 */
public class SampleInfoPage extends EzScrollView {
	private String dataTable = "info_data";
	private String metadataTable = "info_metedata";
	private String infoIdKey = "infoid";

	private boolean attached = false;
	private ReceiverRegistration receiverRegistration;
	private String commentLayout = "info_comment_item.xml";

	private ViewGroup commentContainer;

	/**
	 * Built with this page; it is registered only while loadInfo waits for missing data.
	 */
	private BroadcastReceiver updateReceiver = new SampleInfoReceiver(this);
	
	public SampleInfoPage(Context context) {
		this(context, null);
	}
	
	public SampleInfoPage(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public SampleInfoPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// Built from code without attributes, infoId stays null and loadInfo returns at once.
		if(attrs != null){
			String namespace = "http://www.ez08.com/apk/res/ez08";
			// Read from the custom attribute namespace, under the same key as the table column.
			infoId =  attrs.getAttributeValue(namespace, infoIdKey);
		}
	}

	String infoId;
	
	final void loadInfo(){
		// Without an id nothing is queried, and comments are not loaded either.
		if(infoId == null) return;
		
	    Cursor crs = null;
	   
		try{
			crs = TableHelper.queryByColumn(dataTable, infoIdKey, infoId);
			// A cached full record wins: its header fields are bound, then the full text.
			if(crs != null && crs.moveToFirst()){
				bindCursor(crs);

				TextView contentView = (TextView)findViewById(ViewIds.contentText);
				String content = crs.getString(crs.getColumnIndex("content"));
				
				//content有可能为null
				if(content != null){
					// content replaces the excerpt that bindCursor put in the same view; a null
					// content leaves the excerpt showing.
					contentView.setText(content);
				}
		    	
		    	findViewById(ViewIds.loadingProgress).setVisibility(View.GONE);
			}else{
				
				// The first cursor is closed here because crs is reassigned next; the finally
				// block closes only the last one.
				if(crs != null) crs.close();
				
				//先显示metadata部分
				crs = TableHelper.queryByColumn(metadataTable, infoIdKey, infoId);
				if(crs != null && crs.moveToFirst()){
					bindCursor(crs);
				}
				
				//注册 Intent
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction("ez08.info.detail.update");
				// A new registration is made on every miss; onDetachedFromWindow unregisters the
				// latest one.
				receiverRegistration = new ReceiverRegistration(
						updateReceiver, intentFilter);
				receiverRegistration.register();
				
				//发送请求，等待返回
				Intent request = new Intent("ez08.info.detail.get");
				request.putExtra("infoid", infoId);
				EzApp.sendRequest(request);
				
		    	// Shown while waiting; in this class only the cached branch hides it.
		    	findViewById(ViewIds.loadingProgress).setVisibility(View.VISIBLE);
			}
		}catch(Exception ex){
			// A failure in the query or binding is only printed, and comments are still loaded
			// after it.
			ex.printStackTrace();
		}finally{
			if(crs != null) crs.close();
		}
		
		loadComments();
	}
	
	private void bindCursor(Cursor crs){
		TextView titleView = (TextView)findViewById(ViewIds.titleLabel);
		titleView.setText(crs.getString(crs.getColumnIndex("title")));

		TextView fromView = (TextView)findViewById(ViewIds.sourceText);
		String fromText = crs.getString(crs.getColumnIndex("source"));
		// A null source shows as empty text.
		if(fromText == null) fromText = "";
		fromView.setText(fromText);
		
		TextView timeView = (TextView)findViewById(ViewIds.timeText);
		long time = crs.getLong(crs.getColumnIndex("time"));
		Tools.setTimeAgo(timeView, time);
	
		TextView sumView = (TextView)findViewById(ViewIds.contentText);
		// getColumnIndex gives -1 for an absent column, so a cursor without excerpt leaves the
		// content text untouched.
		int sumColumn = crs.getColumnIndex("excerpt");
    	String summary;
    	if(sumColumn >= 0){
    		summary = crs.getString(sumColumn);
    		if(summary != null){
    			sumView.setText(summary);
    		}
    	}
	}
	

	/**
	 * 添加点评(资讯所有相关点评)
	 */
	private void loadComments(){
		Cursor crs = null;
		
		// Old items are removed first, so reloading never duplicates comments.
		commentContainer.removeAllViews();

		try {
			crs = TableHelper.queryByColumn("info_comment", infoIdKey, infoId); 

			// An empty or null result leaves the list empty.
			if(crs != null && crs.getCount() > 0){
				boolean hasRow = crs.moveToFirst();
				while (hasRow) {
					// Each row inflates its own item layout, and items are added in cursor order.
					ViewGroup comment = (ViewGroup)EzResources.loadView(commentLayout);

					TextView analystView = (TextView)comment.findViewById(ViewIds.analystText);
					analystView.setText(crs.getString(crs.getColumnIndex("analyst")));

					TextView commentView = (TextView)comment.findViewById(ViewIds.commentText);
					commentView.setText(crs.getString(crs.getColumnIndex("comment")));

					TextView timeView = (TextView)comment.findViewById(ViewIds.timeText);
					long time = crs.getLong(crs.getColumnIndex("time"));
					Tools.setTimeAgo(timeView, time);
					
					// hasRow advances before the add, so the loop stops right after the last row's
					// item is added.
					hasRow = crs.moveToNext();
					commentContainer.addView(comment);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(crs != null) crs.close();
		}
	}

	/**
	 * Keeps what an ez08.info.detail.update carries (title, source, time, content and the
	 * "comments" packets) in the tables loadInfo reads.
	 */
	final void saveInfo(Intent update){
		ContentValues values = new ContentValues();
		// The row is keyed by this page's infoId, not an id from the intent; time becomes 0 when
		// the extra is absent.
		values.put(infoIdKey, infoId);
		values.put("title", update.getStringExtra("title"));
		values.put("source", update.getStringExtra("source"));
		values.put("time", update.getLongExtra("time", 0));
		values.put("content", update.getStringExtra("content"));
		new TableHelper(dataTable, infoIdKey).upsert(values, infoId);

		Variant comments = Tools.getSerializableParam(update, "comments");
		Message2[] packets = comments == null ? null : comments.asPacketArray();
		// Comments are replaced only when the update carries them: old rows for this id are
		// deleted and each packet inserted, mapping name to analyst and text to comment; an update
		// without comments keeps the stored ones.
		if(packets != null){
			EzApp.database.delete("info_comment", infoIdKey + "=?", new String[]{infoId});
			for(Message2 comment : packets){
				values = new ContentValues();
				values.put(infoIdKey, infoId);
				values.put("analyst", comment.findField("name").asString());
				values.put("comment", comment.findField("text").asString());
				values.put("time", comment.findField("time").asLong());
				EzApp.database.insert("info_comment", infoIdKey, values);
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		
		attached = true;
		
		// The tables must exist before loadInfo queries them, so they are created on each attach;
		// IF NOT EXISTS makes the repeats harmless.
		EzApp.database.execSQL("CREATE TABLE IF NOT EXISTS info_data(_id INTEGER PRIMARY KEY,infoid TEXT,title TEXT,source TEXT,time INTEGER,excerpt TEXT,content TEXT);");
		EzApp.database.execSQL("CREATE TABLE IF NOT EXISTS info_metedata(_id INTEGER PRIMARY KEY,infoid TEXT,title TEXT,source TEXT,time INTEGER,excerpt TEXT);");
		EzApp.database.execSQL("CREATE TABLE IF NOT EXISTS info_comment(_id INTEGER PRIMARY KEY,infoid TEXT,analyst TEXT,comment TEXT,time INTEGER);");
		
		//设置按钮
		View subBtn = findViewById(ViewIds.subscribeButton);
		if(subBtn != null){
			// The three buttons share clickListener; buttons absent from the layout are skipped.
			subBtn.setOnClickListener(clickListener);
		}
		
		View notifyBtn = findViewById(ViewIds.notifyButton);
		if(notifyBtn != null){
			notifyBtn.setOnClickListener(clickListener);
		}
		
		View shareBtn = findViewById(ViewIds.shareButton);
		if(shareBtn != null){
			shareBtn.setOnClickListener(clickListener);
		}
		
		// Must be set before loadInfo, whose loadComments clears and fills it.
		commentContainer = (ViewGroup)findViewById(ViewIds.commentList);

		loadInfo();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The update receiver leaves with the page; loadInfo registers it again on the next attach
		// while the info is still missing.
		if(receiverRegistration != null)
			receiverRegistration.unregister();
	}
	
   public OnClickListener clickListener = new SampleInfoTextSizeListener(this);
	
}
