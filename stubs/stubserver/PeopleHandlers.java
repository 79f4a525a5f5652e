/*
 * The replacement server's people answers (a stand-in, see StubServer): messages kept for users
 * with no connection (CsHandlers relays them), the relation requests sent to the assistant robot,
 * public details, friend lists, searches, friend and customer removal and the command buttons of
 * service accounts. They come from the users of stubs/data.json, the people, relations and robot
 * buttons of stubs/data-people.json and what clients sent (relations change in the loaded data).
 */
package stubserver;

import android.content.Intent;

import com.ez08.support.data2.Message2;
import com.ez08.support.data2.MessageRegistry;
import com.ez08.support.view.Tools;
import com.ez08.support.view.Variant;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

final class PeopleHandlers {
	static final String ASSISTANT = "sys.robot.assistant";
	/** Per server: messages for users with no connection, by cid, until they log in. */
	private static final Map<StubServer, Map<String, List<Intent>>> stored = new WeakHashMap<StubServer, Map<String, List<Intent>>>();

	/** The answer to one of this domain's requests, or null for other actions. */
	static Intent handle(StubServer srv, StubServer.Conn c, Intent req) throws JSONException {
		String action = req.getAction();
		switch (action) {
		case "ez08.cs.pubdetail.get":
		case "ez08.cs.cidsrobot.buttons.q":
		case "ez08.cs.myfriend.list.q":
		case "ez08.cs.mysearch.list.q":
		case "ez08.cs.friendmanage":
		case "ez08.cs.myexpert.operate":
			break;
		default:
			return null;
		}
		String me = c.cid;
		if (me == null) {
			return fail("未登录");
		}
		switch (action) {
		case "ez08.cs.pubdetail.get":
			return pubdetail(srv, me, req.getStringExtra("targcid"));
		case "ez08.cs.cidsrobot.buttons.q":
			return buttons(srv, req.getStringExtra("targcid"));
		case "ez08.cs.myfriend.list.q":
			return friendList(srv, me, req.getStringExtra("key"));
		case "ez08.cs.mysearch.list.q":
			return search(srv, me, req);
		case "ez08.cs.friendmanage": {
			JSONObject other = person(srv, req.getStringExtra("targetCid"));
			if (!"delete".equals(req.getStringExtra("operate")) || other == null) {
				return fail("无法执行该操作");
			}
			unfriend(srv, me, other.getString("cid"));
			return new Intent("ez08.cs.response").putExtra("result", true).putExtra("msg",
					"已将" + other.getString("name") + "从好友删除");
		}
		default: {
			JSONObject other = person(srv, req.getStringExtra("targcid"));
			if (!"ba-".equals(req.getStringExtra("operate")) || other == null) {
				return fail("无法执行该操作");
			}
			remove(relation(srv, me, "customers"), other.getString("cid"));
			return fromAssistant(me, "已将" + other.getString("name") + "从客户删除");
		}
		}
	}

	/** The messages kept for the user of this connection; they are handed over once. */
	static List<Intent> stored(StubServer srv, StubServer.Conn c) {
		synchronized (stored) {
			Map<String, List<Intent>> mine = stored.get(srv);
			List<Intent> list = mine == null || c.cid == null ? null : mine.remove(c.cid);
			return list == null ? new ArrayList<Intent>() : list;
		}
	}

	/** Keeps a message for a user with no connection until its next login. */
	static void keep(StubServer srv, String cid, Intent message) {
		synchronized (stored) {
			Map<String, List<Intent>> all = stored.get(srv);
			if (all == null) {
				all = new HashMap<String, List<Intent>>();
				stored.put(srv, all);
			}
			List<Intent> list = all.get(cid);
			if (list == null) {
				list = new ArrayList<Intent>();
				all.put(cid, list);
			}
			list.add(message);
		}
	}

