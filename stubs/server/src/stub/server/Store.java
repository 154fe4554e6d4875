// Stand-in for the app's own server (which can't be had): everything it holds, in memory.
package stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The stand-in's state. Tests read it through the getters (StubServer.state()). */
public class Store {

	/** User keys that are never sent to the app. */
	static final List<String> SECRET = Arrays.asList("password", "mobile", "third", "ak", "locked");

	final Map<Integer, JSONObject> users = new LinkedHashMap<Integer, JSONObject>();
	final Map<String, String> sms = new HashMap<String, String>();
	final Map<Integer, Set<Integer>> following = new HashMap<Integer, Set<Integer>>();
	final Map<Integer, Set<Integer>> blacklist = new HashMap<Integer, Set<Integer>>();
	final List<JSONObject> reports = new ArrayList<JSONObject>();
	/** The paths of requests that carried a user key ("ak") over plain HTTP. */
	final List<String> keysInClear = Collections.synchronizedList(new ArrayList<String>());
	final Map<Integer, JSONObject> notes = new LinkedHashMap<Integer, JSONObject>();
	final Map<Integer, Set<Integer>> likes = new HashMap<Integer, Set<Integer>>();
	final Map<Integer, JSONObject> replies = new LinkedHashMap<Integer, JSONObject>();
	final Map<Integer, JSONObject> dates = new LinkedHashMap<Integer, JSONObject>();
	final Map<String, JSONObject> groups = new LinkedHashMap<String, JSONObject>();
	final Map<String, Set<Integer>> members = new HashMap<String, Set<Integer>>();
	final Map<Integer, JSONObject> sights = new LinkedHashMap<Integer, JSONObject>();
	final Map<Integer, JSONObject> travelNotes = new LinkedHashMap<Integer, JSONObject>();
	final Map<Integer, JSONObject> routes = new LinkedHashMap<Integer, JSONObject>();
	final Map<String, Set<Integer>> marks = new HashMap<String, Set<Integer>>();
	final Map<Integer, List<Long>> checkins = new HashMap<Integer, List<Long>>();
	final List<JSONObject> launches = new ArrayList<JSONObject>();
	final List<JSONObject> messages = new ArrayList<JSONObject>();
	final List<JSONObject> feedback = new ArrayList<JSONObject>();
	final List<JSONObject> festival = new ArrayList<JSONObject>();
	final List<JSONObject> pasters = new ArrayList<JSONObject>();
	final List<JSONObject> themes = new ArrayList<JSONObject>();
	final List<JSONObject> circles = new ArrayList<JSONObject>();
	final List<JSONObject> businesses = new ArrayList<JSONObject>();
	final Set<String> activityTags = new LinkedHashSet<String>();
	final List<String> keywords = new ArrayList<String>();
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	final JSONArray cities = new JSONArray();
	private int nextId = 10002; // the app reserves 10000 (system) and 10001 (official account)

	Store() {
		province(1, "北京", 101, "北京");
		province(2, "上海", 201, "上海");
		province(3, "四川", 301, "成都", 302, "乐山");
		province(4, "云南", 401, "昆明", 402, "大理", 403, "丽江");
	}

	private void province(int id, String name, Object... cityPairs) {
		JSONArray places = new JSONArray();
		for (int i = 0; i < cityPairs.length; i += 2) {
			places.add(o("id", cityPairs[i], "name", cityPairs[i + 1]));
		}
		cities.add(o("id", id, "name", name, "places", places));
	}

	static JSONObject o(Object... kv) {
		JSONObject j = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2) {
			j.put((String) kv[i], kv[i + 1]);
		}
		return j;
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	synchronized int id() {
		return nextId++;
	}

	static <K> Set<Integer> set(Map<K, Set<Integer>> map, K key) {
		Set<Integer> v = map.get(key);
		if (v == null) {
			v = new LinkedHashSet<Integer>();
			map.put(key, v);
		}
		return v;
	}

	// ---- look-ups

	JSONObject userByAk(String ak) {
		for (JSONObject u : users.values()) {
			if (ak.equals(u.getString("ak"))) {
				return u;
			}
		}
		return null;
	}

	JSONObject userBy(String key, String value) {
		for (JSONObject u : users.values()) {
			if (value != null && value.equals(u.getString(key))) {
				return u;
			}
		}
		return null;
	}

