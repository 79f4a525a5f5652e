/*
 * Runs the client's single server connection on two threads and mirrors its state for the UI.
 * reconnect starts a link thread that connects, sends the connect intent and waits for
 * handleNetworkIntent to set state 2. It then drains RequestDispatcher.outbox through the cipher.
 * A reader thread turns each frame into an intent and hands it to deliver on the main thread.
 * initialize must run before reconnect, because it creates the cipher and mainHandler that both
 * threads use.
 */
package com.ez08.support.data2;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ez08.support.EzActivity;
import com.ez08.support.EzApp;
import com.ez08.support.view.PacketCipher;
import com.ez08.support.view.Tools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

/**
 * Owner of the server link and of the device's network state. Every member is static.
 * state: 0 no server link, 1 connecting, 2 connected (the server answered ez08.auth.connect).
 * On the wire each packet (Message2.toByteArray) is one frame: a varint length, then the bytes.
 */
public final class NetworkState {
	public static String host;
	public static int port;
	/**
	 * Volatile because the link thread polls it while the main thread sets it to 2 and closeLink
	 * resets it.
	 */
	public static volatile int state = 0;
	/** The device's network: 0 none, else the ConnectivityManager type + 1. */
	public static int networkType = 0;
	/** The device's network is connected. */
	public static boolean connected = false;
	/** The client's public key (X.509), sent as "pkeya" in the connect intent. */
	public static byte[] publicKey;
	public static AlertDialog authWaitDialog;

	private static PacketCipher cipher;
	private static BroadcastReceiver receiver;
	private static volatile Socket socket;
	private static Handler mainHandler;

	public static void initialize() {
		// An old link is closed first. Its link loop ends once socket no longer matches, and its
		// reader fails on the closed stream.
		if (socket != null) {
			closeLink(socket);
		}
		cipher = new PacketCipher();
		// New keys are made each time, so the next connect intent carries a fresh publicKey.
		cipher.generateKeys();
		publicKey = cipher.getPublicKey();
		mainHandler = new Handler(Looper.getMainLooper());
		readNetwork();
	}

	/** Reads the device's network into networkType and connected. */
	static void readNetwork() {
		ConnectivityManager cm = (ConnectivityManager) EzApp.appContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// Adding 1 keeps 0 free for no network: ConnectivityManager type 0 (mobile) is stored as
		// 1, and type 1 (wifi) as 2.
		networkType = info == null ? 0 : info.getType() + 1;
		// A network can be present but not yet connected; availability below depends on
		// networkType alone.
		connected = info != null && info.isConnected();
	}

	public static boolean hasAvailableNetwork() {
		return networkType != 0;
	}

	public static boolean isAvailable() {
		return hasAvailableNetwork();
	}

	/** Opens the link unless one is open or opening. */
	public static synchronized void reconnect() {
		// Any state other than 0 means a link exists or is starting. The synchronized
		// check-and-set stops two callers from opening two sockets.
		if (state != 0) {
			return;
		}
		state = 1;
		// The socket, host and port are captured before the thread starts, so later changes to
		// host or port affect only the next link.
		final Socket s = new Socket();
		socket = s;
		final String h = host;
		final int p = port;
		new Thread("EzNet-link") {
			@Override
			public void run() {
				runLink(s, h, p);
			}
		}.start();
	}

