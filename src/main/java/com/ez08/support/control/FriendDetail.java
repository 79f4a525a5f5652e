/*
 * Shows a user's profile for the cid in the current intent and lets the viewer act on that user:
 * friend, blacklist and customer actions. On attach it sends a detail request through
 * RequestDispatcher with this view's handler, draws the data CsMessageHelper has stored locally,
 * and wires the action buttons. When the static cachedUser (a fetched Message2) is present, its
 * flags override the stored ones. The static cache fields are shared by all instances and are
 * reset in onNewIntent when the cid changes. showOptions builds a dialog of labels from
 * cachedUser, and performAction turns the chosen label into a request intent.
 */
package com.ez08.support.control;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ez08.support.ActivityEventListener;
import com.ez08.support.BasePage;
import com.ez08.support.DrawableIds;
import com.ez08.support.EzApp;
import com.ez08.support.PageHost;
import com.ez08.support.ViewIds;
import com.ez08.support.cs.CsMessageHelper;
import com.ez08.support.data2.Message2;
import com.ez08.support.data2.RequestDispatcher;
import com.ez08.support.data2.UserImageManager;
import com.ez08.support.data2.UserSession;
import com.ez08.support.view.Tools;

import java.util.Vector;

public class FriendDetail extends ScrollView implements ActivityEventListener {
    /**
     * Stored friend data loaded by showDetail; null when CsMessageHelper has nothing for the cid.
     */
    protected Bundle userBundle;
    public Intent intent;
    /**
     * One timestamp is given to both saveMessage and the sent request in performAction, so the two
     * share the same time.
     */
    long actionTime;
    protected View.OnClickListener clickListener = new EzFriendDetailClickListener(this);
    Handler handler = new FriendDetailHandler(this);
    /**
     * Id returned by the page host for the options button; it stays 0 when no host is found or the
     * cid is one's own or the assistant's.
     */
    int requestId;

    /**
     * Static cache shared by every instance: onNewIntent clears all three when a different cid
     * arrives, and clears cachedUser alone when either cid is null.
     */
    static String cachedCid;
    static Message2 cachedUser;
    static long lastFetchTime;

    public FriendDetail(Context context) {
        super(context);
    }

    public FriendDetail(Context context, AttributeSet attributes) {
        super(context, attributes);
    }

    public FriendDetail(Context context, AttributeSet attributes, int defStyle) {
        super(context, attributes, defStyle);
    }

    // Runs the option chosen for the shown user.
    static void performAction(FriendDetail detail, String action) {
        // User data comes from cachedUser first, then userBundle; with neither, cid stays null and
        // the action is refused with a prompt. Adding a friend or a customer keeps code 8004;
        // blacklist changes, customer removal and unmatched labels switch to 8003.
        int requestCode = 8004;
        String name;
        String mobile;
        String cid;
        if (cachedUser != null) {
            name = cachedUser.findField("name").asString();
            mobile = cachedUser.findField("mobile").asString();
            cid = cachedUser.findField("cid").asString();
        } else if (detail.userBundle != null) {
            name = detail.userBundle.getString("name");
            mobile = detail.userBundle.getString("mobile");
            cid = detail.userBundle.getString("cid");
        } else {
            cid = null;
            mobile = null;
            name = null;
        }
        if (cid == null) {
            EzApp.showPrompt("用户信息错误，操作失败");
        } else {
            Intent request;
            if ("添加为好友".equalsIgnoreCase(action)) {
                request = CsMessageHelper.buildAddFriendIntent(mobile, name);
            } else {
                // Deleting a friend only opens a confirmation dialog whose listeners get the cid
                // and name, and this branch returns before anything is sent.
                if ("删除好友".equalsIgnoreCase(action)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(EzApp.currentActivity);
                    builder.setMessage("确实要删除这个好友吗？");
                    builder.setNegativeButton("取消", new FriendDetailDismissListener(detail));
                    builder.setPositiveButton("确定", new FriendDetailDeleteListener(detail, cid, name));
                    builder.create().show();
                    return;
                }
                if ("加入黑名单".equalsIgnoreCase(action)) {
                    // The two blacklist branches differ only in the first argument, "/" when
                    // adding and "|" when removing.
                    request = CsMessageHelper.buildBlacklistIntent("/", cid, name);
                    requestCode = 8003;
                } else if ("移出黑名单".equalsIgnoreCase(action)) {
                    request = CsMessageHelper.buildBlacklistIntent("|", cid, name);
                    requestCode = 8003;
                } else if ("添加为客户".equalsIgnoreCase(action)) {
                    request = CsMessageHelper.buildAppointIntent(mobile, name);
                } else if ("删除客户".equalsIgnoreCase(action)) {
                    // Customer removal has no helper, so its intent is built here with operate
                    // "ba-" and the target cid.
                    request = new Intent("ez08.cs.myexpert.operate");
                    request.putExtra("operate", "ba-");
                    request.putExtra("targcid", cid);
                    requestCode = 8003;
                } else {
                    // An unmatched label, such as 备注名, which showOptions offers, leaves request
                    // null, so nothing is sent.
                    requestCode = 8003;
                    request = null;
                }
            }
            // The request is saved as a message before it is sent, and lastSyncTime is zeroed so
            // that now minus 0 exceeds FriendList's two-minute interval and its next attach
            // refetches.
            if (request != null) {
                detail.actionTime = System.currentTimeMillis();
                CsMessageHelper.saveMessage(request, true, detail.actionTime);
                RequestDispatcher.send(request, detail.handler, requestCode, 0, true, true);
                FriendList.lastSyncTime = 0L;
            }
        }
    }

