/*
 * The replacement server's customer-service messages (a stand-in, see StubServer): an
 * ez08.cs.message from a logged-in client goes, with its sender, to the clients its target user has
 * connected; send() lets a test write as another user (an agent) the same way.
 */
package stubserver;

import android.content.Intent;

import org.json.JSONException;

public final class CsHandlers {

	static Intent message(StubServer srv, StubServer.Conn c, Intent req) throws JSONException {
		Intent reply = new Intent("ez08.response");
		if (c.cid == null) {
			return reply.putExtra("result", false).putExtra("msg", "未登录");
		}
		if (srv.findUser("cid", req.getStringExtra("target")) == null) {
			return reply.putExtra("result", false).putExtra("msg", "用户不存在");
		}
		send(srv, c.cid, req);
		return reply.putExtra("result", true).putExtra("msg", "已发送");
	}

	/** Passes a message {target, text, time, [image|audio], [operate], [buttons], [btntype]} from one user to its target. */
	public static void send(StubServer srv, String from, Intent message) {
		Intent push = new Intent(message).setAction("ez08.cs.message").putExtra("from", from);
		push.removeExtra("sn");
		push.removeExtra("tid");
		if (!push.hasExtra("time")) {
			push.putExtra("time", System.currentTimeMillis());
		}
		srv.push(push.getStringExtra("target"), push);
	}
}
