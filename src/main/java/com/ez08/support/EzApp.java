/*
 * Application base holding the process-wide state shared with EzActivity: the single instance, the
 * current activity, the open database and the ParamStore settings. onCreate sets these up in a
 * fixed order. Many static helpers act only when currentActivity is non-null, handing show intents
 * to its postShowIntent and actions to its handleAction. dispatchIntent routes intents that arrive
 * outside a page: show actions go to the activity, the rest go through dispatchFallback to the
 * subclass and system modules, and anything still unhandled goes out as a broadcast. Subclasses
 * supply the page, data and service handlers and the main layout id.
 */
package com.ez08.support;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;

import com.ez08.support.cs.CsMessageHelper;
import com.ez08.support.data.CacheStore;
import com.ez08.support.data.DatabaseHelper;
import com.ez08.support.data2.Message2;
import com.ez08.support.data2.MessageRegistry;
import com.ez08.support.data2.NetworkState;
import com.ez08.support.data2.RequestDispatcher;
import com.ez08.support.data2.SubscribeManager;
import com.ez08.support.data2.UserSession;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;
import java.util.Vector;

public abstract class EzApp extends Application {
	public CacheStore dataStore;
	private DatabaseHelper dbHelper;
	/**
	 * Opened in onCreate; logMessage and debugCommand write to it, so neither works before
	 * onCreate.
	 */
	public static SQLiteDatabase database = null;
	/**
	 * Key under which the click handlers store a view's intent; it is not assigned in this class.
	 */
	public static int tagKey;
	/**
	 * Set by setCurrentActivity on create and resume and cleared on pause; several helpers copy it
	 * into a local before use.
	 */
	public static EzActivity currentActivity;
	public static Intent lastIntent;
	public static String defaultLayout;
	public static String defaultStyle;
	public static boolean debugLogEnabled = true;
	public static boolean logToDatabase = true;
	public static boolean showDebugInfo = true;
	private static String TAG = "EzApp";
	public static String packageLabel;
	public static String packageTag;
	public static Message2[] listeners;

	public static String companyInfoFile = "company_info.xml";

	public static String friendDetailFile = "friend_detail.xml";

	public final int getState() {
		return state;
	}

	public static boolean devMode = false;
	public static boolean loggedIn = false;
	public static EzApp instance = null;

	public static String userName = null;
	public static String userPhone = null;
	public static String userId = null;
	public static int userIdType;

	/**
	 * Shows cs_general_layout.xml with the given id and name through the current activity; without
	 * one the request is dropped.
	 */
	public static void showCsService(String sp_id, String sp_name) {
		Intent intent = new Intent("ez08.show.set.layout");
		intent.putExtra("layout", "cs_general_layout.xml");
		intent.putExtra("cid", sp_id);
		intent.putExtra("name", sp_name);

		EzApp.dispatchShowIntent(intent);
	}

	public static void showCsLayout(String cid) {
		EzApp.showCsService(cid, null);
	}

	public static boolean pendingSwitch = false;
	public static String authMobile = null;

	public static Context appContext;

	/**
	 * A null number sends nothing; the given pending intent reports the sent status, and no
	 * delivery intent is passed.
	 */
	public static void sendSms(String number, String msg, PendingIntent intent) {

		if (number != null) {
			SmsManager.getDefault().sendTextMessage(number, null, msg, intent, null);
		}
	}

	/**
	 * Posts the builder as message 0 to the activity's messageHandler, whose looper is the one the
	 * activity was built on; returns false when no activity is current.
	 */
	public static boolean showDialogOnUi(AlertDialog.Builder builder) {
		boolean succeed = false;
		EzActivity activity = currentActivity;
		if (activity != null) {
			activity.messageHandler.obtainMessage(0, builder).sendToTarget();
			succeed = true;
		}
		return succeed;
	}

	public static void showToast(String msg) {
		Intent intent = new Intent("ez08.show.toast");
		intent.putExtra("msg", msg);
		EzApp.dispatchShowIntent(intent);
	}

	/**
	 * With logToDatabase on, stores the month-day time, label and message in ezlog and also writes
	 * to logcat, storing a null message as isNull; with it off nothing is logged anywhere.
	 */
	public static void logMessage(String label, String msg) {
		if (logToDatabase) {
			if (msg == null) {
				msg = "isNull";
			}

			SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss");
			String time = format.format(new Date());
			ContentValues cv = new ContentValues();
			// 通过put方法进行插入
			cv.put("time", time);
			cv.put("tag", label);
			cv.put("info", msg);

			database.insert("ezlog", "time", cv); // 插入一条新的记录
			Log.i(label, msg);
		}
	}

	/**
	 * Only hides the loading indicator of the current page.
	 */
	public static void refreshPage() {
		EzActivity activity = currentActivity;
		if (activity != null) {
			PageHost host = activity.pageView;
			if (host != null) {
				host.hideLoading();
			}
		}
	}

