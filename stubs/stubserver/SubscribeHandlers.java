/*
 * The replacement server's subscriptions (a stand-in, see StubServer): a request whose action names
 * a channel of the "channels" data, with a subid, subscribes its connection to the item its key
 * extra names; the reply and every later update carry that subid. publish() changes an item and
 * pushes it to the item's subscribers, expire() ends their subscriptions with ez08.subscribe.timeout.
 */
package stubserver;

import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class SubscribeHandlers {

	/** The reply to a subscription request, or null when its action is no channel. */
	static Intent handle(StubServer srv, StubServer.Conn c, Intent req) throws JSONException {
		JSONObject channel = srv.data.has("channels") ? srv.data.getJSONObject("channels").optJSONObject(req.getAction()) : null;
		if (channel == null) {
			return null;
		}
		String key = channel.getString("key");
		int subid = req.getIntExtra("subid", 0);
		JSONObject item = channel.getJSONObject("items").optJSONObject(String.valueOf(req.getStringExtra(key)));
		Intent reply = new Intent(req.getAction()).putExtra("subid", subid);
		if (item == null) {
			c.subscriptions.remove(subid);
			return reply.putExtra("result", false).putExtra("msg", "没有该项：" + req.getStringExtra(key));
		}
		return fill(reply, key, req.getStringExtra(key), item).putExtra("result", true);
	}

	/** Sets a field of an item and pushes the item, as the channel's update action, to each subscriber. */
	public static void publish(StubServer srv, String action, String id, String field, Object value) throws JSONException {
		JSONObject channel = srv.data.getJSONObject("channels").getJSONObject(action);
		JSONObject item = channel.getJSONObject("items").getJSONObject(id).put(field, value);
		for (StubServer.Conn c : srv.conns) {
			for (Map.Entry<Integer, Intent> sub : subscribers(c, action, channel.getString("key"), id)) {
				Intent update = fill(new Intent(channel.getString("update")), channel.getString("key"), id, item);
				c.send(update.putExtra("subid", sub.getKey()).putExtra("sn", srv.nextPushSn()));
			}
		}
	}

	/** Ends every subscription to an item: each subscriber gets ez08.subscribe.timeout {subid}. */
	public static void expire(StubServer srv, String action, String id) throws JSONException {
		String key = srv.data.getJSONObject("channels").getJSONObject(action).getString("key");
		for (StubServer.Conn c : srv.conns) {
			for (Map.Entry<Integer, Intent> sub : subscribers(c, action, key, id)) {
				c.subscriptions.remove(sub.getKey());
				c.send(new Intent("ez08.subscribe.timeout").putExtra("subid", sub.getKey())
						.putExtra("sn", srv.nextPushSn()));
			}
		}
	}

	/** How many subscriptions the connected clients hold to an item. */
	public static int subscribers(StubServer srv, String action, String id) throws JSONException {
		String key = srv.data.getJSONObject("channels").getJSONObject(action).getString("key");
		int n = 0;
		for (StubServer.Conn c : srv.conns) {
			n += subscribers(c, action, key, id).size();
		}
		return n;
	}

	private static List<Map.Entry<Integer, Intent>> subscribers(StubServer.Conn c, String action, String key,
			String id) {
		List<Map.Entry<Integer, Intent>> out = new ArrayList<Map.Entry<Integer, Intent>>();
		for (Map.Entry<Integer, Intent> sub : c.subscriptions.entrySet()) {
			if (action.equals(sub.getValue().getAction()) && id.equals(sub.getValue().getStringExtra(key))) {
				out.add(sub);
			}
		}
		return out;
	}

	private static Intent fill(Intent intent, String key, String id, JSONObject item) throws JSONException {
		return intent.putExtra(key, id).putExtras(StubServer.toBundle(item));
	}
}
