// Stand-in for the app's own server (which can't be had): HTTP on 80, HTTPS on 443, XMPP on 5222,
// serving by path on every host name the app calls; the sign-in hosts get a plain profile.
package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.Opcodes;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Start with {@link #start()} (tests) or {@link #main} (alone). Ports come from stub.http.port,
 * stub.https.port and stub.xmpp.port (80, 443, 5222); files from stub.server.dir (stubs/server).
 */
public class StubServer {

	/** A handler: returns the envelope's data, a {@link Raw} answer, or throws {@link Req.Fail}. */
	interface H {
		Object run(Req r) throws Exception;
	}

	/** An answer sent as it is, without the envelope. */
	static final class Raw {
		final String type;
		final byte[] bytes;

		Raw(String type, byte[] bytes) {
			this.type = type;
			this.bytes = bytes;
		}

		static Raw json(Object o) {
			return new Raw("application/json; charset=utf-8", JSON.toJSONString(o).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static final class Route {
		final Set<String> methods;
		final Pattern pattern;
		final H handler;
		final int wildcards;

		Route(String methods, String template, H handler) {
			this.methods = new HashSet<String>(Arrays.asList(methods.split(",")));
			this.handler = handler;
			StringBuilder re = new StringBuilder();
			Matcher m = Pattern.compile("%[ds]").matcher(template);
			int at = 0, n = 0;
			while (m.find()) {
				re.append(Pattern.quote(template.substring(at, m.start())));
				re.append(m.group().equals("%d") ? "(-?\\d+)" : "([^/]+)");
				at = m.end();
				n++;
			}
			re.append(Pattern.quote(template.substring(at)));
			this.pattern = Pattern.compile(re.toString());
			this.wildcards = n;
		}
	}

	static final String PASSWORD = "stubpass";
	private static final List<Route> routes = new ArrayList<Route>();
	static Map<String, String> constants;
	private static Store store;
	static Xmpp xmpp;

	/** Starts the HTTP, HTTPS and XMPP servers once per JVM (class loader). */
	public static synchronized void start() {
		if (store != null) {
			return;
		}
		try {
			store = new Store();
			Accounts.routes();
			Posts.routes();
			Trips.routes();
			signInHosts();
			// literal paths before the ones with %d/%s
			java.util.Collections.sort(routes, new java.util.Comparator<Route>() {
				public int compare(Route a, Route b) {
					return a.wildcards - b.wildcards;
				}
			});
			String dir = System.getProperty("stub.server.dir", "stubs/server");
			File keystore = new File(dir, "keystore.jks");
			HttpHandler handler = new HttpHandler() {
				public void handle(HttpExchange x) {
					serve(x);
				}
			};
			HttpServer http = HttpServer.create(new InetSocketAddress(Integer.getInteger("stub.http.port", 80)), 50);
			http.createContext("/", handler);
			http.setExecutor(Executors.newCachedThreadPool());
			http.start();
			HttpsServer https = HttpsServer.create(new InetSocketAddress(Integer.getInteger("stub.https.port", 443)), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(sslBeforeConscrypt(keystore)));
			https.createContext("/", handler);
			https.setExecutor(Executors.newCachedThreadPool());
			https.start();
			xmpp = new Xmpp(host("xmpp"), Integer.getInteger("stub.xmpp.port", 5222), keystore, PASSWORD);
			System.out.println("stub server: up (http " + http.getAddress().getPort() + ", https "
					+ https.getAddress().getPort() + ", xmpp " + Integer.getInteger("stub.xmpp.port", 5222) + ")");
		} catch (Exception e) {
			throw new IllegalStateException("stub server did not start", e);
		}
	}

	/** The stored state, for tests. */
	public static Store state() {
		start();
		return store;
	}

	/** The last SMS code "sent" to this number, or null. */
	public static String lastSmsCode(String mobile) {
		return state().lastSmsCode(mobile);
	}

	public static void main(String[] args) throws Exception {
		start();
		Thread.currentThread().join();
	}

	/**
	 * The JDK's TLS reads its EC groups once per JVM from the first "EC" provider; under Robolectric that is
	 * Conscrypt, which refuses some of them and leaves the JDK's TLS broken. So the context is first used with
	 * Conscrypt set aside.
	 */
	private static SSLContext sslBeforeConscrypt(File keystore) throws Exception {
		java.security.Provider first = java.security.Security.getProviders()[0];
		boolean aside = first.getName().equals("Conscrypt");
		if (aside) {
			java.security.Security.removeProvider(first.getName());
		}
		try {
			SSLContext ctx = ssl(keystore);
			ctx.createSSLEngine();
			return ctx;
		} finally {
			if (aside) {
				java.security.Security.insertProviderAt(first, 1);
			}
		}
	}

	private static SSLContext ssl(File keystore) throws Exception {
		KeyStore ks = KeyStore.getInstance("JKS");
		InputStream in = new FileInputStream(keystore);
		try {
			ks.load(in, PASSWORD.toCharArray());
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASSWORD.toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	/** The XMPP service name: the host the app's XMPPManager names. */
	private static String host(String fallback) {
		try {
			Class<?> c = Class.forName("com.garbetix.app.xmpp.XMPPManager", false, StubServer.class.getClassLoader());
			String v = readConstants(c.getName()).get("serverHost");
			if (v != null) {
				return v;
			}
		} catch (Throwable e) {
			// fall through
		}
		return fallback + ".example";
	}

	// ---- routing

	/** Registers a path template ("user/%d/black"); a full URL is cut to its path. */
	static void on(String methods, String template, H h) {
		routes.add(new Route(methods, norm(template), h));
	}

	/** Registers the path an APPConstant names, plus a suffix ("/%d" for "+ id"). Skips absent constants. */
	static void c(String methods, String constant, String suffix, H h) {
		if (constants == null) {
			constants = readConstants("com.garbetix.app.util.APPConstant");
		}
		String v = constants.get(constant);
		if (v == null) {
			System.err.println("stub server: APPConstant." + constant + " not found");
			return;
		}
		on(methods, norm(v) + suffix, h);
	}

	/** The class's String constants, read from its class file without running its initialiser. */
	static Map<String, String> readConstants(String className) {
		final Map<String, String> out = new HashMap<String, String>();
		InputStream in = StubServer.class.getClassLoader().getResourceAsStream(className.replace('.', '/') + ".class");
		if (in == null) {
			return out;
		}
		try {
			new ClassReader(Req.readAll(in)).accept(new ClassVisitor(Opcodes.ASM9) {
				@Override
				public FieldVisitor visitField(int access, String name, String desc, String sig, Object value) {
					if (value instanceof String) {
						out.put(name, (String) value);
					}
					return null;
				}
			}, ClassReader.SKIP_CODE);
		} catch (Exception e) {
			System.err.println("stub server: cannot read " + className + ": " + e);
		}
		return out;
	}

	/** "https://host//a/b/" and "/a/b" both become "a/b". */
	static String norm(String url) {
		String p = url.replaceFirst("^[a-z]+://[^/]*", "");
		StringBuilder sb = new StringBuilder();
		for (String seg : p.split("/")) {
			if (!seg.isEmpty()) {
				sb.append(sb.length() == 0 ? "" : "/").append(seg);
			}
		}
		return sb.toString();
	}

	private static void serve(HttpExchange x) {
		String method = x.getRequestMethod();
		int http = 200;
		Raw out;
		try {
			String path = norm(x.getRequestURI().getPath());
			Req r = new Req(method, path, x.getRequestHeaders().getFirst("Host"), x.getRequestURI().getRawQuery(),
					x.getRequestHeaders().getFirst("Content-Type"), Req.readAll(x.getRequestBody()), store);
			if (!(x instanceof HttpsExchange) && r.params.containsKey("ak")) {
				store.keysInClear.add(path);
			}
			Route hit = null;
			for (Route rt : routes) {
				Matcher m = rt.pattern.matcher(path);
				if (m.matches() && rt.methods.contains(method)) {
					hit = rt;
					r.m = m;
					break;
				}
			}
			if (hit == null) {
				System.err.println("stub server: no route for " + method + " " + path);
				http = 404;
				out = envelope(1, "no such endpoint", null);
			} else {
				Object data;
				try {
					synchronized (store) {
						data = hit.handler.run(r);
					}
					out = data instanceof Raw ? (Raw) data : envelope(0, "ok", data);
				} catch (Req.Fail f) {
					out = envelope(f.status, f.getMessage(), null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			out = envelope(1, "server error: " + e, null);
		}
		try {
			x.getResponseHeaders().set("Content-Type", out.type);
			x.sendResponseHeaders(http, out.bytes.length);
			OutputStream os = x.getResponseBody();
			os.write(out.bytes);
			os.close();
		} catch (Exception e) {
			System.err.println("stub server: reply failed: " + e);
		}
	}

	private static Raw envelope(int status, String message, Object data) {
		JSONObject env = Store.o("status", status, "code", status, "message", message);
		if (data != null) {
			env.put("data", data);
		}
		return Raw.json(env);
	}

	// ---- the sign-in hosts: a plain profile made from the uid/token the app sends

	private static void signInHosts() {
		on("GET", "2/users/show.json", new H() { // Weibo
			public Object run(Req r) {
				String uid = r.need("uid");
				return Raw.json(Store.o("id", uid, "idstr", uid, "name", "weibo_" + uid, "screen_name", "weibo_" + uid,
						"gender", "m", "avatarUrl", "", "avatar_large", "", "profile_image_url", ""));
			}
		});
		on("POST", "2/friendships/create.json", new H() {
			public Object run(Req r) {
				return Raw.json(Store.o("id", r.p("uid"), "name", "weibo_" + r.p("uid")));
			}
		});
		on("GET", "user/get_user_info", new H() { // QQ
			public Object run(Req r) {
				String id = r.need("openid");
				return Raw.json(Store.o("ret", 0, "msg", "", "nickname", "qq_" + id, "gender", "男", "avatarUrl", "",
						"figureurl_qq_2", "", "figureurl_2", ""));
			}
		});
		on("GET", "v2/user/get", new H() { // Renren
			public Object run(Req r) {
				String token = r.need("access_token");
				JSONObject user = Store.o("id", Math.abs(token.hashCode()), "name", "renren_" + token,
						"avatar", new com.alibaba.fastjson.JSONArray(), "basicInformation", Store.o("sex", "MALE"));
				return Raw.json(Store.o("user", user, "response", user));
			}
		});
		on("GET", "sns/oauth2/access_token", new H() { // WeChat
			public Object run(Req r) {
				String code = r.need("code");
				return Raw.json(Store.o("openid", "wx_" + code, "access_token", "token_" + code, "expires_in", 7200));
			}
		});
		on("GET", "sns/userinfo", new H() {
			public Object run(Req r) {
				String id = r.need("openid");
				return Raw.json(Store.o("openid", id, "nickname", "wx_" + id, "sex", "1", "headimgurl", ""));
			}
		});
		on("GET", "files/%s", new H() { // what the app uploaded
			public Object run(Req r) {
				byte[] b = r.s.files.get(r.gs(1));
				if (b == null) {
					throw new Req.Fail(6, "no such file");
				}
				return new Raw(r.gs(1).endsWith(".amr") ? "audio/amr" : "image/jpeg", b);
			}
		});
	}
}