	/**
	 * With an activity, the prompt runs through handleAction as ez08.show.dailog.prompt; otherwise
	 * it becomes a message from sys.robot.assistant.
	 */
	public static void showPrompt(String msg) {
		EzActivity activity = currentActivity;

		if (activity != null) {
			Intent intent = new Intent("ez08.show.dailog.prompt");
			intent.putExtra("msg", msg);

			EzApp.dispatchToActivity(intent);
		} else {
			// 没有活动窗口时，作为客服消息处理
			Intent intent = new Intent("ez08.cs.message");
			intent.putExtra("text", msg);
			intent.putExtra("from", "sys.robot.assistant");

			CsMessageHelper.handleCsMessage(intent);
		}

	}

	public abstract void initModules();

	public static void cancelNotifications() {
		instance.notificationManager.cancelAll();
	}

	/**
	 * Looks in the launcher's favorites provider for a row titled with the given name, using the
	 * older launcher authority below SDK level 8. A null cursor counts as not installed, and any
	 * returned cursor is closed.
	 */
	public static boolean hasLauncherShortcut(String shortcutName) {
		boolean isInstalled = false;
		String AUTHORITY = "com.android.launcher2.settings";
		if (Build.VERSION.SDK_INT < 8) {
			AUTHORITY = "com.android.launcher.settings";
		}
		ContentResolver cr = appContext.getContentResolver();
		Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
				+ "/favorites?notify=true");
		Cursor cursor = cr.query(CONTENT_URI, new String[] { "title",
				"iconResource" }, "title=?", new String[] { shortcutName },
				null);

		if (cursor != null && cursor.getCount() > 0) {
			isInstalled = true;
		}