	/** Runs the operations a message to the assistant carries; the assistant answers what it did. */
	static Intent assistant(StubServer srv, String me, Intent req) throws JSONException {
		Variant ops = Tools.getSerializableParam(req, "operate");
		if (ops == null && req.getByteArrayExtra("operate") != null) {
			ops = new Variant();
			ops.readFromBytes(req.getByteArrayExtra("operate"));
		}
		Message2[] packets = ops == null ? null : ops.asPacketArray();
		if (packets == null) {
			return new Intent("ez08.response").putExtra("result", true);
		}
		StringBuilder done = new StringBuilder();
		for (Message2 packet : packets) {
			Intent op = Tools.buildIntent(packet);
			String action = op.getAction();
			if ("ez08.cs.addrelation".equals(action)) {
				JSONObject other = byMobile(srv, op.getStringExtra("mobile"));
				if (other == null || other.getString("cid").equals(me)) {
					return fail("手机号为" + op.getStringExtra("mobile") + "的用户尚未注册");
				}
				String cid = other.getString("cid");
				if (contains(relation(srv, cid, "blocks"), me)) {
					return fail(other.getString("name") + "拒绝了您的请求");
				}
				if ("appointed".equals(op.getStringExtra("relation"))) {
					add(relation(srv, me, "customers"), cid);
					done.append("已添加" + other.getString("name") + "为客户");
				} else {
					add(relation(srv, me, "friends"), cid);
					add(relation(srv, cid, "friends"), me);
					done.append("已添加" + other.getString("name") + "为好友");
				}
			} else if ("ez08.cs.myfriend.operate".equals(action)) {
				JSONObject other = person(srv, op.getStringExtra("targcid"));
				String operate = op.getStringExtra("operate");
				if (other == null) {
					return fail("用户不存在");
				}
				String cid = other.getString("cid");
				if ("/".equals(operate)) {
					add(relation(srv, me, "blocks"), cid);
					done.append("已将" + other.getString("name") + "加入黑名单");
				} else if ("|".equals(operate)) {
					remove(relation(srv, me, "blocks"), cid);
					done.append("已将" + other.getString("name") + "移出黑名单");
				} else if ("-".equals(operate)) {
					unfriend(srv, me, cid);
					done.append("已将" + other.getString("name") + "从好友删除");
				} else {
					return fail("无法执行该操作");
				}
			} else {
				return fail("无法执行该操作");
			}
		}
		return fromAssistant(me, done.toString());
	}

	private static Intent fromAssistant(String me, String text) {
		return new Intent("ez08.cs.message").putExtra("result", true).putExtra("from", ASSISTANT)
				.putExtra("target", me).putExtra("text", text).putExtra("time", System.currentTimeMillis());
	}

	/** The public details of a user as the asking user sees them (relations both ways). */
	private static Intent pubdetail(StubServer srv, String me, String cid) throws JSONException {
		JSONObject other = person(srv, cid);
		if (other == null) {
			return fail("用户不存在");
		}
		Message2 detail = profile(srv, "msg.user.pubdetail", other);
		detail.findField("isfriend").setInt(contains(relation(srv, me, "friends"), cid) ? 1 : 0);
		detail.findField("isblock").setInt(contains(relation(srv, me, "blocks"), cid) ? 1 : 0);
		detail.findField("isappointed").setInt(contains(relation(srv, me, "customers"), cid) ? 1 : 0);
		detail.findField("isappoint").setInt(contains(relation(srv, cid, "customers"), me) ? 1 : 0);
		detail.findField("isfollow").setInt(0);
		detail.findField("isfollowed").setInt(0);
		return new Intent("ez08.cs.pubdetail.update").putExtra("result", true).putExtra("pubdetail",
				new Variant(detail));
	}

