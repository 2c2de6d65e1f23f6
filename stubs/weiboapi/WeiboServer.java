/*
 * Stand-in for the app's server (http://www.weibo-api.example/api/person/<name>.php), which cannot
 * be had here. It serves every call the app makes, keeping its state in memory, on 127.0.0.1.
 * Run it alone with: mvn -q test-compile exec:java -Dexec.classpathScope=test
 * -Dexec.mainClass=weiboapi.WeiboServer -Dexec.arguments=<port>[,seed.json]
 */
package weiboapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WeiboServer {

	private final HttpServer server;
	private final Store store;

	/**
	 * Starts on the given port of 127.0.0.1 (0 takes a free one); seed may be null.
	 */
	public WeiboServer(int port, File seed) throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		store = new Store("http://127.0.0.1:" + server.getAddress().getPort());
		if (seed != null) {
			store.loadSeed(seed);
		}
		server.createContext("/", this::handle);
		server.start();
	}

	/** The prefix the app's calls go to: http://127.0.0.1:port */
	public String getBase() {
		return store.base;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] out;
		String type = "application/json; charset=utf-8";
		int status = 200;
		try {
			if (path.startsWith("/api/person/") && path.endsWith(".php")) {
				String name = path.substring("/api/person/".length(), path.length() - 4);
				Map<String, Object> params = parseBody(ex);
				JSONObject answer;
				synchronized (store) {
					answer = store.call(name, params);
				}
				out = answer.toString().getBytes(StandardCharsets.UTF_8);
			} else if (path.startsWith("/files/") && store.files.containsKey(path.substring(7))) {
				out = store.files.get(path.substring(7));
				type = "application/octet-stream";
			} else {
				status = 404;
				out = new byte[0];
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	/**
	 * A JSON object, or multipart/form-data whose file parts come as byte arrays.
	 */
	private static Map<String, Object> parseBody(HttpExchange ex) throws Exception {
		byte[] body = readAll(ex.getRequestBody());
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		Map<String, Object> params = new HashMap<>();
		if (ct != null && ct.startsWith("multipart/form-data")) {
			String boundary = ct.substring(ct.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
			byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			int pos = indexOf(body, delim, 0);
			while (pos >= 0) {
				int start = pos + delim.length;
				if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
					break;
				}
				int next = indexOf(body, delim, start);
				if (next < 0) {
					break;
				}
				int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
				String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
				byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
				String name = attribute(head, "name");
				if (attribute(head, "filename") != null) {
					params.put(name, content);
				} else {
					params.put(name, new String(content, StandardCharsets.UTF_8));
				}
				pos = next;
			}
		} else if (body.length > 0) {
			JSONObject json = new JSONObject(new String(body, StandardCharsets.UTF_8));
			for (java.util.Iterator<String> keys = json.keys(); keys.hasNext();) {
				String key = keys.next();
				params.put(key, json.get(key));
			}
		}
		return params;
	}

	private static String attribute(String head, String attr) {
		int i = head.indexOf(" " + attr + "=\"");
		if (i < 0) {
			i = head.indexOf(";" + attr + "=\"");
		}
		if (i < 0) {
			return null;
		}
		int from = i + attr.length() + 3;
		return head.substring(from, head.indexOf('"', from));
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}

	static byte[] readFile(File f) throws IOException {
		return Files.readAllBytes(f.toPath());
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		WeiboServer s = new WeiboServer(port, args.length > 1 ? new File(args[1]) : null);
		System.out.println("weibo stand-in on " + s.getBase());
	}
}
