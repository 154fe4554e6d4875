// Stand-in for the app's own server (which can't be had): accounts, SMS codes, profiles, follows, blacklist, reports.
package stub.server;

import static stub.server.Store.o;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.UUID;

class Accounts {

	private static final Random RANDOM = new Random();
	private static final List<String> PROFILE = Arrays.asList("username", "sex", "birthday", "place_id", "city", "province",
			"signature", "tags", "local_bg", "zy", "jbdx", "xflx", "ysyq", "zsyq", "mdxg");

	static void routes() {
		StubServer.c("POST", "URL_LOGIN", "", Accounts::login);
		StubServer.c("POST", "o", "", Accounts::register);
		StubServer.c("POST", "URL_THIRD_REGISTER", "", Accounts::thirdRegister);
		StubServer.c("GET", "URL_GET_MOBILE_CODE", "", Accounts::signUpCode);
		StubServer.c("GET", "URL_VALID_MOBILE_CODE", "", r -> check(r, r.need("mobile")));
		StubServer.c("GET", "aT", "", Accounts::bindCode);
		StubServer.c("POST", "aV", "", Accounts::bind);
		StubServer.c("POST,PUT", "URL_MOBILE_PASSWORD", "", Accounts::password);
		StubServer.c("POST,PUT", "aW", "", Accounts::password);
		StubServer.c("POST", "URL_LAUNCH_REPORT", "", r -> {
			r.s.launches.add(o("user_id", r.myId(), "time", Store.now()));
			return null;
		});
		StubServer.c("GET", "URL_FESTIVAL_PHOTO", "", r -> o("bootPic", r.s.festival));
		StubServer.c("POST", "URL_CHECK_IN", "", Accounts::checkIn);
		StubServer.c("GET", "CHECK_IN_URL", "", r -> o("time", r.s.getCheckins(r.me().getIntValue("id"))));
		StubServer.c("GET", "URL_CITY_LIST", "", r -> o("city", r.s.cities));

		StubServer.c("GET", "URL_USER_BY_ID_FORMAT", "", r -> o("user", r.s.userPage(r.s.user(r.g(1)), r.myId())));
		StubServer.c("GET", "URL_TRAVEL_NOTE", "/%d", r -> o("user", r.s.userPage(r.s.user(r.g(1)), r.myId())));
		StubServer.c("GET", "URL_USER_BY_USERNAME", "", Accounts::byName);
		StubServer.c("POST", "URL_USER", "/%d", Accounts::update);
		StubServer.c("DELETE", "USER_URL", "/%d", Accounts::lock);
		StubServer.c("GET", "URL_SEARCH_USER", "", Accounts::search);
		StubServer.c("GET", "SEARCH_USER_URL", "", Accounts::search);

		StubServer.c("POST", "FOLLOW_URL", "", Accounts::follow);
		StubServer.c("POST", "FOLLOW_USER_URL", "", Accounts::follow);
		StubServer.c("DELETE", "FOLLOW_URL", "", Accounts::unfollow);
		StubServer.c("GET", "URL_USER_FOLLOW", "", Accounts::followState);
		StubServer.c("POST", "BLACKLIST_URL", "", r -> block(r, true));
		StubServer.c("DELETE", "BLACKLIST_URL", "", r -> block(r, false));
		StubServer.c("GET", "P", "", r -> page(r, new ArrayList<Integer>(r.s.getBlacklist(r.me().getIntValue("id")))));
		StubServer.c("GET", "FRIEND_LIST_URL", "", r -> page(r, friends(r.s, r.g(1))));
		StubServer.c("GET", "FANS_LIST_URL", "", r -> page(r, r.s.followers(r.g(1))));
		StubServer.c("GET", "USER_LIST_URL", "", r -> page(r, new ArrayList<Integer>(r.s.getFollowing(r.g(1)))));
		StubServer.c("GET", "URL_FRIEND_LIST", "", r -> o("users", views(r, friends(r.s, r.me().getIntValue("id")))));
		StubServer.c("GET", "RECOMMEND_USER_URL", "", Accounts::recommend);
		StubServer.c("POST", "REPORT_URL", "", Accounts::report);
		StubServer.c("POST", "R", "", Accounts::report);
		StubServer.c("POST", "URL_FEEDBACK", "", r -> {
			r.s.feedback.add(o("user_id", r.me().getIntValue("id"), "content", r.need("content"), "time", Store.now()));
			return null;
		});
		StubServer.c("POST", "URL_POST_MESSAGE", "", r -> {
			r.s.messages.add(o("from", r.me().getIntValue("id"), "to", r.i("target.id", 0), "msg", r.p("msg"), "type",
					r.i("type", 1), "time", Store.now()));
			return null;
		});

		// the OLD literal paths
		StubServer.on("GET", "user/nearby", Accounts::nearby);
		StubServer.on("POST", "v2/user/background", r -> {
			r.me().put("local_bg", r.i("local_bg", 0));
			return null;
		});
		StubServer.on("POST", "user/photos", Accounts::photos);
	}