	JSONObject user(int id) {
		JSONObject u = users.get(id);
		if (u == null) {
			throw new Req.Fail(6, "no such user");
		}
		return u;
	}

	boolean follows(int a, int b) {
		return set(following, a).contains(b);
	}

	List<Integer> followers(int b) {
		List<Integer> out = new ArrayList<Integer>();
		for (Map.Entry<Integer, Set<Integer>> e : following.entrySet()) {
			if (e.getValue().contains(b)) {
				out.add(e.getKey());
			}
		}
		return out;
	}

	boolean blocked(int viewer, int author) {
		return viewer != 0 && set(blacklist, viewer).contains(author);
	}

	// ---- what the app sees

	JSONObject userView(JSONObject u) {
		JSONObject v = new JSONObject(true);
		for (Map.Entry<String, Object> e : u.entrySet()) {
			if (!SECRET.contains(e.getKey())) {
				v.put(e.getKey(), e.getValue());
			}
		}
		if (u.containsKey("birthday")) {
			Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			c.setTimeInMillis(u.getLongValue("birthday") * 1000);
			v.put("age", year - c.get(Calendar.YEAR));
			// the star sign's index as the app's DateUtil.getConstellation gives it (0 Aries ... 11 Pisces)
			int m = c.get(Calendar.MONTH);
			int sign = c.get(Calendar.DAY_OF_MONTH) < new int[] {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22}[m] ? m - 1 : m;
			v.put("constellation", (sign + 22) % 12);
		}
		return v;
	}

	JSONObject userView(int id) {
		JSONObject u = users.get(id);
		return u == null ? o("id", id) : userView(u);
	}

	/** The user with its key, for the user it belongs to (login, register, update). */
	JSONObject selfView(JSONObject u) {
		JSONObject v = userView(u);
		v.put("ak", u.getString("ak"));
		return v;
	}

	JSONObject userPage(JSONObject u, int viewer) {
		int id = u.getIntValue("id");
		JSONObject v = userView(u);
		List<JSONObject> own = new ArrayList<JSONObject>();
		int noteLikes = 0;
		for (JSONObject n : notes.values()) {
			if (n.getIntValue("user_id") == id) {
				own.add(0, n);
				noteLikes += set(likes, n.getIntValue("id")).size();
			}
		}
		List<JSONObject> trips = new ArrayList<JSONObject>();
		for (JSONObject d : dates.values()) {
			if (d.getIntValue("user_id") == id) {
				trips.add(0, d);
			}
		}
		v.put("following", viewer != 0 && follows(viewer, id));
		v.put("followers_amount", followers(id).size());
		v.put("following_amount", set(following, id).size());
		v.put("note_likes", noteLikes);
		v.put("noteCount", own.size());
		v.put("note", own.isEmpty() ? null : noteView(own.get(0), viewer));
		v.put("yueyou_amount", trips.size());
		v.put("yueYouCount", trips.size());
		v.put("yueYou", trips.isEmpty() ? null : dateView(trips.get(0)));
		v.put("want_to_amount", countMarks("want", id));
		v.put("been_there_amount", countMarks("been", id));
		if (!v.containsKey("photos")) {
			v.put("photos", new JSONArray());
		}
		return v;
	}

	private int countMarks(String kind, int userId) {
		int n = 0;
		for (Map.Entry<String, Set<Integer>> e : marks.entrySet()) {
			if (e.getKey().startsWith("sight:" + kind + ":") && e.getValue().contains(userId)) {
				n++;
			}
		}
		return n;
	}

	JSONObject noteView(JSONObject n, int viewer) {
		JSONObject v = n.clone();
		Set<Integer> likers = set(likes, n.getIntValue("id"));
		v.put("user", userView(n.getIntValue("user_id")));
		v.put("likes", likers.size());
		v.put("liked", likers.contains(viewer));
		v.put("reply_amount", countReplies("note", n.getIntValue("id")));
		if (n.getString("travel_notes_id") != null) {
			v.put("travelNotes", travelNotes.get(n.getIntValue("travel_notes_id")));
		}
		for (JSONObject c : circles) {
			if (c.getString("id").equals(n.getString("quan_id"))) {
				v.put("quan", c);
			}
		}
		return v;
	}