	/** Connects, sends the connect intent, then writes the outbox until the link fails. */
	private static void runLink(final Socket s, String h, int p) {
		Request current = null;
		try {
			// Gives up after 10 seconds. The exception path then closes the link, and state
			// returns to 0.
			s.connect(new InetSocketAddress(h, p), 10000);
			final InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = new BufferedOutputStream(s.getOutputStream());
			// The reader starts before the connect intent is sent, so the reply is read.
			new Thread("EzNet-reader") {
				@Override
				public void run() {
					readLink(s, in);
				}
			}.start();

			Intent connect = UserSession.getConnectIntent();
			// Each connect carries a new sequence number from MessageRegistry.
			connect.putExtra("sn", MessageRegistry.nextSequence());
			// The connect intent is written without cipher.encode, unlike the requests below; the
			// cipher is configured from its reply.
			writeFrame(out, Tools.packIntent(connect).toByteArray());
			out.flush();
			// Waits in 20 ms steps until the reply sets state 2 or this link is replaced. Requests
			// stay queued meanwhile.
			while (state == 1 && socket == s) {
				Thread.sleep(20);
			}
			while (socket == s) {
				// The 200 ms poll timeout lets the loop notice a replaced link even when nothing
				// is queued.
				current = (Request) RequestDispatcher.outbox.poll(200, TimeUnit.MILLISECONDS);
				if (current == null) {
					continue;
				}
				if (socket != s) {
					// this link closed while waiting: the next link sends it
					RequestDispatcher.outbox.offer(current);
					current = null;
					break;
				}
				Message2 packet = cipher.encode(Tools.packIntent(current.request), current.flags);
				writeFrame(out, packet.toByteArray());
				out.flush();
				// sentTime is stamped after the flush, and current is cleared so a later failure
				// does not fail a request that was already sent.
				current.sentTime = System.currentTimeMillis();
				current = null;
			}
		} catch (Exception e) {
			Log.i("EzNet", "连接中断: " + e);
			// Only the request being written fails, with code -1, posted to the main thread.
			// Requests still queued stay in the outbox.
			if (current != null) {
				final Request failed = current;
				mainHandler.post(new Runnable() {
					public void run() {
						RequestDispatcher.failRequest(failed, -1);
					}
				});
			}
		}
		closeLink(s);
	}

	/** Reads frames and hands each intent to RequestDispatcher on the main thread. */
	private static void readLink(Socket s, InputStream in) {
		try {
			while (true) {
				// readFrame throws EOFException at the end of the stream, which ends this loop
				// like any other IOException. Packets that produce no intent are skipped.
				Message2 packet = cipher.decode(MessageRegistry.parse(readFrame(in)));
				final Intent intent = packet == null ? null : Tools.buildIntent(packet);
				if (intent == null) {
					continue;
				}
				mainHandler.post(new Runnable() {
					public void run() {
						deliver(intent);
					}
				});
			}
		} catch (IOException e) {
			Log.i("EzNet", "读取中断: " + e);
		}
		closeLink(s);
	}

	/** A reply to a store-and-forward request is its acknowledgement (status 0) first. */
	private static void deliver(Intent intent) {
		int sn = intent.getIntExtra("sn", -1);
		// A reply whose sn matches a stored bundle calls cancelRequest and drops the bundle;
		// onResponse still sees the intent afterwards. For example, sn 12 found in sentBundles is
		// removed first.
		if (RequestDispatcher.sentBundles.containsKey(sn)) {
			RequestDispatcher.cancelRequest(sn);
			RequestDispatcher.sentBundles.remove(sn);
		}
		RequestDispatcher.onResponse(intent);
	}

	private static synchronized void closeLink(Socket s) {
		try {
			s.close();
		} catch (IOException e) {
		}
		// Only the current socket resets state, so a stale link's thread cannot mark a newer link
		// as closed.
		if (socket == s) {
			socket = null;
			state = 0;
			stateChanged();
		}
	}

	public static void writeFrame(OutputStream out, byte[] data) throws IOException {
		int n = data.length;
		// Writes the length as an unsigned varint, low 7 bits first: 300 is written as 0xAC then
		// 0x02.
		while ((n & ~0x7f) != 0) {
			out.write((n & 0x7f) | 0x80);
			n >>>= 7;
		}
		out.write(n);
		out.write(data);
	}

