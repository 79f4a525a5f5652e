/*
 * The replacement server's answers for the generic controls (a stand-in, see StubServer): the
 * bulletins of the "bulletins" part of stubs/data-controls.json, sent to a logged-in user as
 * ez08.cs.message from sys.robot.bulletin, newer or older than those the connection already got.
 */
package stubserver;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;

public final class ControlHandlers {
	static final int PAGE_SIZE = 2;
	/** connection → the bulletins it got: time → id. */
	static final Map<StubServer.Conn, TreeMap<Long, Integer>> sent = new WeakHashMap<StubServer.Conn, TreeMap<Long, Integer>>();

	/**
	 * ez08.bulletin.q {older}: sends the next bulletins (newer than the newest sent, or the page
	 * older than the oldest), then ez08.bulletin.update {num}.
	 */
	static Intent bulletins(StubServer srv, StubServer.Conn c, Intent req) throws JSONException {
		Intent reply = new Intent("ez08.bulletin.update");
		if (c.cid == null) {
			return reply.putExtra("num", 0).putExtra("msg", "请先登录");
		}
		TreeMap<Long, Integer> got = got(c);
		boolean older = req.getBooleanExtra("older", false);
		// newest first
		TreeMap<Long, JSONObject> all = new TreeMap<Long, JSONObject>(Collections.reverseOrder());
		JSONArray list = srv.data.getJSONArray("bulletins");
		for (int i = 0; i < list.length(); i++) {
			all.put(list.getJSONObject(i).getLong("time"), list.getJSONObject(i));
		}
		Long newest = got.isEmpty() ? null : got.lastKey();
		Long oldest = got.isEmpty() ? null : got.firstKey();
		int num = 0;
		for (JSONObject b : all.values()) {
			long time = b.getLong("time");
			boolean next = older ? (oldest == null || time < oldest) && num < PAGE_SIZE
					: newest == null ? num < PAGE_SIZE : time > newest;
			if (next) {
				send(srv, c, b);
				num++;
			}
		}
		return reply.putExtra("num", num);
	}

	/** A bulletin just published: sent to the connections of the user cid. */
	public static void publish(StubServer srv, String cid, int id) throws JSONException {
		JSONArray list = srv.data.getJSONArray("bulletins");
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getInt("id") == id) {
				for (StubServer.Conn c : srv.conns) {
					if (cid.equals(c.cid)) {
						send(srv, c, list.getJSONObject(i));
					}
				}
			}
		}
	}

	private static synchronized TreeMap<Long, Integer> got(StubServer.Conn c) {
		TreeMap<Long, Integer> got = sent.get(c);
		if (got == null) {
			got = new TreeMap<Long, Integer>();
			sent.put(c, got);
		}
		return got;
	}

	private static void send(StubServer srv, StubServer.Conn c, JSONObject b) throws JSONException {
		got(c).put(b.getLong("time"), b.getInt("id"));
		c.send(new Intent("ez08.cs.message").putExtra("from", "sys.robot.bulletin").putExtra("target", c.cid)
				.putExtra("text", b.getString("text")).putExtra("time", b.getLong("time"))
				.putExtra("sn", srv.nextPushSn()));
	}
}
