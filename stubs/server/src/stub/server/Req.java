// Stand-in for the app's own server (which can't be had): one HTTP request, its merged parameters and files.
package stub.server;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

/** Parameters from the query, a urlencoded body and a multipart body, merged in that order. */
public class Req {

	/** An answer with a non-zero status (sent as HTTP 200). */
	public static class Fail extends RuntimeException {
		final int status;

		Fail(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	/** An upload: the part's filename and bytes. */
	public static class Upload {
		final String filename;
		final byte[] bytes;

		Upload(String filename, byte[] bytes) {
			this.filename = filename;
			this.bytes = bytes;
		}
	}

	final String method;
	final String path;
	final String host;
	final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
	final Map<String, List<Upload>> files = new LinkedHashMap<String, List<Upload>>();
	final Store s;
	Matcher m;

	Req(String method, String path, String host, String query, String contentType, byte[] body, Store s) {
		this.method = method;
		this.path = path;
		this.host = host;
		this.s = s;
		form(query);
		String ct = contentType == null ? "" : contentType.toLowerCase();
		if (ct.startsWith("application/x-www-form-urlencoded")) {
			form(new String(body, StandardCharsets.UTF_8));
		} else if (ct.startsWith("multipart/")) {
			int b = contentType.indexOf("boundary=");
			multipart(body, contentType.substring(b + 9).replace("\"", "").split(";")[0].trim());
		}
	}

	private void form(String text) {
		if (text == null) {
			return;
		}
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			add(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private void add(String k, String v) {
		if (!params.containsKey(k)) {
			params.put(k, new ArrayList<String>());
		}
		params.get(k).add(v);
	}

	private void multipart(byte[] body, String boundary) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delim, 0);
		while (at >= 0) {
			int start = at + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2; // CRLF after the delimiter
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int from = headEnd + 4;
			int to = next - 2; // CRLF before the next delimiter
			byte[] value = new byte[Math.max(0, to - from)];
			System.arraycopy(body, from, value, 0, value.length);
			String name = attr(head, "name");
			String filename = attr(head, "filename");
			if (filename != null) {
				if (!files.containsKey(name)) {
					files.put(name, new ArrayList<Upload>());
				}
				files.get(name).add(new Upload(filename, value));
			} else if (name != null) {
				add(name, new String(value, StandardCharsets.UTF_8));
			}
			at = next;
		}
	}

	private static String attr(String head, String key) {
		Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = from; i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	// ---- parameter helpers

	public String p(String k) {
		List<String> v = params.get(k);
		return v == null || v.isEmpty() ? null : v.get(v.size() - 1);
	}

	public boolean has(String k) {
		return p(k) != null && !p(k).isEmpty();
	}

	public List<String> ps(String k) {
		List<String> v = params.get(k);
		return v == null ? Collections.<String>emptyList() : v;
	}

	/** A required parameter: status 2 when it is missing or empty. */
	public String need(String k) {
		if (!has(k)) {
			throw new Fail(2, "missing " + k);
		}
		return p(k).trim();
	}

	public int i(String k, int def) {
		try {
			return has(k) ? Integer.parseInt(p(k).trim()) : def;
		} catch (NumberFormatException e) {
			throw new Fail(2, "bad " + k);
		}
	}

	public long l(String k, long def) {
		try {
			return has(k) ? (long) Double.parseDouble(p(k).trim()) : def;
		} catch (NumberFormatException e) {
			throw new Fail(2, "bad " + k);
		}
	}

	public Double d(String k) {
		try {
			return has(k) ? Double.valueOf(p(k).trim()) : null;
		} catch (NumberFormatException e) {
			throw new Fail(2, "bad " + k);
		}
	}

	public boolean b(String k) {
		return "true".equalsIgnoreCase(p(k)) || "1".equals(p(k));
	}

	/** The number in path group n. */
	public int g(int n) {
		return Integer.parseInt(m.group(n));
	}

	public String gs(int n) {
		return m.group(n);
	}

	public List<Upload> files(String k) {
		List<Upload> v = files.get(k);
		return v == null ? Collections.<Upload>emptyList() : v;
	}

	/** The caller, from its key: status 3 when the key is missing or unknown. */
	public JSONObject me() {
		JSONObject u = meOrNull();
		if (u == null) {
			throw new Fail(3, "invalid user key");
		}
		if (u.getBooleanValue("locked")) {
			throw new Fail(5, "account locked");
		}
		return u;
	}

	public JSONObject meOrNull() {
		return has("ak") ? s.userByAk(p("ak")) : null;
	}

	public int myId() {
		JSONObject u = meOrNull();
		return u == null ? 0 : u.getIntValue("id");
	}

	/** Base of the URLs of stored files, on the host the app called. */
	public String fileBase() {
		return "http://" + (host == null ? "localhost" : host.replaceAll(":\\d+$", "")) + "/files/";
	}
}
