/*
 * Hosts a page-driven UI in which user taps, menu items and server replies all arrive as Intents.
 * handleAction resolves an action's modifiers and then does one of four things: asks for
 * confirmation, fetches missing named files, splits the action through dispatchIntents, or passes
 * it to handleIntent. handleIntent sends ez08.show actions to showIntent and other actions to the
 * application's fallback handlers, to an external activity or to RequestDispatcher. showIntent
 * drives the PageNavigator in intentCache and the PageHost in pageView; while a layout download is
 * outstanding, PageNavigator.busy is set and later adapter and Tools show intents are kept in
 * retainedIntents. showHandler receives request replies under codes 100, 101, 103 and 104, and
 * re-posted show intents under 102.
 */
package com.ez08.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.ez08.support.data.EzResources;
import com.ez08.support.data2.NetworkState;
import com.ez08.support.data2.RequestDispatcher;
import com.ez08.support.data2.UserSession;
import com.ez08.support.view.Tools;

import java.util.Vector;

public class EzActivity extends Activity {

	/**
	 * Navigator for the current page; its pageHistory is swapped out by flushPendingIntents and
	 * set to null in onPause, so the readers here check it for null.
	 */
	public PageNavigator intentCache;
	public PageHost pageView;
	/**
	 * View whose action sent the last network request from handleIntent; ez08.show.dailog.finish
	 * clears it.
	 */
	public View requestView;
	/**
	 * Refreshed from the display metrics on every resume; onResume uses the width to decide
	 * whether work files are used.
	 */
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * Not assigned in this class, yet onPause and onResume both dereference it, so a subclass must
	 * set it before the activity first resumes.
	 */
	protected BasePage viewLoader;
	private EzApp app;
	/**
	 * True from onResume until onPause.
	 */
	public static boolean resumed;

	/**
	 * Started on a fresh thread at the end of every onPause.
	 */
	private Runnable pauseTask = new ActivityGcRunnable(this);

	/**
	 * Intent waiting on a file download under reply codes 101, 103 or 104; pendingView is set only
	 * for 101 and 103, so for 104 it keeps whatever view an earlier request left.
	 */
	Intent pendingIntent;
	View pendingView;

	public Handler messageHandler = new DialogMessageHandler(this);
	public Handler showHandler = new ActivityMessageHandler(this);

	/**
	 * Re-shows every intent of the navigator's history with no source view; runs on
	 * ez08.show.REFRESH and after a configuration change.
	 */
	private void flushPendingIntents() {
		if (intentCache != null && intentCache.pageHistory != null
				&& intentCache.pageHistory.size() > 0) {
			Vector<Intent> intents = intentCache.pageHistory;
			intentCache.pageHistory = new Vector<Intent>();

			for (int i = 0; intents != null && i < intents.size(); i++) {
				showIntent(intents.elementAt(i), null);
			}
			// 先换上新的历史列表，再逐个重新显示旧的Intent
		}
	}

