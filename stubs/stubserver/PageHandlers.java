/*
 * The replacement server's framework answers (a stand-in, see StubServer): the files asked for with
 * ez08.file.get (those under stubs/files; page configs, stored msg.intent packets built from the
 * "pages" part of stubs/data-pages.json, "@drawable/name" arrays as the app's drawable ids;
 * layouts from stubs/layouts, compiled with aapt as the build compiles the app's), the files
 * clients send back with ez08.file.update, and the notices of ez08.notice.q.
 */
package stubserver;

import android.content.ComponentName;
import android.content.Intent;

import com.ez08.support.view.Tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class PageHandlers {
	static final String FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk";
	/** The names clients asked for with ez08.file.get, in order ("null" for a missing name). */
	public static final List<String> asked = new CopyOnWriteArrayList<String>();
	/** The files clients sent with ez08.file.update: name → content. */
	public static final Map<String, byte[]> received = new ConcurrentHashMap<String, byte[]>();
	private static File compiled;

	static Intent handle(StubServer srv, Intent req) throws JSONException {
		String action = req.getAction();
		if (action.equals("ez08.file.update")) {
			byte[] content = req.getByteArrayExtra("content");
			if (req.getStringExtra("name") == null || content == null) {
				return new Intent("ez08.response").putExtra("result", false).putExtra("msg", "文件为空");
			}
			received.put(req.getStringExtra("name"), content);
			return new Intent("ez08.response").putExtra("result", true);
		}
		// ez08.notice.q {id, tag}: the notice's text, shown in the asking view
		JSONArray notices = srv.data.getJSONArray("notices");
		for (int i = 0; i < notices.length(); i++) {
			if (notices.getJSONObject(i).getInt("id") == req.getIntExtra("id", 0)) {
				return new Intent("ez08.show.set.text").putExtra("tag", req.getStringExtra("tag"))
						.putExtra("text", notices.getJSONObject(i).getString("text"));
			}
		}
		return new Intent("ez08.show.toast").putExtra("msg", "公告不存在");
	}

	/** A file asked for with ez08.file.get, or null. */
	static byte[] readFile(StubServer srv, String name) {
		asked.add(String.valueOf(name));
		return name == null ? null : file(srv, name);
	}

	/** A file the server holds, or null. */
	public static byte[] file(StubServer srv, String name) {
		byte[] content = srv.readFile(name);
		JSONObject page = srv.data.optJSONObject("pages") == null ? null
				: srv.data.optJSONObject("pages").optJSONObject(name);
		if (content == null && page != null) {
			content = Tools.packIntent(pageIntent(page)).toByteArray();
		}
		if (content == null && name.endsWith(".xml")) {
			content = layout(srv, name);
		}
		return content;
	}

	/** A file the server pushes to its clients. */
	public static Intent fileUpdate(StubServer srv, String name) {
		return new Intent("ez08.file.update").putExtra("name", name).putExtra("content", file(srv, name))
				.putExtra("expire", -1L);
	}

	/** An intent from its description: action, component ("package/class") and typed extras. */
	static Intent pageIntent(JSONObject page) {
		Intent intent = new Intent(page.optString("action", null));
		if (page.has("component")) {
			intent.setComponent(ComponentName.unflattenFromString(page.optString("component")));
		}
		JSONObject extras = page.optJSONObject("extras");
		for (Iterator<String> it = extras == null ? null : extras.keys(); it != null && it.hasNext();) {
			String key = it.next();
			Object value = extras.opt(key);
			if (value instanceof Boolean) {
				intent.putExtra(key, (Boolean) value);
			} else if (value instanceof Integer) {
				intent.putExtra(key, (Integer) value);
			} else if (value instanceof JSONArray && ((JSONArray) value).optString(0).startsWith("@drawable/")) {
				// the app's drawable ids, as the real server holds them
				int[] ids = new int[((JSONArray) value).length()];
				for (int i = 0; i < ids.length; i++) {
					ids[i] = drawable(((JSONArray) value).optString(i).substring(10));
				}
				intent.putExtra(key, ids);
			} else if (value instanceof JSONArray) {
				String[] items = new String[((JSONArray) value).length()];
				for (int i = 0; i < items.length; i++) {
					items[i] = ((JSONArray) value).optString(i);
				}
				intent.putExtra(key, items);
			} else {
				intent.putExtra(key, String.valueOf(value));
			}
		}
		return intent;
	}

	private static int drawable(String name) {
		try {
			return Class.forName("com.ez08.appname.app.R$drawable").getField(name).getInt(null);
		} catch (ReflectiveOperationException e) {
			return 0;
		}
	}

	/** A layout of stubs/layouts as compiled binary XML; the folder is compiled once. */
	private static synchronized byte[] layout(StubServer srv, String name) {
		File source = new File(new File(srv.root, "layouts"), name);
		if (name.contains("/") || !source.isFile()) {
			return null;
		}
		try {
			if (compiled == null) {
				File dir = Files.createTempDirectory("stub-layouts").toFile();
				File res = new File(dir, "res/layout");
				res.mkdirs();
				for (File f : new File(srv.root, "layouts").listFiles()) {
					Files.copy(f.toPath(), new File(res, f.getName()).toPath());
				}
				File manifest = new File(dir, "AndroidManifest.xml");
				Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
						+ " package=\"stubserver.layouts\"><uses-sdk android:minSdkVersion=\"14\" /></manifest>").getBytes(StandardCharsets.UTF_8));
				File out = new File(dir, "layouts.ap_");
				Process p = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-S",
						new File(dir, "res").getPath(), "-I", FRAMEWORK_RES, "-F", out.getPath())
						.redirectErrorStream(true).start();
				String log = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
				if (p.waitFor() != 0) {
					throw new IOException("aapt: " + log);
				}
				compiled = out;
			}
			try (ZipFile zip = new ZipFile(compiled)) {
				ZipEntry entry = zip.getEntry("res/layout/" + name);
				if (entry == null) {
					return null;
				}
				try (InputStream in = zip.getInputStream(entry)) {
					return in.readAllBytes();
				}
			}
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
			return null;
		}
	}
}
