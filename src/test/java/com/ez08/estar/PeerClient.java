/*
 * Opens a socket to the stub server and starts a daemon reader that decodes every incoming frame
 * into an Intent and queues it. The constructor then runs the key exchange and the login. send and
 * next are how a test talks to the peer. Intents that next skips are taken off the queue for good,
 * so a test must ask for actions in the order they arrive.
 */
package com.ez08.estar;

import android.content.Intent;

import com.ez08.support.data2.MessageRegistry;
import com.ez08.support.data2.NetworkState;
import com.ez08.support.data2.UserSession;
import com.ez08.support.view.PacketCipher;
import com.ez08.support.view.Tools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * A second user's device for tests: a raw client of the replacement server that speaks the app's
 * link (frames, handshake, cipher) with the app's codec classes and keeps what it receives.
 */
public final class PeerClient {
	private final Socket socket = new Socket(StubServer.HOST, StubServer.PORT);
	private final OutputStream out = new BufferedOutputStream(socket.getOutputStream());
	private final PacketCipher cipher = new PacketCipher();
	private final LinkedBlockingQueue<Intent> received = new LinkedBlockingQueue<Intent>();
	/**
	 * Raised by two before each send, so frames carry sn 3, 5, 7 and so on.
	 */
	private int sn = 1;

	/** Connects and logs in as the user with this mobile and password. */
	public PeerClient(String mobile, String pwd) throws Exception {
		final InputStream in = new BufferedInputStream(socket.getInputStream());
		// Started before the first send, so the connect answer is already queued when next waits
		// for it. An IOException, for example once close() shuts the socket, ends the loop
		// quietly.
		Thread reader = new Thread("peer-reader") {
			@Override
			public void run() {
				try {
					while (true) {
						received.add(Tools.buildIntent(cipher.decode(MessageRegistry.parse(NetworkState.readFrame(in)))));
					}
				} catch (IOException e) {
				}
			}
		};
		// A daemon thread never keeps the JVM alive after the tests finish.
		reader.setDaemon(true);
		reader.start();
		cipher.generateKeys();
		send(new Intent("ez08.auth.connect").putExtra("pkeya", cipher.getPublicKey()));
		// The cipher is configured from this answer before the login is sent, so the login frame
		// is encoded by the configured cipher.
		Intent keys = next("ez08.auth.connect.response");
		cipher.configure("peer", keys.getByteArrayExtra("pkeyb"), cipher.decrypt(null, keys.getByteArrayExtra("rc4key")),
				keys.getStringArrayExtra("encnames"));
		send(UserSession.buildLoginIntent(mobile, pwd));
		if (!next("ez08.auth.login.response").getBooleanExtra("result", false)) {
			throw new AssertionError("peer login failed");
		}
	}

	/**
	 * synchronized keeps the sn increment and its frame write together when two threads send.
	 */
	public synchronized void send(Intent intent) throws IOException {
		sn += 2;
		NetworkState.writeFrame(out, cipher.encode(Tools.packIntent(intent.putExtra("sn", sn)), 0).toByteArray());
		out.flush();
	}

	/** The next received intent with this action (others are skipped), waiting up to 10 s. */
	public Intent next(String action) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		// Each poll waits only for what is left of the 10 s. Once the deadline passes, poll
		// returns null and the loop falls through to the assertion.
		for (Intent i; (i = received.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null;) {
			if (action.equals(i.getAction())) {
				return i;
			}
		}
		throw new AssertionError("peer got no " + action);
	}

	public void close() throws IOException {
		socket.close();
	}
}
