/*
 * A RelativeLayout wrapping a ListView or GridView found by id. It takes its query settings from
 * XML attributes or a later intent, gets a Cursor from CursorFactory and binds it through a
 * ListCursorAdapter. For a ListView it can add a pull-to-refresh header and a load-more footer.
 * refreshData and loadMore send the intent found by name through EzApp after registering a
 * receiver for refreshAction, and refreshCursor requeries the bound cursor. Touch, scroll, click
 * and long-click handling sit in listener objects built with this view, which can reach its
 * package-private fields.
 */
package com.ez08.support.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ez08.support.ActivityEventListener;
import com.ez08.support.DrawableIds;
import com.ez08.support.EzApp;
import com.ez08.support.PageNavigator;
import com.ez08.support.ReceiverRegistration;
import com.ez08.support.ViewCreator;
import com.ez08.support.ViewIds;
import com.ez08.support.data.CursorFactory;
import com.ez08.support.data.EzResources;
import com.ez08.support.data.ListCursorAdapter;

import java.util.Timer;

/**
 * PullToRefresh ListView支持工具类。实现支持Pull-To-Refresh功能的ListView。
 * 
 * 本类是ListView类的一个外框控件，其内部包含一个确定id的ListView或GridView控件。
 */
public class EzListView extends RelativeLayout implements ActivityEventListener {
	private static int defaultImageRes = DrawableIds.ARROW_DOWN;		// 箭头图标

	// 表格SQL ------------------------------------------------------------------------------------------
	protected String sqlQuery;			// 显示清单的SQL查询语句
	/**
	 * Filled from ';'-separated text; for example "name;age" gives {"name","age"}.
	 */
	protected String[] mapColumns;
	protected String[] columnNames;			// 数据库表中的列 
	protected String tableName;			// 要访问的数据库表
	protected String havingClause;		// Having字段
	protected String groupByClause;		// GroupBy字段
	protected String orderByClause;		// OrderBy字段
	protected String selectionClause;	// Selection字段
	protected String[] selectionArgs;	// SelectionArg字段
	
	// Pull-to-Refresh 和 Load-More 相关状态
	static final int PULL_STATE_READY = 2;		// 显示下拉可更新提示
	static final int PULL_STATE_RELEASE = 3;	// 显示释放可更新提示
	static final int REFRESH_STATE_ON = 4;		// 正在更新
	static final int LOAD_STATE_OFF = 5;		// 尾部显示点击可获取更多
	static final int LOAD_STATE_ON = 8;		// 正在获取更多
	
	// View相关变量------------------------------------------------------------
	protected AbsListView listView;			// ListView或GridView控件
	TextView hintText;		// 刷新提示文字Text
	ImageView arrowImage;	// 刷新提示中的箭头图标
	
	ProgressBar progressBar;// 刷新数据中的进度条
	
	protected String itemIntentAction;
	protected String[] itemIntentParams;
	
	int headerViewHeight;
	
	public boolean dragged = false;
	
	private boolean attached = false;		// 是否已经完成初始化
	
	// 显示和位移相关变量----------------------------------------------------------------------
	private int listId;						// 被包装列表(ListView或GridView)控件的ID

	int lastY = -1;

	int topAnchor = -1;
	int selectionOffset = -1;
	/**
	 * startSnapBack only considers expanding the header when this is negative.
	 */
	int pullOffset = 0;				// 手指下拉偏移
	boolean pullReady = false;
	
	// ListView子控件
	RelativeLayout headerView;		// 包含箭头图片的容器控件
	private TextView headerText;
	private TextView footerHintText;
	private ImageView footerArrow;
	private ProgressBar footerProgress;
	private TextView footerSubText;
	
	String headerIntentName;
	String tailIntentName;
	View footerView;
	private String tailText;
	
	// 动画(RotateAnimation) --------------------------------------------------
	RotateAnimation flipUpAnimation;
	private RotateAnimation flipDownAnimation;

