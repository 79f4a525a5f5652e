/*
 * Keeps the local chat store in step with messages and contact data for the logged-in cid from
 * UserSession. handleCsMessage routes intents by action: chat messages are written to cs_table by
 * saveMessage, outgoing ones are passed to RequestDispatcher, and their state is changed later
 * through updateCsState. Contact rows in friend_info and friend_info_search are built from
 * Message2 packets by toContentValues and upserted by markFriendRecord. syncFriends and
 * syncFriendList use the deleteMark column to drop rows the server no longer lists, and changes
 * are pushed to registered IntentHandlers through notifyListeners. upgradeTables creates every
 * table used here, so it has to run before the other methods touch them.
 */
package com.ez08.support.cs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.ez08.support.EzActivity;
import com.ez08.support.EzApp;
import com.ez08.support.FileUtils;
import com.ez08.support.IntentHolder;
import com.ez08.support.data2.Message2;
import com.ez08.support.data2.RequestDispatcher;
import com.ez08.support.data2.UserSession;
import com.ez08.support.view.TableHelper;
import com.ez08.support.view.Tools;
import com.ez08.support.view.Variant;

import java.util.Vector;

/**
 * Has only static members, so the listener list and the public fields are shared by the whole
 * process.
 */
public final class CsMessageHelper {
	
	public static String shareText = null;
	public static String dataPath = null;
	public static String shareTitle = null;
	public static String shareLayout = null;
	public static String shareFileName;
	public static Handler handler = new ServiceMessageHandler();
	
	/**
	 * Holds IntentHandler objects in the order they were added. notifyListeners offers every
	 * intent to each of them, and handleCsMessage treats a message as seen in the foreground only
	 * when this list is non-empty.
	 */
	private static Vector listeners = new Vector(); 
	
	/**
	 * A null listener is ignored. Adding the same listener twice makes it receive every
	 * notification twice, because a Vector keeps duplicates.
	 */
	public static void addMessageListener(IntentHandler listener){
		if (listener != null) listeners.add(listener);
	}
	
	/**
	 * Vector.remove drops only the first match, so a listener that was added twice is still
	 * registered once afterwards.
	 */
	public static void removeMessageListener(IntentHandler listener){
		if (listener != null) listeners.remove(listener);
	}
	
	/**
	 * Groups the unread (state 0) received (type 0) rows of the current login by personCid. A cid
	 * is returned only when exactly one person has unread messages. Example: unread rows from A
	 * and from B give two groups, so the result is null; no unread rows also gives null.
	 */
	public static String queryPersonCid(){
		String personCid = null;
		Cursor cursor = null;
		cursor = EzApp.database.query("cs_table", new String[]{"personCid"}, "loginCid LIKE '" + UserSession.getCid() + "' AND state = 0 AND type = 0", null, "personCid", null, null);
        if (cursor != null && cursor.getCount() == 1){                
            cursor.moveToFirst();
            personCid = cursor.getString(cursor.getColumnIndex("personCid"));   
        }
        if (cursor != null) cursor.close();
        return personCid;
	}
	
	/**
	 * Does nothing when no activity is current. A null recipient becomes a bare "smsto:" URI,
	 * which opens the composer with no recipient filled in.
	 */
	public static void openSmsComposer(String recipient, String body){
		Activity context = EzApp.currentActivity;
		if (context != null){
			Uri uri = Uri.parse("smsto:" + (recipient == null ? "" : recipient));  
			Intent it = new Intent(Intent.ACTION_SENDTO, uri);
			it.putExtra("sms_body", body);  
			context.startActivity(it);
		}
	}
	
	/**
	 * Sends a file as a chat message to cid. The message's operate field carries a sendfile intent
	 * with the file bytes. Its single button carries a command that opens layoutName on the copy
	 * the receiver stores. The message is then handled locally, like any outgoing message, and the
	 * chat layout for cid is shown.
	 */
	public static void shareFile(String cid, String dir, String fileName, String layoutName, String text, String title){
		Intent intent = new Intent("ez08.show.set.layout");     
		intent.putExtra("layout", layoutName); 
		intent.putExtra("fileName", fileName); 
		// The directory uses the sender's own cid. On the receiving side, handleCsMessage tags
		// each dispatched operate intent with remoteCid set to the sender, and the sendfile branch
		// writes to "ez08_receive/" + remoteCid, so the two paths match.
		intent.putExtra("dir", "ez08_receive/" + UserSession.getCid()); 
		intent.putExtra("title", title);
		
		Intent btnIntent = new Intent();
		btnIntent.putExtra("text", "查看");
		btnIntent.putExtra("cmd", new Variant(new Message2[]{Tools.packIntent(intent)}));
		
		Message2[] btnList = new Message2[]{Tools.packIntent(btnIntent)};
		
		Intent fileIntent = new Intent("ez08.cs.sendfile");
		fileIntent.putExtra("filename", fileName);
		// The whole file is read into memory and travels inside the intent.
		byte[] content = FileUtils.readFile(dir, fileName);
		fileIntent.putExtra("content", content);
		
		Intent msgIntent = new Intent("ez08.cs.message");
		msgIntent.putExtra("text", text);
		msgIntent.putExtra("target", cid);
		msgIntent.putExtra("operate", new Variant(new Message2[]{Tools.packIntent(fileIntent)}));
		msgIntent.putExtra("buttons", new Variant(btnList));
		msgIntent.putExtra("btntype", 1);
		
		// Because "from" is unset, handleCsMessage fills it with the own cid. When cid differs
		// from the own cid, the message takes the outgoing branch: it is saved as sent and passed
		// to RequestDispatcher.
		handleCsMessage(msgIntent);
		
		EzApp.showCsLayout(cid);
	}
	
