/*
 * Lists rows of a local database table, friend_info by default, in a ListView, filtered by an
 * optional where clause and ordered with locked rows first, then by name. onNewIntent stores
 * table, where and key in static fields and notes whether they changed. onAttachedToWindow then
 * runs the query; for friend_info it also adds a search footer and sends a friend-list request
 * when the network state is non-zero and the last sync is over two minutes old or the query
 * changed.
 */
package com.ez08.support.control;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ez08.support.ActivityEventListener;
import com.ez08.support.EzApp;
import com.ez08.support.ViewIds;
import com.ez08.support.data.EzResources;
import com.ez08.support.data2.NetworkState;
import com.ez08.support.data2.RequestDispatcher;

public class FriendList extends LinearLayout implements ActivityEventListener {
    private ListView listView;
    /**
     * Static, so the last query outlives an instance and can be compared in onNewIntent; these are
     * null until the first onNewIntent, which must run before attach.
     */
    private static String tableName;
    private static String whereClause;
    private static String searchKey;
    Intent intent;
    private AdapterView.OnItemClickListener itemClickListener = 
        new FriendListItemClickListener(this);
    private AdapterView.OnItemLongClickListener itemLongClickListener = 
        new FriendListItemLongClickListener(this);
    private View.OnClickListener footerClickListener = 
        new FriendListSearchClickListener(this);
    private Handler handler = new FriendListHandler(this);
    FriendListAdapter adapter;
    /**
     * Public so FriendDetail.performAction can zero it to force the next sync; nothing in this
     * class assigns it.
     */
    public static long lastSyncTime;
    private boolean needsRefresh;
    View emptyView;
    Cursor cursor;

    /**
     * Two minutes, in milliseconds, between friend-list syncs.
     */
    private static long syncInterval = 120000L;

    public FriendList(Context context) {
        super(context);
    }

    public FriendList(Context context, AttributeSet attributes) {
        super(context, attributes);
    }

    @Override
    protected void onAttachedToWindow() {
        if (isInEditMode()) {
            return;
        }
        listView = (ListView) findViewById(ViewIds.friendList);
        listView.setOnItemLongClickListener(itemLongClickListener);
        listView.setOnItemClickListener(itemClickListener);
        emptyView = findViewById(ViewIds.loading);

        if (tableName.equalsIgnoreCase("friend_info")) {
            ViewGroup plus = (ViewGroup) EzResources.loadView("friend_list_plus.xml");
            plus.setOnClickListener(footerClickListener);
            // The footer is added at most once, since attach can run again on the same ListView.
            if (listView.getFooterViewsCount() <= 0) {
                listView.addFooterView(plus);
            }
        }        
        refreshList();

        // Example: with an unchanged query, attaching 90000 ms after lastSyncTime sends nothing,
        // while 130000 ms sends a request. Without a request the loading view is hidden at once.
        if (tableName.equalsIgnoreCase("friend_info") && (NetworkState.state != 0)
                && ((System.currentTimeMillis() - lastSyncTime > syncInterval) || needsRefresh)) {
            Intent request = new Intent("ez08.cs.myfriend.list.q");

            // An empty key sends the request with no key extra.
            if (!searchKey.equalsIgnoreCase("")) {
                request.putExtra("key", searchKey);
            }

            RequestDispatcher.send(request, handler, 8002, 0, true, false);
        } else if (emptyView != null) {
            emptyView.setVisibility(GONE);
        }
        EzApp.pendingSwitch = false;
    }

    final void refreshList() {
        // The previous cursor is closed before the new query so repeated refreshes don't leave
        // cursors open.
        if (cursor != null) {
            cursor.close();
        }
        cursor = EzApp.database.query(tableName, null, whereClause, null, null, null,
                "islocked DESC, name");

        adapter = new FriendListAdapter(this, EzApp.appContext, cursor);
        
        listView.setAdapter(adapter);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode,
            Intent data) {
    }

    @Override
    public final void onNewIntent(Intent value) {
        intent = value;
        String table = value.getStringExtra("table");
        if (table == null || table.equalsIgnoreCase("")) {
            table = "friend_info";
        }
        String where = value.getStringExtra("where");
        if (where == null) {
            where = "";
        }
        String key = value.getStringExtra("key");
        if (key == null) {
            key = "";
        }
        // needsRefresh is true when table, key or where differs case-insensitively from the stored
        // values; on the first call the statics are null, so it is true.
        if (table.equalsIgnoreCase(tableName) && key.equalsIgnoreCase(searchKey)
            && where.equalsIgnoreCase(whereClause)) {
            needsRefresh = false;
        } else {
            needsRefresh = true;
        }
        tableName = table;
        whereClause = where;
        searchKey = key;
    }

    @Override
    protected void onDetachedFromWindow() {
        RequestDispatcher.detachHandler(handler);
        if (cursor != null) {
            cursor.close();
        }
    }
}
