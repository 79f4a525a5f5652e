/*
 * The replacement server's account answers (a stand-in, see StubServer): registration and the
 * password reset (ez08.auth.preregister), each confirmed by the code the user texts back to the
 * server's number, and each user's settings (ez08.cs.getconfig, ez08.cs.setconfig), from the
 * "users" and "sms" parts of the data and what clients sent.
 */
package stubserver;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public final class AccountHandlers {
	/** The settings a user may change with ez08.cs.setconfig (imageid follows "image"). */
	static final String[] CONFIG_KEYS = { "name", "sex", "cfg_descript", "cfg_addFriend", "cfg_bid_collect",
			"city", "province", "country" };
	/** vcode → the preregister request waiting for its text message and the connection that sent it. */
	static final Map<String, Object[]> waiting = new HashMap<String, Object[]>();
	/** Images users set with ez08.cs.setconfig, by imageid. */
	static final Map<String, byte[]> images = new HashMap<String, byte[]>();
	static final SecureRandom random = new SecureRandom();

	/** Registration {name, pwd, city, province, country} or reset {pwd, operate "="}: the code to text back. */
	static Intent preregister(StubServer srv, StubServer.Conn c, Intent req) throws JSONException {
		Intent reply = new Intent(req.getAction());
		String pwd = req.getStringExtra("pwd");
		if (pwd == null || pwd.length() == 0) {
			return reply.putExtra("result", false).putExtra("msg", "密码不能为空");
		}
		if (!"=".equals(req.getStringExtra("operate")) && srv.findUser("mobile", req.getStringExtra("name")) != null) {
			return reply.putExtra("result", false).putExtra("msg", "该手机号已注册");
		}
		String vcode = String.format("%06d", random.nextInt(1000000));
		synchronized (waiting) {
			waiting.put(vcode, new Object[] { req, c });
		}
		return reply.putExtra("result", true).putExtra("vmobile", srv.data.getJSONObject("sms").getString("vmobile"))
				.putExtra("vcode", vcode).putExtra("msg", "请发送验证短信");
	}

	/**
	 * A text message reaching the server's number from a phone: the code of a waiting request.
	 * Registers that phone's user or sets its new password, then logs the asking client in.
	 * False for an unknown code, a reset for an unknown phone or a registration of a known one.
	 */
	public static boolean smsReceived(StubServer srv, String fromMobile, String text) throws JSONException {
		Object[] w;
		synchronized (waiting) {
			w = waiting.remove(text == null ? "" : text.trim());
		}
		if (w == null) {
			return false;
		}
		Intent req = (Intent) w[0];
		StubServer.Conn c = (StubServer.Conn) w[1];
		JSONObject user = srv.findUser("mobile", fromMobile);
		if ("=".equals(req.getStringExtra("operate"))) {
			if (user == null) {
				return false;
			}
			user.put("pwd", req.getStringExtra("pwd"));
		} else {
			if (user != null) {
				return false;
			}
			user = register(srv, fromMobile, req);
		}
		Intent login = Handlers.logIn(srv, c, user, new Intent("ez08.auth.login.response"));
		srv.push(c.cid, login.putExtra("msg", "验证成功"));
		return true;
	}

	private static JSONObject register(StubServer srv, String mobile, Intent req) throws JSONException {
		long cid = 0;
		for (JSONObject p : PeopleHandlers.everyone(srv)) {
			cid = Math.max(cid, p.optLong("cid"));
		}
		String name = req.getStringExtra("name") == null ? mobile : req.getStringExtra("name");
		JSONObject config = new JSONObject().put("imageid", "").put("name", name).put("sex", 0)
				.put("cfg_descript", "").put("cfg_addFriend", 0).put("iscs", 0);
		for (String key : new String[] { "city", "province", "country" }) {
			if (req.getStringExtra(key) != null) {
				config.put(key, req.getStringExtra(key));
			}
		}
		JSONObject user = new JSONObject().put("cid", String.valueOf(cid + 1)).put("mobile", mobile)
				.put("pwd", req.getStringExtra("pwd")).put("name", name).put("sex", 0).put("config", config);
		srv.data.getJSONArray("users").put(user);
		return user;
	}

	/** The user's settings as ez08.cs.config.response; ez08.cs.setconfig first stores the keys it carries. */
	static Intent config(StubServer srv, StubServer.Conn c, Intent req) throws JSONException {
		Intent reply = new Intent("ez08.cs.config.response");
		JSONObject user = srv.findUser("cid", c.cid);
		if (user == null) {
			return reply.putExtra("result", false).putExtra("msg", "未登录");
		}
		JSONObject config = user.getJSONObject("config");
		if (req.getAction().equals("ez08.cs.setconfig")) {
			Bundle extras = req.getExtras();
			for (String key : CONFIG_KEYS) {
				Object v = extras.get(key);
				if (v != null) {
					config.put(key, v instanceof Integer ? v : String.valueOf(v));
				}
			}
			byte[] image = req.getByteArrayExtra("image");
			if (image != null) {
				String id = "u" + c.cid + "_" + System.currentTimeMillis();
				synchronized (images) {
					images.put(id, image);
				}
				config.put("imageid", id);
			}
			user.put("name", config.getString("name")).put("sex", config.getInt("sex"));
			reply.putExtra("msg", "设置成功");
		}
		reply.putExtras(StubServer.toBundle(config));
		return reply.putExtra("result", true);
	}

	/** An image a user set, else the file images/<id>.png. */
	static byte[] image(StubServer srv, String id) {
		synchronized (images) {
			if (images.containsKey(id)) {
				return images.get(id);
			}
		}
		return srv.readFile("images/" + id + ".png");
	}
}
