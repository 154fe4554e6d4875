// Stand-in for the app's own server (which can't be had): uploads, photo/video notes, comments, likes, tags.
package stub.server;

import static stub.server.Store.o;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Notes live in r.s.notes, and replies live in r.s.replies keyed by id, each tagged with a kind
 * and an entity_id. Likes are per-note sets, and uploaded bytes sit in r.s.files under a fresh id,
 * served from r.fileBase(). Every list answer passes through slice(), so pageIndex and pageSize
 * page it the same way everywhere. Notices about posts go out through StubServer.xmpp only when it
 * is set.
 */
class Posts {

	static void routes() {
		StubServer.c("POST", "URL_UPLOAD_FILE", "", r -> o("audio", o("audio", save(r, file(r), ".amr"))));
		StubServer.c("POST", "URL_UPLOAD_BYTES", "", r -> o("photo", photo(r, file(r))));

		StubServer.c("POST", "URL_PUBLISH_NOTE", "", Posts::publish);
		StubServer.c("GET", "aO", "/%d", Posts::get);
		StubServer.on("GET", "note/%d", Posts::get);
		StubServer.c("POST", "F", "", Posts::delete);
		StubServer.on("POST", "note/delete", Posts::delete);
		StubServer.c("GET", "URL_NOTE_LIST", "", r -> feed(r, null));
		StubServer.c("GET", "URL_PHOTOS", "", r -> feed(r, null));
		StubServer.c("GET", "PHOTO_LIST_URL", "", r -> feed(r, null));
		StubServer.c("GET", "URL_FOLLOWED_PHOTOS", "", r -> feed(r, r.s.getFollowing(r.me().getIntValue("id"))));
		StubServer.c("GET", "PHOTO_FOLLOW_URL", "", r -> feed(r, r.s.getFollowing(r.me().getIntValue("id"))));
		StubServer.c("GET", "EXPAND_PHOTO_LIST_URL", "", r -> feed(r, null));
		StubServer.c("GET", "URL_NOTE_PHOTOS", "", r -> feed(r, null));
		StubServer.c("GET,POST,DELETE", "URL_TIMESTAMP_FORMAT", "", Posts::before);
		StubServer.c("GET", "USER_TIMELINE_URL", "", Posts::timeline);
		StubServer.c("GET", "URL_PHOTO_TILE", "", r -> list(r, "paster", r.s.pasters));
		StubServer.c("GET", "URL_NOTE_LIKED_USERS", "", r -> Accounts.page(r, new ArrayList<Integer>(r.s.getLikes(note(r, r.g(1))
				.getIntValue("id")))));
		StubServer.on("POST,DELETE", "note/%d/likes", Posts::like);
		StubServer.c("GET", "URL_TAG_LIST", "", Posts::tags);
		for (String c : new String[] { "TAG_LIST_URL", "URL_RICH_TAGS", "SEARCH_TAG_URL", "SIGHT_TAG_URL" }) {
			StubServer.c("GET", c, "", Posts::tags);
		}

		for (String c : new String[] { "z", "NOTE_COMMENT_URL", "TRAVEL_DATE_COMMENTS_URL", "TRAVEL_DATE_COMMENT_URL",
				"PARTY_COMMENT_URL" }) {
			StubServer.c("GET", c, "/%d", Posts::replies);
			StubServer.c("POST", c, "/%d", Posts::reply);
		}
		StubServer.c("DELETE,GET,POST", "DELETE_COMMENT_URL", "", Posts::unreply);
		StubServer.c("DELETE,GET,POST", "ag", "", Posts::unreply);

		// the OLD literal paths
		StubServer.on("GET", "v2/1/note", r -> feed(r, null));
		StubServer.on("GET", "v2/1/note/nearby", r -> feed(r, null));
		StubServer.on("GET", "v2/note/following", r -> feed(r, r.s.getFollowing(r.me().getIntValue("id"))));
		StubServer.on("GET", "v2/note/hashtag/%s", r -> feed(r, null));
		StubServer.on("GET", "v2/note/%d/nearby", r -> feed(r, null));
		StubServer.on("GET", "dynamic/user/%d", r -> feed(r, null));
		StubServer.on("GET", "reply/note/%d", Posts::replies);
		StubServer.on("POST", "reply/note/%d", Posts::reply);
		StubServer.on("GET", "reply/route/%d", Posts::replies);
		StubServer.on("POST", "reply/route/%d", Posts::reply);
		StubServer.on("DELETE,GET,POST", "reply/%d/%s", Posts::unreply);
		StubServer.on("GET", "hashtag", Posts::tags);
		StubServer.on("GET", "user/noteOne/nid/%d", r -> Trips.page(note(r, r.g(1)).getString("text"), r.s.userView(note(r, r.g(1))
				.getIntValue("user_id")).getString("username")));
		StubServer.on("GET", "activity/recommend", r -> {
			JSONArray parties = new JSONArray();
			for (JSONObject t : tagStats(r, true)) {
				parties.add(o("id", t.getString("tag").hashCode(), "name", t.getString("tag"), "img", t.getString("img"),
						"count", t.getIntValue("count")));
			}
			return o("activitys", parties);
		});
	}