	/**
	 * Marks every message received from personCid as read (state 1), then tells listeners with a
	 * setAllRead intent carrying the cid. String.valueOf turns a null personCid into the text
	 * "null" for the LIKE match.
	 */
	public static void setAllRead(String personCid){
		ContentValues values = new ContentValues();
		values.put("state", 1);
		EzApp.database.update("cs_table", values, "(personCid like ?) AND type=0 AND loginCid LIKE '" + UserSession.getCid() + "'" , new String[]{String.valueOf(personCid)});
		
		Intent intent = new Intent("ez08.cs.setAllRead");
		intent.putExtra("cid", personCid);
		notifyListeners(intent);
	}
	
	/**
	 * Stores the contact through TableHelper.upsert, keyed on the cid column, with isfriend and
	 * islocked both set to 1.
	 */
	public static void addFriend(String name, String cid, String mobile, String imageid, String brief){
		ContentValues holder = new ContentValues();
		holder.put("loginCid", UserSession.getCid());
		holder.put("cid", cid);
		holder.put("name", name);
		holder.put("mobile", mobile);
		holder.put("imageid", imageid);
		holder.put("brief", brief);
		holder.put("isfriend", 1);
		holder.put("islocked", 1);
		
		new TableHelper("friend_info", "cid").upsert(holder, cid);
	}
	
	/**
	 * Removes the contact and also the whole conversation with that person, but only for the
	 * current login.
	 */
	public static void deleteFriend(String cid){
		EzApp.database.delete("friend_info", "loginCid LIKE '" + UserSession.getCid() + "' AND cid LIKE ?", new String[]{cid});
		EzApp.database.delete("cs_table", "loginCid LIKE '" + UserSession.getCid() + "' AND personCid LIKE ?", new String[]{cid});
	}
	
	/**
	 * No type filter is applied, so both sent and received messages with that person are deleted.
	 */
	public static void deleteConversation(String personCid){
		EzApp.database.delete("cs_table", "personCid LIKE ? AND loginCid LIKE '" + UserSession.getCid() + "'", new String[]{String.valueOf(personCid)});
	}
	