	public static byte[] readFrame(InputStream in) throws IOException {
		int n = 0;
		for (int shift = 0;; shift += 7) {
			int b = in.read();
			if (b < 0) {
				throw new EOFException();
			}
			// Rebuilds the length from the varint: 0xAC 0x02 gives 44 | (2 << 7) = 300.
			n |= (b & 0x7f) << shift;
			if ((b & 0x80) == 0) {
				break;
			}
		}
		byte[] data = new byte[n];
		// read may return fewer bytes than asked for, so this loops until the frame is full.
		for (int off = 0; off < n;) {
			int r = in.read(data, off, n - off);
			if (r < 0) {
				throw new EOFException();
			}
			off += r;
		}
		return data;
	}

	/**
	 * The link's own intents; true ends the app's fallback chain. The connect reply may carry the
	 * server's key ("pkeyb"), the RC4 key encrypted with the client's key ("rc4key"), the extras
	 * to encrypt ("encnames") and a restored login ("login"). A login reply sent to no handler
	 * (the login dialog's, or one the server pushes after an SMS check) becomes the session.
	 */
	public static boolean handleNetworkIntent(Intent intent) {
		if ("ez08.auth.login.response".equalsIgnoreCase(intent.getAction())) {
			// A reply without "result" counts as success.
			if (intent.getBooleanExtra("result", true)) {
				applyLoginResult(intent);
				// the login that ends the SMS page's check: its wait ends, and on as after a login
				if (authWaitDialog != null && authWaitDialog.isShowing()) {
					authWaitDialog.dismiss();
					ApiClient.authSmsSent = false;
					ApiClient.pendingAuth = null;
					EzApp.dispatchShowIntent(new Intent("ez08.show.main"));
				}
			} else {
				EzApp.showToast(intent.getStringExtra("msg"));
			}
			return true;
		}
		if (!"ez08.auth.connect.response".equalsIgnoreCase(intent.getAction())) {
			return false;
		}
		byte[] rc4 = intent.getByteArrayExtra("rc4key");
		// Without rc4key the cipher keeps its earlier configuration. A missing encnames list
		// becomes an empty one.
		if (rc4 != null) {
			String[] names = intent.getStringArrayExtra("encnames");
			cipher.configure(EzApp.packageLabel, intent.getByteArrayExtra("pkeyb"),
					cipher.decrypt(null, rc4), names == null ? new String[0] : names);
		}
		if (intent.getBooleanExtra("login", false)) {
			applyLoginResult(intent);
		}
		// State 2 releases the link thread's wait, and then subscriptions and deferred requests
		// are sent again.
		state = 2;
		stateChanged();
		SubscribeManager.resendAll(true);
		RequestDispatcher.flushDeferred();
		return true;
	}

	/** The link came up or dropped: the page host that shows follows it, on the main thread. */
	private static void stateChanged() {
		mainHandler.post(new Runnable() {
			public void run() {
				EzActivity activity = EzApp.currentActivity;
				// Either can be null between pages, and then nothing is dismissed.
				if (activity != null && activity.pageView != null) {
					activity.pageView.dismissDialog();
				}
			}
		});
	}

	/** A successful login reply becomes the session. */
	public static void applyLoginResult(Intent intent) {
		UserSession.setLoginIntent(intent);
	}

	/** Follows the device's network while a page shows, and opens the link when there is one. */
	public static void register() {
		readNetwork();
		// The receiver is registered only once; repeated calls only recheck the network and
		// reconnect.
		if (receiver == null) {
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					readNetwork();
					// Every connectivity change with a network present calls reconnect, which
					// returns at once while a link is up.
					if (hasAvailableNetwork()) {
						reconnect();
					}
				}
			};
			EzApp.appContext.registerReceiver(receiver,
					new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
		if (hasAvailableNetwork()) {
			reconnect();
		}
	}

	public static void unregister() {
		if (receiver != null) {
			EzApp.appContext.unregisterReceiver(receiver);
			receiver = null;
		}
	}
}