	// ---- helpers

	static <T> List<T> slice(Req r, List<T> all) {
		// pageIndex counts from 0, and sizes below 1 become 1. pageIndex 2 with pageSize 20 gives
		// items 40 to 59, and an index past the end gives an empty list.
		int size = Math.max(1, r.i("pageSize", 20));
		int from = Math.max(0, r.i("pageIndex", 0)) * size;
		return from >= all.size() ? new ArrayList<T>() : new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
	}

	static JSONObject list(Req r, String key, List<?> all) {
		List<?> p = slice(r, all);
		return o(key, p, "size", p.size(), "total", all.size());
	}

	static double metres(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
				* Math.sin(dLng / 2) * Math.sin(dLng / 2);
		// Haversine distance on a sphere of radius 6371000 m.
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	static Req.Upload file(Req r) {
		if (r.files("file").isEmpty()) {
			throw new Req.Fail(2, "missing file");
		}
		r.me();
		return r.files("file").get(0);
	}

	/** Stores the bytes and returns the URL they are served at. */
	static String save(Req r, Req.Upload f, String ext) {
		String name = r.s.id() + ext;
		r.s.files.put(name, f.bytes);
		return r.fileBase() + name;
	}

	static JSONObject photo(Req r, Req.Upload f) {
		String url = save(r, f, ".jpg");
		return o("id", r.s.id(), "img", url, "small_img", url);
	}

	static JSONObject note(Req r, int id) {
		JSONObject n = r.s.notes.get(id);
		if (n == null) {
			throw new Req.Fail(6, "this post was deleted");
		}
		return n;
	}

	static List<String> tagList(String tags) {
		List<String> out = new ArrayList<String>();
		if (tags != null) {
			for (String t : tags.split("[;,，；]")) {
				if (!t.trim().isEmpty()) {
					out.add(t.trim());
				}
			}
		}
		return out;
	}

	// ---- notes

	static Object publish(Req r) {
		JSONObject me = r.me();
		Map<String, Req.Upload> byTemp = new LinkedHashMap<String, Req.Upload>();
		// Files named in photos_json are matched by temp_id against the upload file name and keep
		// their points and descriptions. Every other upload becomes a plain photo. When several
		// uploads share a name, as the older calls' "default.png" uploads do, the map keeps only
		// the last one and the rest stay plain photos.
		List<Req.Upload> rest = new ArrayList<Req.Upload>(r.files("file")); // every part: the OLD calls name each "default.png"
		for (Req.Upload f : rest) {
			byTemp.put(f.filename, f);
		}
		JSONArray photos = new JSONArray();
		if (r.has("photos_json")) {
			for (Object e : JSON.parseArray(r.p("photos_json"))) {
				JSONObject in = (JSONObject) e;
				Req.Upload f = byTemp.remove(in.getString("temp_id"));
				rest.remove(f);
				JSONObject p = o("id", r.s.id(), "temp_id", in.getString("temp_id"), "parent_temp_id",
						in.getString("parent_temp_id"), "point_x", in.getFloatValue("point_x"), "point_y",
						in.getFloatValue("point_y"), "description", in.getString("description"));
				if (f != null) {
					p.put("img", save(r, f, ".jpg"));
				}
				photos.add(p);
			}
		}
		for (Req.Upload f : rest) {
			JSONObject p = photo(r, f);
			p.put("temp_id", f.filename);
			photos.add(p);
		}
		if (photos.isEmpty() && !r.has("text") && !r.has("video.id")) {
			throw new Req.Fail(2, "nothing to publish");
		}
		int id = r.s.id();
		long now = Store.now();
		JSONObject n = o("id", id, "user_id", me.getIntValue("id"), "text", r.p("text"), "address", r.p("address"),
				"city", r.p("city"), "country", r.p("country"), "tags", r.p("tags"), "create_time", now, "reply_time", now,
				"view_amount", 0, "has_photo", !photos.isEmpty(), "photos", photos,
				"links", new JSONArray(Collections.<Object>singletonList(o("href", StubServer.constants.get("SHARE_HOST") + "note/id/" + id)))); // the share link, on the app's host
		if (r.d("location.lat") != null && r.d("location.lng") != null) {
			n.put("location", o("lat", r.d("location.lat"), "lng", r.d("location.lng")));
		}
		n.put("video_status", "NULL"); // no video: the app shows a post's photo pager for NULL only
		if (r.has("video.id")) {
			n.put("video_key", r.p("video.id"));
			// a video the stand-in holds (uploaded before) is ready to play; it needs no transcoding
			String key = r.p("video.id");
			n.put("video_status", r.s.files.containsKey(key.substring(key.lastIndexOf('/') + 1)) ? "COMPLETED" : "UNTREATED");
		}
		n.put("travel_notes_id", r.p("travel_notes.id")); // OLD: an entry of a travel note, a post in a circle
		n.put("quan_id", r.p("quan.id"));
		r.s.notes.put(id, n);
		return o("note", r.s.noteView(n, me.getIntValue("id")));
	}

	static Object get(Req r) {
		JSONObject n = note(r, r.g(1));
		n.put("view_amount", n.getIntValue("view_amount") + 1);
		return o("note", r.s.noteView(n, r.myId()));
	}

	static Object delete(Req r) {
		JSONObject me = r.me();
		List<Integer> ids = new ArrayList<Integer>();
		for (String id : r.need("ids").split(",")) {
			JSONObject n = note(r, Integer.parseInt(id.trim()));
			if (n.getIntValue("user_id") != me.getIntValue("id") && !me.getBooleanValue("admin")) {
				throw new Req.Fail(4, "not your post");
			}
			ids.add(n.getIntValue("id"));
		}
		for (int id : ids) {
			r.s.notes.remove(id);
			r.s.likes.remove(id);
			dropReplies(r.s, "note", id);
		}
		return null;
	}

	static void dropReplies(Store s, String kind, int entity) {
		for (JSONObject c : new ArrayList<JSONObject>(s.replies.values())) {
			if (kind.equals(c.getString("kind")) && c.getIntValue("entity_id") == entity) {
				s.replies.remove(c.getIntValue("id"));
			}
		}
	}

	/** Notes, newest first, filtered by what the app sent; authors = only these users (null: all). */
	static Object feed(Req r, Set<Integer> authors) {
		final int viewer = r.myId();
		Integer owner = r.has("owner_id") ? Integer.valueOf(r.i("owner_id", 0)) : r.path.startsWith("dynamic/user/") ? r.g(1) : null;
		String tag = r.path.startsWith("v2/note/hashtag/") ? r.gs(1) : r.has("tags") ? r.p("tags") : r.p("tag");
		String keyword = r.has("keyword") ? r.p("keyword").toLowerCase() : null;
		Double lat = r.path.contains("nearby") ? r.d("lat") : null, lng = r.path.contains("nearby") ? r.d("lng") : null;
		if (r.path.matches("v2/note/\\d+/nearby") && note(r, r.g(1)).getJSONObject("location") != null) {
			lat = note(r, r.g(1)).getJSONObject("location").getDouble("lat");
			lng = note(r, r.g(1)).getJSONObject("location").getDouble("lng");
		}
		if (keyword != null) {
			r.s.keywords.add(keyword);
		}
		// Each kept note is put at the front, which reverses the store's order. "hot" then sorts
		// by likes plus replies. Any position sorts by distance and drops notes that have no
		// location.
		final List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject n : r.s.notes.values()) {
			int author = n.getIntValue("user_id");
			boolean video = n.containsKey("video_key");
			if ((authors != null && !authors.contains(author)) || (owner != null && owner != author)
					|| r.s.blocked(viewer, author) || (tag != null && !tagList(n.getString("tags")).contains(tag))
					|| (keyword != null && !(String.valueOf(n.getString("text")) + " " + n.getString("tags")).toLowerCase()
							.contains(keyword))
					|| !media(r, n) || (r.b("onlyVideo") && !video)
					|| (r.path.matches("v2/note/\\d+/nearby") && n.getIntValue("id") == r.g(1))
					|| (r.has("city") && !r.p("city").equals(n.getString("city")))
					|| (r.has("country") && !r.p("country").equals(n.getString("country")))
					|| (r.has("quan_id") && !r.p("quan_id").equals(n.getString("quan_id")))
					|| (r.has("year") && r.i("year", 0) != field(n, Calendar.YEAR))
					|| (r.has("month") && r.i("month", 0) != field(n, Calendar.MONTH) + 1)) {
				continue;
			}
			JSONObject v = r.s.noteView(n, viewer);
			if (lat != null && lng != null && n.getJSONObject("location") != null) {
				v.put("distance", (int) metres(lat, lng, n.getJSONObject("location").getDoubleValue("lat"),
						n.getJSONObject("location").getDoubleValue("lng")));
			} else if (lat != null && lng != null) {
				continue;
			}
			out.add(0, v);
		}
		if ("hot".equals(r.p("orderby")) || lat != null) {
			final boolean near = lat != null;
			Collections.sort(out, new Comparator<JSONObject>() {
				public int compare(JSONObject a, JSONObject b) {
					return near ? a.getIntValue("distance") - b.getIntValue("distance")
							: (b.getIntValue("likes") + b.getIntValue("reply_amount"))
									- (a.getIntValue("likes") + a.getIntValue("reply_amount"));
				}
			});
		}
		return list(r, "notes", out);
	}

