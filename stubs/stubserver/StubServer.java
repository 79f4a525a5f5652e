/*
 * Replacement server for running and testing the app on this machine (a stand-in, not the real
 * server). It speaks the app's link: one frame per packet (NetworkState.writeFrame/readFrame), each
 * packet a msg.intent, read and written with the app's own codec classes, so it runs in the same
 * JVM as the app under Robolectric. Its answers come from stubs/data.json, the files under
 * stubs/files and what clients sent. It also serves HTTP for the same host: /mobile/version.json,
 * /mobile/estar360.apk, any file under stubs/files and the cell lookup /maps/api/geocode/json.
 */
package stubserver;

import android.content.Intent;
import android.os.Bundle;

import com.ez08.support.data2.Message2;
import com.ez08.support.data2.MessageRegistry;
import com.ez08.support.data2.NetworkState;
import com.ez08.support.view.PacketCipher;
import com.ez08.support.view.Tools;
import com.ez08.support.view.Variant;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;

public class StubServer {
	/** The address it listens on: the app's host setting, estar.host (any loopback address). */
	public static final String HOST = System.getProperty("estar.host", "127.0.0.1");
	public static final int PORT = 6900;
	public static final int HTTP_PORT = 80;
	private static StubServer running;

	final File root;
	public final JSONObject data;
	final List<Conn> conns = new CopyOnWriteArrayList<Conn>();
	/** token → cid, from logins. */
	final Map<String, String> tokens = new HashMap<String, String>();
	private final ServerSocket server;
	private final HttpServer http;
	private int pushSn = 0;
	private int nextTid = 0;

	/** Starts the server (once). The app finds it through the same setting, estar.host. */
	public static synchronized StubServer start() throws IOException, JSONException {
		if (running == null) {
			running = new StubServer(new File("stubs"));
		}
		return running;
	}

	public static synchronized void stop() {
		if (running != null) {
			running.close();
			running = null;
		}
	}

	StubServer(File root) throws IOException, JSONException {
		this.root = root;
		data = new JSONObject(new String(Files.readAllBytes(new File(root, "data.json").toPath()),
				StandardCharsets.UTF_8));
		// each data-<part>.json adds its top-level keys
		File[] parts = root.listFiles((dir, name) -> name.startsWith("data-") && name.endsWith(".json"));
		for (File part : parts == null ? new File[0] : parts) {
			JSONObject more = new JSONObject(new String(Files.readAllBytes(part.toPath()), StandardCharsets.UTF_8));
			for (Iterator<String> it = more.keys(); it.hasNext();) {
				String key = it.next();
				data.put(key, more.get(key));
			}
		}
		server = new ServerSocket();
		server.setReuseAddress(true);
		http = HttpServer.create();
		// a server that a test class before this one closed may still hold its ports a moment
		for (int tries = 0;; tries++) {
			try {
				if (!server.isBound()) {
					server.bind(new InetSocketAddress(InetAddress.getByName(HOST), PORT));
				}
				http.bind(new InetSocketAddress(InetAddress.getByName(HOST), HTTP_PORT), 0);
				break;
			} catch (BindException e) {
				if (tries == 50) {
					throw e;
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException stop) {
					throw e;
				}
			}
		}
		http.createContext("/", this::serveHttp);
		http.start();
		Thread t = new Thread(this::acceptLoop, "stub-accept");
		t.setDaemon(true);
		t.start();
	}

	void close() {
		try {
			server.close();
		} catch (IOException e) {
		}
		http.stop(0);
		dropAll();
	}

	/** Closes every client connection, as a server restart would. */
	public void dropAll() {
		for (Conn c : conns) {
			c.close();
		}
	}

	/** Sends an intent to the connected clients logged in as cid (all clients for null). */
	public void push(String cid, Intent intent) {
		for (Conn c : conns) {
			if (cid == null || cid.equals(c.cid)) {
				Intent copy = new Intent(intent);
				copy.putExtra("sn", nextPushSn());
				c.send(copy);
			}
		}
	}