	/**
	 * A null list deletes every row of that type, or the whole table when type is negative.
	 * Otherwise the method marks and sweeps: it clears deleteMark for the type, markFriendRecord
	 * sets deleteMark to 1 on each listed packet, and rows still at 0 are deleted. If an exception
	 * occurs part-way, the sweep is skipped and unmarked rows remain.
	 */
	public static void syncFriendList(String tableName, int type, Variant vFriends){
		if (vFriends == null){
			if (type >= 0){
				EzApp.database.delete(tableName, "type = " + type, null);
			}
			else{
				EzApp.database.delete(tableName, null, null);
			}
		}
		else{
			try{
				ContentValues values = new ContentValues();
				values.put("deleteMark", 0);
				EzApp.database.update(tableName, values, "type = " + type, null);
					
				Message2[] friends = vFriends.asPacketArray();
				for(Message2 friend : friends){
					markFriendRecord(tableName, type, friend);
				}

				// records not marked again above are stale
				EzApp.database.delete(tableName, "deleteMark = 0 AND type = " + type, null);
				return;	
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * A body that is null or shorter than 10 characters is replaced. Example: "hi" (2 chars)
	 * becomes EzApp.defaultStyle + EzApp.packageTag + own cid.
	 */
	public static void sendInviteSms(String recipient, String body){
		if (body == null || body.length() < 10){
			body = EzApp.defaultStyle + EzApp.packageTag + UserSession.getCid();
		}
		openSmsComposer(recipient, body);
	}
	
	/**
	 * First clears deleteMark on every friend_info row. Each list present in the intent is then
	 * synced, and rows that still carry that relation flag but were not marked are deleted.
	 * Example: a row with isfriend=1 that is missing from "friends" keeps deleteMark 0 and is
	 * removed at the next step. A missing key leaves that relation untouched.
	 */
	public static void syncFriends(Intent intent){
		ContentValues values = new ContentValues();
		values.put("deleteMark", 0);
		EzApp.database.update("friend_info", values, null, null);
		
		Variant friends = Tools.getSerializableParam(intent, "friends");
		if (friends != null){
			syncFriendList("friend_info", 0, friends);
			EzApp.database.delete("friend_info", "isfriend = 1 AND deleteMark = 0", null);
		}
		
		Variant appointed = Tools.getSerializableParam(intent, "appointed");
		if (appointed != null){
			syncFriendList("friend_info", 1, appointed);
			EzApp.database.delete("friend_info", "isappointed = 1 AND deleteMark = 0", null);
		}
		
		Variant appoint = Tools.getSerializableParam(intent, "appoint");
		if (appoint != null){
			syncFriendList("friend_info", 2, appoint);
			EzApp.database.delete("friend_info", "isappoint = 1 AND deleteMark = 0", null);
		}
	}
	
	/** No contact, or more than one, was chosen to share with. */
	static void onEmptySelection(){
		EzApp.showToast("请选择一个联系人");
	}
	
	/**
	 * The dialog is attached to EzApp.currentActivity, so an activity has to be current when this
	 * is called.
	 */
	static void showChooseExpertDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(EzApp.currentActivity);
		builder.setTitle("提示");
		builder.setMessage("您尚未选择专家做您的顾问？");
		builder.setPositiveButton("查询专家", new QueryExpertClickListener());
		builder.setNegativeButton("取消", new CancelClickListener());
		builder.show();
	}
				
	/**
	 * Dropping the table first discards all existing rows. friend_info and friend_info_search
	 * share this schema, including the deleteMark, detail and islocked columns that the sync and
	 * detail code rely on.
	 */
	public static void createFriendTable(String tableName){
		EzApp.database.execSQL("DROP TABLE IF EXISTS " + tableName);
		EzApp.database.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (_id INTEGER PRIMARY KEY,loginCid TEXT,cid TEXT,name TEXT,sex INTEGER,mobile TEXT,oid TEXT,oidName TEXT,bid TEXT,bidName TEXT,image BOLB,imageid TEXT,country TEXT,province TEXT,city TEXT,cancall INTEGER,actor TEXT,type INTEGER,online INTEGER,verify INTEGER,brief TEXT,certa TEXT,certb TEXT,support INTEGER,against INTEGER,iscs INTEGER,isfriend INTEGER,isappoint INTEGER,isblock INTEGER,isfollow INTEGER,isappointed INTEGER,isfollowed INTEGER,islocked INTEGER,detail INTEGER,deleteMark INTEGER);");					
	}
	
	/**
	 * Compares the built-in schema version with the stored param_cs_version, which is 0 when it
	 * has never been saved. When the stored value is lower, the method recreates cs_table, both
	 * contact tables and cro_table, then saves current so later starts skip this step. Raising
	 * current wipes all local messages and contacts on the next run.
	 */
	public static void upgradeTables(){
		int current = 10;
		
		if (current >  EzApp.settings.getInt("param_cs_version", 0)){
			Log.i("CustomService", "重建交流信息表");
			EzApp.database.execSQL("DROP TABLE IF EXISTS cs_table");
			EzApp.database.execSQL("CREATE TABLE IF NOT EXISTS cs_table (_id INTEGER PRIMARY KEY,loginCid TEXT,target TEXT,fromcid TEXT,personCid TEXT,type INTEGER,state INTEGER,localTime INTEGER,time INTEGER,msg TEXT,image BOLB,imageurl\tTEXT,audio BOLB,audiourl\t\tTEXT,vedio BOLB,vediourl\tTEXT,custom BOLB,operate BOLB,view\tBOLB,btntype\tINTEGER,btnclicked\tINTEGER,buttons\tBOLB,validtype INTEGER);"); 
			
			createFriendTable("friend_info");
			createFriendTable("friend_info_search");
			
			EzApp.database.execSQL("DROP TABLE IF EXISTS cro_table");
			EzApp.database.execSQL("CREATE TABLE IF NOT EXISTS cro_table (_id INTEGER PRIMARY KEY,cid TEXT,buttons BOLB,updateTime INTEGER,requestTime INTEGER);"); 
			
			EzApp.settings.putInt("param_cs_version", current);
		}
	}
	
	/**
	 * Returns null for a null or empty cid, or when no row is found. The method looks in
	 * friend_info for the current login first. If no row is found there, it closes that cursor and
	 * tries friend_info_search for any login, ignoring any error. The first row found is copied
	 * into the bundle.
	 */
	public static Bundle getFriendBundle(String cid){
		Bundle bundle = null;
		
		if (cid != null && !cid.equalsIgnoreCase("")){
			boolean isFriend = false;
			
			Cursor cursor = EzApp.database.query("friend_info", null, "loginCid LIKE '" + UserSession.getCid() + "' AND cid LIKE ?", new String[]{cid}, null, null, null);
			// Holds exactly when the friend_info query returned at least one row.
			if (cursor != null && (cursor == null || cursor.getCount() > 0)){
				isFriend = true;
			}
			else{
				if (cursor != null) cursor.close();
					
				try{
					cursor = EzApp.database.query("friend_info_search", null, "cid LIKE ?", new String[]{cid}, null, null, null);
				}
				catch(Exception e){
					
				}
			}
		
	        if (cursor != null){                
	        	if (cursor.moveToFirst()){
	        		bundle = new Bundle();
	        		
	        		bundle.putString("name", cursor.getString(cursor.getColumnIndex("name")));
	        		bundle.putString("cid", cid);
	        		bundle.putString("imageid", cursor.getString(cursor.getColumnIndex("imageid")));
	        		bundle.putString("mobile", cursor.getString(cursor.getColumnIndex("mobile")));
	        		bundle.putString("imageid", cursor.getString(cursor.getColumnIndex("imageid")));
	        		bundle.putString("oidName", cursor.getString(cursor.getColumnIndex("oidName")));
	        		bundle.putString("oid", cursor.getString(cursor.getColumnIndex("oid")));
	        		bundle.putString("country", cursor.getString(cursor.getColumnIndex("country")));
	        		bundle.putString("province", cursor.getString(cursor.getColumnIndex("province")));
	        		bundle.putString("city", cursor.getString(cursor.getColumnIndex("city")));
	        		bundle.putString("brief", cursor.getString(cursor.getColumnIndex("brief")));
	        		bundle.putInt("sex", cursor.getInt(cursor.getColumnIndex("sex")));
	        		bundle.putInt("type", cursor.getInt(cursor.getColumnIndex("type")));
	        		bundle.putBoolean("iscs", cursor.getInt(cursor.getColumnIndex("iscs")) > 0);
					
					// Relation flags are added only for rows from friend_info whose detail column
					// is positive, which updateFriendDetail sets. Every other result has no
					// "isfriend" key, so getBoolean reads false for it.
					if (isFriend && cursor.getInt(cursor.getColumnIndex("detail")) > 0){
		        		bundle.putBoolean("detail", true);
						bundle.putBoolean("isfriend", cursor.getInt(cursor.getColumnIndex("isfriend")) > 0);
						bundle.putBoolean("isblock", cursor.getInt(cursor.getColumnIndex("isblock")) > 0);
						bundle.putBoolean("isappoint", cursor.getInt(cursor.getColumnIndex("isappoint")) > 0);
						bundle.putBoolean("isappointed", cursor.getInt(cursor.getColumnIndex("isappointed")) > 0);
						bundle.putBoolean("isfollow", cursor.getInt(cursor.getColumnIndex("isfollow")) > 0);
						bundle.putBoolean("isfollowed", cursor.getInt(cursor.getColumnIndex("isfollowed")) > 0);
					}
	        	}
	        	cursor.close();
	        }
		}
		
        return bundle;
	}
	
	/**
	 * localTime is the key shared by saveMessage and the setstate reply, so only that message row
	 * changes. Listeners are then handed a null intent, so they must accept null.
	 */
	public static void updateCsState(long localTime, int state){
		ContentValues values = new ContentValues();
		values.put("state", state);
		EzApp.database.update("cs_table", values, "loginCid LIKE '" + UserSession.getCid()+ "' AND localTime = " + localTime, null);				
		notifyListeners(null);
	}
	
	/**
	 * The other party is the target when isSend is true (type 1) and the sender otherwise (type
	 * 0). Nothing is stored when that cid is null.
	 */
	public static void saveMessage(Intent intent, boolean isSend, long localTime){
		String personCid = null;
		
		ContentValues csValues=new ContentValues();
		csValues.put("loginCid", UserSession.getCid());
		
		if (isSend){
			personCid = intent.getStringExtra("target");
			csValues.put("type", 1);
		}
		else{
			personCid = intent.getStringExtra("from");
			csValues.put("type", 0);
		}
		
		if (personCid != null){
			// strip the "sys.robot." prefix, except for the assistant robot
			if (personCid.startsWith("sys.robot") && !personCid.equalsIgnoreCase("sys.robot.assistant")){
				// "sys.robot." is 10 characters long, so "sys.robot.news" is stored as "news",
				// while "sys.robot.assistant" is kept whole.
				personCid = personCid.substring(10);
			}
			csValues.put("personCid", personCid);
			
			// Makes sure friend_info has at least a bare row (cid and loginCid) for the other
			// party, so contact lookups for this conversation find something.
			Cursor cursor = EzApp.database.query("friend_info", new String[]{"cid"}, "cid LIKE ?", new String[]{personCid}, null, null, null);
			if (cursor != null){
				if (cursor.getCount() <= 0){
					ContentValues holder = new ContentValues();
					holder.put("cid", personCid);
					holder.put("loginCid", UserSession.getCid());
					EzApp.database.insert("friend_info", "cid", holder);
				}
				
				cursor.close();
			}
			
			csValues.put("target", intent.getStringExtra("target"));
			
			// The variable is reused here: fromcid is the real sender, or the own cid when "from"
			// is missing.
			personCid = intent.getStringExtra("from");
			
			if (personCid == null){
				personCid = UserSession.getCid();
			}
			
			csValues.put("fromcid", personCid);
			csValues.put("localTime", localTime);
			csValues.put("time", intent.getLongExtra("time", 0));
			// Every new row starts at state 0. The unread queries look for state 0 with type 0, so
			// only received rows count as unread.
			csValues.put("state", 0);
				
			personCid = intent.getStringExtra("text");
			if (personCid != null){
				csValues.put("msg", personCid);
			}
			
			byte[] bytes = intent.getByteArrayExtra("image");
			if (bytes != null){
				csValues.put("image", bytes);
			}
			
			personCid = intent.getStringExtra("imageurl");
			if (personCid != null){
				csValues.put("imageurl", personCid);
			}
			
			bytes = intent.getByteArrayExtra("audio");
			if (bytes != null){
				csValues.put("audio", bytes);
			}
			
			personCid = intent.getStringExtra("audiourl");
			if (personCid != null){
				csValues.put("audiourl", personCid);
			}
			
			bytes = intent.getByteArrayExtra("vedio");
			if (bytes != null){
				csValues.put("vedio", bytes);
			}
			
			personCid = intent.getStringExtra("vediourl");
			if (personCid != null){
				csValues.put("vediourl", personCid);
			}

			bytes = intent.getByteArrayExtra("custom");
			if (bytes != null){
				csValues.put("custom", bytes);
			}

			// operate and buttons are stored as serialized Variant bytes, so readers must rebuild
			// the Variant from these bytes.
			Variant vOperate = Tools.getSerializableParam(intent, "operate");
			if (vOperate != null){
				csValues.put("operate", vOperate.toBytes());
			}
			

			bytes = intent.getByteArrayExtra("view");
			if (bytes != null){
				csValues.put("view", bytes);
			}
			
			csValues.put("btntype", intent.getIntExtra("btntype", 0));
			
			Variant vButtons = Tools.getSerializableParam(intent, "buttons");
			if (vButtons != null){
				csValues.put("buttons", vButtons.toBytes());
			}
			
			csValues.put("validtype", intent.getIntExtra("validtype", 0));
		
			EzApp.database.insert("cs_table", "target", csValues);
		}
	}
	
	/**
	 * Returns true for null. Otherwise a name passes only if it has no '/' or '\' and is not "."
	 * or "..". Example: "a.txt" passes, but "../x" and "." fail, which keeps received files inside
	 * their ez08_receive subfolder.
	 */
	private static boolean isSinglePathSegment(String name){
		if (name == null) return true;
		return name.indexOf('/') < 0 && name.indexOf('\\') < 0
				&& !name.equals(".") && !name.equals("..");
	}
	
	/**
	 * Every handler sees the intent: first the local listeners, then each of
	 * EzApp.instance.pendingIntents. The loop does not stop at the first handler that returns
	 * true. The result is true if any handler returned true, and the intent may be null.
	 */
	private static boolean notifyListeners(Intent intent){
		boolean isProcessed = false;
		
		for(int i = 0; i < listeners.size(); i++){
			if (((IntentHandler)listeners.elementAt(i)).handle(intent)){
				isProcessed = true;
			}
		}
		
		for(int i = 0; i < EzApp.instance.pendingIntents.size(); i++){
			if (((IntentHandler)EzApp.instance.pendingIntents.elementAt(i)).handle(intent)){
				isProcessed = true;
			}
		}
		
		return isProcessed;
	}
	
	
	/**
	 * Returns null when mobile is null or empty. Otherwise it builds a message to the assistant
	 * robot whose operate field holds an addrelation intent with relation "friend". The text
	 * includes the name only when one is given.
	 */
	public static Intent buildAddFriendIntent(String mobile, String name){
		Intent intent = null;
		
		if (mobile != null && !mobile.equalsIgnoreCase("")){
			Intent aaIntent = new Intent("ez08.cs.addrelation");
			aaIntent.putExtra("name", name);
			aaIntent.putExtra("mobile", mobile);
			aaIntent.putExtra("relation", "friend");
			
			intent = new Intent("ez08.cs.message");
			if (name != null && !name.equalsIgnoreCase("")){
				intent.putExtra("text", "邀请" + name + "(" + mobile + ")为好友");
			}
			else{
				intent.putExtra("text", "邀请手机号为" + mobile + "的用户为好友");
			}
			
			intent.putExtra("target", "sys.robot.assistant");
			
			intent.putExtra("operate", new Variant(new Message2[]{Tools.packIntent(aaIntent)}));
		}
		
		return intent;
	}

	
	/**
	 * Same as buildAddFriendIntent, except that the relation is "appointed".
	 */
	public static Intent buildAppointIntent(String mobile, String name){
		Intent intent = null;
		
		if (mobile != null && !mobile.equalsIgnoreCase("")){
			Intent aaIntent = new Intent("ez08.cs.addrelation");
			aaIntent.putExtra("name", name);
			aaIntent.putExtra("mobile", mobile);
			aaIntent.putExtra("relation", "appointed");
			
			intent = new Intent("ez08.cs.message");
			if (name != null && !name.equalsIgnoreCase("")){
				intent.putExtra("text", "邀请" + name + "(" + mobile + ")为我的客户");
			}
			else{
				intent.putExtra("text", "邀请手机号为" + mobile + "的用户为我的客户");
			}
			
			intent.putExtra("target", "sys.robot.assistant");
			
			intent.putExtra("operate", new Variant(new Message2[]{Tools.packIntent(aaIntent)}));
		}
		
		return intent;
	}
	
	/**
	 * "from" is left unset, so handleCsMessage fills in the own cid. For an outgoing message it
	 * also overwrites this time with its own localTime.
	 */
	public static Intent buildMessage(String cid, String text, long time){
		Intent intent = new Intent("ez08.cs.message");
		intent.putExtra("time", time);
		intent.putExtra("text", text);
		intent.putExtra("target", cid);
		return intent;
	}
	
	/**
	 * The operate code chooses the text: "/", "|" or "-". Any other code leaves the text unset,
	 * but the code is still passed on inside the myfriend.operate intent.
	 */
	public static Intent buildBlacklistIntent(String operate, String cid, String name){
		Intent intent = new Intent("ez08.cs.message");
		
		if ("/".equalsIgnoreCase(operate)){
			intent.putExtra("text", "将 " + name + "加入黑名单");
		}
		else if ("|".equalsIgnoreCase(operate)){
			intent.putExtra("text", "将 " + name + "移出黑名单");
		}
		else if ("-".equalsIgnoreCase(operate)){
			intent.putExtra("text", "将 " + name + "从好友删除");
		}
		
		intent.putExtra("target", "sys.robot.assistant");
		
		Intent rmIntent = new Intent("ez08.cs.myfriend.operate");
		rmIntent.putExtra("targcid", cid);
		rmIntent.putExtra("operate", operate);
		
		intent.putExtra("operate", new Variant(new Message2[]{Tools.packIntent(rmIntent)}));
		return intent;
	}
	
	/**
	 * Only rows that already exist are updated, matched by cid alone; no row is inserted. Each
	 * relation flag is stored as 1 or 0, and detail is set to 1, so getFriendBundle will expose
	 * these flags afterwards.
	 */
	public static void updateFriendDetail(Message2 packet){
		if (packet != null){
			String cid = packet.findField("cid").asString();
			ContentValues values = toContentValues(packet);
			
			boolean isFriend = packet.findField("isfriend").asBoolean();
			boolean isBlock = packet.findField("isblock").asBoolean();
			boolean isAppoint = packet.findField("isappoint").asBoolean();
			boolean isAppointed = packet.findField("isappointed").asBoolean();
			boolean isFollow = packet.findField("isfollow").asBoolean();
			boolean isFollowed = packet.findField("isfollowed").asBoolean();
			
			values.put("loginCid", UserSession.getCid());
			
			if (isFriend){
				values.put("isfriend", 1);
			}
			else{
				values.put("isfriend", 0);
			}
			
			if (isBlock){
				values.put("isblock", 1);
			}
			else{
				values.put("isblock", 0);
			}
			
			if (isAppoint){
				values.put("isappoint", 1);
			}
			else{
				values.put("isappoint", 0);
			}
			
			if (isAppointed){
				values.put("isappointed", 1);
			}
			else{
				values.put("isappointed", 0);
			}
			
			if (isFollow){
				values.put("isfollow", 1);
			}
			else{
				values.put("isfollow", 0);
			}
			
			if (isFollowed){
				values.put("isfollowed", 1);
			}
			else{
				values.put("isfollowed", 0);
			}
			
			values.put("detail", 1);
			EzApp.database.update("friend_info", values, "cid LIKE ?", new String[]{cid});
		}
	}

	/**
	 * deleteMark is set to 1 so that the sweep in syncFriendList keeps this row.
	 */
	private static void markFriendRecord(String tableName, int type, Message2 packet){
		String cid = packet.findField("cid").asString();
		ContentValues values = toContentValues(packet);
		values.put("loginCid", UserSession.getCid());
		values.put("deleteMark", 1);
		
		// own record and the assistant robot get fixed lock levels
		if (cid.equalsIgnoreCase(UserSession.getCid())){
			values.put("islocked", 100);
		}
		else if (cid.equalsIgnoreCase("sys.robot.assistant")){
			values.put("islocked", 99);
		}
		
		// Type 0 sets isfriend, 1 sets isappointed and 2 sets isappoint. Any other value, such as
		// the -1 used for search results, sets no relation flag.
		switch(type){
			case 0:
				values.put("isfriend", 1);
				break;
			case 1:
				values.put("isappointed", 1);
				break;
			case 2:
				values.put("isappoint", 1);
				break;
		}
		
		new TableHelper(tableName, "cid").upsert(values, cid);
	}
	
	/**
	 * Packet keys such as "oidname" and "bidname" are written under the same lowercase names.
	 * SQLite column names ignore case, so they land in the oidName and bidName columns. online and
	 * cancall are stored as 1 or 0, and islocked copies iscs.
	 */
	private static ContentValues toContentValues(Message2 packet){
		String cid = packet.findField("cid").asString();
		String name = packet.findField("name").asString();
		
		String mobile = packet.findField("mobile").asString();
		String oid = packet.findField("oid").asString();
		String oName = packet.findField("oidname").asString();
		String bid = packet.findField("bid").asString();
		String bName = packet.findField("bidname").asString();
		
		String country = packet.findField("country").asString();
		String city = packet.findField("city").asString();
		String province = packet.findField("province").asString();
		String actor = packet.findField("actor").asString();
		String certA = packet.findField("certa").asString();
		String certB = packet.findField("certb").asString();
		String brief = packet.findField("brief").asString();
		
		int support = packet.findField("support").asInt();
		int against = packet.findField("against").asInt();
		int sex = packet.findField("sex").asInt();

		boolean isOnline = packet.findField("online").asBoolean();
		boolean canCall = packet.findField("cancall").asBoolean();
		boolean verify = packet.findField("verify").asBoolean();

		byte[] image = packet.findField("image").asBytes();
		String imageId = packet.findField("imageid").asString();
		
		int iscs = packet.findField("iscs").asInt();
		
		ContentValues values = new ContentValues();
		values.put("loginCid", UserSession.getCid());
		values.put("cid", cid);
	
		values.put("name", name);
		values.put("mobile", mobile);
		values.put("oidname", oName);
		values.put("bid", bid);
		values.put("bidname", bName);
		values.put("country", country);
		values.put("city", city);
		values.put("province", province);
		values.put("imageid", imageId);
		values.put("actor", actor);
		values.put("certa", certA);
		values.put("certb", certB);
		values.put("brief", brief);
		values.put("verify", verify);
		
		values.put("support", support);
		values.put("against", against);
		values.put("sex", sex);
		values.put("oid", oid);
		values.put("iscs", iscs);
		values.put("islocked", iscs);
		
		if (isOnline){
			values.put("online", 1);
		}
		else{
			values.put("online", 0);
		}
		
		if (canCall){
			values.put("cancall", 1);
		}
		else{
			values.put("cancall", 0);
		}
		values.put("image", image);
		
		return values;
	}
	
	/**
	 * Returns true for a null action or any action it recognizes, and false otherwise. For chat
	 * messages, a missing target or from is first filled with the own cid. The message then takes
	 * one of three paths: outgoing, addressed to oneself, or received.
	 */
	public static boolean handleCsMessage(Intent intent){
		boolean isProcessed = true;
		
		if (intent.getAction() == null){
			isProcessed = true;
			return isProcessed;
		}
		
		long localTime = 0;
		String srcCid = null;
		String targetCid = null;
		IntentHolder holder = new IntentHolder(intent);
		
		if (holder.isAction("ez08.cs.message")){
			if (intent.getStringExtra("target") == null){ 		
				intent.putExtra("target", UserSession.getCid());
			}
			
			if (intent.getStringExtra("from") == null){
				intent.putExtra("from", UserSession.getCid());
			}
			
			localTime = System.currentTimeMillis();
			
			targetCid = intent.getStringExtra("target");
			srcCid = intent.getStringExtra("from");
			
			// Outgoing message: it is stamped and saved as sent. The setstate intent carries the
			// same localTime, which the setstate branch below uses to update this row. A positive
			// result from sendWithRecall sets the state to 4.
			if (srcCid.equalsIgnoreCase(UserSession.getCid()) && !targetCid.equalsIgnoreCase(UserSession.getCid())){
				intent.putExtra("time", localTime);
				saveMessage(intent, true, localTime);
				
				Intent sIntent = new Intent("ez08.cs.setstate");
				sIntent.putExtra("time", localTime);
				sIntent.putExtra("state", 1);
				
				if (RequestDispatcher.sendWithRecall(intent, sIntent, false) > 0){
					updateCsState(localTime, 4);
				}
			}
			else if (srcCid.endsWith(UserSession.getCid())){
				saveMessage(intent, true, localTime);
				updateCsState(localTime, 1);
			}
			else{
				// Received message: each packet in operate becomes an intent tagged with remoteCid
				// = the sender, then dispatched. An error stops the rest of the packets but does
				// not fail the message.
				saveMessage(intent, false, localTime);
				
				try {
					Variant varOperate = Tools.getSerializableParam(intent, "operate");
					if (varOperate != null){
						Message2[] items = varOperate.asPacketArray();
						for (Message2 item: items ){
							Intent i = Tools.buildIntent(item);
							i.putExtra("remoteCid", srcCid);
							EzApp.instance.dispatchIntent(i);
						}
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// Listeners are only notified when an activity is resumed and the list is non-empty.
			// In that case a handled message gives only an optional vibration. In every other case
			// the unread count decides whether a system notification is posted.
			if (EzApp.currentActivity != null && EzActivity.resumed && (listeners != null) && (listeners.size() > 0) && notifyListeners(intent)){
				Notification notification = new Notification(0, "", System.currentTimeMillis());
				if (EzApp.settings.getBoolean("SYS_MESSAGE_ZHENDONG", true)) notification.defaults |= Notification.DEFAULT_VIBRATE;
				EzApp.showNotification(EzApp.getTagKey(), notification);
			}
			else{
				int count = 0;
				Cursor cursor = EzApp.database.query("cs_table", null, "loginCid LIKE '" + UserSession.getCid()+ "' AND state = 0 AND type = 0", null, null, null, null);
				if (cursor != null){
					count = cursor.getCount();
					cursor.close();
				} 
				
				if (count != 0){
					//创建一个notification,告知用户有了新消息
		        	String tickerText = "有" + count + "条新消息";
		        	Notification notification = new Notification(EzApp.instance.getMainLayoutId(), tickerText, System.currentTimeMillis());
		        	Intent openIntent = EzApp.instance.getMainIntent();
		        	openIntent.setAction("ez08.cs.message");  		 
		            PendingIntent contentIntent = PendingIntent.getActivity(EzApp.instance, 0, openIntent, 0);		            
		            notification.setLatestEventInfo(EzApp.instance, "新消息", intent.getStringExtra("text"), contentIntent);
		            
		            if (EzApp.settings.getBoolean("SYS_MESSAGE_SOUND", true)) notification.defaults |= Notification.DEFAULT_SOUND;
		            if (EzApp.settings.getBoolean("SYS_MESSAGE_ZHENDONG", true)) notification.defaults |= Notification.DEFAULT_VIBRATE;
		            
		            NotificationManager mg = (NotificationManager)(EzApp.instance.getSystemService(Context.NOTIFICATION_SERVICE));
		            mg.notify(0, notification);
				}
			}
		}
		else if (holder.isAction("ez08.cs.response")){	 
			EzApp.showToast(intent.getStringExtra("msg"));
		}
		else if (holder.isAction("ez08.cs.notify")){	 
			notifyListeners(intent);
		}
		else if (holder.isAction("ez08.cs.remote.operate")){	 
			// Re-dispatches the same intent under the action named in oaction. A null or empty
			// oaction is ignored.
			String oAction = intent.getStringExtra("oaction");
			if (oAction != null && !oAction.equalsIgnoreCase("")){
				intent.setAction(oAction);
				EzApp.instance.dispatchIntent(intent);
			}
		}
		else if (holder.isAction("ez08.cs.pubinfo.update")){
			String cid = null;
			
			Variant vPubInfo = Tools.getSerializableParam(intent, "pubinfo");
			if (vPubInfo != null){
				Message2 packet = vPubInfo.asPacket();
				
				cid = packet.findField("cid").asString();
				
				Bundle bundle = getFriendBundle(cid);
				// The packet updates friend_info only when getFriendBundle reports isfriend, which
				// requires a friend_info row with detail set. Otherwise it goes to
				// friend_info_search with type -1, so no relation flag is set.
				if (bundle == null || !bundle.getBoolean("isfriend")){
					markFriendRecord("friend_info_search", -1, packet);
				}
				else{
					markFriendRecord("friend_info", bundle.getInt("type"), packet);
				}
			}
		}
		else if (holder.isAction("ez08.cs.sendfile")){	 
			String remoteCid = intent.getStringExtra("remoteCid");
			String fileName = intent.getStringExtra("filename");
			byte[] content = intent.getByteArrayExtra("content");
			
			// remoteCid comes from the tag added to received operate intents. Both parts must be
			// single path segments before anything is written.
			if (isSinglePathSegment(remoteCid) && isSinglePathSegment(fileName)){
				FileUtils.writeFile("ez08_receive/" + remoteCid, fileName, content);
			}
		}
		else if (holder.isAction("ez08.cs.setstate")){	 
			localTime = intent.getLongExtra("time", 0);
			int state = intent.getIntExtra("state", 0);
			// A missing time defaults to 0, and the intent is then ignored.
			if (localTime > 0) updateCsState(localTime, state);
		}
		else if (holder.isAction("ez08.cs.config.response")){	 
			UserSession.setConfig(intent.getExtras());
		}
		else if (holder.isAction("ez08.cs.recommend")){	 
			String mobile = intent.getStringExtra("mobile");
			String text = intent.getStringExtra("text");
			
			sendInviteSms(mobile, text);
		}
		else if (holder.isAction("ez08.cs.cidsrobot.buttons.p")){
			targetCid = intent.getStringExtra("targcid");
			Variant vButtons = Tools.getSerializableParam(intent, "buttons");
			
			// For the own cid, the button packets replace EzApp.listeners, and null clears them.
			// For any other cid, the serialized buttons, the server updatetime and the local
			// request time are cached in cro_table, keyed by cid, and listeners are notified.
			if (UserSession.getCid().equalsIgnoreCase(targetCid)){
				if (vButtons != null){
					EzApp.listeners = vButtons.asPacketArray();
				}
				else{
					EzApp.listeners = null;
				}
			}
			else{		
				byte[] vButtonsBytes = null;
				if (vButtons != null) vButtonsBytes = vButtons.toBytes();
				
				long updateTime = intent.getLongExtra("updatetime", 0);
				
				TableHelper helper = new TableHelper("cro_table", "cid");
				ContentValues values = new ContentValues();
				values.put("cid", targetCid);
				values.put("buttons", vButtonsBytes);
				values.put("updateTime", updateTime);
				values.put("requestTime", System.currentTimeMillis());
	
				helper.upsert(values, targetCid);
				
				notifyListeners(intent);
			}
		}
		else{
			// Any other action is left unhandled, and false is returned.
			isProcessed = false;
		}
		
		return isProcessed;
	}
}