	private static int field(JSONObject n, int field) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(n.getLongValue("create_time") * 1000);
		return c.get(field);
	}

	static Object before(Req r) {
		long ts = Long.parseLong(r.gs(1));
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject n : r.s.notes.values()) {
			if (n.getIntValue("user_id") == r.me().getIntValue("id") && n.getLongValue("create_time") < ts) {
				out.add(0, r.s.noteView(n, r.myId()));
			}
		}
		return list(r, "notes", out);
	}

	/** False for a note that the request's hasPhoto / includeVideo leave out. */
	static boolean media(Req r, JSONObject n) {
		boolean video = n.containsKey("video_key");
		return !(r.b("hasPhoto") && !n.getBooleanValue("has_photo") && !video) && !(r.has("includeVideo") && !r.b("includeVideo") && video);
	}

	/** The user's notes as (year, month, city) buckets, newest first. */
	static Object timeline(Req r) {
		int owner = r.s.user(r.g(1)).getIntValue("id");
		Set<String> seen = new LinkedHashSet<String>();
		List<JSONObject> out = new ArrayList<JSONObject>();
		List<JSONObject> all = new ArrayList<JSONObject>(r.s.notes.values());
		Collections.reverse(all);
		for (JSONObject n : all) {
			if (n.getIntValue("user_id") == owner && !r.s.blocked(r.myId(), owner) && media(r, n)
					&& seen.add(field(n, Calendar.YEAR) + "/" + field(n, Calendar.MONTH) + "/" + n.getString("city"))) {
				out.add(o("year", field(n, Calendar.YEAR), "month", field(n, Calendar.MONTH) + 1, "city", n.getString("city"),
						"country", n.getString("country")));
			}
		}
		List<JSONObject> p = slice(r, out);
		return o("timeLine", p, "size", p.size(), "total", out.size());
	}

	static Object like(Req r) {
		int my = r.me().getIntValue("id");
		Set<Integer> likers = r.s.getLikes(note(r, r.g(1)).getIntValue("id"));
		if ("POST".equals(r.method)) {
			likers.add(my);
		} else {
			likers.remove(my);
		}
		return o("likes", likers.size(), "liked", likers.contains(my));
	}

	// ---- comments: kind is the path segment before the id (note, yue_you, activity, route)

	static Object replies(Req r) {
		// The kind is the second-to-last path segment, so "reply/note/7" gives the kind note and
		// entity 7.
		String kind = r.path.split("/")[r.path.split("/").length - 2];
		int entity = r.g(1);
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject c : r.s.replies.values()) {
			if (kind.equals(c.getString("kind")) && c.getIntValue("entity_id") == entity
					&& !r.s.blocked(r.myId(), c.getIntValue("user_id"))) {
				out.add(r.s.replyView(c));
			}
		}
		if (r.b("reverse")) {
			Collections.reverse(out);
		}
		return o("replies", slice(r, out), "size", slice(r, out).size(), "total", out.size());
	}

	static Object reply(Req r) {
		JSONObject me = r.me();
		String kind = r.path.split("/")[r.path.split("/").length - 2];
		int entity = r.g(1);
		String text = r.need("text");
		JSONObject target = kind.equals("note") ? note(r, entity) : kind.equals("yue_you") ? Trips.date(r, entity) : null;
		JSONArray at = new JSONArray();
		at.addAll(r.ps("at"));
		int id = r.s.id();
		JSONObject c = o("id", id, "kind", kind, "entity_id", entity, "user_id", me.getIntValue("id"), "text", text, "at", at,
				"create_time", Store.now(), "liked", false);
		r.s.replies.put(id, c);
		if (target != null) {
			target.put("reply_time", Store.now());
			int owner = target.getIntValue("user_id");
			if (owner != me.getIntValue("id") && StubServer.xmpp != null) {
				JSONObject extra = o("user", r.s.userView(me), "id", entity, "msg", text);
				if (kind.equals("note")) {
					extra.put("note", o("id", entity, "text", text, "type", "dynamic"));
					StubServer.xmpp.notice(owner, 18, me.getString("username"), extra);
				} else {
					extra.put("yue_you", r.s.dateView(target));
					StubServer.xmpp.notice(owner, 29, me.getString("username"), extra);
				}
			}
		}
		return o("reply", r.s.replyView(c));
	}

	static Object unreply(Req r) {
		JSONObject me = r.me();
		JSONObject c = r.s.replies.get(r.g(1));
		// The route's second field must match the reply's kind. The reply's author, the owner of
		// the note or date it belongs to, or an admin may delete it.
		if (c == null || !c.getString("kind").equals(r.gs(2))) {
			throw new Req.Fail(6, "this comment was deleted");
		}
		JSONObject parent = c.getString("kind").equals("note") ? r.s.notes.get(c.getIntValue("entity_id"))
				: c.getString("kind").equals("yue_you") ? r.s.dates.get(c.getIntValue("entity_id")) : null;
		int my = me.getIntValue("id");
		if (c.getIntValue("user_id") != my && (parent == null || parent.getIntValue("user_id") != my)
				&& !me.getBooleanValue("admin")) {
			throw new Req.Fail(4, "not your comment");
		}
		r.s.replies.remove(c.getIntValue("id"));
		return null;
	}

	// ---- tags, counted from the notes

	static List<JSONObject> tagStats(Req r, boolean activity) {
		Map<String, JSONObject> stats = new LinkedHashMap<String, JSONObject>();
		if (activity) {
			for (String t : r.s.activityTags) {
				stats.put(t, o("tag", t, "count", 0, "text", t, "links", new JSONArray()));
			}
		}
		String key = r.has("keyword") ? r.p("keyword").toLowerCase() : null;
		for (JSONObject n : r.s.notes.values()) {
			if ((r.has("city") && !r.p("city").equals(n.getString("city"))) || (r.b("hasPhoto") && !n.getBooleanValue("has_photo"))) {
				continue;
			}
			for (String t : tagList(n.getString("tags"))) {
				if ((activity && !stats.containsKey(t)) || (key != null && !t.toLowerCase().contains(key))) {
					continue;
				}
				JSONObject s = stats.get(t);
				if (s == null) {
					s = o("tag", t, "count", 0, "text", t, "links", new JSONArray());
					stats.put(t, s);
				}
				s.put("count", s.getIntValue("count") + 1);
				JSONArray photos = n.getJSONArray("photos");
				if (photos != null && !photos.isEmpty() && photos.getJSONObject(0).getString("img") != null) {
					s.put("img", photos.getJSONObject(0).getString("img"));
				}
			}
		}
		List<JSONObject> out = new ArrayList<JSONObject>(stats.values());
		Collections.sort(out, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return b.getIntValue("count") - a.getIntValue("count");
			}
		});
		return out;
	}

	/** onlyTag=true (or the OLD topic picker): names; otherwise RichTag {tag, count, img, text, links}. */
	static Object tags(Req r) {
		List<JSONObject> page = slice(r, tagStats(r, r.b("activity")));
		JSONArray names = new JSONArray();
		for (JSONObject t : page) {
			names.add(t.getString("tag"));
		}
		// onlyTag counts as true when it is absent, so only an explicit false gives the full tag
		// objects.
		boolean onlyTag = r.b("onlyTag") || !r.has("onlyTag");
		return o("tag", onlyTag ? names : page, "hashtags", names);
	}
}
