/*
 * Gives the Robolectric job tests a shared harness: a stub server started before each test class,
 * a polling loop that drives the main looper until an asynchronous condition holds, and helpers
 * that create users on that server over plain HTTP the same way the app's registration does.
 * Subclasses usually call newUser or logInNewUser first, then start screens and use waitFor while
 * the app's replies arrive, and read server-side results back through store(). One counter, SEQ,
 * feeds both unique names and phone numbers, so data made by different tests on the same server
 * never collides.
 */
package com.garbetix.app;

import android.app.Application;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garbetix.app.model.User;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.APPConstant;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import stub.server.StubServer;
import stub.server.Store;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up of the job tests: the stand-in server, waiting for the app's network replies on the
 * main looper, and users made on the stand-in the way the app's registration makes them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
	/**
	 * Starts from a clock-derived value below 100000, so separate runs begin at different numbers.
	 * It is atomic, so concurrent callers never receive the same value.
	 */
	private static final AtomicInteger SEQ = new AtomicInteger((int) (System.nanoTime() % 100000));

	@BeforeClass
	public static void startServer() {
		// Runs before any test of each subclass. Every test then reads and changes the same server
		// state through store().
		StubServer.start();
	}

	protected static Store store() {
		return StubServer.state();
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Runs the main looper until the condition holds (the app's requests run on real threads); the
	 * looper's clock moves 50 ms a turn, so delayed posts come due too.
	 */
	protected static void waitFor(String what, Callable<Boolean> condition) {
		waitFor(what, 20000, condition);
	}

	/**
	 * Each turn advances the looper clock 50 ms, checks the condition, then sleeps 20 ms of real
	 * time so the request threads can progress. With the default 20000 ms there are at most about
	 * 1000 turns, so delayed posts up to roughly 50 s of looper time can come due.
	 */
	protected static void waitFor(String what, long millis, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + millis;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
				try {
					// Boolean.TRUE.equals treats a null result as not yet, instead of failing on
					// unboxing.
					if (Boolean.TRUE.equals(condition.call())) {
						return;
					}
				} catch (java.util.ConcurrentModificationException e) {
					// the stand-in was writing what the condition reads: look again
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			// Any other exception from the condition, or an interrupted sleep, ends the wait at
			// once as a failure labelled with what.
			throw new AssertionError(what, e);
		}
		fail("timed out waiting for " + what);
	}

	/** A fresh unique name, so tests don't meet each other's data on the shared stand-in. */
	protected static String unique(String prefix) {
		// For example unique("u") gives "u41237". unique("") gives bare digits, which callers
		// parse as int ids.
		return prefix + SEQ.incrementAndGet();
	}

	/** Registers a user by phone on the stand-in (code, then register) and returns it with its key. */
	protected static JSONObject newUser(String name, String md5Password) {
		// "139" plus the counter zero-padded to eight digits; for example counter 4213 gives
		// "13900004213".
		String mobile = "139" + String.format("%08d", SEQ.incrementAndGet());
		call("GET", APPConstant.URL_GET_MOBILE_CODE, "mobile=" + mobile);
		// The code request must come first: the server records the code, and lastSmsCode reads it
		// back without any SMS.
		String code = StubServer.lastSmsCode(mobile);
		JSONObject reply = call("POST", APPConstant.o, "mobile=" + mobile + "&password=" + md5Password
				+ "&username=" + enc(name) + "&mobileCode=" + code + "&sex=1");
		// The user object under data.user carries the ak key that later calls send as "ak=...".
		return reply.getJSONObject("data").getJSONObject("user");
	}

	/** A new user, stored as the logged-in user the way LoginAct stores it. */
	protected static User logInNewUser() {
		JSONObject json = newUser(unique("u"), "e10adc3949ba59abbe56e057f20f883e");
		User user = JSON.parseObject(json.toJSONString(), User.class);
		// Saved to both preferences and the local database before any screen is built, so screens
		// started afterwards find a logged-in user.
		UserPreference.saveUser(app(), user);
		com.garbetix.app.db.DBManager.getInstance(app()).saveUser(user);
		return user;
	}

	/** A plain HTTP call to the stand-in, as a second device would make it. */
	protected static JSONObject call(String method, String url, String form) {
		try {
			// GET and DELETE send form as the query string; every other method posts it as a
			// urlencoded body. Values inside form must already be encoded (see enc), and a null
			// form sends neither.
			boolean query = method.equals("GET") || method.equals("DELETE");
			HttpURLConnection c = (HttpURLConnection) new URL(query && form != null ? url + "?" + form : url).openConnection();
			c.setRequestMethod(method);
			if (!query && form != null) {
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				try (OutputStream out = c.getOutputStream()) {
					out.write(form.getBytes(StandardCharsets.UTF_8));
				}
			}
			// For an HTTP error status getInputStream throws, and that surfaces as an
			// AssertionError naming the method and URL.
			try (InputStream in = c.getInputStream()) {
				return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			throw new AssertionError(method + " " + url, e);
		}
	}

	/**
	 * A chat connection as a second device makes it. The first connection of a test JVM now and then
	 * gets no answer from the stand-in's XMPP server, so a connect that times out is tried once more.
	 */
	protected static XMPPTCPConnection xmppConnect() throws Exception {
		// Makes at most two attempts, and only a NoResponseException is retried. Any other connect
		// failure propagates from the first attempt.
		for (int attempt = 1;; attempt++) {
			XMPPTCPConnection c = new XMPPTCPConnection(new ConnectionConfiguration("xmpp.example", 5222));
			try {
				c.connect();
				return c;
			} catch (SmackException.NoResponseException e) {
				if (attempt == 2) {
					throw e;
				}
			}
		}
	}

	protected static String enc(String s) {
		try {
			// UTF-8 is always supported, so the catch exists only to satisfy the checked
			// exception.
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