	synchronized int nextPushSn() {
		pushSn += 2;
		return pushSn;
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				Conn c = new Conn(s);
				conns.add(c);
				Thread t = new Thread(c, "stub-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serveHttp(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = null;
		try {
			if (path.equals("/mobile/version.json")) {
				JSONObject v = data.getJSONObject("version");
				body = new JSONArray().put(new JSONObject().put("verName", v.getString("verName"))
						.put("verCode", v.getInt("verCode"))).toString().getBytes(StandardCharsets.UTF_8);
			} else if (path.equals("/maps/api/geocode/json")) {
				body = GeoHandlers.geocode(this, ex.getRequestBody());
			} else if (path.matches("/news/\\d+\\.html")) {
				body = articlePage(Long.parseLong(path.substring(6, path.length() - 5)));
			} else {
				body = readFile(path.substring(1));
			}
		} catch (JSONException e) {
			body = null;
		}
		if (body == null) {
			ex.sendResponseHeaders(404, -1);
		} else {
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
		}
		ex.close();
	}

	/** An article's link page, from its data. */
	private byte[] articlePage(long id) throws JSONException {
		JSONArray articles = data.getJSONObject("estar").getJSONArray("articles");
		for (int i = 0; i < articles.length(); i++) {
			JSONObject a = articles.getJSONObject(i);
			if (a.getLong("id") == id) {
				return ("<html><body><h1>" + a.getString("title") + "</h1><p>" + local(a.getString("text"))
						+ "</p></body></html>").getBytes(StandardCharsets.UTF_8);
			}
		}
		return null;
	}

	/** A file under stubs/files, or null. */
	public byte[] readFile(String name) {
		File f = new File(new File(root, "files"), name);
		try {
			if (name.contains("..") || !f.isFile()) {
				return null;
			}
			return Files.readAllBytes(f.toPath());
		} catch (IOException e) {
			return null;
		}
	}

	/** A data text with "{host}" naming this server. */
	String local(String text) {
		return text.replace("{host}", HOST);
	}

	JSONObject findUser(String key, String value) throws JSONException {
		return find(data.getJSONArray("users"), key, value);
	}

	/** The first object of the array whose field key reads as value, or null. */
	static JSONObject find(JSONArray array, String key, Object value) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			if (value != null && String.valueOf(value).equals(array.getJSONObject(i).optString(key, null))) {
				return array.getJSONObject(i);
			}
		}
		return null;
	}

	/** An empty list is no array at all: the reply then has no such extra. */
	static Variant packets(List<Message2> list) {
		return list.isEmpty() ? null : new Variant(list.toArray(new Message2[list.size()]));
	}

	static Bundle toBundle(JSONObject o) throws JSONException {
		Bundle b = new Bundle();
		for (Iterator<String> it = o.keys(); it.hasNext();) {
			String k = it.next();
			Object v = o.get(k);
			if (v instanceof Integer) {
				b.putInt(k, (Integer) v);
			} else {
				b.putString(k, String.valueOf(v));
			}
		}
		return b;
	}

	/** One client connection: its cipher, its login and its subscriptions. */
	class Conn implements Runnable {
		final Socket socket;
		final PacketCipher cipher = new PacketCipher();
		/** subid → the subscribing request. */
		final Map<Integer, Intent> subscriptions = new ConcurrentHashMap<Integer, Intent>();
		final String tid;
		String cid;
		private OutputStream out;

		Conn(Socket socket) {
			this.socket = socket;
			synchronized (StubServer.this) {
				tid = "t" + (++nextTid);
			}
		}

		public void run() {
			try {
				InputStream in = new BufferedInputStream(socket.getInputStream());
				out = new BufferedOutputStream(socket.getOutputStream());
				while (true) {
					Message2 packet = cipher.decode(MessageRegistry.parse(NetworkState.readFrame(in)));
					Intent request = packet == null ? null : Tools.buildIntent(packet);
					if (request == null) {
						continue;
					}
					for (Intent reply : Handlers.handle(StubServer.this, this, request)) {
						reply.putExtra("sn", request.getIntExtra("sn", 0));
						reply.putExtra("tid", tid);
						send(reply);
					}
					if ("ez08.auth.connect".equals(request.getAction())) {
						configure(request);
					}
				}
			} catch (Exception e) {
				if (!socket.isClosed() && !(e instanceof java.io.EOFException)) {
					e.printStackTrace();
				}
			}
			close();
		}

		/** The link's keys: the client's key verifies and the RC4 key is sent encrypted to it. */
		private byte[] rc4Key;
		private String[] encnames;

		Intent connectReply(Intent request) throws Exception {
			cipher.generateKeys();
			rc4Key = new byte[16];
			new SecureRandom().nextBytes(rc4Key);
			Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			rsa.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(request.getByteArrayExtra("pkeya"))));
			Intent reply = new Intent("ez08.auth.connect.response");
			reply.putExtra("pkeyb", cipher.getPublicKey());
			reply.putExtra("rc4key", rsa.doFinal(rc4Key));
			JSONArray names = data.getJSONArray("encnames");
			encnames = new String[names.length()];
			for (int i = 0; i < encnames.length; i++) {
				encnames[i] = names.getString(i);
			}
			reply.putExtra("encnames", encnames);
			return reply;
		}

		private void configure(Intent request) {
			if (rc4Key != null) {
				cipher.configure("stub", request.getByteArrayExtra("pkeya"), rc4Key, encnames);
			}
		}

		synchronized void send(Intent intent) {
			try {
				NetworkState.writeFrame(out, cipher.encode(Tools.packIntent(intent), 0).toByteArray());
				out.flush();
			} catch (Exception e) {
				e.printStackTrace();
				close();
			}
		}

		void close() {
			conns.remove(this);
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}
}