	static String ak() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	// ---- sign-in and sign-up

	static Object login(Req r) {
		int type = r.i("type", 0);
		JSONObject u;
		if (type == 0) {
			String account = r.need("account");
			String password = r.need("password");
			u = r.s.userBy("username", account);
			if (u == null) {
				u = r.s.userBy("mobile", account);
			}
			// Type 0 looks the account up by user name, then by mobile number, and compares the
			// password ignoring case. Any other type looks the user up by "type:uid", the key that
			// thirdRegister stores.
			if (u == null || !password.equalsIgnoreCase(u.getString("password"))) {
				throw new Req.Fail(6, "wrong account or password");
			}
		} else {
			u = r.s.userBy("third", type + ":" + r.need("uid"));
			if (u == null) {
				throw new Req.Fail(7, "no account for this uid");
			}
		}
		if (u.getBooleanValue("locked")) {
			throw new Req.Fail(5, "account locked");
		}
		if (StubServer.xmpp != null) {
			StubServer.xmpp.account(u.getIntValue("id"), u.getString("ak"));
		}
		return o("user", r.s.selfView(u));
	}

	private static JSONObject newUser(Req r, int type) {
		String name = r.need("username");
		if (r.s.userBy("username", name) != null) {
			throw new Req.Fail(6, "this user name is taken");
		}
		int id = r.s.id();
		JSONObject u = o("id", id, "username", name, "ak", ak(), "type", type, "admin", false, "sex", r.i("sex", 1),
				"create_time", Store.now());
		profile(r, u);
		r.s.users.put(id, u);
		if (StubServer.xmpp != null) {
			StubServer.xmpp.account(id, u.getString("ak"));
		}
		return u;
	}

	static Object register(Req r) {
		String mobile = r.need("mobile");
		String password = r.need("password");
		check(r, mobile);
		if (r.s.userBy("mobile", mobile) != null) {
			throw new Req.Fail(6, "this number is registered");
		}
		JSONObject u = newUser(r, 0);
		u.put("mobile", mobile);
		u.put("password", password);
		r.s.sms.remove(mobile);
		return o("user", r.s.selfView(u));
	}

	static Object thirdRegister(Req r) {
		String third = r.need("type") + ":" + r.need("uid");
		if (r.s.userBy("third", third) != null) {
			throw new Req.Fail(6, "this account is registered");
		}
		JSONObject u = newUser(r, r.i("type", 0));
		u.put("third", third);
		return o("user", r.s.selfView(u));
	}

