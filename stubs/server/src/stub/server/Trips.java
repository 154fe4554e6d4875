// Stand-in for the app's own server (which can't be had): travel dates and their chat groups, sights,
// and the OLD routes, travel notes, albums, circles and search.
package stub.server;

import static stub.server.Store.o;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class Trips {

	static void routes() {
		StubServer.c("POST", "URL_TRAVEL_DATE", "", Trips::publish);
		StubServer.c("GET", "TRAVEL_DATES_URL", "/%d", r -> o("yue_you", r.s.dateView(date(r, r.g(1)))));
		StubServer.c("DELETE", "TRAVEL_DATES_URL", "/%d", Trips::delete);
		StubServer.c("GET", "TRAVEL_DATE_BY_NAME_URL", "", r -> o("yue_you", r.s.dateView(byJid(r, r.gs(1)))));
		for (String c : new String[] { "TRAVEL_DATE_LIST_URL", "TRAVEL_DATE_URL", "NEARBY_TRAVEL_DATE_URL", "HOT_TRAVEL_DATE_URL",
				"JOINED_TRAVEL_DATE_URL", "CITY_TRAVEL_DATE_URL", "USER_TRAVEL_DATE_URL" }) {
			StubServer.c("GET", c, "", Trips::dates);
		}
		StubServer.c("GET", "TRAVEL_THEME_LIST_URL", "", Trips::themes);
		StubServer.c("GET", "SHARE_TRAVEL_DATE_URL", "", Trips::share);

		StubServer.c("GET", "URL_FETCH_BY_AK", "", Trips::myGroups);
		StubServer.c("GET", "URL_FETCH_BY_AK_CAPACITY", "", Trips::myGroups);
		StubServer.c("GET", "URL_USER_BY_AK", "/%s", r -> o("group", groupView(r, group(r))));
		StubServer.c("GET", "GROUP_USERS_URL", "", r -> Accounts.page(r, new ArrayList<Integer>(r.s.getGroupMembers(group(r)
				.getString("jid_name")))));
		StubServer.c("GET", "URL_MEMBER_LIST", "", r -> Accounts.page(r, new ArrayList<Integer>(r.s.getGroupMembers(group(r)
				.getString("jid_name")))));
		StubServer.c("POST", "GROUP_USERS_URL", "", Trips::join);
		StubServer.c("POST", "URL_DELETE_MEMBER", "", Trips::kick);
		StubServer.c("POST", "EXIT_GROUP_URL", "", Trips::exit);
		StubServer.c("POST", "DELETE_GROUP_URL", "", Trips::dissolve);

		StubServer.c("GET", "URL_SIGHT", "/%d", r -> o("sightseeing", r.s.sightView(sight(r, r.g(1)), r.myId())));
		StubServer.c("GET", "URL_SIGHT", "/local", Trips::local);
		StubServer.c("GET", "SIGHT_LIST_URL", "", Trips::sights);
		StubServer.c("GET", "SIGHT_USER_LIST_URL", "", Trips::natives);

		// the OLD literal paths
		StubServer.on("GET", "yue_you/hotkey", Trips::hotkeys);
		StubServer.on("GET", "v2/sightseeing", Trips::sights);
		StubServer.on("GET", "sightseeing/%d/sketch", r -> o("sightseeing", r.s.sightView(sight(r, r.g(1)), r.myId())));
		StubServer.on("GET", "sightseeing/%d/scene", r -> Posts.list(r, "sightseeings", new ArrayList<Object>()));
		StubServer.on("GET", "sightseeing/%d/album", r -> o("albums", new JSONArray()));
		StubServer.on("GET", "v2/sightseeing/%d/count", Trips::count);
		StubServer.on("POST,DELETE", "sightseeing/%d/%s", Trips::mark);
		StubServer.on("GET", "user/%d/%s/sightseeing", Trips::marked);
		StubServer.on("GET", "sightseeing/%d/notes", r -> travelNotes(r, null, sight(r, r.g(1)).getString("name")));
		StubServer.on("GET", "v2/sightseeing/%d/notes", r -> travelNotes(r, null, sight(r, r.g(1)).getString("name")));

		StubServer.H routes = Trips::routeList;
		StubServer.on("GET", "route", routes);
		StubServer.on("GET", "sightseeing/route/all", routes);
		StubServer.on("GET", "sightseeing/route/%s", routes);
		StubServer.on("GET", "v2/sightseeing/%d/route/all", r -> Posts.list(r, "routes", through(r.s, sight(r, r.g(1))
				.getString("name"))));
		StubServer.on("GET", "v2/user/%d/collect/route", r -> collected(r, "route", r.s.routes));
		StubServer.on("GET", "route/%d", r -> o("route", routeView(r, find(r.s.routes, r.g(1), "route"))));
		StubServer.on("POST,DELETE", "route/%d/collect", r -> collect(r, "route", find(r.s.routes, r.g(1), "route")));

		StubServer.on("POST", "travelnotes", Trips::newTravelNote);
		StubServer.on("GET", "travelnotes/%d", r -> o("travelNotes", travelNoteView(r, find(r.s.travelNotes, r.g(1), "travel note"))));
		StubServer.on("POST,DELETE", "travelnotes/%d/collect", r -> collect(r, "travelnotes", find(r.s.travelNotes, r.g(1),
				"travel note")));
		StubServer.on("POST", "travelnotes/%d/delete", Trips::deleteTravelNote);
		StubServer.on("POST", "travelnotes/%d", Trips::updateTravelNote);
		StubServer.on("POST", "note/%d", Trips::editEntry);
		StubServer.on("POST", "user/avatar", r -> { // the OLD avatar-only upload
			JSONObject photo = Posts.photo(r, Posts.file(r));
			r.me().put("img", photo.getString("img"));
			r.me().put("small_img", photo.getString("small_img"));
			return o("avatar", photo);
		});
		StubServer.on("GET", "travelnotes/user/%d", r -> travelNotes(r, r.g(1), null));
		StubServer.on("GET", "v2/travelnotes", r -> travelNotes(r, null, null));
		StubServer.on("GET", "note/before", r -> travelNotes(r, r.me().getIntValue("id"), null));
		StubServer.on("GET", "v2/user/%d/collect/travel_notes", r -> collected(r, "travelnotes", r.s.travelNotes));

		StubServer.on("GET", "album/user/%d", Trips::albums);
		StubServer.on("GET", "album/%d", r -> Posts.list(r, "photos", wall(r.s.user(r.g(1)))));
		StubServer.on("GET", "quan", r -> Posts.list(r, "quan", r.s.circles));
		StubServer.on("GET", "search", Trips::search);
		// the nearby-business API the OLD screens call through dianping.ApiTool (its own answer, no envelope)
		StubServer.on("GET", "v1/business/find_businesses", Trips::businesses);
		StubServer.on("GET", "v1/review/get_recent_reviews", Trips::reviews);
	}

	// ---- travel dates

	static JSONObject date(Req r, int id) {
		JSONObject d = r.s.dates.get(id);
		if (d == null) {
			throw new Req.Fail(6, "this travel date was deleted");
		}
		return d;
	}

	static JSONObject byJid(Req r, String jid) {
		for (JSONObject d : r.s.dates.values()) {
			if (jid.equals(d.getString("jid_name"))) {
				return d;
			}
		}
		throw new Req.Fail(6, "no travel date has this group");
	}

	/** Creates the travel date and its chat group (owner = creator, its first member). */
	static Object publish(Req r) {
		JSONObject me = r.me();
		int my = me.getIntValue("id");
		String text = r.need("text");
		JSONArray photos = new JSONArray();
		for (Req.Upload f : r.files("file")) {
			photos.add(Posts.photo(r, f));
		}
		int id = r.s.id();
		String jid = "yueyou" + id;
		JSONObject group = o("roomId", r.s.id(), "jid_name", jid, "naturalName", r.has("route") ? r.p("route") : text,
				"roomPassword", UUID.randomUUID().toString().substring(0, 8), "user_id", my, "create_time", Store.now());
		JSONObject d = o("id", id, "user_id", my, "text", text, "route", r.p("route"), "tags", r.p("tags"), "departure_time",
				r.l("departure_time", 0), "days", r.i("days", 0), "address", r.p("address"), "photos", photos, "jid_name", jid,
				"roomId", group.getIntValue("roomId"), "create_time", Store.now());
		if (r.d("location.lat") != null && r.d("location.lng") != null) {
			d.put("location", o("lat", r.d("location.lat"), "lng", r.d("location.lng")));
		}
		r.s.dates.put(id, d);
		r.s.groups.put(jid, group);
		r.s.getGroupMembers(jid).add(my);
		if (StubServer.xmpp != null) {
			StubServer.xmpp.room(jid, group.getString("naturalName"), group.getString("roomPassword"));
		}
		return o("yue_you", r.s.dateView(d), "group", group);
	}

	static Object delete(Req r) {
		JSONObject me = r.me();
		JSONObject d = date(r, r.g(1));
		if (d.getIntValue("user_id") != me.getIntValue("id") && !me.getBooleanValue("admin")) {
			throw new Req.Fail(4, "not your travel date");
		}
		r.s.dates.remove(d.getIntValue("id"));
		Posts.dropReplies(r.s, "yue_you", d.getIntValue("id"));
		if (r.s.groups.containsKey(d.getString("jid_name"))) {
			dropGroup(r, r.s.groups.get(d.getString("jid_name")), me);
		}
		return null;
	}

	static Object dates(Req r) {
		int viewer = r.myId();
		String city = r.path.startsWith("yue_you/city/") ? r.gs(1) : null;
		Integer creator = r.path.startsWith("yue_you/user/") ? r.g(1) : null;
		Integer joined = r.path.equals("yue_you/joined") ? Integer.valueOf(r.i("joined_user_id", viewer)) : null;
		String key = r.has("keyword") ? r.p("keyword").toLowerCase() : null;
		if (key != null) {
			r.s.keywords.add(key);
		}
		boolean near = r.path.equals("yue_you/nearby") && r.d("lat") != null && r.d("lng") != null;
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject d : r.s.dates.values()) {
			int author = d.getIntValue("user_id");
			String all = (d.getString("text") + " " + d.getString("route") + " " + d.getString("tags") + " " + d.getString("address"))
					.toLowerCase();
			if (r.s.blocked(viewer, author) || (creator != null && creator != author)
					|| (joined != null && !r.s.getGroupMembers(d.getString("jid_name")).contains(joined))
					|| (city != null && !all.contains(city.toLowerCase())) || (key != null && !all.contains(key))
					|| (r.b("active") && d.getLongValue("departure_time") > 0
							&& d.getLongValue("departure_time") + 86400L * Math.max(1, d.getIntValue("days")) < Store.now())
					|| (near && d.getJSONObject("location") == null)) {
				continue;
			}
			JSONObject v = r.s.dateView(d);
			if (near) {
				v.put("distance", (int) Posts.metres(r.d("lat"), r.d("lng"), d.getJSONObject("location").getDoubleValue("lat"),
						d.getJSONObject("location").getDoubleValue("lng")));
			}
			out.add(0, v);
		}
		final String sort = near ? "distance" : r.path.equals("yue_you/hot") ? "hot" : null;
		if (sort != null) {
			Collections.sort(out, new Comparator<JSONObject>() {
				public int compare(JSONObject a, JSONObject b) {
					return sort.equals("distance") ? a.getIntValue("distance") - b.getIntValue("distance")
							: b.getIntValue("member_amount") + b.getIntValue("reply_amount") - a.getIntValue("member_amount")
									- a.getIntValue("reply_amount");
				}
			});
		}
		return Posts.list(r, "yue_you", out);
	}

	/** Topics (operator-made) and the tags of the travel dates with their counts. */
	static Object themes(Req r) {
		Map<String, Integer> counts = new HashMap<String, Integer>();
		for (JSONObject d : r.s.dates.values()) {
			for (String t : Posts.tagList(d.getString("tags"))) {
				if (!r.has("keyword") || t.contains(r.p("keyword"))) {
					counts.put(t, counts.containsKey(t) ? counts.get(t) + 1 : 1);
				}
			}
		}
		List<JSONObject> tags = new ArrayList<JSONObject>();
		for (Map.Entry<String, Integer> e : counts.entrySet()) {
			tags.add(o("name", e.getKey(), "tag", e.getKey(), "count", e.getValue()));
		}
		Collections.sort(tags, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return b.getIntValue("count") - a.getIntValue("count");
			}
		});
		return o("topics", Posts.slice(r, r.s.themes), "tag", Posts.slice(r, tags));
	}

	static Object hotkeys(Req r) {
		final Map<String, Integer> counts = new HashMap<String, Integer>();
		for (String k : r.s.keywords) {
			counts.put(k, counts.containsKey(k) ? counts.get(k) + 1 : 1);
		}
		List<String> keys = new ArrayList<String>(counts.keySet());
		Collections.sort(keys, new Comparator<String>() {
			public int compare(String a, String b) {
				return counts.get(b) - counts.get(a);
			}
		});
		return o("hotkey", keys.subList(0, Math.min(10, keys.size())));
	}

	/** The landing page of a shared travel date. */
	static Object share(Req r) {
		JSONObject d = date(r, r.g(1));
		return page(d.getString("route") + "\n" + d.getString("text"), r.s.userView(d.getIntValue("user_id")).getString("username"));
	}

	/** A shared item as a web page: its text and its author. */
	static StubServer.Raw page(String text, String author) {
		String html = "<html><head><meta charset=\"utf-8\"></head><body><p>" + esc(text).replace("\n", "</p><p>") + "</p><p>"
				+ esc(author) + "</p></body></html>";
		return new StubServer.Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// ---- groups: path group 1 is the JID name

	static JSONObject group(Req r) {
		JSONObject g = r.s.groups.get(r.gs(1));
		if (g == null) {
			throw new Req.Fail(6, "this group was dissolved");
		}
		return g;
	}

	/** Members see the room password; others don't. */
	static JSONObject groupView(Req r, JSONObject g) {
		JSONObject v = g.clone();
		if (!r.s.getGroupMembers(g.getString("jid_name")).contains(r.myId())) {
			v.remove("roomPassword");
		}
		return v;
	}

	static Object myGroups(Req r) {
		int my = r.me().getIntValue("id");
		JSONArray out = new JSONArray();
		for (JSONObject g : r.s.groups.values()) {
			if (r.s.getGroupMembers(g.getString("jid_name")).contains(my)) {
				out.add(g);
			}
		}
		return o("groups", out);
	}

	static Object join(Req r) {
		JSONObject me = r.me();
		JSONObject g = group(r);
		String jid = g.getString("jid_name");
		if (r.s.blocked(g.getIntValue("user_id"), me.getIntValue("id"))) {
			throw new Req.Fail(6, "the owner does not accept you");
		}
		if (r.s.getGroupMembers(jid).add(me.getIntValue("id")) && StubServer.xmpp != null) {
			JSONObject extra = o("user", r.s.userView(me), "group", groupView(r, g));
			for (JSONObject d : r.s.dates.values()) {
				if (jid.equals(d.getString("jid_name"))) {
					extra.put("yue_you", r.s.dateView(d));
				}
			}
			StubServer.xmpp.notice(g.getIntValue("user_id"), 27, me.getString("username"), extra);
		}
		return o("group", groupView(r, g));
	}

	static Object kick(Req r) {
		JSONObject me = r.me();
		JSONObject g = group(r);
		if (g.getIntValue("user_id") != me.getIntValue("id")) {
			throw new Req.Fail(4, "only the owner removes members");
		}
		Set<Integer> members = r.s.getGroupMembers(g.getString("jid_name"));
		for (String id : r.ps("user_id")) {
			int uid = Integer.parseInt(id.trim());
			if (uid != me.getIntValue("id") && members.remove(uid) && StubServer.xmpp != null) {
				StubServer.xmpp.notice(uid, 12, g.getString("naturalName"), o("group", g, "user", r.s.userView(me)));
			}
		}
		return null;
	}

	static Object exit(Req r) {
		JSONObject me = r.me();
		JSONObject g = group(r);
		if (g.getIntValue("user_id") == me.getIntValue("id")) {
			throw new Req.Fail(6, "the owner cannot leave the group; delete it instead");
		}
		r.s.getGroupMembers(g.getString("jid_name")).remove(me.getIntValue("id"));
		return null;
	}

	static Object dissolve(Req r) {
		JSONObject me = r.me();
		JSONObject g = group(r);
		if (g.getIntValue("user_id") != me.getIntValue("id") && !me.getBooleanValue("admin")) {
			throw new Req.Fail(4, "only the owner deletes the group");
		}
		dropGroup(r, g, me);
		return null;
	}

	private static void dropGroup(Req r, JSONObject g, JSONObject by) {
		String jid = g.getString("jid_name");
		for (int uid : r.s.getGroupMembers(jid)) {
			if (uid != by.getIntValue("id") && StubServer.xmpp != null) {
				StubServer.xmpp.notice(uid, 30, g.getString("naturalName"), o("group", g, "user", r.s.userView(by)));
			}
		}
		r.s.groups.remove(jid);
		r.s.members.remove(jid);
		if (StubServer.xmpp != null) {
			StubServer.xmpp.dropRoom(jid);
		}
	}

	// ---- sights: a city's sight record is made the first time the app asks for it

	static JSONObject sight(Req r, int id) {
		JSONObject s = r.s.sights.get(id);
		if (s == null) {
			throw new Req.Fail(6, "no such sight");
		}
		return s;
	}

	static Object local(Req r) {
		String city = r.need("city");
		for (JSONObject s : r.s.sights.values()) {
			if (city.equals(s.getString("name"))) {
				return o("sightseeing", r.s.sightView(s, r.myId()));
			}
		}
		int id = r.s.id();
		JSONObject s = o("id", id, "name", city, "en_name", "", "photos", new JSONArray(), "more_desc", "", "sketch_desc", "",
				"tag", "");
		r.s.sights.put(id, s);
		return o("sightseeing", r.s.sightView(s, r.myId()));
	}

	static Object sights(Req r) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject s : r.s.sights.values()) {
			if (!r.has("keyword") || s.getString("name").contains(r.p("keyword"))) {
				out.add(r.s.sightView(s, r.myId()));
			}
		}
		return Posts.list(r, "sightseeings", out);
	}

	static List<Integer> natives(Store s, String city) {
		List<Integer> ids = new ArrayList<Integer>();
		for (JSONObject u : s.users.values()) {
			if (city.equals(u.getString("city"))) {
				ids.add(u.getIntValue("id"));
			}
		}
		return ids;
	}

	static Object natives(Req r) {
		return Accounts.page(r, natives(r.s, sight(r, r.g(1)).getString("name")));
	}

	static Object count(Req r) {
		String city = sight(r, r.g(1)).getString("name");
		int notes = 0;
		for (JSONObject n : r.s.notes.values()) {
			notes += city.equals(n.getString("city")) ? 1 : 0;
		}
		return o("users", natives(r.s, city).size(), "notes", notes, "route", through(r.s, city).size());
	}

	/** sightseeing/<id>/want|been: POST marks, DELETE unmarks. */
	static Object mark(Req r) {
		String kind = r.gs(2);
		if (!kind.equals("want") && !kind.equals("been")) {
			throw new Req.Fail(2, "bad mark " + kind);
		}
		int my = r.me().getIntValue("id");
		Set<Integer> set = Store.set(r.s.marks, "sight:" + kind + ":" + sight(r, r.g(1)).getIntValue("id"));
		if ("POST".equals(r.method)) {
			set.add(my);
		} else {
			set.remove(my);
		}
		return null;
	}

	static Object marked(Req r) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject s : r.s.sights.values()) {
			if (Store.set(r.s.marks, "sight:" + r.gs(2) + ":" + s.getIntValue("id")).contains(r.g(1))) {
				out.add(r.s.sightView(s, r.myId()));
			}
		}
		return Posts.list(r, "sightseeings", out);
	}

	// ---- OLD travel notes, routes, albums, search

	static JSONObject find(Map<Integer, JSONObject> map, int id, String what) {
		JSONObject v = map.get(id);
		if (v == null) {
			throw new Req.Fail(6, "no such " + what);
		}
		return v;
	}

	static Object collect(Req r, String kind, JSONObject item) {
		Set<Integer> set = Store.set(r.s.marks, kind + ":collect:" + item.getIntValue("id"));
		if ("POST".equals(r.method)) {
			set.add(r.me().getIntValue("id"));
		} else {
			set.remove(r.me().getIntValue("id"));
		}
		return null;
	}

	static Object collected(Req r, String kind, Map<Integer, JSONObject> items) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject item : items.values()) {
			if (Store.set(r.s.marks, kind + ":collect:" + item.getIntValue("id")).contains(r.g(1))) {
				out.add(kind.equals("travelnotes") ? travelNoteView(r, item) : item);
			}
		}
		return Posts.list(r, kind.equals("travelnotes") ? "travelNotes" : "routes", out);
	}

	/** Routes whose name holds the keyword, or that pass a sight of that name ("name"); all when neither is given. */
	static Object routeList(Req r) {
		String key = r.has("keyword") ? r.p("keyword") : r.p("name");
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject rt : r.s.routes.values()) {
			if (key == null || key.isEmpty() || String.valueOf(rt.getString("name")).contains(key)
					|| String.valueOf(rt.getJSONArray("day_paths")).contains("\"name\":\"" + key + "\"")) {
				out.add(rt);
			}
		}
		return Posts.list(r, "routes", out);
	}

	/** Routes that pass a sight of this name. */
	static List<JSONObject> through(Store s, String sight) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject rt : s.routes.values()) {
			if (String.valueOf(rt.getJSONArray("day_paths")).contains("\"name\":\"" + sight + "\"")) {
				out.add(rt);
			}
		}
		return out;
	}

	static JSONObject routeView(Req r, JSONObject rt) {
		JSONObject v = rt.clone();
		v.put("collected", Store.set(r.s.marks, "route:collect:" + rt.getIntValue("id")).contains(r.myId()));
		return v;
	}

	static JSONObject travelNoteView(Req r, JSONObject tn) {
		JSONObject v = tn.clone();
		v.put("user", r.s.userView(tn.getIntValue("user_id")));
		v.put("collected", Store.set(r.s.marks, "travelnotes:collect:" + tn.getIntValue("id")).contains(r.myId()));
		JSONArray entries = new JSONArray();
		for (JSONObject n : r.s.notes.values()) {
			if (tn.getString("id").equals(n.getString("travel_notes_id"))) {
				entries.add(r.s.noteView(n, r.myId()));
			}
		}
		v.put("notes", entries);
		return v;
	}

	static Object newTravelNote(Req r) {
		JSONObject me = r.me();
		int id = r.s.id();
		JSONObject tn = o("id", id, "user_id", me.getIntValue("id"), "name", r.need("name"), "intro", r.p("intro"), "tags",
				r.p("tags"), "create_time", Store.now());
		r.s.travelNotes.put(id, tn);
		return o("travelNotes", travelNoteView(r, tn));
	}

	/** The owner changes name, intro or tags; an uploaded file becomes the cover. */
	static Object updateTravelNote(Req r) {
		JSONObject me = r.me();
		JSONObject tn = find(r.s.travelNotes, r.g(1), "travel note");
		if (tn.getIntValue("user_id") != me.getIntValue("id")) {
			throw new Req.Fail(4, "not your travel note");
		}
		for (String k : new String[] { "name", "intro", "tags" }) {
			if (r.has(k)) {
				tn.put(k, r.p(k));
			}
		}
		if (!r.files("file").isEmpty()) {
			String url = Posts.save(r, r.files("file").get(0), ".jpg");
			tn.put("img", url);
			tn.put("small_img", url);
		}
		return o("travelNotes", travelNoteView(r, tn));
	}

	/** The OLD entry editor: the owner's new text, photos removed by id, uploaded files added. */
	static Object editEntry(Req r) {
		JSONObject me = r.me();
		JSONObject n = Posts.note(r, r.g(1));
		if (n.getIntValue("user_id") != me.getIntValue("id")) {
			throw new Req.Fail(4, "not your post");
		}
		if (r.has("text")) {
			n.put("text", r.p("text"));
		}
		JSONArray photos = n.getJSONArray("photos");
		for (String id : r.ps("deleted_photo_ids")) {
			photos.removeIf(p -> id.equals(((JSONObject) p).getString("id")));
		}
		for (Req.Upload f : r.files("file")) {
			photos.add(Posts.photo(r, f));
		}
		n.put("has_photo", !photos.isEmpty());
		return o("note", r.s.noteView(n, me.getIntValue("id")));
	}

	static Object deleteTravelNote(Req r) {
		JSONObject me = r.me();
		JSONObject tn = find(r.s.travelNotes, r.g(1), "travel note");
		if (tn.getIntValue("user_id") != me.getIntValue("id") && !me.getBooleanValue("admin")) {
			throw new Req.Fail(4, "not your travel note");
		}
		r.s.travelNotes.remove(tn.getIntValue("id"));
		return null;
	}

	static Object travelNotes(Req r, Integer owner, String tag) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject tn : r.s.travelNotes.values()) {
			if ((owner == null || owner == tn.getIntValue("user_id")) && (tag == null || Posts.tagList(tn.getString("tags"))
					.contains(tag))) {
				out.add(0, travelNoteView(r, tn));
			}
		}
		return Posts.list(r, "travelNotes", out);
	}

	static JSONArray wall(JSONObject u) {
		JSONArray wall = u.getJSONArray("photos");
		return wall == null ? new JSONArray() : wall;
	}

	/** One album per user: its photo wall. */
	static Object albums(Req r) {
		JSONObject u = r.s.user(r.g(1));
		JSONArray albums = new JSONArray();
		JSONArray wall = wall(u);
		if (!wall.isEmpty()) {
			albums.add(o("id", u.getIntValue("id"), "name", u.getString("username"), "count", wall.size(), "photos",
					wall.subList(0, Math.min(4, wall.size()))));
		}
		return o("albums", albums);
	}

	/** Stored businesses of the category within radius of latitude/longitude, nearest first, page by page (1-based). */
	static Object businesses(Req r) {
		double lat = r.d("latitude"), lng = r.d("longitude");
		List<JSONObject> near = new ArrayList<JSONObject>();
		for (JSONObject b : r.s.businesses) {
			int dist = (int) Posts.metres(lat, lng, b.getDoubleValue("latitude"), b.getDoubleValue("longitude"));
			if ((!r.has("category") || r.p("category").equals(b.getString("category"))) && dist <= r.i("radius", 1000)) {
				JSONObject v = b.clone();
				v.remove("reviews");
				v.put("distance", dist);
				near.add(v);
			}
		}
		Collections.sort(near, (a, b) -> a.getIntValue("distance") - b.getIntValue("distance"));
		int limit = r.i("limit", 20), from = Math.min(near.size(), (r.i("page", 1) - 1) * limit);
		List<JSONObject> page = near.subList(from, Math.min(near.size(), from + limit));
		return StubServer.Raw.json(o("status", "OK", "count", page.size(), "total_count", near.size(), "businesses", page));
	}

	static Object reviews(Req r) {
		for (JSONObject b : r.s.businesses) {
			if (b.getIntValue("business_id") == r.i("business_id", -1)) {
				JSONArray reviews = b.getJSONArray("reviews");
				return StubServer.Raw.json(o("status", "OK", "reviews", reviews == null ? new JSONArray() : reviews));
			}
		}
		return StubServer.Raw.json(o("status", "ERROR", "error", o("errorCode", 10003, "errorMessage", "no such business")));
	}

	static Object search(Req r) {
		String key = r.need("keyword");
		r.s.keywords.add(key.toLowerCase());
		JSONObject users = (JSONObject) Accounts.search(r);
		JSONObject sights = (JSONObject) sights(r);
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject rt : r.s.routes.values()) {
			if (String.valueOf(rt.getString("name")).contains(key)) {
				found.add(rt);
			}
		}
		return o("users", users, "sightseeings", sights, "routes", Posts.list(r, "routes", found));
	}
}