	String refreshAction;					// 手工刷新时监听的INTENT
	private ReceiverRegistration refreshReceiverRegistrar;
	
	// 类初始化和布局定义读取相关方法和函数 -------------------------------------------------------------------
	public EzListView(Context context) {
		this(context, null, 0);
	}

	public EzListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public EzListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		// Attributes are read at construction so the fields are ready when onAttachedToWindow
		// calls reload.
		readAttributes(attrs); 
	}
	
	/**
	 * 从XML的定义中读取列表数据和Intent相关的属性。
	 */
	private void readAttributes(AttributeSet attrs) {
		// Views built in code have no attributes, and edit mode skips parsing, so all fields keep
		// their defaults.
		if (attrs == null || this.isInEditMode())
			return;
		
		final String ns = "http://www.ez08.com/apk/res/ez08";
		sqlQuery = attrs.getAttributeValue(ns, "sql");
		itemLayout = attrs.getAttributeValue(ns, "item_layout");

		tableName = attrs.getAttributeValue(ns, "table");
		String columnList = attrs.getAttributeValue(ns, "map");
		if (columnList != null)
			mapColumns = columnList.split(";");
		columnList = attrs.getAttributeValue(ns, "columns");
		if (columnList != null)
			columnNames = columnList.split(";");
			
		havingClause = attrs.getAttributeValue(ns, "having");
		groupByClause = attrs.getAttributeValue(ns, "groupby");
		orderByClause = attrs.getAttributeValue(ns, "orderby");
		selectionClause = attrs.getAttributeValue(ns, "selection");
		
		String selectionText = attrs.getAttributeValue(ns, "selectionArgs");
		if (selectionText != null)
			selectionArgs = selectionText.split(";");
		
		String matrixText = attrs.getAttributeValue(ns, "matrix");
		if (matrixText != null) {
			// matrix and itemIntentParam split on ',' instead of ';'; matrix entries are also
			// trimmed, so "a, b" gives {"a","b"}.
			matrixColumns = matrixText.split(",");
			for (int i=0; matrixColumns != null && i<matrixColumns.length; i++) {
				if (matrixColumns[i] != null)
					matrixColumns[i] = matrixColumns[i].trim();
			}
		}
		
		String intentText = attrs.getAttributeValue(ns, "itemIntent");
		if (intentText != null && !intentText.equalsIgnoreCase(""))
			itemIntentAction = intentText;
		String paramText = attrs.getAttributeValue(ns, "itemIntentParam");
		if (paramText != null && !paramText.equalsIgnoreCase(""))
			itemIntentParams = paramText.split(",");
		
		headerIntentName = attrs.getAttributeValue(ns, "headerIntent");
		tailIntentName = attrs.getAttributeValue(ns, "tailIntent");
		tailText = attrs.getAttributeValue(ns, "tail");
		
		// Falls back to ViewIds.DEFAULT_LIST_ID; onAttachedToWindow looks up the wrapped list by
		// this id.
		listId = attrs.getAttributeResourceValue(ns, "list_id", ViewIds.DEFAULT_LIST_ID);
		refreshAction = attrs.getAttributeValue(ns, "refreshIntent");
	}

	// 绑定adapter
	private void bindAdapter(final ListCursorAdapter adapter) {
		// Casts to the concrete class to call setAdapter, so an AbsListView that is neither a
		// ListView nor a GridView gets no adapter.
		if (listView != null) {
			if (listView instanceof ListView)
				((ListView)listView).setAdapter(adapter);
			else if (listView instanceof GridView)
				((GridView)listView).setAdapter(adapter);
		}
	}
	
	/**
	 * 固定ListView的高度。
	 */
	boolean heightFixed = false;
	
	/**
	 * Pins the current pixel height so applyListMargin's opposite margins slide the list instead
	 * of resizing it; the flag keeps the capture to once per pin.
	 */
	final void fixListHeight() {
		if (!heightFixed) {
			final MarginLayoutParams mp = (MarginLayoutParams) listView.getLayoutParams();
			mp.height = listView.getHeight();
			
			heightFixed = true;
			listView.setLayoutParams(mp);
		}
	}
	
	final void showPullHint() {
		// Returns early with no header, when the hint is already shown, or during a refresh, so
		// the progress display isn't replaced.
		if (headerIntentName == null || refreshState == PULL_STATE_READY || refreshState == REFRESH_STATE_ON)
			return;
		
		arrowImage.setVisibility(View.VISIBLE);
		arrowImage.setImageResource(DrawableIds.ARROW_DOWN);
		hintText.setText("下拉可更新...");
		
		arrowImage.clearAnimation();
		arrowImage.startAnimation(flipDownAnimation);	// 向下旋转
		refreshState = PULL_STATE_READY;
		progressBar.setVisibility(View.GONE);
	}
	
	// 只有在刷新时需要监听时才会注册
	private void registerRefreshReceiver() {
		if (refreshAction == null)
			return;
		
		IntentFilter idFilter = new IntentFilter();
		idFilter.addAction(refreshAction);
		
		// Drops any earlier registration first, so repeated refreshData or loadMore calls leave
		// one live receiver.
		if (refreshReceiverRegistrar != null)
			refreshReceiverRegistrar.unregister();
		refreshReceiverRegistrar = 
				new ReceiverRegistration(refreshReceiver, idFilter);
		refreshReceiverRegistrar.register();
	}
	
	// 松手后决定头部停靠的位置，并启动回滚
	final void startSnapBack() {
		// Same rule as the frame drag: only an upward pull beyond the header height toggles
		// headerExpanded. Example: header 100, pullOffset -130 and collapsed give headerTarget
		// 100; pullOffset -60 gives 0.
		final View refreshHeader = this.findViewById(ViewIds.REFRESH_HEADER);
		if (refreshHeader != null && pullOffset < 0) {
			int headerHeight = refreshHeader.getHeight();
			if (headerHeight < -pullOffset) {
				if (headerExpanded) {
					headerTarget = 0;
					headerExpanded = false;
				} else {
					headerTarget = headerHeight;
					headerExpanded = true;
				}
			} else
				headerTarget = 0;
		} else {
			headerTarget = 0;
		}
		
		// 每7ms执行一次回滚
		new Timer().schedule(new EzListViewScrollTask(this), 0, 7);
	}
	
	final void applyListMargin(int topMargin) {
		final MarginLayoutParams mp = (MarginLayoutParams) listView.getLayoutParams();
		// The height is pinned before the first margin change, so equal top and negative bottom
		// margins shift the list at constant height.
		if (!heightFixed)
			fixListHeight();
		mp.topMargin = topMargin;
		mp.bottomMargin = -topMargin;
		listView.setLayoutParams(mp);
		
		// Checks the field pullOffset, not the parameter; back at rest the header counts as
		// collapsed.
		if (pullOffset == 0)
			headerExpanded = false;
	}
	
	/**
	 * 关闭当前adapter的游标
	 */
	private void closeCursor() {
		// adapter is null before the first reload; otherwise the old cursor is closed before a new
		// one is created.
		if (adapter != null) {
			final Cursor cursor = adapter.getCursor();
			if (cursor != null)
				cursor.close();
		}
	}
	
	// 恢复ListView的高度为MATCH_PARENT
	final void clearListHeight() {
		if (heightFixed) {
			final MarginLayoutParams mp = (MarginLayoutParams) listView.getLayoutParams();
			mp.height = LayoutParams.MATCH_PARENT;
			heightFixed = false;
			listView.setLayoutParams(mp);
		}
	}
	
	final void showReleaseHint() {
		if (headerIntentName == null || refreshState == PULL_STATE_RELEASE || refreshState == REFRESH_STATE_ON)
			return;
		
		arrowImage.setVisibility(View.VISIBLE);
		hintText.setText("释放可更新...");
		
		arrowImage.clearAnimation();
		arrowImage.startAnimation(flipUpAnimation);	// 向上旋转
		refreshState = PULL_STATE_RELEASE;
		progressBar.setVisibility(View.GONE);
	}
	
	/**
	 * Packs the current query fields into an intent under the same keys as the XML attributes.
	 * CursorFactory builds the cursor, and a new adapter is made from the cursor and that same
	 * intent. A null cursor only hides the footer. An empty result swaps the list for the empty
	 * view when one exists.
	 */
	public final void reload() {
		// 删除ADAPTER的CURSOR
		closeCursor();
		
		// 生成INTENT替代类为CURSOR使用
		Intent insideIntent = new Intent("ez08.show.set.adapter");
		insideIntent.putExtra("sql", sqlQuery);

		insideIntent.putExtra("having", havingClause);
		insideIntent.putExtra("groupby", groupByClause);
		insideIntent.putExtra("orderby", orderByClause);
		insideIntent.putExtra("selection", selectionClause);
		insideIntent.putExtra("selectionArgs", selectionArgs);
		
		insideIntent.putExtra("item_layout", itemLayout);
		insideIntent.putExtra("table", tableName);
		insideIntent.putExtra("map", mapColumns);
		insideIntent.putExtra("columns", columnNames);
		insideIntent.putExtra("matrix", matrixColumns);
		insideIntent.putExtra("itemIntent", itemIntentAction);
		insideIntent.putExtra("itemIntentParam", itemIntentParams);
		
		Cursor cursor = CursorFactory.createCursor(insideIntent);
		
		if (cursor == null) {
			if (footerView != null)
				footerView.setVisibility(View.GONE);
		} else {
			if (footerView != null) {
				// The footer shows only when the query returned rows.
				if (cursor.getCount() > 0)
					footerView.setVisibility(View.VISIBLE);
				else
					footerView.setVisibility(View.GONE);
			}

			PageNavigator.prepare();
			adapter = new ListCursorAdapter(EzApp.appContext, cursor, insideIntent);
			
			if (adapter.getCount() == 0) {
				// 没有数据, 此时显示空列表提示
				final View emptyView = this.findViewById(ViewIds.EMPTY_VIEW);
				if (emptyView != null) {
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
			} else {
				if (listView != null) {
					
					// 如果滚动在末端, 刷新后依然要选择到末端, 否则保持原来的位置
					listView.setVisibility(View.VISIBLE);
					final View emptyView = this.findViewById(ViewIds.EMPTY_VIEW);
					if (emptyView != null)
						emptyView.setVisibility(View.GONE);
					
					// 正向列表仅在前两项可见时、反向列表仅在最后一项可见时, 才认为在末端
					int firstVisible = listView.getFirstVisiblePosition();
					// Example: a stack-from-bottom list of 20 rows with last visible position 17
					// isn't at the end, so its first visible position is restored instead.
					boolean scrollEnd = listView.isStackFromBottom() || firstVisible <= 1;
					
					int lastPos = listView.getLastVisiblePosition();
					if (listView.isStackFromBottom() && (lastPos < listView.getCount() - 1)) {
						scrollEnd = false;
					}
					
					// Read before binding, because setting an adapter resets the list's scroll
					// position.
					int selectPos = listView.getFirstVisiblePosition();
					
					// 绑定ADAPTER
					bindAdapter(adapter);
					
					// 重新选择起始位置
					if (scrollEnd) {
						if (listView.isStackFromBottom()) {
							// With a tail footer, position adapter.getCount() is selected;
							// otherwise count minus one, the last data row.
							if (tailText != null)
								listView.setSelection(adapter.getCount());
							else
								listView.setSelection(adapter.getCount() - 1);
						} else if (headerIntentName != null)		// 有HeaderView时跳过它
							listView.setSelection(1);
					} else {
						listView.setSelection(selectPos);
					}
				}
			}
		}
	}
	
	// ActivityEventListener 实现 --------------------------------------------------------------------
	
	@Override
	public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		
	}

	@Override
	public final void onNewIntent(Intent intent) {
		// Overwrites only the fields whose string extras are present, splitting lists the same way
		// as readAttributes. It doesn't call reload, so the list changes only on a later reload.
		String sqlText = null;
		sqlText = intent.getStringExtra("sql");
		if (sqlText != null)
			sqlQuery = sqlText;

		sqlText = intent.getStringExtra("item_layout");
		if (sqlText != null)
			itemLayout = sqlText;
			
		sqlText = intent.getStringExtra("table");
		if (sqlText != null)
			tableName = sqlText;
		
		String columnList = intent.getStringExtra("map");
		if (columnList != null)
			mapColumns = columnList.split(";");
		
		columnList = intent.getStringExtra("columns");
		if (columnList != null)
			columnNames = columnList.split(";");
		
		sqlText = intent.getStringExtra("having");
		if (sqlText != null)
			havingClause = sqlText;
		
		sqlText = intent.getStringExtra("groupby");
		if (sqlText != null)
			groupByClause = sqlText;
		
		sqlText = intent.getStringExtra("orderby");
		if (sqlText != null)
			orderByClause = sqlText;
		
		sqlText = intent.getStringExtra("selection");
		if (sqlText != null)
			selectionClause = sqlText;
		
		String selectionText = intent.getStringExtra("selectionArgs");
		if (selectionText != null)
			selectionArgs = selectionText.split(";");
		
		String matrixText = intent.getStringExtra("matrix");
		if (matrixText != null) {
			matrixColumns = matrixText.split(",");
			for (int i=0; matrixColumns != null && i<matrixColumns.length; i++) {
				if (matrixColumns[i] != null)
					matrixColumns[i] = matrixColumns[i].trim();
			}
		}
		
		String intentText = intent.getStringExtra("itemIntent");
		if (intentText != null && !intentText.equalsIgnoreCase(""))
			itemIntentAction = intentText;
		String paramText = intent.getStringExtra("itemIntentParam");
		if (paramText != null && !paramText.equalsIgnoreCase(""))
			itemIntentParams = paramText.split(",");
	}

	/**
	 * 调用头部更新 INTENT
	 */
	public final void refreshData() {
		// The hint views exist only when a header was added, so nothing happens without a header
		// intent.
		if (headerIntentName == null)
			return;
		
		arrowImage.setVisibility(View.INVISIBLE);
		arrowImage.setImageDrawable(null);

		progressBar.setVisibility(View.VISIBLE);
		hintText.setText("正在更新...");
		// REFRESH_STATE_ON makes showPullHint and showReleaseHint return early until the state
		// changes.
		refreshState = REFRESH_STATE_ON;
		
		// The receiver is registered before the request is sent.
		registerRefreshReceiver();
		EzApp.sendRequest(PageNavigator.findIntent(headerIntentName));
	}
	
	/**
	 * 调用尾部获取更多数据 INTENT
	 */
	public final void loadMore() {
		if (tailIntentName == null)
			return;
		
		footerArrow.setVisibility(View.GONE);
		footerArrow.setImageDrawable(null);
		
		footerProgress.setVisibility(View.VISIBLE);
		footerHintText.setText("正在获取更多...");
		// loadMore stores LOAD_STATE_ON in refreshState, not loadState, which also stops both hint
		// methods from changing the header.
		refreshState = LOAD_STATE_ON;

		registerRefreshReceiver();
		EzApp.sendRequest(PageNavigator.findIntent(tailIntentName));
	}

	/**
	 * 重新查询Cursor,数据库数据变更时可以用它重查
	 */
	public final void refreshCursor() {
		// Needs a non-null adapter from an earlier reload. The pre-requery count lets the code
		// detect a change from empty to non-empty.
		int count = adapter.getCount();
		
		// Setting RELEASE first gets showPullHint past its early return, so the down arrow and
		// pull hint come back even after REFRESH_STATE_ON.
		refreshState = PULL_STATE_RELEASE;
		showPullHint();
		
		// 更新表格时,总是装入更多标志
		if (footerHintText != null) {
			footerHintText.setText("点击可获取更多...");
			footerArrow.setVisibility(View.GONE);
			footerProgress.setVisibility(View.GONE);
			footerView.setVisibility(View.VISIBLE);
			loadState = LOAD_STATE_OFF;
		}

		int firstPos = listView.getFirstVisiblePosition();
		int selectPos = firstPos;
		
		final Cursor cursor = adapter.getCursor();
		// deactivate then requery re-runs the query on the same cursor rather than building a new
		// one.
		cursor.deactivate();
		cursor.requery();

		bindAdapter(adapter);
		// Position 0 holds the header when present; selecting 1 keeps it out of view. Example:
		// firstPos 0 gives 1, and firstPos 5 stays 5.
		if (firstPos == 0)
			selectPos = 1;
		listView.setSelection(selectPos);
		
		if (count == 0 && adapter.getCount() > 0) {
			// 有了数据, 显示列表, 隐藏空列表提示
			listView.setVisibility(View.VISIBLE);
			final View emptyView = this.findViewById(ViewIds.EMPTY_VIEW);
			if (emptyView != null)
				emptyView.setVisibility(View.GONE);
		}
		if (count == 0 && adapter.getCount() > 0 && tailIntentName != null) {
			if (listView instanceof ListView) {
				// 附着时已加入过尾部, 先移除以免重复
				((ListView) listView).removeFooterView(footerView);
				((ListView) listView).addFooterView(footerView);
			}
		}
	}

	// 结束销毁本类时调用
	@Override
	protected void finalize() {
		// Closes the adapter's cursor when the object is finalized; any failure in the superclass
		// finalizer is only printed.
		closeCursor();
		
		try {
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		// attached is never cleared, so header, footer and reload happen once per instance even if
		// it is detached and attached again.
		if (this.isInEditMode() || attached)
			return;
		
		// The wrapped list must be a descendant carrying listId; every listener is installed on it
		// here.
		listView = (AbsListView) this.findViewById(listId);
		listView.setOnScrollListener(scrollWatcher);
		listView.setOnTouchListener(touchListener); 
		listView.setOnItemLongClickListener(itemLongClickListener);
		// Item clicks are listened to only when itemIntent is set; long clicks always are.
		if (itemIntentAction != null)
			listView.setOnItemClickListener(itemClickListener);
		
		// The header is added only to a ListView, since GridView has no header views.
		if (headerIntentName != null && listView instanceof ListView) {
			// Rotates the arrow 0 to -180 degrees about its center in 250 ms. fillAfter keeps the
			// final angle, so the arrow stays flipped until flipDownAnimation runs.
			flipUpAnimation = new RotateAnimation(0, -180,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 
					0.5f);
			flipUpAnimation.setInterpolator(new LinearInterpolator());
			flipUpAnimation.setDuration(250);
			flipUpAnimation.setFillAfter(true);
			
			flipDownAnimation = new RotateAnimation(-180, 0,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 
					0.5f);
			flipDownAnimation.setInterpolator(new LinearInterpolator());
			flipDownAnimation.setDuration(250);
			flipDownAnimation.setFillAfter(true);
			
			headerView = (RelativeLayout) EzResources.loadView("pull_to_refresh_header.xml");

			hintText = (TextView) headerView.findViewById(ViewIds.HINT_TEXT);
			arrowImage = (ImageView) headerView.findViewById(ViewIds.ARROW_IMAGE);
			progressBar = (ProgressBar) headerView.findViewById(ViewIds.PROGRESS_BAR);
			headerText = (TextView) headerView.findViewById(ViewIds.SUB_TEXT);
			arrowImage.setMinimumHeight(50);
			showPullHint();
			((ListView)listView).addHeaderView(headerView);
		}
		
		// Removes any earlier footer before deciding which one to add.
		if (listView instanceof ListView) {
			if (footerView != null)
				((ListView)listView).removeFooterView(footerView);
			if (tailIntentName != null) {
				// The load-more footer reuses the header layout. Without a tail intent, tailText
				// builds a plain view from the intent found by that name, and it gets no click
				// listener.
				footerView = EzResources.loadView("pull_to_refresh_header.xml");
				footerHintText = (TextView) footerView.findViewById(ViewIds.HINT_TEXT);
				footerHintText.setText("点击获取更多");
				
				footerArrow = (ImageView) footerView.findViewById(ViewIds.ARROW_IMAGE);
				footerProgress = (ProgressBar) footerView.findViewById(ViewIds.PROGRESS_BAR);
				footerSubText = (TextView) footerView.findViewById(ViewIds.SUB_TEXT);
				footerArrow.setMinimumHeight(50);
			} else if (tailText != null) {
				footerView = ViewCreator.createView(PageNavigator.findIntent(tailText));
			}
			
			if (footerView != null)	{
				((ListView)listView).addFooterView(footerView);
				if (tailIntentName != null)
					footerView.setOnClickListener(footerClickListener);
			}
		}
		
		// Runs after the header and footer exist, so reload's selection positions account for
		// them; attached is set last.
		this.reload();
		attached = true;
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// A refresh or load started later registers a new receiver.
		if (refreshReceiverRegistrar != null)
			refreshReceiverRegistrar.unregister();
		refreshReceiverRegistrar = null;
	}
	// ============成员变量====================================
	protected String itemLayout;			// 显示一个LISTITEM的layout文件
	
	protected String[] matrixColumns;
	protected ListCursorAdapter adapter;	// 使用的cursor adapter

	/**
	 * Starts at 0, which matches no state constant, so the first showPullHint goes ahead.
	 */
	int refreshState;
	int lastScrollState;
	
	private int loadState;
	int footerState;
	
	boolean dragging;
	int downY;
	int bottomAnchor = -1;
	boolean hidingHeader;

	/**
	 * Set by setOnScrollListener; nothing in this class calls it directly.
	 */
	AbsListView.OnScrollListener scrollListener;
	
	/**
	 * 外部代码监听列表滚动
	 */
	public final void setOnScrollListener(AbsListView.OnScrollListener listener) {
		scrollListener = listener;
	}
	
	/**
	 * 列表中Touch事件的处理
	 */		
	private View.OnTouchListener touchListener = new EzListViewTouchListener(this);
	
	/**
	 * AbsListView的OnScroll事件监听
	 */
	private AbsListView.OnScrollListener scrollWatcher = new EzListViewScrollListener(this);
	
	/**
	 * 尾部提示被点击
	 */
	private View.OnClickListener footerClickListener = new EzListViewFooterClickListener(this);
	
	/**
	 * ListView Item被选中的监听函数
	 */
	private AdapterView.OnItemClickListener itemClickListener
			= new EzListViewItemClickListener(this);
			
	private AdapterView.OnItemLongClickListener itemLongClickListener
			= new EzListViewItemLongClickListener(this);

	// ------------------------------------------------------
	
	private BroadcastReceiver refreshReceiver = new LoadResultReceiver(this);
	
	/**
	 * Resting offset chosen by startSnapBack: 0 or the header height.
	 */
	int headerTarget = 0;
	boolean headerExpanded = false;
	
	// ------------------------------------------------------
	Handler handler = new EzListViewScrollHandler(this);
}