	/** "Sends" a code: prints it and keeps it. */
	static void send(Req r, String mobile) {
		if (!mobile.matches("\\+?\\d{5,15}")) {
			throw new Req.Fail(6, "not a phone number");
		}
		// The code is six digits, zero-padded, so a draw of 4271 gives 004271. A new code for a
		// number replaces the old one. Checks through URL_VALID_MOBILE_CODE leave the code in
		// place, while register, bind and password reset remove it once used.
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		r.s.sms.put(mobile, code);
		System.out.println("stub server: SMS to " + mobile + ": " + code);
	}

	static Object check(Req r, String mobile) {
		if (!r.need("mobileCode").equals(r.s.sms.get(mobile))) {
			throw new Req.Fail(6, "wrong code");
		}
		return null;
	}

	static Object signUpCode(Req r) {
		String mobile = r.need("mobile");
		if (r.s.userBy("mobile", mobile) != null) {
			throw new Req.Fail(6, "this number is registered");
		}
		send(r, mobile);
		return null;
	}

	static Object bindCode(Req r) {
		String mobile = r.need("mobile");
		JSONObject other = r.s.userBy("mobile", mobile);
		if (other != null && other != r.meOrNull()) {
			throw new Req.Fail(6, "this number is bound to another account");
		}
		send(r, mobile);
		return null;
	}

	static Object bind(Req r) {
		JSONObject me = r.me();
		String mobile = r.need("mobile");
		check(r, mobile);
		JSONObject other = r.s.userBy("mobile", mobile);
		if (other != null && other != me) {
			throw new Req.Fail(6, "this number is bound to another account");
		}
		me.put("mobile", mobile);
		r.s.sms.remove(mobile);
		return null;
	}

	/** POST value=mobile sends a code; PUT mobile, mobileCode, newpassword resets the password. */
	static Object password(Req r) {
		if ("POST".equals(r.method)) {
			String mobile = r.need("value");
			if (r.s.userBy("mobile", mobile) == null) {
				throw new Req.Fail(6, "no account has this number");
			}
			send(r, mobile);
			return null;
		}
		String mobile = r.need("mobile");
		String password = r.need("newpassword");
		check(r, mobile);
		JSONObject u = r.s.userBy("mobile", mobile);
		if (u == null) {
			throw new Req.Fail(6, "no account has this number");
		}
		u.put("password", password);
		r.s.sms.remove(mobile);
		return null;
	}

	static Object checkIn(Req r) {
		int id = r.me().getIntValue("id");
		List<Long> times = r.s.checkins.get(id);
		if (times == null) {
			times = new ArrayList<Long>();
			r.s.checkins.put(id, times);
		}
		long now = Store.now();
		// Only one check-in is allowed per calendar day in the default time zone. day() packs the
		// year times 1000 plus the day of the year, so day 65 of year Y gives Y*1000+65.
		if (!times.isEmpty() && day(times.get(times.size() - 1)) == day(now)) {
			throw new Req.Fail(6, "already checked in today");
		}
		times.add(now);
		return null;
	}