	/**
	 * Executes one intent after resolving its modifiers with scope D, while the settings are
	 * loaded from the unresolved original. Show actions go to showIntent. Other actions go first
	 * to the application's fallback handlers, then to the debug, exit (dialog 4) and no-op cases,
	 * then to an external launch, and last to a network request when the intent carries no
	 * positive sn.
	 */
	private void handleIntent(Intent intent, View view) {

		Intent original = intent;
		intent = EzApp.settings.resolveModifiers(view, intent, "D");
		// 将原始Intent的数据附加到EzApp
		EzApp.settings.loadFromIntent(original);

		String action = intent.getAction();

		if (action.startsWith("ez08.show")) {
			// 1，显示指令
			showIntent(intent, view);
		} else {

			// 2、交由系统处理
			if (app.dispatchFallback(intent)) {
				return;
			}

			if (action.startsWith("debug")) {
				EzApp.debugCommand(intent);
			} else if (action.equalsIgnoreCase("ez08.exit")) {
				// 完全退出的确认框
				showDialog(4);

			} else if (action.equalsIgnoreCase("ez08.nop")) {
				// 空操作
			} else {

				// 拨打电话的操作
				if ("android.intent.action.CALL".equalsIgnoreCase(action)) {
					// A CALL action takes its number from the tel extra, so tel=123 becomes the
					// data tel:123, and the intent is forced down the external path.
					String phone = intent.getStringExtra("tel");
					intent.setData(Uri.parse("tel:" + phone));
					intent.putExtra("external", true);
				}

				if (intent.getBooleanExtra("external", false)) {

					// 通过ezData传递的地址，被恢复成外部Intent的数据
					String ezData = intent.getStringExtra("ezData");

					// ezData replaces the intent's data; an exception here is only printed and the
					// intent is still started.
					if (ezData != null) {
						try {
							intent.setData(Uri.parse(ezData));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// The marker extra is removed before the intent leaves the app.
					intent.removeExtra("external");
					startActivity(intent);

				} else {

					IntentHolder holder = new IntentHolder(intent);
					// sn defaults to -1, so an intent without it is sent; with a positive sn
					// nothing is done here.
					int sn = holder.intent.getIntExtra("sn", -1);
					if (sn <= 0) {

						if (NetworkState.isAvailable()) {
							// The source view stays in requestView until ez08.show.dailog.finish
							// clears it.
							requestView = view;
							RequestDispatcher.send(intent,
									this.showHandler, 100,
									0, true, true);
						} else {
							EzApp.showToast("没有可用的网络，无法发送请求！");
						}
					}

				}
			}

		}
	}

	/**
	 * 拆分并逐个处理intent中包含的所有Intent
	 * 
	 * @param intent
	 * @param view
	 */
	final void dispatchIntents(Intent intent, View view) {

		// 由于intent中可能包含多条intent，所以要进行必要的拆分，所得结果都放到本地vector中
		Vector<Intent> intents = new Vector<Intent>();
		// All parts are resolved with scope S before any part runs, so running one part cannot
		// change how a later part was resolved.
		Vector<Intent> results = new Vector<Intent>();

		IntentHolder.collectIntents(intent, intents);

		// 变量解析
		for (int i = 0; i < intents.size(); i++) {
			Intent temp = intents.elementAt(i);
			temp = EzApp.settings.resolveModifiers(view, temp, "S");
			results.add(temp);
		}

		// 逐个执行
		for (int i = 0; i < results.size(); i++) {
			(EzActivity.this).handleIntent(results.elementAt(i), view);
		}
	}

	/**
	 * 处理显示类的Intent
	 * 
	 * @param intent
	 * @param view
	 * @return
	 */
	final boolean showIntent(Intent intent, View view) {
		// Performs a display instruction and returns whether it was consumed: each known ez08.show
		// action returns true, and the actions passed on to Tools return false.
		boolean handled = true;
		// With no navigator or no intent nothing is shown, and the call still reports true.
		if (intentCache != null && intent != null) {
			IntentHolder holder = new IntentHolder(intent);
			if (EzApp.showDebugInfo) {
				Log.i("EzActivity", "-->EzActivity.show>>> action=:"
						+ intent.getAction());
			}
			if (holder.isAction("ez08.show.set.layout")) {
				handled = true;

				String layoutName = intent.getStringExtra("layout");
				Log.i("EzActivity", "-->              layout =:" + layoutName);
				// 本地没有对应的layout文件时，先下载文件
				if (intent.getByteArrayExtra("layoutBytes") == null
						&& layoutName != null
						&& !layoutName.equalsIgnoreCase("")) {
					byte[] layoutBytes = EzResources.readFileBytes(layoutName);
					// When the layout is missing, the intent and view wait in the pending fields
					// and the navigator is marked busy so later show intents are retained. The
					// file is requested with reply code 103.
					if (layoutBytes == null) {
						pendingIntent = intent;
						pendingView = view;

						Intent getFile = new Intent("ez08.file.get");
						getFile.putExtra("files", new String[] { layoutName });

						PageNavigator.busy = true;
						RequestDispatcher.send(getFile, showHandler,
								103, 0, true, true);
						return handled;
					}
				}
				handled = intentCache.showLayoutView(intent, pageView, view);

			} else if (holder.isAction("ez08.show.set.adapter")) {

				handled = true;
				if (PageNavigator.busy) {
					PageNavigator.retainedIntents.add(intent);
				} else {
					// 首先判定本地是否有对应的列表项layout文件
					String itemLayout = intent.getStringExtra("item_layout");

					// A null item layout counts as present, so the adapter intent is pushed
					// directly.
					boolean isExists = itemLayout == null || EzResources.exists(itemLayout);

					if (!isExists) {
						// 文件不存在，先下载，列表暂不显示
						pendingIntent = intent;

						// Unlike the layout case, busy is not set here and pendingView is left
						// unchanged.
						Intent getFile = new Intent("ez08.file.get");
						getFile.putExtra("files", new String[] { itemLayout });
						RequestDispatcher.send(getFile, showHandler,
								104, 0, true, true);
						return handled;
					} else {
						handled = intentCache.pushIntent(intent);
					}

				}

			} else if (holder.isAction("ez08.show.dailog")) {

				handled = true;
				// id defaults to 0, for which onCreateDialog builds no dialog.
				int dlgId = intent.getIntExtra("id", 0);
				showDialog(dlgId);

			} else if (holder.isAction("ez08.show.dailog.finish")) {
				handled = true;
				// 终止等待窗口
				removeDialog(2);
				removeDialog(1);
				requestView = null;
			} else if (holder.isAction("ez08.show.toast")) {
				handled = true;
				String msg = intent.getStringExtra("msg");
				Toast toast = Toast.makeText(app, msg, Toast.LENGTH_LONG);

				// A vertical margin of 0.6 of the container height lifts the toast well above the
				// bottom edge.
				toast.setMargin(0, 0.6f);

				toast.show();

			} else if (holder.isAction("ez08.show.dailog.prompt")) {
				handled = true;
				String msg = intent.getStringExtra("msg");

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("提示");
				builder.setMessage(msg);
				builder.setPositiveButton("确定", new PromptCloseListener(this));
				builder.create().show();

			} else if (holder.isAction("ez08.show.modify")) {
				handled = true;
				// 按modifier更新当前Page中的字段值
				String name = intent.getStringExtra("modifier");
				if (name != null) {
					Tools.applyBindings((View) pageView, name, intent, null);
				}

			} else if (holder.isAction("ez08.show.REFRESH")) {
				handled = true;
				flushPendingIntents();

			} else if (holder.isAction("ez08.show.login")) {
				handled = true;
				if (pageView != null) {
					// The login, register and password reset actions differ only in which extra of
					// the current page's intent names the layout to load and show.
					String loginLayout = pageView.getPage().getIntent()
							.getStringExtra("loginLayout");
					showIntent(EzResources.loadIntent(loginLayout), null);
				}

			} else if (holder.isAction("ez08.show.registe")) {
				handled = true;
				if (pageView != null) {
					String registeLayout = pageView.getPage().getIntent()
							.getStringExtra("registeLayout");
					showIntent(EzResources.loadIntent(registeLayout), null);
				}
			} else if (holder.isAction("ez08.show.pwdreset")) {
				handled = true;
				if (pageView != null) {
					String resetLayout = pageView.getPage().getIntent()
							.getStringExtra("pwdResetLayout");
					showIntent(EzResources.loadIntent(resetLayout), null);
				}
			} else if (holder.isAction("ez08.show.main")) {
				handled = true;

				InputMethodManager imm = (InputMethodManager) EzApp.instance
						.getSystemService(Context.INPUT_METHOD_SERVICE);

				imm.hideSoftInputFromWindow(null, 0);

				if (pageView != null) {
					pageView.refresh();
				}

			} else if (holder.isAction("ez08.show.goback")) {
				handled = true;

				handleBackPressed();

			} else {

				// 其他显示指令交给Tools处理，页面加载中时先保留
				if (Tools.handleShowIntent(null, intent)) {
					if (PageNavigator.busy) {
						PageNavigator.retainedIntents.add(intent);
						return false;
					}
					Tools.handleShowIntent((View) pageView, intent);
				}
				handled = false;
			}
		}
		return handled;
	}

	/**
	 * 处理用户操作或菜单触发的Intent
	 * 
	 * @param intent
	 */
	public final void handleAction(Intent intent, View view) {

		// Entry point for taps and menu items. The application's data and service handlers see the
		// raw intent first, and only when both decline is it resolved with scope S.
		if (EzApp.instance.handleDataIntent(intent))
			return;

		if (EzApp.instance.handleServiceIntent(intent))
			return;

		// pendingSwitch is cleared here and set again only by handlePendingIntents.
		EzApp.pendingSwitch = false;
		IntentHolder iHolder = new IntentHolder(intent);

		Intent matchedIntent = EzApp.settings.resolveModifiers(view, intent,
				"S");

		if (matchedIntent != null) {
			String prompt = matchedIntent.getStringExtra("prompt");
			// A non-empty prompt defers execution to a confirmation dialog; the extra is removed
			// first, so the intent given to the confirm listener no longer carries a prompt.
			if (prompt != null && !prompt.equalsIgnoreCase("")) {
				// 先让用户确认，确认后再执行
				matchedIntent.removeExtra("prompt");

				AlertDialog.Builder builder = new AlertDialog.Builder(
						EzApp.currentActivity);
				builder.setTitle("提示");
				builder.setCancelable(false);
				builder.setMessage(prompt);

				builder.setPositiveButton("确定", new ActivityIntentClickListener(
						this, matchedIntent, view));
				builder.setNegativeButton("取消", new ConfirmCancelListener(
						this));
				builder.create().show();

			} else {
				EzApp.settings.loadFromIntent(matchedIntent);

				// The no-op and do.intent checks test the unresolved intent, while execution uses
				// the resolved one.
				if (!iHolder.isAction("ez08.nop")) {
					if (iHolder.isAction("ez08.do.intent")) {
						Vector<String> strVec = new Vector<String>();
						// Names come from the unresolved intent. When any are missing, they are
						// fetched with message 101 and the resolved intent is kept with its view.
						// Otherwise its parts run directly.
						IntentHolder.collectNames(intent, strVec);
						if (strVec.size() > 0) {
							String[] strSet = new String[strVec.size()];
							for (int i = 0; i < strVec.size(); i++) {
								strSet[i] = strVec.elementAt(i);
							}
							Intent getFile = new Intent("ez08.file.get");
							getFile.putExtra("files", strSet);

							pendingIntent = matchedIntent;
							pendingView = view;

							RequestDispatcher.send(getFile, showHandler,
									101, 0, true,
									true);
						} else {
							dispatchIntents(matchedIntent, view);
						}
					} else {
						handleIntent(matchedIntent, view);
					}
				}
			}
		}
	}

	/**
	 * Looks up an intent by the view's content description, which is cast to String, and stores it
	 * under the tag key before running it; if the lookup fails, any intent stored earlier under
	 * that key is used.
	 */
	public void cdClick(View view) {

		String tag = (String) view.getContentDescription();

		Intent intent = PageNavigator.findIntent(tag);
		if (intent != null) {
			view.setTag(EzApp.getTagKey(), intent);
		}
		onTagClick(view);
	}

	/**
	 * Same as cdClick, but the name comes from the view's plain tag.
	 */
	public void tagClick(View view) {
		String tag = (String) view.getTag();

		Intent intent = PageNavigator.findIntent(tag);
		if (intent != null) {
			view.setTag(EzApp.getTagKey(), intent);
		}
		onTagClick(view);
	}

	public void onTagClick(View view) {

		Intent intent = null;
		intent = (Intent) view.getTag(EzApp.getTagKey());
		if (intent != null) {
			handleAction(intent, view);
		}
	}

	/**
	 * State 1 leaves back unhandled, so onKeyDown passes it to the platform; state 0 swallows it.
	 * Any other state replays the intents popped from RequestCache and counts as handled only if
	 * some were found.
	 */
	public final boolean handleBackPressed() {
		// 页面处于切换状态(1)时不处理返回
		boolean handled = false;
		int state = pageView.getState();

		if (state == 1) {
			// 切换中，不能返回
		} else if (state == 0) {
			handled = true;
		} else {
			if (handlePendingIntents()) {
				handled = true;
			}
		}

		return handled;
	}

	/**
	 * Queues only ez08.show actions, as message 102 to showHandler with the intent as its object,
	 * so they run later on the handler's looper rather than inside the caller.
	 */
	protected final boolean postShowIntent(Intent intent) {

		if ((intent.getAction()).startsWith("ez08.show")) {
			showHandler.obtainMessage(102, intent).sendToTarget();
			return true;
		} else {
			return false;
		}
	}

	// 取得返回时需要重新显示的Intent，并逐个显示
	public final boolean handlePendingIntents() {
		// The history may be null after onPause; it is passed to RequestCache.pop as is, together
		// with the app name.
		Vector history = intentCache != null ? intentCache.pageHistory : null;
		Vector intents = RequestCache.pop(EzApp.getAppName(), history);
		if (intents != null && intents.size() > 0) {
			for (Intent intent : (Vector<Intent>) intents) {
				postShowIntent(intent);
			}
			EzApp.pendingSwitch = true;
			return true;
		}
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go only to the page's view, and only if that view implements
		// ActivityEventListener; super is not called.
		if (pageView != null) {
			View view = pageView.getView();
			if (view != null && view instanceof ActivityEventListener) {
				((ActivityEventListener) view).onActivityResult(requestCode,
						resultCode, data);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Here orientation alone decides, with landscape meaning work files, whereas onResume also
		// checks the screen width.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			EzResources.useWorkFiles = true;
		} else {
			EzResources.useWorkFiles = false;
		}

		// Cached views are dropped before the history is replayed, and other components hear of
		// the change through the configchanged broadcast.
		ViewCreator.clearCache();

		flushPendingIntents();

		app.sendBroadcast(new Intent("ez08.broadcast.configchanged"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("EzActivity", "EzActivity is created!");
		// The title feature must be requested before any content is set; setContentView only
		// happens later, in onResume.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 强制画面竖屏
		intentCache = new PageNavigator();
		app = EzApp.instance;
		app.setCurrentActivity(this);
		Log.i("EzActivity", "EzActivity is created! End");
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		View v;
		// Ids: 1 waits for a request, 2 reports a network error, 3 asks to exit, 4 asks to exit
		// fully; any other id yields null.
		switch (id) {
		case 1:// 等待网络请求结果
			v = EzResources.loadView("net_request_dialog.xml");
			AlertDialog.Builder builderReq = new AlertDialog.Builder(this);
			builderReq.setView(v);
			builderReq.setCancelable(false);
			builderReq
					.setNegativeButton("取消", new CancelRequestsClickListener(this));
			dialog = builderReq.create();
			break;
		case 4:// 完全退出

			AlertDialog.Builder builderFcE = new AlertDialog.Builder(this);
			builderFcE
					.setMessage("完全退出将可能收不到客服人员回复的信息。您确认要完全退出吗？")
					.setCancelable(false)
					.setNegativeButton("取消", new CancelDialogClickListener(this))
					.setPositiveButton("确定", new ExitAppClickListener(this));

			dialog = builderFcE.create();

			break;
		case 3:// 退出提示
			AlertDialog.Builder builderE = new AlertDialog.Builder(this);
			builderE.setMessage("您确认要退出吗？")
					.setCancelable(false)
					.setNegativeButton("取消", new HintCancelListener(this))
					.setPositiveButton("确定", new ExitDialogClickListener(this));
			dialog = builderE.create();

			break;
		case 2:// 提示网络错误
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setMessage("网络请求错误！").setCancelable(false)
					.setPositiveButton("确定", new NetworkErrorCloseListener(this));
			dialog = builder.create();
			break;
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("EzActivity", "EzActivity is Destroyed!");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back is offered to the page first and reaches the platform only when handleBackPressed
		// returns false; volume up is only logged and is still passed on.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handled = handleBackPressed();
			if (!handled) {
				handled = super.onKeyDown(keyCode, event);
			}
		} else {
			if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				Log.i("EzActivity", "截获了音量键");
			}
			handled = super.onKeyDown(keyCode, event);
		}
		
		return handled;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = item.getIntent();

		if (intent != null) {
			handleAction(intent, null);
		} else {
			EzApp.showToast("ERROR:菜单项对应的intent为空！！！！");
		}

		// Returns true even when the item had no intent and only the error toast was shown.
		super.onOptionsItemSelected(item);
		return true;
	}

	@Override
	protected void onPause() {
		// showHandler is detached from RequestDispatcher before dialogs and navigator state are
		// cleared.
		RequestDispatcher.detachHandler(showHandler);
		setIntent(null);

		removeDialog(2);
		removeDialog(1);

		viewLoader.markFirstRunDone();

		intentCache.clearAll();

		RequestCache.touch();
		// With the history nulled here, flushPendingIntents and handlePendingIntents must allow a
		// null history.
		intentCache.pageHistory = null;
		app.setCurrentActivity(null);

		super.onPause();

		// resumed is cleared after super.onPause, and each pause starts pauseTask on a new thread.
		resumed = false;
		new Thread(pauseTask).start();

		Log.i("EzActivity", "EzActivity is Paused!");
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		PageNavigator.buildMenu(menu);

		return true;
	}

	@Override
	protected void onResume() {

		Log.i("EzActivity", "EzActivity is Resume...!");
		super.onResume();

		UserSession.load();
		resumed = true;
		if (intentCache == null) {
			intentCache = new PageNavigator();
		}

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		Log.i("EzActivity", "屏幕尺寸 w= " + screenWidth + "  h=" + screenHeight);
		// 横屏且宽度小于1280，或竖屏且宽度大于800时，采用workFile

		int screenOrientation = this.getResources().getConfiguration().orientation;
		// For example, a 1024-wide landscape screen uses work files and a 1280-wide one does not;
		// a 720-wide portrait screen does not and a 1080-wide one does.
		EzResources.useWorkFiles = false;
		if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE
				&& screenWidth < 1280) {
			EzResources.useWorkFiles = true;
		}
		if (screenOrientation != Configuration.ORIENTATION_LANDSCAPE
				&& screenWidth > 800) {
			EzResources.useWorkFiles = true;
		}

		app.setCurrentActivity(this);

		RequestCache.purgeExpired();

		// The page is launched and rebuilt on every resume and replaces the content view, so the
		// object buildView returns must be both a PageHost and a View.
		viewLoader.launchPage();

		pageView = (PageHost) viewLoader.buildView();

		NetworkState.register();

		this.setContentView((View) pageView);

		Log.i("EzActivity", "EzActivity is Resumed!");

	}

}