	/** A service account's command buttons, each a text and the intents it runs. */
	private static Intent buttons(StubServer srv, String cid) throws JSONException {
		Intent reply = new Intent("ez08.cs.cidsrobot.buttons.p").putExtra("targcid", cid);
		JSONObject robot = srv.data.getJSONObject("robotButtons").optJSONObject(String.valueOf(cid));
		if (robot == null) {
			return reply;
		}
		JSONArray list = robot.getJSONArray("buttons");
		Message2[] buttons = new Message2[list.length()];
		for (int i = 0; i < buttons.length; i++) {
			JSONArray cmd = list.getJSONObject(i).getJSONArray("cmd");
			Message2[] intents = new Message2[cmd.length()];
			for (int k = 0; k < intents.length; k++) {
				JSONObject o = cmd.getJSONObject(k);
				intents[k] = Tools.packIntent(new Intent(o.getString("action"))
						.putExtras(StubServer.toBundle(o.getJSONObject("extras"))));
			}
			buttons[i] = Tools.packIntent(new Intent().putExtra("text", list.getJSONObject(i).getString("text"))
					.putExtra("cmd", new Variant(intents)));
		}
		return reply.putExtra("buttons", new Variant(buttons)).putExtra("updatetime", robot.getLong("updatetime"));
	}

	/**
	 * The user's own record, the assistant and the friends (matching key when given), the
	 * customers (appointed) and the users who have this one as a customer (appoint).
	 */
	private static Intent friendList(StubServer srv, String me, String key) throws JSONException {
		List<Message2> friends = new ArrayList<Message2>();
		List<String> cids = new ArrayList<String>();
		cids.add(me);
		cids.add(ASSISTANT);
		JSONArray mine = relation(srv, me, "friends");
		for (int i = 0; i < mine.length(); i++) {
			cids.add(mine.getString(i));
		}
		for (String cid : cids) {
			JSONObject p = person(srv, cid);
			if (p != null && (key == null || p.getString("name").contains(key) || p.optString("mobile").contains(key))) {
				friends.add(profile(srv, "msg.user.pubinfo", p));
			}
		}
		List<Message2> appointed = new ArrayList<Message2>();
		JSONArray customers = relation(srv, me, "customers");
		for (int i = 0; i < customers.length(); i++) {
			appointed.add(profile(srv, "msg.user.pubinfo", person(srv, customers.getString(i))));
		}
		List<Message2> appoint = new ArrayList<Message2>();
		for (JSONObject p : everyone(srv)) {
			if (contains(relation(srv, p.getString("cid"), "customers"), me)) {
				appoint.add(profile(srv, "msg.user.pubinfo", p));
			}
		}
		return new Intent("ez08.cs.myfriend.list.q").putExtra("result", true).putExtra("friends", packets(friends))
				.putExtra("appointed", packets(appointed)).putExtra("appoint", packets(appoint));
	}

	/**
	 * Users other than the asking one (and the robots): by mobile, or by key in name, brief or
	 * city; type "1" finds only service accounts.
	 */
	private static Intent search(StubServer srv, String me, Intent req) throws JSONException {
		String mobile = req.getStringExtra("mobile");
		String key = req.getStringExtra("key");
		boolean cs = "1".equals(req.getStringExtra("type"));
		List<Message2> found = new ArrayList<Message2>();
		for (JSONObject p : everyone(srv)) {
			String cid = p.getString("cid");
			JSONObject config = p.getJSONObject("config");
			if (cid.equals(me) || cid.startsWith("sys.robot") || (cs && config.optInt("iscs") == 0)) {
				continue;
			}
			if (mobile != null ? mobile.equals(p.optString("mobile"))
					: key != null && (p.getString("name").contains(key) || config.optString("cfg_descript").contains(key)
							|| config.optString("city").contains(key))) {
				found.add(profile(srv, "msg.user.pubinfo", p));
			}
		}
		Intent reply = new Intent("ez08.cs.mysearch.list.q").putExtra("result", true).putExtra("allnum", found.size())
				.putExtra("type", req.getStringExtra("type")).putExtra("mobile", mobile).putExtra("key", key)
				.putExtra("range", new int[] { 0, found.size() });
		if (!found.isEmpty()) {
			reply.putExtra("search", packets(found));
		}
		return reply;
	}

