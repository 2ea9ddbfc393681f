/*
 * Stand-in for the app's backend server, which can't be had here. A small HTTP server on this
 * machine (JDK com.sun.net.httpserver) with an in-memory store seeded from the JSON files in
 * stubs/data. Each part of the app registers its paths from its own *Api class below; every
 * answer is computed from the request and the store.
 *
 * Protocol: POST (or GET) http://host:port/<path> with form-urlencoded params (a "token" param
 * once logged in). Answer: {"code":0,"data":{...}} on success, {"code":1,"msg":"..."} on failure.
 * GET /img/<name> serves an uploaded picture (kept in the store's "uploads") or a placeholder.
 *
 * Run by itself (after mvn test-compile; the port is optional):
 * mvn -q exec:java -Dexec.mainClass=backend.BackendServer -Dexec.classpathScope=test -Dexec.args=18080
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BackendServer {

	/** One path's logic: reads the request, changes or reads the store, returns the data object. */
	public interface Handler {
		Object handle(Request req) throws Exception;
	}

	/** A refusal: answered as {"code":1,"msg":message}. */
	public static class Refused extends RuntimeException {
		public Refused(String msg) {
			super(msg);
		}
	}

	public static class Request {
		public final String path;
		public final Map<String, String> params;
		public final BackendServer server;

		Request(String path, Map<String, String> params, BackendServer server) {
			this.path = path;
			this.params = params;
			this.server = server;
		}

		public String get(String key) {
			return params.get(key);
		}

		public String get(String key, String def) {
			String v = params.get(key);
			return v == null ? def : v;
		}

		public int getInt(String key, int def) {
			try {
				return Integer.parseInt(params.get(key));
			} catch (Exception e) {
				return def;
			}
		}

		public String require(String key) {
			String v = params.get(key);
			if (v == null || v.trim().isEmpty())
				throw new Refused("missing " + key);
			return v;
		}

		/** The logged-in user for the request's token; refuses when there is none. */
		public JSONObject user() {
			JSONObject u = server.userForToken(params.get("token"));
			if (u == null)
				throw new Refused("not logged in");
			return u;
		}

		public JSONObject userOrNull() {
			return server.userForToken(params.get("token"));
		}
	}

	private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
	private final Map<String, String> tokens = new ConcurrentHashMap<>();
	private HttpServer http;
	private int port;
	/** The seeded store: one JSONObject holding every data file's keys. */
	public JSONObject store;

	public static String defaultUrl() {
		return System.getProperty("hsxy.server", "http://127.0.0.1:18080/");
	}

	public BackendServer(int port) {
		this.port = port;
		// The parts of the app, each registering its own paths, in this order: a part may wrap
		// the handler of an earlier part's path.
		new CoreApi().register(this);
		new AccountApi().register(this);
		new DetailsApi().register(this);
		new SchoolmateApi().register(this);
		new StoreApi().register(this);
		new PayApi().register(this);
		new HallApi().register(this);
		new NewcomersApi().register(this);
		new TeachingApi().register(this);
		new MeApi().register(this);
		new StartApi().register(this);
	}

	public void on(String path, Handler h) {
		handlers.put(path, h);
	}

	/** The handler registered for path so far (a part may wrap another's), or one that refuses. */
	public Handler handler(String path) {
		Handler h = handlers.get(path);
		return h != null ? h : req -> {
			throw new Refused("no such path: " + path);
		};
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port + "/";
	}

	public synchronized void reset() throws Exception {
		JSONObject s = new JSONObject();
		File dir = new File(System.getProperty("hsxy.data", "stubs/data"));
		File[] files = dir.listFiles((d, n) -> n.endsWith(".json"));
		if (files != null) {
			java.util.Arrays.sort(files);
			for (File f : files) {
				String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
				JSONObject part = new JSONObject(text.replace("{host}", baseUrl()));
				for (java.util.Iterator<String> it = part.keys(); it.hasNext();) {
					String k = it.next();
					s.put(k, part.get(k));
				}
			}
		}
		store = s;
		tokens.clear();
	}

	/** The store's array under key, made when absent. */
	public synchronized JSONArray list(String key) throws Exception {
		JSONArray a = store.optJSONArray(key);
		if (a == null) {
			a = new JSONArray();
			store.put(key, a);
		}
		return a;
	}

	/** The item of list key whose field "id" equals id, or null. */
	public synchronized JSONObject find(String key, String id) throws Exception {
		JSONArray a = list(key);
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			if (o != null && String.valueOf(o.opt("id")).equals(id))
				return o;
		}
		return null;
	}

	/** A new id for list key: one more than the largest numeric id in it. */
	public synchronized String nextId(String key) throws Exception {
		long max = 0;
		JSONArray a = list(key);
		for (int i = 0; i < a.length(); i++)
			max = Math.max(max, a.optJSONObject(i).optLong("id", 0));
		return String.valueOf(max + 1);
	}

	/** The bytes of an uploaded picture (base64); what isn't base64 is refused. */
	public static byte[] picture(String base64) {
		try {
			return Base64.getMimeDecoder().decode(base64);
		} catch (IllegalArgumentException e) {
			throw new Refused("Not a picture");
		}
	}

	/** Keeps an uploaded picture in the store's "uploads" and answers the URL that serves it back. */
	public synchronized String keepUpload(byte[] bytes) throws Exception {
		JSONObject uploads = store.optJSONObject("uploads");
		if (uploads == null)
			store.put("uploads", uploads = new JSONObject());
		String name = "img/upload" + (uploads.length() + 1);
		uploads.put(name, Base64.getEncoder().encodeToString(bytes));
		return baseUrl() + name;
	}

	/** {"items":[page of list], "total":n} for pageNo (from 1) and pageSize params. */
	public static JSONObject page(JSONArray all, Request req) throws Exception {
		int pageNo = Math.max(1, req.getInt("pageNo", 1));
		int size = Math.max(1, req.getInt("pageSize", 20));
		JSONArray items = new JSONArray();
		for (int i = (pageNo - 1) * size; i < all.length() && i < pageNo * size; i++)
			items.put(all.get(i));
		return new JSONObject().put("items", items).put("total", all.length());
	}

	public String login(JSONObject user) {
		String token = java.util.UUID.randomUUID().toString();
		tokens.put(token, user.optString("id"));
		return token;
	}

	public void logout(String token) {
		if (token != null)
			tokens.remove(token);
	}

	public JSONObject userForToken(String token) {
		String id = token == null ? null : tokens.get(token);
		try {
			return id == null ? null : find("users", id);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public BackendServer start() throws Exception {
		reset();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		http.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4));
		http.start();
		return this;
	}

	public void stop() {
		if (http != null)
			http.stop(0);
	}

	private void serve(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
			if (path.startsWith("img/")) {
				JSONObject uploads = store.optJSONObject("uploads");
				if (uploads != null && uploads.has(path)) {
					byte[] upload = Base64.getDecoder().decode(uploads.getString(path));
					String type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(upload));
					send(ex, 200, type == null ? "application/octet-stream" : type, upload);
				} else {
					send(ex, 200, "image/png", Placeholder.png(path));
				}
				return;
			}
			Map<String, String> params = new HashMap<>();
			parse(ex.getRequestURI().getRawQuery(), params);
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;)
				body.write(buf, 0, n);
			parse(new String(body.toByteArray(), StandardCharsets.UTF_8), params);
			JSONObject answer = new JSONObject();
			Handler h = handlers.get(path);
			try {
				if (h == null)
					throw new Refused("no such path: " + path);
				Object data;
				synchronized (this) {
					data = h.handle(new Request(path, params, this));
				}
				if (data instanceof byte[]) { // a picture (the captcha of user/verifyimage)
					send(ex, 200, "image/png", (byte[]) data);
					return;
				}
				answer.put("code", 0).put("data", data == null ? new JSONObject() : data);
			} catch (Refused r) {
				answer.put("code", 1).put("msg", r.getMessage());
			}
			send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} catch (Exception ignored) {
			}
		}
	}

	private static void parse(String form, Map<String, String> into) throws Exception {
		if (form == null || form.isEmpty())
			return;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq <= 0)
				continue;
			into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** The server this class loader started (Robolectric gives each sandbox its own copy), and its stop hook. */
	private static BackendServer current;
	private static Runnable stopCurrent;

	/**
	 * Starts the server on the port of the hsxy.server setting, or resets the store when this class
	 * loader's server holds the port. A server that another sandbox started is stopped through the
	 * hook it left in the system properties, so that each sandbox talks to its own.
	 */
	public static synchronized void ensureRunning() throws Exception {
		Object holder = System.getProperties().get("backend.stop");
		if (current != null && holder == stopCurrent) {
			current.reset();
			return;
		}
		if (holder instanceof Runnable)
			((Runnable) holder).run();
		current = new BackendServer(URI.create(defaultUrl()).getPort()).start();
		stopCurrent = current::stop;
		System.getProperties().put("backend.stop", stopCurrent);
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : URI.create(defaultUrl()).getPort();
		BackendServer s = new BackendServer(port).start();
		System.out.println("backend stand-in listening on " + s.baseUrl());
	}
}
