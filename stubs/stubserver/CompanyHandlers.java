/*
 * The replacement server's company, comment and info answers (a stand-in, see StubServer):
 * service providers (msg.auth.branchinfo) and their members (msg.user.pubinfo), the adverts and
 * recommended providers, comments (msg.info.comment) with their votes, and info details, from the
 * "companies" part of the data (stubs/data-companies.json) and what clients sent.
 */
package stubserver;

import android.content.Intent;
import android.os.Bundle;

import com.ez08.support.data2.Message2;
import com.ez08.support.data2.MessageRegistry;
import com.ez08.support.view.NamedValue;
import com.ez08.support.view.Variant;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

final class CompanyHandlers {

	static Intent handle(StubServer srv, StubServer.Conn c, Intent req) throws JSONException {
		JSONObject data = srv.data.getJSONObject("companies");
		String action = req.getAction();
		Intent reply = new Intent(action);
		switch (action) {
		case "ez08.cs.bidlist.q":
			return bidList(data, req, reply);
		case "ez08.cs.biddetail.q": {
			JSONObject co = StubServer.find(data.getJSONArray("list"), "bid", req.getStringExtra("bid"));
			if (co == null) {
				return reply.putExtra("result", false).putExtra("msg", "服务商不存在");
			}
			List<Message2> members = new ArrayList<Message2>();
			for (String cid : cidsOf(co)) {
				JSONObject m = StubServer.find(data.getJSONArray("members"), "cid", cid);
				if (m != null) {
					members.add(member(m));
				}
			}
			return reply.putExtra("result", true).putExtra("bidinfo", new Variant(company(co)))
					.putExtra("members", StubServer.packets(members));
		}
		case "ez08.cs.ad.q": {
			JSONObject ads = data.getJSONObject("ads");
			Bundle recommend = new Bundle();
			JSONArray groups = ads.getJSONArray("recommend");
			for (int i = 0; i < groups.length(); i++) {
				JSONArray bids = groups.getJSONObject(i).getJSONArray("bids");
				List<Message2> list = new ArrayList<Message2>();
				for (int k = 0; k < bids.length(); k++) {
					list.add(company(StubServer.find(data.getJSONArray("list"), "bid", bids.getString(k))));
				}
				recommend.putSerializable(groups.getJSONObject(i).getString("title"), StubServer.packets(list));
			}
			return reply.putExtra("result", true).putExtra("adimageids", ads.getString("adimageids"))
					.putExtra("recommend", recommend);
		}
		case "ez08.cs.comment.q": {
			List<Message2> list = new ArrayList<Message2>();
			for (JSONObject o : commentsOf(data, req.getStringExtra("type"), req.getStringExtra("id"))) {
				list.add(comment(o, o.getLong("time")));
			}
			return reply.putExtra("result", true).putExtra("list", StubServer.packets(list));
		}
		case "ez08.cs.comment": {
			JSONObject user = srv.findUser("cid", c.cid);
			if (user == null) {
				return reply.putExtra("result", false).putExtra("msg", "未登录");
			}
			JSONArray comments = data.getJSONArray("comments");
			JSONObject o = new JSONObject().put("comid", "c" + (comments.length() + 1))
					.put("targtype", req.getStringExtra("type")).put("targid", req.getStringExtra("id"))
					.put("cid", c.cid).put("name", user.getString("name")).put("text", req.getStringExtra("text"))
					.put("time", Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())))
					.put("support", 0).put("against", 0);
			comments.put(o);
			return reply.putExtra("result", true).putExtra("comid", o.getString("comid"));
		}
		case "ez08.cs.comment.operate": {
			JSONObject o = StubServer.find(data.getJSONArray("comments"), "comid", req.getStringExtra("comid"));
			String operate = req.getStringExtra("operate");
			if (o == null || !("support".equals(operate) || "against".equals(operate))) {
				return reply.putExtra("result", false).putExtra("msg", "无效的点评操作");
			}
			o.put(operate, o.getInt(operate) + 1);
			return reply.putExtra("result", true).putExtra(operate, o.getInt(operate));
		}
		case "ez08.info.detail.get": {
			reply.setAction("ez08.info.detail.update");
			String infoid = req.getStringExtra("infoid");
			JSONObject info = StubServer.find(data.getJSONArray("infos"), "infoid", infoid);
			if (info == null) {
				return reply.putExtra("result", false).putExtra("msg", "资讯不存在");
			}
			List<Message2> list = new ArrayList<Message2>();
			for (JSONObject o : commentsOf(data, "info", infoid)) {
				list.add(comment(o, millis(o.getLong("time"))));
			}
			return reply.putExtra("result", true).putExtra("infoid", infoid).putExtra("title", info.getString("title"))
					.putExtra("source", info.getString("source")).putExtra("time", millis(info.getLong("time")))
					.putExtra("content", info.getString("content")).putExtra("comments", StubServer.packets(list));
		}
		default:
			return null;
		}
	}

	/** By "bids" (a,b,...) in that order, or a search by "key" within "area" (empty: everywhere). */
	private static Intent bidList(JSONObject data, Intent req, Intent reply) throws JSONException {
		JSONArray all = data.getJSONArray("list");
		List<Message2> list = new ArrayList<Message2>();
		String bids = req.getStringExtra("bids");
		if (bids != null) {
			for (String bid : bids.split(",")) {
				JSONObject co = StubServer.find(all, "bid", bid.trim());
				if (co != null) {
					list.add(company(co));
				}
			}
			return reply.putExtra("result", true).putExtra("list", StubServer.packets(list));
		}
		String key = req.getStringExtra("key");
		String area = req.getStringExtra("area");
		for (int i = 0; i < all.length(); i++) {
			JSONObject co = all.getJSONObject(i);
			boolean inArea = area == null || area.isEmpty() || co.getString("area").equals(area)
					|| co.getString("addr").contains(area);
			if (inArea && key != null && (co.getString("name").contains(key) || co.getString("intro").contains(key))) {
				list.add(company(co));
			}
		}
		return reply.putExtra("result", true).putExtra("key", key).putExtra("allnum", list.size())
				.putExtra("range", new int[] { 0, list.size() }).putExtra("list", StubServer.packets(list));
	}

	private static List<JSONObject> commentsOf(JSONObject data, String type, String id) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray comments = data.getJSONArray("comments");
		for (int i = 0; i < comments.length(); i++) {
			JSONObject o = comments.getJSONObject(i);
			if (o.getString("targtype").equals(type) && o.getString("targid").equals(id)) {
				list.add(0, o);
			}
		}
		return list;
	}

	private static Message2 company(JSONObject co) throws JSONException {
		Message2 m = MessageRegistry.findByName("msg.auth.branchinfo");
		for (String f : new String[] { "bid", "name", "intro", "addr", "imageid", "callCenterTel" }) {
			m.findField(f).setString(co.getString(f));
		}
		m.findField("cids").setString(String.join(",", cidsOf(co)));
		JSONArray classes = co.getJSONArray("classes");
		NamedValue[] groups = new NamedValue[classes.length()];
		for (int i = 0; i < groups.length; i++) {
			groups[i] = new NamedValue(classes.getJSONObject(i).getString("name"));
			groups[i].setString(classes.getJSONObject(i).getString("cids"));
		}
		m.findField("classes").setNamedValueArray(groups);
		return m;
	}

	private static List<String> cidsOf(JSONObject co) throws JSONException {
		List<String> cids = new ArrayList<String>();
		JSONArray classes = co.getJSONArray("classes");
		for (int i = 0; i < classes.length(); i++) {
			for (String cid : Arrays.asList(classes.getJSONObject(i).getString("cids").split(","))) {
				cids.add(cid.trim());
			}
		}
		return cids;
	}

	private static Message2 member(JSONObject o) throws JSONException {
		Message2 m = MessageRegistry.findByName("msg.user.pubinfo");
		for (String f : new String[] { "cid", "name", "imageid", "state" }) {
			m.findField(f).setString(o.getString(f));
		}
		return m;
	}

	private static Message2 comment(JSONObject o, long time) throws JSONException {
		Message2 m = MessageRegistry.findByName("msg.info.comment");
		for (String f : new String[] { "comid", "cid", "name", "text", "targtype", "targid" }) {
			m.findField(f).setString(o.getString(f));
		}
		m.findField("time").setLong(time);
		m.findField("support").setInt(o.getInt("support"));
		m.findField("against").setInt(o.getInt("against"));
		return m;
	}

	/** yyyyMMddHHmmss as milliseconds. */
	private static long millis(long stamp) {
		try {
			return new SimpleDateFormat("yyyyMMddHHmmss").parse(String.valueOf(stamp)).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}
}
