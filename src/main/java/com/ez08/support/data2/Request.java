/*
 * Holds one request intent with its eventual reply, the target that receives the outcome, the
 * status code passed to that target, flags, creation and send times, and the sequence number
 * RequestDispatcher tracks it by.
 */
package com.ez08.support.data2;

import android.content.Intent;
import android.os.Message;

public final class Request {
    public Intent request;
    public Intent response;
    public Object target;
    public int status;
    public long createdTime;
    public long sentTime;
    public int flags;
    public int sequenceId;

    public Request(Intent request, Object target, int status, int flags) {
        this.request = request;
        this.target = target;
        this.status = status;
        this.flags = flags;
        this.sentTime = 0;
        this.createdTime = System.currentTimeMillis();
    }

    /**
     * Unwraps the Request that dispatchResult puts in a Handler message's obj, and clears obj;
     * returns null when obj holds no Request or no reply was set.
     */
    public static Intent extractIntent(Message m) {
        Request r = null;
        if (m.obj != null && m.obj instanceof Request) {
            r = (Request) m.obj;
            m.obj = null;
        }
        if (r != null) {
            return r.response;
        }
        return null;
    }
}
