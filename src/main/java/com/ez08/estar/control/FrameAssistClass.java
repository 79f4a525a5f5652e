/*
 * Drives portal and column setup for the sliding-menu frame and starts push scanning. checkLogin
 * sends the portal query when a session id is saved, or else shows the login layout.
 * onPortalListResult stores the portals in static arrays, caches them to the private file
 * "EStar360", requests the saved portal's structure and schedules PollingService.
 * onStructureResult turns the column list into pager titles and ids and passes them to frame. The
 * portal arrays, ssid and the polling flags are static and shared by all instances; the column
 * arrays belong to one instance.
 */
package com.ez08.estar.control;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;

import com.ez08.appname.app.R;
import com.ez08.estar.image.ImageLoader;
import com.ez08.estar.notify.PollingService;
import com.ez08.estar.notify.PushRequester;
import com.ez08.estar.notify.PushService;
import com.ez08.support.EzApp;
import com.ez08.support.data2.Message2;
import com.ez08.support.data2.RequestDispatcher;
import com.ez08.support.view.Tools;
import com.ez08.support.view.Variant;
import com.dormelix.SlidingMenuAppFrame;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class FrameAssistClass {

	LayoutInflater inflater;
	Context context;
	/**
	 * Set to the first portal's pid on every portal reply, not to the saved portal's pid.
	 */
	public static long currentPid;
	SlidingMenuAppFrame frame;
	/**
	 * Shared menu selection index; EStarPortalList sets it back to -1 before opening an article
	 * list.
	 */
	public static int menuIndex = -1;
	private static Timer pollTimer = null;
	private static TimerTask pollTask = null;

	/**
	 * 1000 * 60 * 5 = 300000 ms, or five minutes, used both as the alarm repeat interval and as
	 * the timer period.
	 */
	private static int pollInterval = (1000 * 60 * 5);

	/**
	 * Static, so PushService is started at most once per process however many portal replies
	 * arrive.
	 */
	public static boolean pollingStarted = false;

	private Message2[] columnPackets;

	String[] columnNames;
	int[] columnIds;
	private int[] columnLayers;
	private boolean[] columnHomepages;

	/**
	 * Parallel with portalNames and portalCids, one entry per portal in reply order.
	 */
	static long[] pids;

	/**
	 * Session id that checkLogin reads and that the structure request and page bundle reuse, so
	 * checkLogin must run before either of them.
	 */
	static String ssid;

	boolean fetching = false;

	ImageLoader dataCache = new ImageLoader();

	/**
	 * Read once when the object is built, with 4 used when nothing is saved.
	 */
	int curPortalId = EzApp.settings.getInt("curPortalID", 4);

	PushRequester notifier;

	static int[] portalCids;
	static String[] portalNames;

	Handler favoriteHandler = new FrameAssistHandler(this);

	Handler pushHandler = new PushMessageHandler(this);

	/**
	 * Leaves context, inflater and frame null, while onStructureResult needs frame and, when no
	 * portals are loaded, context.
	 */
	public FrameAssistClass() {
	}

	public FrameAssistClass(Context context, AttributeSet attrs) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public FrameAssistClass(SlidingMenuAppFrame frame, Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.frame = frame;
	}

	static void resetFetching(FrameAssistClass fac) {
		fac.fetching = false;
	}

	// Handles the portal list response: stores the portals, requests the
	// structure of the saved portal and starts the polling service
	static void onPortalListResult(FrameAssistClass fac, Intent intent) {

		int errno = intent.getIntExtra("errno", 0);
		String error = intent.getStringExtra("error");

		Log.i("EStarColumnArticleList", "errno = " + errno);
		Log.i("EStarColumnArticleList", "error = " + error);

		Tools.packIntent(intent).toText();
		Log.i("EStarColumnArticleList",
				"Tools.intentToMessage(intent).description() = "
						+ Tools.packIntent(intent).toText());

		Variant portalList = Tools.getSerializableParam(intent, "portals");

		if (errno == 9 && error != null && error.equals("身份还未验证")) {

			EzApp.showPrompt("身份还未验证，重新登录。");
			showLogin();

		} else if (portalList != null) {

			// The cache file is removed as soon as a portals value arrives, so an empty packet
			// array leaves no cache behind.
			EzApp.appContext.deleteFile("EStar360");

			Message2[] packets = portalList.asPacketArray();
			int count = packets == null ? 0 : packets.length;

			Log.i("EStarColumnArticleList", "count = " + count);

			if (packets != null && count != 0) {

				pids = new long[count];
				portalNames = new String[count];
				portalCids = new int[count];

				for (int i = 0; i < count; i++) {

					Intent ezIntent = Tools.buildIntent(packets[i]);

					long pid = ezIntent.getLongExtra("pid", 0L);
					String name = ezIntent.getStringExtra("name");
					int cid = ezIntent.getIntExtra("cid", 0);

					Log.i("EStarColumnArticleList", "ezIntent = " + ezIntent);
					Log.i("EStarColumnArticleList", "pid = " + pid);
					Log.i("EStarColumnArticleList", "name = " + name);
					Log.i("EStarColumnArticleList", "cid = " + cid);

					pids[i] = pid;
					portalNames[i] = name;
					portalCids[i] = cid;
				}

				currentPid = pids[0];

				// The saved pid is written only when none is stored yet (0 means unset), so a pid
				// saved earlier survives later replies.
				if (EzApp.settings.getLong("mPid_saved", 0L) == 0L) {
					EzApp.settings.putLong("mPid_saved", pids[0]);
					EzApp.settings.putString("mPortalName_saved", portalNames[0]);
				}

				System.out.println("1111#######"
						+ EzApp.settings.getString("mPortalName_saved", ""));

				Intent structureIntent = new Intent("ez08.estar.structure.q");
				structureIntent.putExtra("ssid", ssid);
				// Sends the saved pid, falling back to pids[0] if it is 0; the check below fills
				// an empty saved name the same way.
				long savedPid = EzApp.settings.getLong("mPid_saved", pids[0]);
				structureIntent.putExtra("pid", savedPid == 0L ? pids[0]
						: savedPid);

				if ("".equals(EzApp.settings.getString("mPortalName_saved", ""))) {
					EzApp.settings.putString("mPortalName_saved", portalNames[0]);
				}

				// Request code 8080 marks the structure query; its reply goes to favoriteHandler,
				// the same handler as the portal query, which uses 8008.
				RequestDispatcher.send(structureIntent, fac.favoriteHandler,
						8080, 0, true, false);

				// Cache the portal lists on disk
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("mPidList", pids);
				map.put("mNameList_portal", portalNames);
				map.put("mCidList", portalCids);

				try {
					EzApp.appContext.deleteFile("EStar360");
					FileOutputStream fileStream = EzApp.appContext
							.openFileOutput("EStar360", Context.MODE_PRIVATE);
					ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
					ObjectOutputStream objectStream = new ObjectOutputStream(
							byteStream);
					// The HashMap is serialized into memory first, and the bytes are then written
					// to the file in one call; an IOException only skips the cache.
					objectStream.writeObject(map);
					byte[] bytes = byteStream.toByteArray();
					objectStream.flush();
					fileStream.write(bytes);
					fileStream.close();
					objectStream.close();
					byteStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

				System.out.println("Start polling service...");

				Context appContext = EzApp.appContext;
				AlarmManager alarmManager = (AlarmManager) appContext
						.getSystemService(Context.ALARM_SERVICE);
				Intent pollingIntent = new Intent(appContext,
						PollingService.class);
				pollingIntent.setAction("com.ez08.estar.notify.PollingService");
				// FLAG_UPDATE_CURRENT with request code 0 gives back the same PendingIntent on
				// each reply, so setRepeating replaces the earlier alarm instead of adding
				// another.
				PendingIntent pendingIntent = PendingIntent.getService(
						appContext, 0, pollingIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				// The first run is due at once (the current elapsed time) and then every
				// pollInterval; ELAPSED_REALTIME does not wake a sleeping device.
				alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
						SystemClock.elapsedRealtime(), pollInterval, pendingIntent);

				// PushService's scans read pids[0], so it starts once the portal list is in.
				if (!pollingStarted) {
					pollingStarted = true;
					appContext.startService(new Intent(appContext, PushService.class));
				}
			}

		} else {

			EzApp.showPrompt("没有门户信息");

		}
	}

	/**
	 * Fills the four per-instance column arrays, one slot per packet; a null result or an empty
	 * packet array returns early and leaves any earlier arrays untouched.
	 */
	final void loadColumns(Variant result) {

		if (result != null) {

			columnPackets = result.asPacketArray();
			int count = columnPackets == null ? 0 : columnPackets.length;

			Log.i("EStarColumnArticleList", "count = " + count);

			if (columnPackets == null || count == 0)

				return;

			columnIds = new int[count];
			columnLayers = new int[count];
			columnNames = new String[count];
			columnHomepages = new boolean[count];

			for (int i = 0; i < count; i++) {

				Intent intent = Tools.buildIntent(columnPackets[i]);

				int id = intent.getIntExtra("id", 0);
				int layer = intent.getIntExtra("layer", 0);
				String name = intent.getStringExtra("name");
				boolean homepage = intent.getBooleanExtra("homepage", false);

				Log.i("EStarColumnArticleList", "ezIntent = " + intent);

				Log.i("EStarColumnArticleList", "id = " + id);
				Log.i("EStarColumnArticleList", "layer = " + layer);
				Log.i("EStarColumnArticleList", "name = " + name);
				Log.i("EStarColumnArticleList", "homepage = " + homepage);

				columnIds[i] = id;
				columnLayers[i] = layer;
				columnNames[i] = name;
				columnHomepages[i] = homepage;

			}
		}
	}

	// Handles the structure response and sets up the sliding menu pages
	static void onStructureResult(FrameAssistClass fac, Intent intent) {

		int errno = intent.getIntExtra("errno", 0);
		String error = intent.getStringExtra("error");

		Log.i("EStarColumnArticleList", "errno = " + errno);
		Log.i("EStarColumnArticleList", "error = " + error);

		Variant column = Tools.getSerializableParam(intent, "column");

		if (column != null) {

			Intent columnIntent = Tools.buildIntent(column.asPacket());

			Log.i("EStarColumnArticleList", "columnIntent = " + columnIntent);

			if (columnIntent != null) {

				int id = columnIntent.getIntExtra("id", 0);
				int layer = columnIntent.getIntExtra("layer", 0);
				String name = columnIntent.getStringExtra("name");
				boolean homepage = columnIntent.getBooleanExtra("homepage",
						false);

				Log.i("EStarColumnArticleList", "id = " + id);
				Log.i("EStarColumnArticleList", "layer = " + layer);
				Log.i("EStarColumnArticleList", "name = " + name);
				Log.i("EStarColumnArticleList", "homepage = " + homepage);

				// A homepage column ends here without changing the frame.
				if (!homepage) {

					Variant columns = Tools.getSerializableParam(columnIntent,
							"columns");

					if (columns != null) {

						fac.loadColumns(columns);

						Intent pageIntent = new Intent();
						pageIntent.putExtra("pagertitles", fac.columnNames);

						Bundle bundle = new Bundle();
						// The bundle carries the session id and the column ids, which are in the
						// same order as the titles in pagertitles.
						bundle.putCharSequence("pageType", "LIST");
						bundle.putCharSequence("ssid", ssid);
						bundle.putIntArray("cid", fac.columnIds);
						pageIntent.putExtra("pagebundle", bundle);

						pageIntent.putExtra("menu_layouts", new String[] {
								"layout:left_behind_slidingmenu.xml",
								"layout:right_behind_slidingmenu.xml" });
						pageIntent.putExtra("menu_buttonBG", new int[] {
								R.drawable.button_leftmenu,
								R.drawable.button_rightmenu });

						String portalName;
						// Uses the saved portal name once a portal list has loaded, and otherwise
						// the app name string resource.
						if (portalNames != null && portalNames.length > 0) {
							portalName = EzApp.settings.getString(
									"mPortalName_saved", "");
						} else {
							portalName = fac.context.getResources().getString(
									R.string.app_name);
						}

						System.out.println("####portalname:" + portalName);

						pageIntent.putExtra("homeTitle", portalName);
						// Needs frame, which only the three-argument constructor sets.
						fac.frame.initFromIntent(pageIntent);

					} else {

						EzApp.showPrompt("没有频道信息");

					}
				}
			}
		}
	}

	static void showLogin() {

		System.out.println("登录吧");

		Intent intent = new Intent("ez08.show.set.layout");
		intent.putExtra("layout", "estar_login.xml");
		EzApp.dispatchShowIntent(intent);
	}

	public final void checkLogin() {
		ssid = EzApp.settings.getString("estar_user_ssid", "");

		if (ssid == null || ssid.equals("")) {

			showLogin();

		} else {

			Intent poIntent = new Intent("ez08.estar.favorite.q");
			poIntent.putExtra("ssid", ssid);

			RequestDispatcher.send(poIntent, favoriteHandler, 8008, 0, true,
					false);
			fetching = true;

		}
	}

	/**
	 * Each call starts another thread running PushTimerRunnable; nothing stops the earlier ones.
	 */
	public final void startHourlyScan() {
		System.out
				.println("----------- 扫描推送整点定时任务已经启动。。。。。。 -----------");
		new Thread(new PushTimerRunnable(this)).start();

	}

	public final void startFiveMinuteScan() {
		System.out
				.println("----------- 扫描推送五分钟定时任务已经启动。。。。。。 -----------");
		new Thread(new PushInitRunnable(this)).start();

	}

	public final void startPushTimer() {

		// The static pollTimer check starts the timer at most once per process; the task first
		// runs after 1000 ms and then every 300000 ms.
		if (pollTimer == null) {

			System.out
					.println("----------- 扫描测试推送定时器已经启动。。。。。。 -----------");

			pollTimer = new Timer();

			pollTask = new PushNotificationTask(this);

			pollTimer.schedule(pollTask, 1000, pollInterval);
		}
	}

}
