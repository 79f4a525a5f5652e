/*
 * The replacement server's customer-service messages (a stand-in, see StubServer): an
 * ez08.cs.message from a logged-in client goes, with its sender, to the clients its target user has
 * connected (answered with state 2, delivered), or, when it has none, is kept for its next login
 * (answered with notify 3: the sender may remind it by SMS); one to the assistant robot carries
 * relation requests (PeopleHandlers). send() lets a test write as another user (an agent) the same way.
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
		String target = req.getStringExtra("target");
		if (PeopleHandlers.ASSISTANT.equals(target)) {
			return PeopleHandlers.assistant(srv, c.cid, req);
		}
		if (PeopleHandlers.person(srv, target) == null) {
			return reply.putExtra("result", false).putExtra("msg", "用户不存在");
		}
		if (!PeopleHandlers.online(srv, target)) {
			PeopleHandlers.keep(srv, target, received(c.cid, req));
			return new Intent("ez08.cs.notify").putExtra("notifyid", 3).putExtra("target", target);
		}
		send(srv, c.cid, req);
		return new Intent("ez08.cs.setstate").putExtra("time", req.getLongExtra("time", 0)).putExtra("state", 2);
	}

	/** Passes a message {target, text, time, [image|audio], [operate], [buttons], [btntype]} from one user to its target. */
	public static void send(StubServer srv, String from, Intent message) {
		Intent push = received(from, message);
		srv.push(push.getStringExtra("target"), push);
	}

	/** The message as its target receives it. */
	private static Intent received(String from, Intent message) {
		Intent push = new Intent(message).setAction("ez08.cs.message").putExtra("from", from);
		push.removeExtra("sn");
		push.removeExtra("tid");
		if (!push.hasExtra("time")) {
			push.putExtra("time", System.currentTimeMillis());
		}
		return push;
	}
}
