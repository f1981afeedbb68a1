// Stand-in for the app's two servers (HttpUri): the rental server (HTTPS on port 443, /carrental, with the
// self-signed certificate in stubs/server/server.p12; plain on port 80 too) and the car catalog (port 8384, /car/).
// Keeps what the app sends in memory and answers from it; run main() to start it alone.
// Port 80 also serves the web pages the app opens, plain files under stubs/server/web.
package com.ixdarel.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class Servers {

	/** One request path: answers a JSON object (errCode 0 is added) or throws Fail. */
	interface Api {
		JSONObject call(Req r);
	}

	static class Fail extends RuntimeException {
		final int code;

		Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	static final String R = "/carrental";
	static final Map<String, Api> API = new HashMap<>();
	/** Files served by GET under /carrental: uploads and the update package. */
	static final Map<String, byte[]> FILES = new HashMap<>();
	static final Map<String, Integer> SESSIONS = new HashMap<>();
	private static boolean started;
	private static final char[] PASSWORD = "stand-in".toCharArray();

	/** Starts both servers once per JVM. */
	public static synchronized void start() {
		if (started)
			return;
		started = true;
		Users.routes();
		Cars.routes();
		Orders.routes();
		Catalog.routes();
		listen(80, "/");
		listen(443, "/");
		listen(8384, "/car/");
	}

	public static void main(String[] args) {
		start();
	}

	/** The last SMS code sent to a phone. The inbox is JVM-wide, so every class loader's copy reads it. */
	public static String lastCode(String phone) {
		return System.getProperty("server.sms." + phone);
	}

	/** The payment backend's notice that transaction tn was paid, posted to the server as the backend does. */
	public static boolean paymentNotified(String tn) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1" + R + "/pay/notify").openConnection();
			c.setDoOutput(true);
			c.getOutputStream().write(("tn=" + URLEncoder.encode(tn, UTF_8)).getBytes(UTF_8));
			return JSON.parseObject(new String(c.getInputStream().readAllBytes(), UTF_8)).getIntValue("errCode") == 0;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static void listen(int port, String context) {
		try {
			HttpServer server = port == 443 ? HttpsServer.create(new InetSocketAddress(port), 0) : HttpServer.create(new InetSocketAddress(port), 0);
			if (server instanceof HttpsServer)
				((HttpsServer) server).setHttpsConfigurator(new HttpsConfigurator(tls()));
			server.createContext(context, Servers::handle);
			server.start();
			log("listening on port " + port + " under " + context);
		} catch (BindException e) {
			log("port " + port + " is already taken (a previous instance?), going on");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The TLS context of the stand-in's certificate for www.rental-server.example, which the tests' JVM trusts. */
	private static SSLContext tls() throws IOException {
		try (InputStream in = Files.newInputStream(Paths.get("stubs/server/server.p12"))) {
			KeyStore store = KeyStore.getInstance("PKCS12");
			store.load(in, PASSWORD);
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(store, PASSWORD);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(keys.getKeyManagers(), null, null);
			context.createSSLEngine(); // sets up the JDK's TLS classes before Robolectric puts Conscrypt first
			return context;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = ex.getRequestBody().readAllBytes();
		synchronized (Servers.class) {
			if ("GET".equals(ex.getRequestMethod())) {
				byte[] file = FILES.get(path);
				String type = path.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
				if (file == null) {
					file = page(ex.getRequestURI());
					type = "text/html;charset=UTF-8";
				}
				log("GET " + ex.getRequestURI() + (file == null ? " -> 404" : ""));
				reply(ex, file == null ? 404 : 200, type, file == null ? new byte[0] : file);
				return;
			}
			JSONObject out;
			Req r = null;
			try {
				r = new Req(ex, body);
				Api api = API.get(path);
				if (api == null)
					throw new Fail(404, "接口不存在");
				out = api.call(r);
				out.putIfAbsent("errCode", 0);
			} catch (Fail f) {
				out = new JSONObject();
				out.put("errCode", f.code);
				out.put("errMsg", f.getMessage());
			} catch (NumberFormatException | JSONException e) {
				out = new JSONObject();
				out.put("errCode", 201);
				out.put("errMsg", "参数格式错误");
			}
			String json = JSON.toJSONString(out);
			log("POST " + path + " " + (r == null ? "" : r.form) + " -> " + (json.length() > 300 ? json.substring(0, 300) + "..." : json));
			reply(ex, 200, "application/json;charset=UTF-8", json.getBytes(UTF_8));
		}
	}

	/** A web page: the file of the path, or for a path ending in / the file its param page names (else index). */
	private static byte[] page(URI uri) {
		String name = uri.getPath(), query = uri.getQuery();
		if (name.endsWith("/"))
			name += (query != null && query.startsWith("page=") ? query.substring(5) : "index") + ".html";
		try {
			return Files.readAllBytes(Paths.get("stubs/server/web" + name));
		} catch (IOException e) {
			return null;
		}
	}

	private static void reply(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}

	/** A request: its form fields, the JSON in field param, the session's user and an uploaded file. */
	static class Req {
		final Map<String, String> form = new HashMap<>();
		final JSONObject p;
		final Integer uid;
		byte[] file;
		String fileName;

		Req(HttpExchange ex, byte[] body) {
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (type.startsWith("multipart/form-data")) {
				filePart(body, type.substring(type.indexOf("boundary=") + 9));
			} else {
				for (String field : new String(body, UTF_8).split("&")) {
					int i = field.indexOf('=');
					if (i > 0)
						form.put(URLDecoder.decode(field.substring(0, i), UTF_8), URLDecoder.decode(field.substring(i + 1), UTF_8));
				}
			}
			p = form.containsKey("param") ? JSON.parseObject(form.get("param")) : new JSONObject();
			String cookie = ex.getRequestHeaders().getFirst("Cookie");
			uid = cookie == null ? null : SESSIONS.get(cookie.replaceAll(".*JSESSIONID=([^;]*).*", "$1"));
		}

		/** The part named file: its name from the part's headers, its bytes up to the next boundary. */
		private void filePart(byte[] body, String boundary) {
			String text = new String(body, ISO_8859_1);
			int head = text.indexOf("name=\"file\"");
			if (head < 0)
				return;
			int start = text.indexOf("\r\n\r\n", head) + 4, end = text.indexOf("\r\n--" + boundary, start);
			fileName = text.substring(head, start).replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
			file = Arrays.copyOfRange(body, start, end);
		}

		/** A value from param, else from the plain form fields. */
		String s(String key) {
			String v = p.getString(key);
			return v != null ? v : form.get(key);
		}

		Integer i(String key) {
			Double v = d(key);
			return v == null ? null : v.intValue();
		}

		Double d(String key) {
			String v = s(key);
			return v == null || v.isEmpty() ? null : Double.valueOf(v);
		}

		int need(String key) {
			Integer v = i(key);
			if (v == null)
				throw new Fail(201, "缺少参数" + key);
			return v;
		}

		/** The session's user; errCode 211 sends the app back to the login screen. */
		int me() {
			if (uid == null)
				throw new Fail(211, "登录已失效,请重新登录");
			return uid;
		}
	}

	static JSONObject ok() {
		return new JSONObject();
	}

	static JSONObject entity(Object value) {
		JSONObject o = new JSONObject();
		o.put("entity", value);
		return o;
	}

	static JSONObject copy(JSONObject o) {
		return new JSONObject(new HashMap<>(o));
	}

	/** Page pageNo (from 1) of pageSize items, or the whole list when no page is asked. */
	static <T> List<T> page(Req r, List<T> list) {
		Integer no = r.i("pageNo"), size = r.i("pageSize");
		if (no == null)
			return list;
		int n = size == null ? 10 : size, from = Math.min(list.size(), (Math.max(no, 1) - 1) * n);
		return new ArrayList<>(list.subList(from, Math.min(list.size(), from + n)));
	}

	static int now() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	static boolean has(JSONObject o, String key) {
		String v = o.getString(key);
		return v != null && !v.isEmpty();
	}

	static void log(String line) {
		System.out.println("[server] " + line);
	}
}