	int countReplies(String kind, int entity) {
		int c = 0;
		for (JSONObject r : replies.values()) {
			if (kind.equals(r.getString("kind")) && r.getIntValue("entity_id") == entity) {
				c++;
			}
		}
		return c;
	}

	JSONObject replyView(JSONObject r) {
		JSONObject v = r.clone();
		v.put("user", userView(r.getIntValue("user_id")));
		return v;
	}

	JSONObject dateView(JSONObject d) {
		JSONObject v = d.clone();
		v.put("user", userView(d.getIntValue("user_id")));
		v.put("reply_amount", countReplies("yue_you", d.getIntValue("id")));
		Set<Integer> m = members.get(d.getString("jid_name"));
		v.put("member_amount", m == null ? 0 : m.size());
		return v;
	}

	JSONObject sightView(JSONObject sight, int viewer) {
		JSONObject v = sight.clone();
		int id = sight.getIntValue("id");
		v.put("want_to", set(marks, "sight:want:" + id).size());
		v.put("been_there", set(marks, "sight:been:" + id).size());
		v.put("want", set(marks, "sight:want:" + id).contains(viewer));
		v.put("been", set(marks, "sight:been:" + id).contains(viewer));
		return v;
	}

	// ---- getters for tests

	public Map<Integer, JSONObject> getUsers() {
		return users;
	}

	public JSONObject getUserByName(String username) {
		return userBy("username", username);
	}

	/** The last SMS code the stand-in "sent" to this number, or null. */
	public String lastSmsCode(String mobile) {
		return sms.get(mobile);
	}

	public Set<Integer> getFollowing(int userId) {
		return set(following, userId);
	}

	public List<Integer> getFollowers(int userId) {
		return followers(userId);
	}

	public Set<Integer> getBlacklist(int userId) {
		return set(blacklist, userId);
	}

	public List<JSONObject> getReports() {
		return reports;
	}

	public List<String> getKeysInClear() {
		return keysInClear;
	}

	public Map<Integer, JSONObject> getNotes() {
		return notes;
	}

	public Set<Integer> getLikes(int noteId) {
		return set(likes, noteId);
	}

	public Map<Integer, JSONObject> getReplies() {
		return replies;
	}

	public Map<Integer, JSONObject> getTravelDates() {
		return dates;
	}

	public Map<String, JSONObject> getGroups() {
		return groups;
	}

	public Set<Integer> getGroupMembers(String jidName) {
		return set(members, jidName);
	}

	public Map<Integer, JSONObject> getSights() {
		return sights;
	}

	public Map<Integer, JSONObject> getTravelNotes() {
		return travelNotes;
	}

	public List<Long> getCheckins(int userId) {
		List<Long> v = checkins.get(userId);
		return v == null ? new ArrayList<Long>() : v;
	}

	public List<JSONObject> getLaunchReports() {
		return launches;
	}

	public List<JSONObject> getFeedback() {
		return feedback;
	}

	public List<JSONObject> getMessages() {
		return messages;
	}

	public Map<String, byte[]> getFiles() {
		return files;
	}

	/** Splash images ({img, begin_time, expire_time, create_time}, seconds); a test or operator adds them. */
	public List<JSONObject> getFestivalPhotos() {
		return festival;
	}

	/** Sticker images ({id, img}) for the photo editor; a test or operator adds them. */
	public List<JSONObject> getPasters() {
		return pasters;
	}

	/** OLD routes ({id, name, days, day_paths, photos}); no app call makes them: a test or operator adds them. */
	public Map<Integer, JSONObject> getRoutes() {
		return routes;
	}

	/** OLD circles ({id, name, ...}); a test or operator adds them. */
	public List<JSONObject> getCircles() {
		return circles;
	}

	/** Nearby businesses and their reviews ({business_id, name, category, latitude, longitude, reviews}); a test or operator adds them. */
	public List<JSONObject> getBusinesses() {
		return businesses;
	}

	/** Who marked what: "route:collect:<id>", "travelnotes:collect:<id>", "sight:want:<id>", "sight:been:<id>". */
	public Set<Integer> getMarks(String key) {
		return set(marks, key);
	}

	/** Tags that are campaigns (RichTag with activity=true). */
	public Set<String> getActivityTags() {
		return activityTags;
	}
}