		if (cursor != null) {
			cursor.close();
		}
		return isInstalled;
	}

	public NotificationManager notificationManager;
	public int state;
	public Intent mainIntent;
	public boolean initializing = false;
	public Vector pendingIntents = new Vector();

	private static String appName;

	public static String getAppName() {
		return appName;
	}

	/**
	 * Also stores the name in settings under mCurrentAppName, so settings must already be loaded;
	 * EzActivity passes getAppName to RequestCache.pop.
	 */
	public static void setAppName(String appName) {
		Log.e(TAG, "重设appName = " + appName);
		EzApp.appName = appName;
		EzApp.settings.putString("mCurrentAppName", appName);
	}

	public abstract boolean handleDataIntent(Intent intent);

	public abstract boolean handleServiceIntent(Intent intent);

	public static void showNotification(int nid, Notification notification) {
		instance.notificationManager.notify(nid, notification);
	}

	/**
	 * Same lookup as EzActivity.cdClick, but it runs through handleTagIntent, which does nothing
	 * without a current activity.
	 */
	public void cdClick(View view) {

		String tag = (String) view.getContentDescription();

		Intent intent = PageNavigator.findIntent(tag);
		if (intent != null) {
			view.setTag(EzApp.getTagKey(), intent);
		}
		EzApp.handleTagIntent(view);
	}

	public void tagClick(View view) {

		String tag = (String) view.getTag();

		Intent intent = PageNavigator.findIntent(tag);
		if (intent != null) {
			view.setTag(EzApp.getTagKey(), intent);
		}
		EzApp.handleTagIntent(view);
	}

	public static void handleTagIntent(View view) {
		Intent intent = null;
		intent = (Intent) view.getTag(EzApp.getTagKey());
		if (intent != null && currentActivity != null) {
			currentActivity.handleAction(intent, view);
		}
	}

	public abstract int getMainLayoutId();

	/**
	 * Sends with no reply handler and message code 0.
	 */
	public static int sendRequest(Intent intent) {
		return RequestDispatcher.send(intent, null, 0, 0, true, false);
	}

	/**
	 * instance and appContext are set first; the service start below uses appContext, and the
	 * static helpers reach the app through instance.
	 */
	@Override
	public void onCreate() {
		Log.i(TAG, "APP IS CREATED........!");
		Log.i(TAG, "pakageName = :" + getPackageName());
		super.onCreate();
		instance = this;
		EzApp.appContext = getApplicationContext();

		startService(new Intent(appContext, EzService.class));

		dbHelper = new DatabaseHelper(getApplicationContext(),
				getPackageName());

		database = dbHelper.getWritableDatabase();
		// initializing is true only while the registry, stores, tables and settings are set up.
		initializing = true;
		MessageRegistry.loadDefinitions();
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		dataStore = new CacheStore(database);
		UserSession.load();

		settings = new ParamStore();
		settings.load();

		// The table upgrades, the creation of ezlog and ezfiles, and the removal of expired cache
		// entries commit as one transaction.
		database.beginTransaction();
		CsMessageHelper.upgradeTables();
		database.execSQL("CREATE TABLE IF NOT EXISTS ezlog (_id INTEGER PRIMARY KEY,time TEXT,tag TEXT,info TEXT);");
		database.execSQL("CREATE TABLE IF NOT EXISTS ezfiles (id INTEGER PRIMARY KEY,name TEXT,expire INTEGER,content BLOB);");

		dataStore.deleteExpired();
		database.setTransactionSuccessful();
		database.endTransaction();

		userId = settings.getString("UserId", null);
		userIdType = settings.getInt("UserIdType", -1);
		authMobile = settings.getString("mMyAuthMobile", null);

		settings.remove("mMyLogonMobile");

		NetworkState.initialize();
		initializing = false;
		// Logging works from here on because database and the ezlog table now exist.
		EzApp.logMessage(EzApp.TAG, "初始化完成." + (new java.util.Date()));
	}

	public static void dispatchToActivity(Intent intent) {
		if (currentActivity != null) {
			currentActivity.handleAction(intent, null);
		}
	}

	/**
	 * page_param does nothing, sys_param prints each setting with its expiry to standard output,
	 * and log.clear empties ezlog.
	 */
	public static void debugCommand(Intent intent) {

		IntentHolder holder = new IntentHolder(intent);
		if (holder.isAction("debug.show.page_param")) {

		} else if (holder.isAction("debug.show.sys_param")) {
			for (String name : (Set<String>) settings.params.keySet()) {
				CachedItem value = settings.getOrCreate(name);
				System.out.println("SYSPARAM::name=:" + name + " VALUE=:"
						+ value.describe() + " EXPIRE=:" + value.expireTime);
			}

		} else if (holder.isAction("debug.log.clear")) {
			database.execSQL("delete from ezlog");
		}
	}

	/**
	 * Returns false when no activity is current or the action is not a show action; otherwise the
	 * intent is queued as message 102.
	 */
	public static boolean dispatchShowIntent(Intent intent) {

		boolean success = false;
		EzActivity activity = currentActivity;
		if (activity != null) {
			success = activity.postShowIntent(intent);
		}
		return success;
	}

	/**
	 * The subclass always runs first, and the system chain runs even when the subclass accepted
	 * the intent; within the chain the first module returning true stops the rest.
	 */
	public final boolean dispatchFallback(Intent intent) {

		// 先交给子类处理
		boolean handled = dispatchPageIntent(intent);

		// 系统模块总是会依次尝试处理
		boolean systemHandled = NetworkState.handleNetworkIntent(intent)
				|| SubscribeManager.handleTimeout(intent)
				|| CsMessageHelper.handleCsMessage(intent)
				|| FileIntentHandler.handleFileIntent(intent);

		return handled || systemHandled;
	}

	protected abstract boolean dispatchPageIntent(Intent intent);

	public static ParamStore settings;

	public static int getTagKey() {
		return EzApp.tagKey;
	}

	public static BasePage pageLoader;
	public static int stateCode = 0;
	public static int stateReady = 1;

	/**
	 * A null intent counts as handled, and modifiers are resolved only when an activity is
	 * current. The subid check runs whatever path was taken, so a subscription reply is both
	 * routed and handed to SubscribeManager.
	 */
	public final boolean dispatchIntent(Intent intent) {
		boolean handled = false;
		if (intent == null) {
			handled = true;
		} else {
			if (currentActivity != null) {
				intent = EzApp.settings.resolveModifiers(
						(View) currentActivity.pageView, intent, "D");
			}

			EzApp.settings.loadFromIntent(intent);
			if ((intent.getAction()).startsWith("ez08.show")) {
				dispatchShowIntent(intent);
				handled = true;
			}

			if (!handled) {
				handled = dispatchFallback(intent);
			}

			if (!handled) {
				if (handled) {

				} else {
					// 未被处理的Intent以广播形式发出
					sendBroadcast(intent);
				}
			}

			if (intent.getIntExtra("subid", 0) > 0) {
				SubscribeManager.handleResponse(intent);
			}

		}
		return handled;
	}

	/**
	 * Settings are saved and the view cache cleared before System.exit ends the process.
	 */
	public final void exitApp() {
		stopService(new Intent(this, EzService.class));

		EzActivity activity = currentActivity;
		if (activity != null) {
			activity.finish();
		}

		NetworkState.unregister();
		settings.save();
		ViewCreator.clearCache();
		System.exit(0);
	}

	public final Intent getMainIntent() {
		return mainIntent;
	}

	/**
	 * mainIntent targets the class of the activity set last; clearing the activity resets
	 * appContext to the application context.
	 */
	public final void setCurrentActivity(EzActivity activity) {
		EzApp.currentActivity = activity;
		if (activity != null) {
			this.mainIntent = new Intent(this, currentActivity.getClass());
		} else {
			EzApp.appContext = instance.getApplicationContext();
		}
	}
}