    // Shows the list of options available for the fetched user.
    static void showOptions(FriendDetail detail) {
        // Options depend only on cachedUser, never on userBundle, so nothing is offered until
        // fetched data has been cached.
        if (cachedUser == null) {
            EzApp.showPrompt("用户详情尚未获取成功");
        } else {
            boolean isfriend = cachedUser.findField("isfriend").asBoolean();
            boolean isblock = cachedUser.findField("isblock").asBoolean();
            cachedUser.findField("isappoint").asBoolean();
            boolean isappointed = cachedUser.findField("isappointed").asBoolean();
            cachedUser.findField("isfollow").asBoolean();
            cachedUser.findField("isfollowed").asBoolean();
            Vector<String> options = new Vector<>();
            // Customer options appear only when the config's iscs is above zero; one of each
            // friend and blacklist pair always appears. Example: iscs 1, isappointed false,
            // isfriend true, isblock false gives 添加为客户, 删除好友, 备注名, 加入黑名单.
            if (UserSession.getConfig().getInt("iscs") > 0) {
                if (!isappointed) {
                    options.add("添加为客户");
                } else {
                    options.add("删除客户");
                }
            }
            if (isfriend) {
                options.add("删除好友");
                options.add("备注名");
            } else {
                options.add("添加为好友");
            }
            if (isblock) {
                options.add("移出黑名单");
            } else {
                options.add("加入黑名单");
            }
            String[] items = new String[options.size()];
            options.toArray(items);
            AlertDialog.Builder builder = new AlertDialog.Builder(EzApp.currentActivity);
            builder.setTitle("请选择要执行的操作");
            builder.setNegativeButton("取消", new FriendDetailIgnoreListener(detail));
            builder.setItems(items, new FriendDetailChoiceListener(detail, items));
            builder.create().show();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        if (isInEditMode()) {
            return;
        }
        // The intent must be set by onNewIntent before attach; a null or empty cid shows an error
        // toast and skips all setup.
        String cid = intent.getStringExtra("cid");
        if (cid != null && !cid.equalsIgnoreCase("")) {
            // The options button is added only when viewing someone other than the signed-in user
            // and the sys.robot.assistant account.
            if ((cid != null) && (!cid.equalsIgnoreCase(UserSession.getCid())) && (!cid.equalsIgnoreCase("sys.robot.assistant"))) {
                PageHost ph = BasePage.findPageHost(this);
                if (ph != null) {
                    requestId = ph.addButton(DrawableIds.optionsIcon, clickListener);
                }
            }
            // The detail request goes out before showDetail draws the stored data, so the page
            // shows something while the request is pending.
            Intent request = new Intent("ez08.cs.pubdetail.get");
            request.putExtra("targcid", cid);
            RequestDispatcher.send(request, handler, 8001, 0,
                    false, false);
            showDetail();
            Tools.setOnClick(this, ViewIds.sendMessage, clickListener);
            Tools.setOnClick(this, ViewIds.addFriend, clickListener);
            Tools.setOnClick(this, ViewIds.unblock, clickListener);
            Tools.setOnClick(this, ViewIds.addCustomer, clickListener);
            // pendingSwitch is cleared only on this path; the null-cid branch returns and leaves
            // it unchanged.
            EzApp.pendingSwitch = false;
        } else {
            EzApp.showToast("错误！cid为NULL");
            return;
        }
    }

    /**
     * Redraws from CsMessageHelper's stored bundle for the intent's cid, and returns early with
     * the layout unchanged when none is stored. All action buttons start GONE and the rules below
     * turn them on, so each call works out their state again from scratch.
     */
    final void showDetail() {
        userBundle = CsMessageHelper.getFriendBundle(intent.getStringExtra("cid"));
        if (userBundle != null) {
            TextView name = (TextView) findViewById(ViewIds.friendName);
            name.setText(userBundle.getString("name"));
            if (userBundle.getInt("sex") == 0) {
                name.setCompoundDrawablesWithIntrinsicBounds(DrawableIds.sexZeroIcon, 0, 0, 0);
            } else {
                name.setCompoundDrawablesWithIntrinsicBounds(DrawableIds.sexOtherIcon, 0, 0, 0);
            }
        } else {
            return;
        }

        // Missing location fields become empty strings; only the city is shown.
        String country = userBundle.getString("contry");
        if (country == null) {
            country = "";
        }

        String province = userBundle.getString("province");
        if (province == null) {
            province = "";
        }
        String city = userBundle.getString("city");
        if (city == null) {
            city = "";
        }
        // This check has no effect.
        if (country.equalsIgnoreCase("") && province.equalsIgnoreCase("")) {
            city.equalsIgnoreCase("");
        }

        Tools.setTextOf(this, ViewIds.city, city);

        String mobile = userBundle.getString("mobile");
        if (mobile == null) {
            // A missing mobile is shown as 未知 after the 手机号 label.
            mobile = "未知";
        }
        // 显示手机号
        Tools.setTextOf(this, ViewIds.mobile, "手机号:"+mobile);

        UserImageManager.showImage(findViewById(ViewIds.avatar), userBundle.getString("imageid"));

        Tools.setVisibility(this, ViewIds.extraInfo, View.INVISIBLE);

        Tools.setTextOf(this, ViewIds.brief, userBundle.getString("brief"));

        boolean showSel = true;

        Tools.setVisibility(this, ViewIds.sendMessage, View.GONE);
        Tools.setVisibility(this, ViewIds.addFriend, View.GONE);
        Tools.setVisibility(this, ViewIds.unblock, View.GONE);
        Tools.setVisibility(this, ViewIds.appoint, View.GONE);
        Tools.setVisibility(this, ViewIds.follow, View.GONE);

        Tools.setVisibility(this, ViewIds.addCustomer, View.GONE);

        String csid = intent.getStringExtra("cid");

        // One's own profile gets no action buttons; the assistant account gets only the
        // send-message button.
        if (csid != null && csid.equalsIgnoreCase(UserSession.getCid())) {
            showSel = false;
        } else if (csid != null && csid.equalsIgnoreCase("sys.robot.assistant")) {
            Tools.setVisibility(this, ViewIds.sendMessage, View.VISIBLE);
            showSel = false;
        }

        if (showSel) {
            boolean iscs = UserSession.getConfig().getInt("iscs") > 0 ? true : false;

            boolean showDetail = userBundle.getBoolean("detail");
            boolean isfriend = userBundle.getBoolean("isfriend");
            boolean isblock = userBundle.getBoolean("isblock");
            boolean isappoint = userBundle.getBoolean("isappoint");
            boolean isappointed = userBundle.getBoolean("isappointed");
            boolean isfollow = userBundle.getBoolean("isfollow");
            boolean isfollowed = userBundle.getBoolean("isfollowed");

            // Add-customer follows the stored isappointed, read before cachedUser can override it.
            if (iscs && !isappointed) {
                Tools.setVisibility(this, ViewIds.addCustomer, View.VISIBLE);
            }

            // Cached data replaces every stored flag and forces showDetail to true, so the buttons
            // below follow it whenever the cache is set.
            if (cachedUser != null) {
                showDetail = true;
                isfriend = cachedUser.findField("isfriend").asBoolean();
                isblock = cachedUser.findField("isblock").asBoolean();
                isappoint = cachedUser.findField("isappoint").asBoolean();
                isappointed = cachedUser.findField("isappointed").asBoolean();
                isfollow = cachedUser.findField("isfollow").asBoolean();
                isfollowed = cachedUser.findField("isfollowed").asBoolean();
            }

            if (iscs) {
                Tools.setVisibility(this,ViewIds.sendMessage,View.VISIBLE);
            }

            // With stored detail false and no cache, only the iscs-driven buttons can show.
            // Example: detail true, isfriend false, EzApp.loggedIn false shows add-friend; isblock
            // true then hides it again and shows unblock, appoint and follow.
            if (showDetail) {
                if (isfriend) {
                    Tools.setVisibility(this, ViewIds.sendMessage, View.VISIBLE);
                } else if (!EzApp.loggedIn) {
                    Tools.setVisibility(this, ViewIds.addFriend, View.VISIBLE);
                }

                if (isblock) {
                    Tools.setVisibility(this, ViewIds.unblock, View.VISIBLE);
                    Tools.setVisibility(this, ViewIds.appoint, View.VISIBLE);
                    Tools.setVisibility(this, ViewIds.follow, View.VISIBLE);
                    Tools.setVisibility(this, ViewIds.addFriend, View.GONE);
                }
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode,
                                       Intent data) {
    }

    @Override
    public final void onNewIntent(Intent newIntent) {
        intent = newIntent;

        String cid = newIntent.getStringExtra("cid");
        // Either cid being null drops cachedUser; a cid unlike cachedCid also resets cachedCid and
        // lastFetchTime. The same cid as before keeps the cache, so reopening that user reuses it.
        if (cid == null || cachedCid == null) {
            cachedUser = null;
        }

        if ((cid != null) && !cid.equalsIgnoreCase(cachedCid)) {
            cachedUser = null;
            cachedCid = null;
            lastFetchTime = 0L;
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        RequestDispatcher.detachHandler(handler);
    }

}
