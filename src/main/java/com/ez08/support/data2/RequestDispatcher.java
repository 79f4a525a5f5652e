/*
 * Sends request intents and routes their replies. send tags each intent with a sequence number
 * from MessageRegistry.nextSequence, puts a Request in the bounded outbox and records it in
 * pendingRequests. onResponse matches a reply's sn extra to that Request and passes it to its
 * target, or to the app-wide dispatcher when none is found. Numbers of requests sent with needwait
 * are also kept in pendingIds, which opens a waiting dialog on send and closes it when the last
 * one ends or is cancelled. sendWithRecall keeps each packed intent in a Bundle, moved to deferred
 * when sending fails so flushDeferred can retry it.
 */
package com.ez08.support.data2;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.ez08.support.EzApp;
import com.ez08.support.IntentHolder;
import com.ez08.support.view.Tools;
import com.ez08.support.view.Variant;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public final class RequestDispatcher {
    /** Status of an image reply (UserImageManager.requestImage). */
    public static final int ON_RECEIVED = 40;
    /**
     * Sequence numbers of requests sent with needwait; the waiting dialog stays open while this is
     * non-empty.
     */
    private static Vector pendingIds = new Vector();

    /**
     * Holds at most 50 requests; when it is full, send returns -1.
     */
    public static BlockingQueue outbox = new ArrayBlockingQueue(50);
    private static ResponseCallback listener = new DefaultResponseCallback();
    /**
     * Sequence number to Request, from a successful send until the reply arrives or the request is
     * cancelled or failed.
     */
    private static Hashtable pendingRequests = new Hashtable();

    /**
     * Bundles whose send did not return a sequence number, kept for flushDeferred.
     */
    static Vector deferred = new Vector();
    static Hashtable sentBundles = new Hashtable();

    /**
     * Packs the intent, and the recall intent if given, into Variants in a Bundle; enp is stored
     * as 0 and later read back as flags by flushDeferred. Returns -1 for a null intent, else the
     * result of enqueue.
     */
    public static int sendWithRecall(Intent intent, Intent recall, boolean mustWifi) {
        if (intent == null) {
            return -1;
        }
        Bundle bund = new Bundle();
        Message2 msg = Tools.packIntent(intent);
        Variant variant = new Variant(msg);
        bund.putSerializable("intent", variant);
        if (recall != null) {
            msg = Tools.packIntent(recall);
            variant = new Variant(msg);
            bund.putSerializable("recall", variant);
        }
        bund.putBoolean("mustWifi", mustWifi);
        bund.putInt("enp", 0);
        return enqueue(intent, bund, 0);
    }

    private static int enqueue(Intent intent, Bundle bund, int flags) {
        // Status 5, neednet true and needwait false. With neednet set, the not-connected check in
        // send is skipped, so failures are -2 for no available network or -1 for a full outbox.
        int rv = send(intent, listener, 5, flags, true, false);
        if (rv > 0) {
            sentBundles.put(rv, bund);
        } else {
            deferred.add(bund);
        }
        return rv;
    }

    /**
     * Returns the new sequence number, or a negative code. The network is checked only when
     * NetworkState.state is 0. It returns -1 when not connected on a nonzero network type and
     * neednet is false, and -2 when no network is available. Otherwise a reconnect starts and
     * sending goes on. Prompts appear only when needwait is set.
     */
    public static synchronized int send(Intent request, Object target, int statusCode, int flags, boolean neednet, boolean needwait) {
        if (NetworkState.state == 0) {
            if (!NetworkState.connected && NetworkState.networkType != 0 && !neednet) {
                if(needwait)
                    EzApp.showPrompt("网络未连接");
                return -1;
            }
            if (!NetworkState.hasAvailableNetwork()) {
                if(needwait)
                    EzApp.showPrompt("没有可用的网络");
                return -2;
            }
            Log.i("EzNet", "发送请求时发现当前无连接，但是有可用的网络，重新建立连接......");

            NetworkState.reconnect();
        }

        //为了在onReceive中判断消息是否可以关闭对话框（需要判断是否是end消息,）使用关联sn的列表
        int sn = MessageRegistry.nextSequence();
        // The number goes into the intent's sn extra before queuing, since onResponse matches
        // replies by that extra.
        request.putExtra("sn", sn);
        Request req = new Request(request, target, statusCode, flags);
        req.sequenceId = sn;

        // offer does not block; with 50 requests already queued the request is dropped and -1
        // returned, and the number drawn above goes unused.
        if (!outbox.offer(req)) {
            return -1;
        }
        pendingRequests.put(sn, req);
        if (needwait) {
            pendingIds.add(sn);
            EzApp.dispatchShowIntent(new Intent("ez08.show.dailog").putExtra("id", 1));
        }
        return sn;
    }

    public static void flushDeferred() {
        // 遍历副本，避免在遍历时修改 deferred
        Vector<Bundle> snapshot = new Vector<Bundle>(deferred);
        for (Bundle b : snapshot) {
            // The bundle leaves deferred before the retry, and enqueue appends it again if that
            // send fails too, so failed bundles move to the end; bundles without an intent are
            // dropped.
            deferred.remove(b);
            boolean mustWifi = b.getBoolean("mustWifi", false);
            int flags = b.getInt("enp");

            Variant v = (Variant) b.getSerializable("intent");
            if (v != null) {
                Message2 msg = v.asPacket();
                Intent intent = Tools.buildIntent(msg);
                enqueue(intent, b, flags);
            }
        }
    }

    public static synchronized void cancelRequest(int seqId) {
        if (seqId > 0) {
            // A cancelled request is no longer pending: its later response goes to the app-wide
            // dispatcher, and the dialog closes once no other request is waited for.
            Request req = (Request) pendingRequests.remove(seqId);
            if (req != null) {
                if (pendingIds.remove(Integer.valueOf(seqId)) && pendingIds.size() == 0)
                    EzApp.dispatchShowIntent(new Intent("ez08.show.dailog.finish"));
                // The target gets status 0 with response still null, since only onResponse sets
                // it.
                dispatchResult(req, 0);
            }
        }
    }

//返回消息回调
    public static synchronized void onResponse(Intent response) {
        // A missing sn gives -1, which never matches a sequence number because nextSequence only
        // returns positive values, so such replies go to the app-wide dispatcher.
        int sn = response.getIntExtra("sn", -1);
        IntentHolder ih = new IntentHolder(response);
        // Only replies for which isEnd() is true clear their number from pendingIds; other replies
        // leave the dialog open.
        if (pendingIds.size() > 0 && ih.isEnd()) {
            int i = 0;
            for (; i < pendingIds.size(); i++) {
                Integer id = (Integer) pendingIds.elementAt(i);
                if (sn == id.intValue()) {
                    pendingIds.remove(i);
                }
            }
            //全部都返回了就关闭对话框
            if(pendingIds.size() == 0)
                EzApp.dispatchShowIntent(new Intent("ez08.show.dailog.finish"));
        }

        Request req = (Request) pendingRequests.get(sn);
        if (req != null) {

            // The request leaves the pending table on its first reply, so any later reply with the
            // same sn goes to the app-wide dispatcher. The target gets the status given at send
            // time, which is 5 for sendWithRecall requests.
            pendingRequests.remove(sn);
            req.sequenceId = sn;
            int status = req.status;
            req.response = response;
            dispatchResult(req, status);
        } else {
            EzApp.instance.dispatchIntent(response);
        }

    }

    /**
     * Clears the target of every pending request aimed at this handler, so their replies go to the
     * app-wide dispatcher instead.
     */
    public static synchronized void detachHandler(Handler handler) {
        Set sns = pendingRequests.keySet();
        if (sns != null) {
        for (Iterator it = sns.iterator(); it.hasNext();) {
            Integer sn = (Integer) it.next();
            Request req = (Request) pendingRequests.get(sn);

                if (req.target == handler)
                    req.target = null;
            }
        }
    }

    /**
     * A null target sends the reply to the app-wide dispatcher. A Handler gets a message whose
     * what is actionType and whose obj is the Request, read back by Request.extractIntent. A
     * ResponseCallback is called directly. Targets of any other type receive nothing.
     */
    private static void dispatchResult(Request r, int actionType) {
        Object t = r.target;
        if (t == null)
            EzApp.instance.dispatchIntent(r.response);
        if (t instanceof Handler) {
            ((Handler) t).obtainMessage(actionType, r).sendToTarget();
        } else if (t instanceof ResponseCallback) {
            ((ResponseCallback) t).onResponse(actionType, r);
        }
    }

    /** A request that could not be written: it leaves the pending list with this status. */
    static synchronized void failRequest(Request r, int status) {
        pendingRequests.remove(r.sequenceId);
        dispatchResult(r, status);
    }

    /**
     * Only requests whose numbers are in pendingIds, those sent with needwait, get status -2;
     * other pending requests stay in the table.
     */
    public static void failAllPending() {
        Enumeration e1 = pendingIds.elements();
        Integer sn;
        while (e1.hasMoreElements()) {
            sn = (Integer) e1.nextElement();
            Request req = (Request) pendingRequests.get(sn);
            if (req != null) {
                pendingRequests.remove(sn);
                dispatchResult(req, -2);
            }
        }
        pendingIds.clear();
    }

    // 仅查找待处理的请求，不做其他处理
    public static synchronized void checkPending(int seqId) {
        if (seqId > 0) {
            Request req = (Request) pendingRequests.get(seqId);
        }
    }
}
