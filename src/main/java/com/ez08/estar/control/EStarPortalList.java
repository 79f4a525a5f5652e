/*
 * Portal list screen. On attach it shows any names already held in the static arrays. If the link
 * is up and a session id is saved, it sends the portal query and marks itself loading; with no
 * session id it switches to the login layout. onPortalListResult refills names, pids and cids and
 * rebuilds the list, and onColumnResult opens the article list for the portal at selectedIndex.
 * The static arrays outlive each view instance, so a recreated screen shows the last list before
 * its new reply arrives.
 */
package com.ez08.estar.control;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ez08.appname.app.R;
import com.ez08.support.ActivityEventListener;
import com.ez08.support.EzApp;
import com.ez08.support.data2.Message2;
import com.ez08.support.data2.NetworkState;
import com.ez08.support.data2.RequestDispatcher;
import com.ez08.support.view.Tools;
import com.ez08.support.view.Variant;

public class EStarPortalList extends LinearLayout implements
		ActivityEventListener {

	private String detailLayout;

	ListView listView;

	/**
	 * Index into names that onColumnResult uses for the article list title, so it must be within
	 * names' length when a column reply comes in.
	 */
	int selectedIndex;

	private PortalNameAdapter adapter;
	private AdapterView.OnItemClickListener itemClickListener = new PortalItemClickListener(
			this);
	private OnClickListener clickListener = new PortalNoopClickListener(this);

	boolean loading = false;

	Handler handler = new PortalListHandler(this);

	public EStarPortalList(Context context) {
		super(context);
	}

	public EStarPortalList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Parallel arrays with one entry per portal at the same index; being static, they are shared
	 * by every instance.
	 */
	static String[] names;
	static long[] pids;
	static int[] cids;
	static String ssid;

	// Handles the portal list response
	static void onPortalListResult(EStarPortalList list, Intent intent) {

		int errno = intent.getIntExtra("errno", 0);
		String error = intent.getStringExtra("error");

		Log.i("EStarPortalList", "errno = " + errno);
		Log.i("EStarPortalList", "error = " + error);

		Tools.packIntent(intent).toText();
		Log.i("EStarPortalList",
				"Tools.intentToMessage(intent).description() = "
						+ Tools.packIntent(intent).toText());

		Variant portalList = Tools.getSerializableParam(intent, "portals");

		// Error 9 with that exact text shows a prompt and switches to the login layout; other
		// errors fall through to the portal checks.
		if (errno == 9 && error != null && error.equals("身份还未验证")) {

			EzApp.showPrompt("身份还未验证，重新登录。");
			gotoLogin();

		} else if (portalList != null) {

			Message2[] packets = portalList.asPacketArray();
			int count = packets == null ? 0 : packets.length;

			Log.i("EStarPortalList", "count = " + count);

			// A portals value whose packet array is null or empty leaves the three arrays as they
			// were, and refreshList below shows that earlier list again.
			if (packets != null && count != 0) {

				pids = new long[count];
				names = new String[count];
				cids = new int[count];

				for (int i = 0; i < count; i++) {

					Intent ezIntent = Tools.buildIntent(packets[i]);

					// Missing fields default to pid 0, a null name and cid 0 instead of being
					// skipped, so every packet keeps its slot.
					long pid = ezIntent.getLongExtra("pid", 0L);
					String name = ezIntent.getStringExtra("name");
					int cid = ezIntent.getIntExtra("cid", 0);

					Log.i("EStarPortalList", "ezIntent = " + ezIntent);
					Log.i("EStarPortalList", "pid = " + pid);
					Log.i("EStarPortalList", "name = " + name);
					Log.i("EStarPortalList", "cid = " + cid);

					pids[i] = pid;
					names[i] = name;
					cids[i] = cid;
				}
			}

			list.refreshList();

		} else {

			// A reply without portals clears the displayed list and the static arrays, so no earlier
			// list shows again.
			names = null;
			pids = null;
			cids = null;
			list.listView.setAdapter(null);
			EzApp.showPrompt("没有门户信息");

		}
	}

	// Handles the column response and opens the article list of the selected portal
	static void onColumnResult(EStarPortalList list, Intent intent) {

		int errno = intent.getIntExtra("errno", 0);
		String error = intent.getStringExtra("error");

		Log.i("EStarPortalList", "errno = " + errno);
		Log.i("EStarPortalList", "error = " + error);

		Variant column = Tools.getSerializableParam(intent, "column");

		if (column != null) {

			Intent columnIntent = Tools.buildIntent(column.asPacket());

			Log.i("EStarPortalList", "columnIntent = " + columnIntent);

			if (columnIntent != null) {

				int id = columnIntent.getIntExtra("id", 0);
				int layer = columnIntent.getIntExtra("layer", 0);
				String name = columnIntent.getStringExtra("name");
				boolean homepage = columnIntent.getBooleanExtra("homepage",
						false);

				Log.i("EStarPortalList", "id = " + id);
				Log.i("EStarPortalList", "layer = " + layer);
				Log.i("EStarPortalList", "name = " + name);
				Log.i("EStarPortalList", "homepage = " + homepage);

				// A homepage column ends here with no prompt and no navigation; only a
				// non-homepage column with a columns value opens the article list.
				if (!homepage) {

					Variant columns = Tools.getSerializableParam(columnIntent,
							"columns");

					if (columns != null) {

						Intent showIntent = new Intent("ez08.show.set.layout");
						// Requires names to be non-null and selectedIndex within its length,
						// meaning the list that was on screen when the portal was chosen.
						showIntent.putExtra("title", names[list.selectedIndex]);
						showIntent.putExtra("layout",
								"estar_column_article_list.xml");
						showIntent.putExtra("columns", columns);
						FrameAssistClass.menuIndex = -1;
						EzApp.dispatchShowIntent(showIntent);

					} else {

						EzApp.showPrompt("没有频道信息");

					}
				}

			} else {

				EzApp.showPrompt("没有频道信息");

			}

		} else {

			EzApp.showPrompt("没有频道信息");

		}
	}

	final void refreshList() {
		// Creates a fresh adapter over the current static names array on each call instead of
		// updating the old one.
		adapter = new PortalNameAdapter(this, EzApp.appContext, names);
		listView.setAdapter(adapter);

	}

	static void gotoLogin() {

		Intent intent = new Intent("ez08.show.set.layout");
		intent.putExtra("layout", "estar_login.xml");
		EzApp.dispatchShowIntent(intent);
	}

	@Override
	public final void onNewIntent(Intent intent) {

		Tools.getSerializableParam(intent, "cidList");

		detailLayout = intent.getStringExtra("detailLayout");
	}

	@Override
	protected void onDetachedFromWindow() {
	}

	@Override
	protected void onAttachedToWindow() {

		if (isInEditMode())
			return;

		listView = (ListView) findViewById(R.id.ez_list);

		listView.setOnItemClickListener(itemClickListener);

		if (names == null || names.length == 0) {

		} else {

			refreshList();

		}

		// Requests are sent only when the link state equals 2; any other value shows the
		// not-connected prompt.
		if (NetworkState.state == 2) {

			ssid = EzApp.settings.getString("estar_user_ssid", "");

			if (ssid == null || ssid.equals("")) {

				gotoLogin();

			} else {

				Intent poIntent = new Intent("ez08.estar.favorite.q");
				poIntent.putExtra("ssid", ssid);

				// The reply comes back through handler under request code 8008, the same code
				// FrameAssistClass uses for this query.
				RequestDispatcher.send(poIntent, handler, 8008, 0, true, false);
				loading = true;
				Tools.setVisibility(this, R.id.progressBar, View.VISIBLE);

			}

		} else {

			EzApp.showPrompt("未连接到系统网络。");

		}

	}

	@Override
	public final void onActivityResult(int inRequestCode, int inResultCode,
			Intent inData) {
	}

}
