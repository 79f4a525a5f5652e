/*
 * The replacement server's answers (a stand-in, see StubServer): one method per request action,
 * each worked out from stubs/data.json, the files it holds and what clients sent.
 */
package stubserver;

import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

final class Handlers {

	/** The replies to one request; none where the request says needresponse=false. */
	static List<Intent> handle(StubServer srv, StubServer.Conn c, Intent req) throws Exception {
		List<Intent> replies = new ArrayList<Intent>();
		String action = req.getAction() == null ? "" : req.getAction();
		int subid = req.getIntExtra("subid", 0);
		if (subid > 0 && !action.equals("ez08.subscribe.undo")) {
			c.subscriptions.put(subid, req);
		}
		switch (action) {
		case "ez08.auth.connect":
			replies.add(connect(srv, c, req));
			break;
		case "ez08.auth.login":
			replies.add(login(srv, c, req));
			replies.addAll(PeopleHandlers.stored(srv, c));
			break;
		case "ez08.auth.logout":
			srv.tokens.values().remove(c.cid);
			c.cid = null;
			replies.add(new Intent(action).putExtra("result", true));
			break;
		case "ez08.bulletin.q":
			replies.add(ControlHandlers.bulletins(srv, c, req));
			break;
		case "ez08.file.get":
			fileGet(srv, req, replies);
			break;
		case "ez08.file.image.q":
			replies.add(imageGet(srv, req));
			break;
		case "ez08.auth.preregister":
			replies.add(AccountHandlers.preregister(srv, c, req));
			break;
		case "ez08.cs.getconfig":
		case "ez08.cs.setconfig":
			replies.add(AccountHandlers.config(srv, c, req));
			break;
		case "ez08.cs.message":
			replies.add(CsHandlers.message(srv, c, req));
			break;
		case "ez08.file.update":
		case "ez08.notice.q":
			replies.add(PageHandlers.handle(srv, req));
			break;
		case "ez08.cs.bidlist.q":
		case "ez08.cs.biddetail.q":
		case "ez08.cs.ad.q":
		case "ez08.cs.comment.q":
		case "ez08.cs.comment":
		case "ez08.cs.comment.operate":
		case "ez08.info.detail.get":
			replies.add(CompanyHandlers.handle(srv, c, req));
			break;
		case "ez08.subscribe.undo":
			c.subscriptions.remove(subid);
			break;
		default:
			Intent channel = SubscribeHandlers.handle(srv, c, req);
			if (channel != null) {
				replies.add(channel);
				break;
			}
			Intent people = PeopleHandlers.handle(srv, c, req);
			if (people != null) {
				replies.add(people);
				break;
			}
			Intent estar = action.startsWith("ez08.estar.") ? EStarHandlers.handle(srv, req) : null;
			if (estar != null) {
				replies.add(estar);
				break;
			}
			replies.add(new Intent("ez08.response").putExtra("result", false)
					.putExtra("msg", "不支持的请求：" + action));
		}
		if (!req.getBooleanExtra("needresponse", true)) {
			replies.clear();
		}
		return replies;
	}

	/** The keys, and the login of a known token. */
	private static Intent connect(StubServer srv, StubServer.Conn c, Intent req) throws Exception {
		Intent reply = c.connectReply(req);
		String token = req.getStringExtra("token");
		String cid = token == null ? null : srv.tokens.get(token);
		if (cid != null && cid.equals(req.getStringExtra("cid"))) {
			c.cid = cid;
			putUser(reply, srv.findUser("cid", cid), token);
			reply.putExtra("login", true);
		}
		return reply;
	}

	private static Intent login(StubServer srv, StubServer.Conn c, Intent req) throws JSONException {
		Intent reply = new Intent("ez08.auth.login.response");
		JSONObject user = srv.findUser("mobile", req.getStringExtra("mobile"));
		if (user == null) {
			return reply.putExtra("result", false).putExtra("msg", "用户不存在");
		}
		if (!user.getString("pwd").equals(req.getStringExtra("pwd"))) {
			return reply.putExtra("result", false).putExtra("msg", "密码错误");
		}
		return logIn(srv, c, user, reply).putExtra("msg", "登录成功");
	}

	/** The connection logs in as the user: a new token, and the user's fields in the reply. */
	static Intent logIn(StubServer srv, StubServer.Conn c, JSONObject user, Intent reply) throws JSONException {
		String token = UUID.randomUUID().toString();
		c.cid = user.getString("cid");
		srv.tokens.put(token, c.cid);
		putUser(reply, user, token);
		return reply.putExtra("result", true);
	}

	static void putUser(Intent reply, JSONObject user, String token) throws JSONException {
		reply.putExtra("cid", user.getString("cid"));
		reply.putExtra("token", token);
		reply.putExtra("name", user.getString("name"));
		reply.putExtra("mobile", user.getString("mobile"));
		reply.putExtra("sex", user.getInt("sex"));
		reply.putExtra("config", StubServer.toBundle(user.getJSONObject("config")));
	}

	/** One ez08.file.update a requested file; all but the last say end=false. */
	private static void fileGet(StubServer srv, Intent req, List<Intent> replies) {
		String[] files = req.getStringArrayExtra("files");
		if (files == null) {
			files = new String[] { req.getStringExtra("name") };
		}
		for (String name : files) {
			byte[] content = PageHandlers.readFile(srv, name);
			Intent reply = new Intent("ez08.file.update").putExtra("name", name)
					.putExtra("result", content != null);
			if (content != null) {
				reply.putExtra("content", content).putExtra("expire", -1L);
			}
			replies.add(reply.putExtra("end", replies.size() == files.length - 1));
		}
	}

	private static Intent imageGet(StubServer srv, Intent req) {
		String id = req.getStringExtra("imageid");
		byte[] bytes = id == null ? null : AccountHandlers.image(srv, id);
		Intent reply = new Intent("ez08.file.image.q").putExtra("imageid", id)
				.putExtra("result", bytes != null);
		if (bytes != null) {
			reply.putExtra("data", bytes);
		}
		return reply;
	}
}