	private static long day(long seconds) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(seconds * 1000);
		return c.get(Calendar.YEAR) * 1000L + c.get(Calendar.DAY_OF_YEAR);
	}

	// ---- profiles

	/** Copies the profile fields that were sent, and stores an avatar in "file". */
	static void profile(Req r, JSONObject u) {
		for (String k : PROFILE) {
			if (r.p(k) != null && !k.equals("username")) {
				// sex and local_bg are stored as ints and birthday as a long. username is skipped
				// here because update() checks it for clashes first.
				u.put(k, k.equals("sex") || k.equals("local_bg") ? (Object) r.i(k, 0)
						: k.equals("birthday") ? (Object) r.l(k, 0) : r.p(k));
			}
		}
		if (r.has("place_id")) {
			for (Object p : r.s.cities) {
				for (Object c : ((JSONObject) p).getJSONArray("places")) {
					if (r.p("place_id").equals(((JSONObject) c).getString("id"))) {
						u.put("city", r.has("city") ? r.p("city") : ((JSONObject) c).getString("name"));
						u.put("province", ((JSONObject) p).getString("name"));
					}
				}
			}
		}
		if (!r.files("file").isEmpty()) {
			JSONObject photo = Posts.photo(r, r.files("file").get(0));
			u.put("img", photo.getString("img"));
			u.put("small_img", photo.getString("small_img"));
		}
	}

	static Object byName(Req r) {
		JSONObject u = r.s.userBy("username", r.need("username"));
		if (u == null) {
			throw new Req.Fail(6, "no such user");
		}
		return o("user", r.s.userPage(u, r.myId()));
	}

	static Object update(Req r) {
		JSONObject me = r.me();
		if (me.getIntValue("id") != r.g(1)) {
			throw new Req.Fail(4, "not your profile");
		}
		String name = r.p("username");
		if (name != null && !name.equals(me.getString("username"))) {
			if (name.trim().isEmpty() || r.s.userBy("username", name) != null) {
				throw new Req.Fail(6, "this user name is taken");
			}
			me.put("username", name);
		}
		profile(r, me);
		return o("user", r.s.selfView(me));
	}

	static Object lock(Req r) {
		if (!r.me().getBooleanValue("admin")) {
			throw new Req.Fail(4, "admins only");
		}
		r.s.user(r.g(1)).put("locked", true);
		return null;
	}

	static Object search(Req r) {
		String key = r.need("keyword").toLowerCase();
		r.s.keywords.add(key);
		List<Integer> hits = new ArrayList<Integer>();
		for (JSONObject u : r.s.users.values()) {
			if (u.getString("username").toLowerCase().contains(key) || key.equals(u.getString("id"))) {
				hits.add(u.getIntValue("id"));
			}
		}
		return page(r, hits);
	}

	// ---- follows, blacklist, lists

	static Object follow(Req r) {
		JSONObject me = r.me();
		int my = me.getIntValue("id");
		int to = r.s.user(r.g(1)).getIntValue("id");
		if (to == my) {
			throw new Req.Fail(6, "you cannot follow yourself");
		}
		// Blocking someone removes the follows both ways in block(), and follow() refuses a user
		// who has been blocked. Friends are users who follow each other.
		if (r.s.getBlacklist(to).contains(my)) {
			throw new Req.Fail(6, "this user has blocked you");
		}
		boolean added = r.s.getFollowing(my).add(to);
		boolean friend = r.s.follows(to, my);
		if (added && StubServer.xmpp != null) {
			StubServer.xmpp.notice(to, 13, me.getString("username"), o("user", r.s.userView(me), "friend", friend));
		}
		return o("friend", friend, "following", true, "isfollowing", true);
	}

	static Object unfollow(Req r) {
		JSONObject me = r.me();
		int to = r.g(1);
		if (r.s.getFollowing(me.getIntValue("id")).remove(to) && StubServer.xmpp != null) {
			StubServer.xmpp.notice(to, 14, me.getString("username"), o("user", r.s.userView(me)));
		}
		return null;
	}

	static Object followState(Req r) {
		int my = r.me().getIntValue("id");
		boolean following = r.s.follows(my, r.g(1));
		return o("friend", following && r.s.follows(r.g(1), my), "following", following, "isfollowing", following);
	}

	static Object block(Req r, boolean on) {
		int my = r.me().getIntValue("id");
		int other = r.s.user(r.g(1)).getIntValue("id");
		if (on) {
			if (other == my) {
				throw new Req.Fail(6, "you cannot block yourself");
			}
			r.s.getBlacklist(my).add(other);
			r.s.getFollowing(my).remove(other);
			r.s.getFollowing(other).remove(my);
		} else {
			r.s.getBlacklist(my).remove(other);
		}
		return null;
	}

	static List<Integer> friends(Store s, int id) {
		List<Integer> out = new ArrayList<Integer>();
		for (int f : s.getFollowing(id)) {
			if (s.follows(f, id)) {
				out.add(f);
			}
		}
		return out;
	}

	static JSONArray views(Req r, Collection<Integer> ids) {
		JSONArray a = new JSONArray();
		for (int id : ids) {
			if (r.s.users.containsKey(id)) {
				a.add(r.s.userView(id));
			}
		}
		return a;
	}

	/** A page of users: {users, size, total}. */
	static JSONObject page(Req r, List<Integer> ids) {
		List<Integer> p = Posts.slice(r, ids);
		return o("users", views(r, p), "size", p.size(), "total", ids.size());
	}

	static Object recommend(Req r) {
		final Store s = r.s;
		int my = r.myId();
		List<Integer> ids = new ArrayList<Integer>();
		for (int id : s.users.keySet()) {
			if (id != my && !s.follows(my, id) && !s.blocked(my, id)) {
				ids.add(id);
			}
		}
		Collections.sort(ids, new Comparator<Integer>() {
			public int compare(Integer a, Integer b) {
				return s.followers(b).size() - s.followers(a).size();
			}
		});
		return page(r, ids);
	}

	static Object report(Req r) {
		JSONObject me = r.me();
		r.s.reports.add(o("id", r.s.id(), "user_id", me.getIntValue("id"), "text", r.p("text"), "target_id",
				r.i("target.id", 0), "entity_id", r.i("entity_id", 0), "type", r.has("type") ? r.p("type") : "user",
				"create_time", Store.now()));
		return null;
	}

	/** Records where the caller is, and lists the users near it with their distance in metres. */
	static Object nearby(Req r) {
		JSONObject me = r.me();
		double lat = r.d("lat") == null ? 0 : r.d("lat"), lng = r.d("lng") == null ? 0 : r.d("lng");
		if (r.d("lat") != null && r.d("lng") != null) {
			me.put("location", o("lat", lat, "lng", lng));
		}
		// The default radius is 50000 m. A sex filter of 0 or 1 keeps only that sex, and 2 or more
		// keeps everyone. Users with no stored location never appear, and a caller who sends no
		// position is measured from 0,0.
		double max = r.has("distance") ? r.d("distance") : 50000;
		List<JSONObject> near = new ArrayList<JSONObject>();
		for (JSONObject u : r.s.users.values()) {
			JSONObject at = u.getJSONObject("location");
			if (u == me || at == null || r.s.blocked(me.getIntValue("id"), u.getIntValue("id"))
					|| (r.has("sex") && r.i("sex", 2) < 2 && r.i("sex", 2) != u.getIntValue("sex"))) {
				continue;
			}
			double dist = Posts.metres(lat, lng, at.getDoubleValue("lat"), at.getDoubleValue("lng"));
			if (dist <= max) {
				JSONObject v = r.s.userView(u);
				v.put("distance", (int) dist);
				near.add(v);
			}
		}
		Collections.sort(near, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return a.getIntValue("distance") - b.getIntValue("distance");
			}
		});
		List<JSONObject> p = Posts.slice(r, near);
		return o("users", p, "size", p.size(), "total", near.size());
	}

	/** The OLD photo wall: files add photos, photo_id removes one. */
	static Object photos(Req r) {
		JSONObject me = r.me();
		JSONArray wall = me.getJSONArray("photos");
		if (wall == null) {
			wall = new JSONArray();
			me.put("photos", wall);
		}
		if (r.has("photo_id")) {
			for (int i = 0; i < wall.size(); i++) {
				if (wall.getJSONObject(i).getIntValue("id") == r.i("photo_id", 0)) {
					wall.remove(i);
					return null;
				}
			}
			throw new Req.Fail(6, "no such photo");
		}
		JSONArray added = new JSONArray();
		for (Req.Upload f : r.files("file")) {
			added.add(Posts.photo(r, f));
		}
		if (added.isEmpty()) {
			throw new Req.Fail(2, "missing file");
		}
		wall.addAll(added);
		return o("photos", added);
	}
}