	/** A user record (msg.user.pubinfo or msg.user.pubdetail) without its relations. */
	private static Message2 profile(StubServer srv, String type, JSONObject p) throws JSONException {
		JSONObject config = p.getJSONObject("config");
		Message2 m = MessageRegistry.findByName(type);
		m.findField("cid").setString(p.getString("cid"));
		m.findField("name").setString(p.getString("name"));
		m.findField("sex").setInt(p.getInt("sex"));
		m.findField("mobile").setString(p.optString("mobile"));
		m.findField("imageid").setString(config.optString("imageid", null));
		m.findField("brief").setString(config.optString("cfg_descript"));
		m.findField("country").setString(config.optString("country", "中国"));
		m.findField("province").setString(config.optString("province"));
		m.findField("city").setString(config.optString("city"));
		m.findField("iscs").setInt(config.optInt("iscs"));
		m.findField("online").setInt(online(srv, p.getString("cid")) ? 1 : 0);
		return m;
	}

	private static Variant packets(List<Message2> list) {
		return new Variant(list.toArray(new Message2[list.size()]));
	}

	private static Intent fail(String msg) {
		return new Intent("ez08.response").putExtra("result", false).putExtra("msg", msg);
	}

	static boolean online(StubServer srv, String cid) {
		for (StubServer.Conn k : srv.conns) {
			if (cid.equals(k.cid)) {
				return true;
			}
		}
		return false;
	}

	/** The users of data.json and the people of data-people.json. */
	static List<JSONObject> everyone(StubServer srv) throws JSONException {
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (String list : new String[] { "users", "people" }) {
			JSONArray a = srv.data.getJSONArray(list);
			for (int i = 0; i < a.length(); i++) {
				all.add(a.getJSONObject(i));
			}
		}
		return all;
	}

	static JSONObject person(StubServer srv, String cid) throws JSONException {
		for (JSONObject p : everyone(srv)) {
			if (p.getString("cid").equals(cid)) {
				return p;
			}
		}
		return null;
	}

	private static JSONObject byMobile(StubServer srv, String mobile) throws JSONException {
		for (JSONObject p : everyone(srv)) {
			if (mobile != null && mobile.equals(p.optString("mobile"))) {
				return p;
			}
		}
		return null;
	}

	/** One of a user's relation lists (friends, blocks, customers), made when missing. */
	private static JSONArray relation(StubServer srv, String cid, String name) throws JSONException {
		synchronized (srv.data) {
			JSONObject relations = srv.data.getJSONObject("relations");
			JSONObject mine = relations.optJSONObject(cid);
			if (mine == null) {
				mine = new JSONObject();
				relations.put(cid, mine);
			}
			if (mine.optJSONArray(name) == null) {
				mine.put(name, new JSONArray());
			}
			return mine.getJSONArray(name);
		}
	}

	private static void unfriend(StubServer srv, String a, String b) throws JSONException {
		remove(relation(srv, a, "friends"), b);
		remove(relation(srv, b, "friends"), a);
	}

	private static boolean contains(JSONArray list, String cid) throws JSONException {
		for (int i = 0; i < list.length(); i++) {
			if (list.getString(i).equals(cid)) {
				return true;
			}
		}
		return false;
	}

	private static void add(JSONArray list, String cid) throws JSONException {
		synchronized (list) {
			if (!contains(list, cid)) {
				list.put(cid);
			}
		}
	}

	private static void remove(JSONArray list, String cid) throws JSONException {
		synchronized (list) {
			for (int i = list.length() - 1; i >= 0; i--) {
				if (list.getString(i).equals(cid)) {
					list.remove(i);
				}
			}
		}
	}
}
