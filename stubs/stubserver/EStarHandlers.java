/*
 * The replacement server's news-portal answers (a stand-in, see StubServer): accounts, portals,
 * column trees, articles, favourites and pushes from the "estar" part of stubs/data.json; the
 * sessions (ssid), favourites and delivered pushes from what clients sent.
 */
package stubserver;

import android.content.Intent;

import com.ez08.support.data2.Message2;
import com.ez08.support.view.Tools;
import com.ez08.support.view.Variant;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class EStarHandlers {
	static final int PAGE_SIZE = 10;
	/** ssid → account name. */
	static final Map<String, String> sessions = new HashMap<String, String>();
	/** account name → favourite article ids. */
	static final Map<String, Set<Long>> favourites = new HashMap<String, Set<Long>>();
	/** ssid → article ids already sent by latest.q. */
	static final Map<String, Set<Long>> delivered = new HashMap<String, Set<Long>>();

	static Intent handle(StubServer srv, Intent req) throws JSONException {
		String action = req.getAction();
		JSONObject estar = srv.data.getJSONObject("estar");
		Intent reply = new Intent(action);
		if (action.equals("ez08.estar.auth.q")) {
			return login(estar, req, reply);
		}
		String acc = sessions.get(req.getStringExtra("ssid"));
		if (acc == null) {
			return error(reply, 9, "身份还未验证");
		}
		switch (action) {
		case "ez08.estar.favorite.q": {
			List<Message2> portals = new ArrayList<Message2>();
			JSONArray mine = StubServer.find(estar.getJSONArray("accounts"), "acc", acc).getJSONArray("portals");
			for (int i = 0; i < mine.length(); i++) {
				JSONObject p = StubServer.find(estar.getJSONArray("portals"), "pid", mine.getLong(i));
				portals.add(Tools.packIntent(new Intent().putExtra("pid", p.getLong("pid"))
						.putExtra("name", p.getString("name")).putExtra("cid", p.getInt("cid"))));
			}
			return ok(reply).putExtra("portals", StubServer.packets(portals));
		}
		case "ez08.estar.structure.q":
		case "ez08.estar.push.q": {
			JSONObject p = StubServer.find(estar.getJSONArray("portals"), "pid", req.getLongExtra("pid", 0));
			if (p == null) {
				return error(reply, 2, "门户不存在");
			}
			JSONObject column = p.getJSONObject(action.equals("ez08.estar.push.q") ? "push" : "column");
			return ok(reply).putExtra("column", new Variant(column(column)));
		}
		case "ez08.estar.refresh.q":
			return ok(reply).putExtra("articles", list(srv, inColumn(estar, req.getIntExtra("cid", 0)), 0, PAGE_SIZE));
		case "ez08.estar.article_list.q":
			return ok(reply).putExtra("articles", list(srv, inColumn(estar, req.getIntExtra("cid", 0)),
					(req.getIntExtra("page", 0) + 1) * PAGE_SIZE, PAGE_SIZE));
		case "ez08.estar.pushed.q": {
			List<JSONObject> pushed = new ArrayList<JSONObject>();
			Set<Long> ids = delivered.get(req.getStringExtra("ssid"));
			for (JSONObject a : all(estar)) {
				if (ids != null && ids.contains(a.getLong("id"))) {
					pushed.add(a);
				}
			}
			return ok(reply).putExtra("articles", list(srv, pushed, 0, pushed.size()));
		}
		case "ez08.estar.collection.q": {
			List<JSONObject> mine = new ArrayList<JSONObject>();
			for (JSONObject a : all(estar)) {
				if (favouritesOf(acc).contains(a.getLong("id"))) {
					mine.add(a);
				}
			}
			if (mine.isEmpty()) {
				return error(reply, 6, "没有收藏文章");
			}
			return ok(reply).putExtra("articles", list(srv, mine, 0, mine.size()));
		}
		case "ez08.estar.latest.q": {
			Set<Long> sent = delivered.get(req.getStringExtra("ssid"));
			if (sent == null) {
				sent = new HashSet<Long>();
				delivered.put(req.getStringExtra("ssid"), sent);
			}
			List<Message2> fresh = new ArrayList<Message2>();
			for (JSONObject a : inColumn(estar, req.getIntExtra("cid", 0))) {
				if (a.getLong("epoch") <= req.getLongExtra("epoch", 0) && sent.add(a.getLong("id"))) {
					fresh.add(Tools.packIntent(new Intent().putExtra("id", a.getLong("id"))
							.putExtra("title", a.getString("title"))));
				}
			}
			return ok(reply).putExtra("articles", StubServer.packets(fresh));
		}
		case "ez08.estar.content.q": {
			JSONObject a = StubServer.find(estar.getJSONArray("articles"), "id", req.getLongExtra("aid", 0));
			if (a == null) {
				return error(reply, 3, "文章不存在");
			}
			return ok(reply).putExtra("article", new Variant(Tools.packIntent(articleIntent(srv, a, true))));
		}
		case "ez08.estar.collect.q":
			return favouritesOf(acc).add(req.getLongExtra("aid", 0)) ? ok(reply) : error(reply, 15, "文章已收藏");
		case "ez08.estar.collect_cancel.q":
			return favouritesOf(acc).remove(req.getLongExtra("aid", 0)) ? ok(reply) : error(reply, 16, "文章未收藏");
		case "ez08.estar.favorited.q":
			return favouritesOf(acc).contains(req.getLongExtra("aid", 0)) ? error(reply, 15, "文章已收藏")
					: error(reply, 16, "文章未收藏");
		default:
			return null;
		}
	}

	private static Intent login(JSONObject estar, Intent req, Intent reply) throws JSONException {
		JSONObject a = StubServer.find(estar.getJSONArray("accounts"), "acc", req.getStringExtra("acc"));
		if (a == null || !a.getString("pass").equals(req.getStringExtra("pass"))) {
			return error(reply, 1, "用户名或密码错误");
		}
		String ssid = UUID.randomUUID().toString();
		sessions.put(ssid, a.getString("acc"));
		return ok(reply).putExtra("ssid", ssid);
	}

	static Intent ok(Intent reply) {
		return error(reply, 0, "成功");
	}

	static Intent error(Intent reply, int errno, String error) {
		return reply.putExtra("errno", errno).putExtra("error", error);
	}

	private static Set<Long> favouritesOf(String acc) {
		Set<Long> set = favourites.get(acc);
		if (set == null) {
			set = new HashSet<Long>();
			favourites.put(acc, set);
		}
		return set;
	}

	/** A column and its sub-columns as msg.intent packets. */
	private static Message2 column(JSONObject c) throws JSONException {
		Intent i = new Intent().putExtra("id", c.getInt("id")).putExtra("layer", c.getInt("layer"))
				.putExtra("name", c.getString("name")).putExtra("homepage", c.getBoolean("homepage"));
		JSONArray subs = c.optJSONArray("columns");
		if (subs != null) {
			List<Message2> list = new ArrayList<Message2>();
			for (int k = 0; k < subs.length(); k++) {
				list.add(column(subs.getJSONObject(k)));
			}
			i.putExtra("columns", StubServer.packets(list));
		}
		return Tools.packIntent(i);
	}

	private static List<JSONObject> all(JSONObject estar) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray articles = estar.getJSONArray("articles");
		for (int i = 0; i < articles.length(); i++) {
			list.add(articles.getJSONObject(i));
		}
		return list;
	}

	/** A column's articles, newest first. */
	private static List<JSONObject> inColumn(JSONObject estar, int cid) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject a : all(estar)) {
			if (a.getInt("cid") == cid) {
				list.add(0, a);
			}
		}
		return list;
	}

	/** Up to count articles from index from on. */
	private static Variant list(StubServer srv, List<JSONObject> articles, int from, int count) throws JSONException {
		List<Message2> page = new ArrayList<Message2>();
		for (int i = from; i < articles.size() && i < from + count; i++) {
			page.add(Tools.packIntent(articleIntent(srv, articles.get(i), false)));
		}
		return StubServer.packets(page);
	}

	/** An article's fields; links to this server's files name its host. */
	private static Intent articleIntent(StubServer srv, JSONObject a, boolean full) throws JSONException {
		Intent i = new Intent().putExtra("id", a.getLong("id")).putExtra("title", a.getString("title"))
				.putExtra("text", srv.local(a.getString("text"))).putExtra("link", srv.local(a.getString("link")))
				.putExtra("reprint_count", a.getInt("reprint_count")).putExtra("pubtime", a.getString("pubtime"))
				.putExtra("image_link", srv.local(a.getString("image_link")));
		if (full) {
			i.putExtra("origsrc", a.getString("origsrc")).putExtra("mark", a.optString("mark"));
		}
		return i;
	}
}
