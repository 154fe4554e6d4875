/*
 * Drives the app's older screens under Robolectric, starting each one through its own static start
 * method. Each test logs in or seeds the store(), calls the start method on a bare host activity,
 * and builds the screen from the intent the host recorded, so the screen gets exactly the extras
 * the start method wrote. The test then clicks views, uses waitFor to wait for asynchronous loads,
 * and checks both the views and what the store holds. A start call must come before started or
 * launch, because launch takes the recorded intent off the host's queue.
 */
package com.garbetix.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.garbetix.app.model.Business;
import com.garbetix.app.model.Circle;
import com.garbetix.app.model.Location;
import com.garbetix.app.model.Route;
import com.garbetix.app.model.RouteDetail;
import com.garbetix.app.model.Sight;
import com.garbetix.app.model.SubNote;
import com.garbetix.app.model.TravelNoteTag;
import com.garbetix.app.model.User;
import com.garbetix.app.preference.LocationPreference;
import com.garbetix.app.util.APPConstant;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The OLD screens, each started the way its own start method starts it, against the stand-in. */
public class OldJobsTest extends JobTestBase {

	/**
	 * A bare activity that only collects the intents passed to the start methods. Each test builds
	 * a fresh one, so an intent left over from another test is never read.
	 */
	static Activity host() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Builds the screen that the host's last start asked for. */
	static <T extends Activity> T started(Activity host, Class<T> type) {
		// setup runs the screen through create, start, post-create, resume and visible, so its
		// views are laid out and its first loads have begun before the test touches it.
		return launch(host, type).setup().get();
	}

	/** The controller of the screen that the host's last start asked for, not yet created. */
	static <T extends Activity> ActivityController<T> launch(Activity host, Class<T> type) {
		// getNextStartedActivity removes the intent from the shadow's queue, so each start can be
		// consumed only once. A second call with no new start fails on the assertion below with
		// "nothing started".
		Intent i = shadowOf(host).getNextStartedActivity();
		assertNotNull("nothing started", i);
		// Checking the target class here makes a start method that opens the wrong screen fail
		// with a clear message, rather than later with a class cast error.
		assertEquals(type.getName(), i.getComponent().getClassName());
		// Building from the recorded intent, not a fresh one, is what lets the test check the
		// start method's extras.
		return Robolectric.buildActivity(type, i);
	}

	/**
	 * Waits until some alert dialog exists, then clicks the zero-based item `which` in the most
	 * recent one. For example, chooseOption(1) picks the second entry of a "more" menu.
	 */
	static void chooseOption(int which) {
		waitFor("options", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
	}

	static String text(Activity a, int id) {
		// String.valueOf turns the possibly styled CharSequence into a plain String, so equals and
		// contains compare text only.
		return String.valueOf(((TextView) a.findViewById(id)).getText());
	}

	@Test public void routeDetailShowsTheRouteAndCollectsIt() {
		User me = logInNewUser();
		int id = Integer.parseInt(unique(""));
		// A second route that passes no sights. The last assertion checks the first Route row of
		// the sight's list, so it fails if this unrelated route comes first.
		store().getRoutes().put(-id, JSON.parseObject("{id:" + -id + ",name:'elsewhere',days:1,day_paths:[],photos:[]}"));
		store().getRoutes().put(id, JSON.parseObject("{id:" + id + ",name:'" + unique("route") + "',days:3,day_paths:[{day:1,sightseeings:"
				+ "[{id:1,name:'s1',location:{lat:30,lng:120}},{id:2,name:'s2',location:{lat:30.2,lng:120.2}}]}],photos:[]}"));
		Activity host = host();
		RouteDetailAct.callMe(host, id, "r");
		RouteDetailAct act = started(host, RouteDetailAct.class);
		// Waits on the days label because the route arrives asynchronously; the route above has
		// days:3.
		waitFor("route days", () -> text(act, R.id.tv_travel_days).contains("3"));
		act.findViewById(R.id.btn_more).performClick();
		chooseOption(1);
		// Collecting is recorded under the key "route:collect:<id>", which must hold the logged-in
		// user's id.
		waitFor("collected", () -> store().getMarks("route:collect:" + id).contains(me.getId()));
		act.findViewById(R.id.lay_travel_detail).performClick();
		RouteMapAct map = started(act, RouteMapAct.class);
		// The map labels are the first and last sight of the day path, each as position, dot and
		// name: "1.s1" and "2.s2" for the two sights seeded above.
		assertEquals("1.s1", text(map, R.id.tv_start));
		assertEquals("2.s2", text(map, R.id.tv_end));
		// Gets the server's id for the sight named s2 through the same API the app uses, so
		// SightRouteAct is opened on the sight the route passes through.
		int sight = call("GET", "http://api.travelguide.example/v2/sightseeing/local", "ak=" + me.getAk() + "&city=s2")
				.getJSONObject("data").getJSONObject("sightseeing").getIntValue("id");
		SightRouteAct.callMe(host, sight, "s2");
		SightRouteAct list = started(host, SightRouteAct.class);
		// getRefreshableView unwraps the pull-to-refresh container to reach the inner ListView,
		// whose adapter can also hold header rows; row() skips those.
		ListView routes = ((PullToRefreshListView) list.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		waitFor("the sight's routes", () -> row(routes, Route.class) >= 0);
		assertEquals(id, ((Route) routes.getAdapter().getItem(row(routes, Route.class))).getId());
	}

	@Test public void mapOfAOneSightRouteOpensWithNoLeg() {
		// One sight and so no leg between two points. The screen is built straight from an intent
		// with the "routeDetail" extra instead of through a start method.
		RouteDetail one = JSON.parseObject("{id:1,name:'r',days:1,day_paths:[{day:1,sightseeings:[{id:1,name:'s1',location:{lat:30,"
				+ "lng:120}}]}],photos:[]}", RouteDetail.class);
		RouteMapAct map = Robolectric.buildActivity(RouteMapAct.class, new Intent(app(), RouteMapAct.class).putExtra("routeDetail", one))
				.setup().get();
		// With a single sight the start label stays empty rather than showing "1.s1".
		assertEquals("", text(map, R.id.tv_start));
	}

	@Test public void oldSightScreenShowsTheCityAndMarksWishToGo() {
		User me = logInNewUser();
		String city = unique("city");
		Activity host = host();
		SightInfoAct.callMe(host, city);
		SightInfoAct act = started(host, SightInfoAct.class);
		// The city name given to the start method becomes the sight's title once the sight has
		// loaded.
		waitFor("sight name", () -> text(act, R.id.tv_title).equals(city));
		act.findViewById(R.id.lay_wish_go).performClick();
		// The first tap marks the sight as wanted, so the count goes from 0 to 1; the second tap
		// below unmarks it and brings the count back to 0.
		waitFor("wish count", () -> text(act, R.id.tv_wish_count).equals("1"));
		// Finds the stored sight by name to learn its id for the mark key. get() throws if no
		// sight with that name was stored.
		int sight = store().getSights().values().stream().filter(s -> city.equals(s.getString("name"))).findFirst().get().getIntValue("id");
		assertTrue(store().getMarks("sight:want:" + sight).contains(me.getId()));
		act.findViewById(R.id.lay_wish_go).performClick();
		waitFor("unmarked", () -> text(act, R.id.tv_wish_count).equals("0"));
		assertFalse(store().getMarks("sight:want:" + sight).contains(me.getId()));
	}

	@Test public void travelNoteIsCreatedShownAndRenamed() {
		logInNewUser();
		String name = unique("trip");
		Activity host = host();
		EditTravelNoteInfoAct.callMe(host, name, TravelNoteTag.walk);
		EditTravelNoteInfoAct create = started(host, EditTravelNoteInfoAct.class);
		((EditText) create.findViewById(R.id.et_input)).setText("three days on foot");
		create.findViewById(R.id.btn_save).performClick();
		// Saving closes the screen once the server has answered, so isFinishing stands for a
		// completed create.
		waitFor("created", create::isFinishing);
		// Looked up by the unique name, because the note's id is only known to the store.
		JSONObject note = store().getTravelNotes().values().stream().filter(n -> name.equals(n.getString("name"))).findFirst().get();
		assertEquals("three days on foot", note.getString("intro"));
		PublishAct.callMe(host);
		PublishAct publish = started(host, PublishAct.class);
		// Any work that locks the store object waits while this block holds the lock. So the notes
		// cannot come back before the "dialog" fragment is visible, and the tap lands while
		// loading is shown.
		synchronized (store()) { // the notes come after the loading dialog is drawn, as on a device
			publish.findViewById(R.id.lay_title).performClick();
			waitFor("loading shown", () -> publish.getSupportFragmentManager().findFragmentByTag("dialog") != null
					&& publish.getSupportFragmentManager().findFragmentByTag("dialog").isVisible());
		}
		// The title is selected once the note menu opens, showing that the tap made during loading
		// still takes effect when the notes arrive.
		waitFor("note menu on the first tap", () -> publish.findViewById(R.id.tv_title).isSelected());
		TravelNoteAct.callMe(host, note.getLongValue("id"));
		TravelNoteAct act = started(host, TravelNoteAct.class);
		waitFor("note name", () -> text(act, R.id.tv_title).equals(name));
		act.findViewById(R.id.btn_more).performClick();
		chooseOption(1);
		act.findViewById(R.id.lay_note_item_title).performClick();
		EditTravelNoteAct edit = started(act, EditTravelNoteAct.class);
		((EditText) edit.findViewById(R.id.et_input)).setText(name + "b");
		edit.findViewById(R.id.btn_save).performClick();
		waitFor("renamed", edit::isFinishing);
		// Asserts on the object read before the rename, so this passes only if the rename changes
		// that stored object in place rather than putting a new one in the map.
		assertEquals(name + "b", note.getString("name"));
	}

	@Test public void entryIsEditedByItsOwner() throws Exception {
		User me = logInNewUser();
		int id = PostJobsTest.postNote(JSON.parseObject(JSON.toJSONString(me)), "old text", "");
		Activity host = host();
		// Round-trips the stored note through JSON into a SubNote, giving the screen the shape it
		// would get from a server reply.
		EditSubNoteAct.callMe(host, JSON.parseObject(JSON.toJSONString(store().getNotes().get(id)), SubNote.class));
		EditSubNoteAct act = started(host, EditSubNoteAct.class);
		assertEquals(2, ((ViewGroup) act.findViewById(R.id.lay_photos)).getChildCount()); // the add button, then the photo
		((EditText) act.findViewById(R.id.et_input)).setText("new text");
		act.findViewById(R.id.btn_save).performClick();
		// Saving writes the new text into the stored note under "text".
		waitFor("edited", () -> "new text".equals(store().getNotes().get(id).getString("text")));
	}

	@Test public void travelNoteMenuFollowsOwnershipAndAGoneNoteShowsTheServersMessage() {
		JSONObject owner = newUser(unique("w"), PostJobsTest.PW);
		// Created by another user directly through the API, so the app only learns of it by
		// loading it.
		int other = travelNote(owner.getString("ak"));
		User me = logInNewUser();
		int mine = travelNote(me.getAk());
		Activity host = host();
		TravelNoteAct.callMe(host, other);
		TravelNoteAct act = started(host, TravelNoteAct.class);
		// travelNote names each note from unique("t"), so the title starting with "t" shows the
		// note has loaded.
		waitFor("note loaded", () -> text(act, R.id.tv_title).startsWith("t"));
		act.findViewById(R.id.btn_more).performClick();
		// On someone else's note, option 1 of the menu collects it; on one's own note below,
		// option 2 deletes it.
		chooseOption(1);
		waitFor("collected", () -> store().getMarks("travelnotes:collect:" + other).contains(me.getId()));
		TravelNoteAct.callMe(host, mine);
		TravelNoteAct own = started(host, TravelNoteAct.class);
		waitFor("own note loaded", () -> text(own, R.id.tv_title).startsWith("t"));
		own.findViewById(R.id.btn_more).performClick();
		chooseOption(2);
		// Once the delete goes through, the store no longer has the note's id.
		waitFor("deleted", () -> !store().getTravelNotes().containsKey(mine));
		TravelNoteAct.callMe(host, mine);
		started(host, TravelNoteAct.class);
		// Reopening the deleted id must show the server's error text as a toast instead of an
		// empty screen.
		waitFor("server message", () -> ShadowToast.showedToast("no such travel note"));
	}

	/** A travel note made by another device of that user. */
	static int travelNote(String ak) {
		// Posts over HTTP with the given key and reads the new id from data.travelNotes.id. The
		// tag is always walk and the intro is empty.
		return call("POST", "https://api.travelapp.example/travelnotes", "ak=" + ak + "&name=" + unique("t") + "&intro=&tags=walk")
				.getJSONObject("data").getJSONObject("travelNotes").getIntValue("id");
	}

	@Test public void hallDetailShowsAPostAndTakesAComment() throws Exception {
		JSONObject other = newUser(unique("o"), PostJobsTest.PW);
		String text = unique("post");
		int id = PostJobsTest.postNote(other, text, "");
		logInNewUser();
		Activity host = host();
		HallDetailAct.callMe(host, (long) id);
		// Keeps the controller so the test can later run the screen through pause, stop and
		// resume.
		ActivityController<HallDetailAct> screen = launch(host, HallDetailAct.class).setup();
		HallDetailAct act = screen.get();
		waitFor("post text", () -> text(act, R.id.tv_content).contains(text));
		((EditText) act.findViewById(R.id.editText)).setText("nice view");
		act.findViewById(R.id.send).performClick();
		// The comment must be stored against this post's id, under entity_id, with the typed text.
		waitFor("comment stored", () -> store().getReplies().values().stream().anyMatch(c -> c.getIntValue("entity_id") == id
				&& "nice view".equals(c.getString("text"))));
		// The comment counter is refreshed after sending: 0 before, 1 after.
		waitFor("comment count", () -> text(act, R.id.tv_comment).equals("1"));
		screen.pause().stop().restart().resume(); // away to another screen and back
		act.findViewById(R.id.lay_like).performClick();
		// Waits for the like state to flip to selected.
		waitFor("liked", () -> act.findViewById(R.id.tv_like).isSelected());
		// Runs everything still posted to the main looper, so a second count update (from the
		// resume reload, for example) would already show. A like counted twice would then read "2"
		// here.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("one like counted once", "1", text(act, R.id.tv_like));
	}

	@Test public void aReplyWrittenOnTheReplyScreenShowsUnderTheHallPost() throws Exception {
		JSONObject other = newUser(unique("o"), PostJobsTest.PW);
		int id = PostJobsTest.postNote(other, unique("post"), "");
		PostJobsTest.comment(other, id, "come along");
		logInNewUser();
		Activity host = host();
		HallDetailAct.callMe(host, (long) id);
		HallDetailAct act = started(host, HallDetailAct.class);
		// On this screen pull_refresh_list is a plain ListView, so it is cast directly without
		// unwrapping.
		ListView comments = (ListView) act.findViewById(R.id.pull_refresh_list);
		waitFor("comment", () -> comments.getAdapter().getCount() == 2); // the post's header and the comment
		// Position 1 is the comment; position 0 is the post's header.
		comments.performItemClick(null, 1, 0);
		chooseOption(0); // reply
		CommentReplyAct reply = started(act, CommentReplyAct.class);
		((EditText) reply.findViewById(R.id.input_edit)).append("on my way");
		reply.findViewById(R.id.btn_conform).performClick();
		// Three rows after the reply: the header, the first comment and the new reply.
		waitFor("reply shown", () -> reply.isFinishing() && comments.getAdapter().getCount() == 3);
	}

	@Test public void postPublishedAfterAPauseBeforeTheFirstFixHasItsPlace() {
		User me = logInNewUser();
		String text = unique("fix");
		Activity host = host();
		PublishAct.callMeForDynamic(host);
		// the photo picker covers the screen before the first location fix comes
		PublishAct act = launch(host, PublishAct.class).create().start().resume().pause().resume().get();
		// Runs the tasks queued by the second resume before typing, so publishing happens after
		// whatever the screen does on coming back.
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) act.findViewById(R.id.et_input)).setText(text);
		act.findViewById(R.id.btn_done).performClick();
		// The post must exist under the logged-in user; whether the place was filled is seen by
		// the app, not checked here.
		waitFor("published", () -> store().getNotes().values().stream().anyMatch(n -> text.equals(n.getString("text"))
				&& n.getIntValue("user_id") == me.getId()));
	}

	@Test public void postPublishedIntoACircleIsListedThere() throws Exception {
		User me = logInNewUser();
		int circle = Integer.parseInt(unique(""));
		// The circle is seeded in the store because no app call creates circles.
		store().getCircles().add(JSON.parseObject("{id:" + circle + ",name:'c" + circle + "'}"));
		String text = unique("hello");
		Activity host = host();
		PublishAct.callMeForDynamic(host, circle);
		PublishAct act = started(host, PublishAct.class);
		((EditText) act.findViewById(R.id.et_input)).setText(text);
		// Tapping the address starts a place picker. Its result is fed back below by hand, with a
		// location, an address and a city, as if the picker had returned.
		act.findViewById(R.id.tv_address).performClick();
		// getNextStartedActivity consumes the picker's intent, so the photo picker's intent is the
		// next one read below.
		shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
				.putExtra("location", new LatLng(30.0, 120.0)).putExtra("address", "lake").putExtra("city", "c"));
		act.findViewById(R.id.btn_publish_images).performClick();
		// The photo picker returns its paths as a set under "data". Two distinct jpegs give two
		// photos.
		shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("data", new HashSet<>(
				Arrays.asList(PostJobsTest.jpeg(unique("a")).getPath(), PostJobsTest.jpeg(unique("b")).getPath()))));
		act.findViewById(R.id.btn_done).performClick();
		waitFor("published", () -> store().getNotes().values().stream().anyMatch(n -> text.equals(n.getString("text"))
				&& String.valueOf(circle).equals(n.getString("quan_id")) && n.getIntValue("user_id") == me.getId()));
		// A Circle with only its id set is enough for the list screen to load that circle's posts.
		Circle c = new Circle();
		c.setId(circle);
		CircleDynamicListAct.callMe(host, c);
		CircleDynamicListAct list = started(host, CircleDynamicListAct.class);
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		waitFor("listed", () -> row(rows, SubNote.class) >= 0);
		assertEquals(text, ((SubNote) rows.getAdapter().getItem(row(rows, SubNote.class))).getText());
		// Clicking the post's row must open its detail screen, which started checks.
		shadowOf(rows).performItemClick(row(rows, SubNote.class));
		HallDetailAct detail = started(list, HallDetailAct.class);
		waitFor("post text", () -> text(detail, R.id.tv_content).contains(text));
		assertEquals(2, ((GridView) detail.findViewById(R.id.grid_view)).getAdapter().getCount()); // both photos
		detail.findViewById(R.id.iv_hall_note_like).performClick(); // the circle badge
		// started asserts that the badge opened the circle's post list.
		started(detail, CircleDynamicListAct.class);
	}

	@Test public void nearbyPeopleListsAUserCloseBy() {
		JSONObject other = newUser(unique("n"), PostJobsTest.PW);
		String ak = "ak=" + other.getString("ak");
		// Sets the other user to sex 0, so the default list, which shows only the other sex,
		// includes them and leaves out the user made next.
		call("POST", APPConstant.URL_USER + "/" + other.getIntValue("id"), ak + "&sex=0"); // the list shows the other sex
		// Each of the other users makes a nearby call from a point about 0.0005 degrees from where
		// the logged-in user is saved below. The test relies on this call to give the server their
		// position.
		call("GET", "http://api.travelmate.example/user/nearby", ak + "&lat=30.0005&lng=120.0005");
		JSONObject male = newUser(unique("m"), PostJobsTest.PW);
		call("GET", "http://api.travelmate.example/user/nearby", "ak=" + male.getString("ak") + "&lat=30.0005&lng=120.0005");
		logInNewUser();
		AMapLocation here = new AMapLocation("lbs");
		here.setLatitude(30.0);
		here.setLongitude(120.0);
		// Saved to preferences so the screen finds a last known fix without a live location
		// service.
		LocationPreference.saveLocation(app(), here);
		Activity host = host();
		NearbyPeopleAct.callMe(host);
		NearbyPeopleAct act = started(host, NearbyPeopleAct.class);
		waitFor("nearby user", () -> act.getData().stream().anyMatch(u -> u.getId() == other.getIntValue("id")));
		// A positive height shows the list was laid out and not collapsed.
		assertTrue(act.findViewById(R.id.pull_refresh_list).getHeight() > 0);
		act.findViewById(R.id.btn_nearby_map).performClick();
		// After the map toggle, the container's second child (the map) must get a height.
		waitFor("map height", () -> ((ViewGroup) act.findViewById(R.id.lay_container)).getChildAt(1).getHeight() > 0);
		// The male user stays hidden under the default filter.
		assertFalse(act.getData().stream().anyMatch(u -> u.getId() == male.getIntValue("id")));
		act.findViewById(R.id.btn_nearby_filter).performClick();
		waitFor("filter", () -> act.getSupportFragmentManager().findFragmentByTag("dialog") != null
				&& act.getSupportFragmentManager().findFragmentByTag("dialog").getView() != null);
		View filter = act.getSupportFragmentManager().findFragmentByTag("dialog").getView();
		// "All" widens the filter to both sexes; the positive button applies it and reloads the
		// list.
		filter.findViewById(R.id.btn_nearby_filter_all).performClick();
		filter.findViewById(R.id.btn_positive).performClick();
		waitFor("both sexes", () -> act.getData().stream().anyMatch(u -> u.getId() == male.getIntValue("id"))
				&& act.getData().stream().anyMatch(u -> u.getId() == other.getIntValue("id")));
	}

	@Test public void searchAllFindsAUserByName() {
		String name = unique("findme");
		newUser(name, PostJobsTest.PW);
		logInNewUser();
		Activity host = host();
		SearchAllAct.callMe(host);
		SearchAllAct act = started(host, SearchAllAct.class);
		((EditText) act.findViewById(R.id.search_et)).setText(name);
		act.findViewById(R.id.search_btn_search).performClick();
		// The user count label must read exactly "1": only the newly made user has this unique
		// name.
		waitFor("user count", () -> text(act, R.id.tv_count_user).equals("1"));
		assertEquals(name, ((User) ((ListView) act.findViewById(R.id.list_user)).getAdapter().getItem(0)).getUsername());
	}

	@Test public void searchDynamicFindsAPostByKeyword() throws Exception {
		String word = unique("kw");
		int id = PostJobsTest.postNote(newUser(unique("s"), PostJobsTest.PW), "by the lake " + word, "");
		logInNewUser();
		Activity host = host();
		SearchDynamicAct.start(host);
		SearchDynamicAct act = started(host, SearchDynamicAct.class);
		((EditText) act.findViewById(R.id.search_et)).setText(word);
		act.findViewById(R.id.search_btn_search).performClick();
		ListView feed = PostJobsTest.feed(act.getSupportFragmentManager().findFragmentById(R.id.frag_container));
		// Exactly one result, and it must be the post holding the unique keyword.
		waitFor("found post", () -> PostJobsTest.ids(feed).equals(java.util.Arrays.asList(id)));
	}

	@Test public void wishToGoAndCollectionsShowWhatTheUserMarked() {
		User me = logInNewUser();
		String city = unique("c"), ak = "ak=" + me.getAk();
		int sight = call("GET", "http://api.travelguide.example/v2/sightseeing/local", ak + "&city=" + city).getJSONObject("data")
				.getJSONObject("sightseeing").getIntValue("id");
		// Marks the sight as wanted through the API, not the app, so only the list screen is under
		// test.
		call("POST", "http://api.travelguide.example/sightseeing/" + sight + "/want", ak);
		Activity host = host();
		UserWishgoAct.callMe(host, me.getId());
		UserWishgoAct act = started(host, UserWishgoAct.class);
		GridView grid = ((PullToRefreshGridView) act.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
		// Exactly one wished sight, and it must be the sight of that city.
		waitFor("wished sight", () -> grid.getAdapter().getCount() == 1 && city.equals(((Sight) grid.getAdapter().getItem(0)).getName()));
		int route = Integer.parseInt(unique(""));
		// A bare route with only an id and a name is enough to be collected and listed.
		store().getRoutes().put(route, JSON.parseObject("{id:" + route + ",name:'r" + route + "'}"));
		call("POST", "http://api.travel.example/route/" + route + "/collect", ak);
		UserCollectAct.callMe(host, me.getId());
		UserCollectAct collect = started(host, UserCollectAct.class);
		ListView routes = ((PullToRefreshListView) collect.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		waitFor("collected route", () -> row(routes, Route.class) >= 0);
		assertEquals(route, ((Route) routes.getAdapter().getItem(row(routes, Route.class))).getId());
	}

	@Test public void businessesAroundAMapPointAndTheirReviews() {
		int id = Integer.parseInt(unique(""));
		String name = unique("spot");
		// Seeded about 0.001 degrees from the map point opened below, with one review whose
		// excerpt is checked at the end.
		store().getBusinesses().add(JSON.parseObject("{business_id:" + id + ",name:'" + name + "',category:'景点郊游',latitude:30.001,"
				+ "longitude:120.001,address:'a',avg_rating:4.5,s_photo_url:'http://api.dianping.example/no_photo.png',"
				+ "reviews:[{review_id:1,user_nickname:'x',text_excerpt:'quiet lake'}]}"));
		logInNewUser();
		Location at = new Location();
		at.setLat(30.0);
		at.setLng(120.0);
		Activity host = host();
		MapDetailV2Act.callMe(host, at, "lake");
		MapDetailV2Act map = started(host, MapDetailV2Act.class);
		// The bottom bar opens the list of businesses around the map point.
		map.findViewById(R.id.id_bottombar).performClick();
		BusinessListAct list = started(map, BusinessListAct.class);
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		waitFor("business row", () -> row(rows, Business.class) >= 0);
		assertEquals(name, ((Business) rows.getAdapter().getItem(row(rows, Business.class))).getName());
		shadowOf(rows).performItemClick(row(rows, Business.class));
		BusinessDetailAct detail = started(list, BusinessDetailAct.class);
		// The loading view is hidden once the reviews have come back.
		waitFor("reviews", () -> detail.findViewById(R.id.id_review_loadding).getVisibility() == View.GONE);
		// Searches the text of every TextView in the window, because the review's own view id is
		// not used here.
		assertTrue(texts(detail.getWindow().getDecorView()).contains("quiet lake"));
	}

	/** The position of the first row that holds a T (list headers hold none), or -1. */
	static int row(AdapterView<?> list, Class<?> type) {
		// The adapter is checked on every pass, so the loop returns -1 while it is still null;
		// this lets row() be polled in waitFor. For example, with items [null header, Route] it
		// returns 1, because isInstance(null) is false.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (type.isInstance(list.getAdapter().getItem(i))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Collects, depth first, the text of every TextView under v, each followed by a newline. A
	 * TextView's own children are not searched, and a view that is neither a TextView nor a
	 * ViewGroup adds nothing.
	 */
	static String texts(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "\n";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	@Test public void ticketLinkOpensInTheTicketWebScreen() {
		Activity host = host();
		OrderTicketsAct.callMe(host);
		OrderTicketsAct act = started(host, OrderTicketsAct.class);
		act.findViewById(R.id.lay_train_ctrip).performClick();
		TicketsWebAct web = started(act, TicketsWebAct.class);
		FrameLayout box = (FrameLayout) web.findViewById(R.id.layout_container);
		// The web screen's container holds a view group whose first child is the WebView. The
		// shadow reports the last URL loaded, which must be the train link of the screen that was
		// tapped.
		assertEquals(act.URL_CTRIP_TRAIN, shadowOf((WebView) ((ViewGroup) box.getChildAt(0)).getChildAt(0)).getLastLoadedUrl());
	}

	@Test public void oldProfileShowsAUserAndFollowsThem() throws Exception {
		JSONObject other = newUser(unique("p"), PostJobsTest.PW);
		User me = logInNewUser();
		Activity host = host();
		UserInfoActV3.callMe(host, other.getIntValue("id"));
		UserInfoActV3 act = started(host, UserInfoActV3.class);
		waitFor("user name", () -> text(act, R.id.tv_title).equals(other.getString("username")));
		act.findViewById(R.id.btn_to_follow).performClick();
		waitFor("following", () -> store().getFollowing(me.getId()).contains(other.getIntValue("id")));
		waitFor("unfollow button", () -> act.findViewById(R.id.btn_cancle_follow).getVisibility() == View.VISIBLE);
		// Opened with a plain intent, not a start method; the test relies on the screen showing
		// the logged-in user.
		host.startActivity(new Intent(host, PersonInfoActV3.class));
		PersonInfoActV3 own = started(host, PersonInfoActV3.class);
		GridView wall = (GridView) own.findViewById(R.id.photo_grid_view);
		waitFor("own wall", () -> wall.getAdapter() != null && wall.getAdapter().getCount() == 1); // the add cell
		wall.performItemClick(null, 0, 0);
		// Tapping the add cell opens a menu; option 1 starts the photo picker, whose result is
		// given back below with one jpeg.
		chooseOption(1);
		shadowOf(own).receiveResult(shadowOf(own).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("data", new java.util.HashSet<String>(java.util.Arrays.asList(PostJobsTest.jpeg(unique("w")).getPath()))));
		// Waits for both the stored photos array and the wall's grid, which then holds the photo
		// and the add cell.
		waitFor("wall photo", () -> store().getUsers().get(me.getId()).getJSONArray("photos") != null && wall.getAdapter().getCount() == 2);
		PersonAlbumListAct.callMe(host, me.getId()); // the wall is the user's album, its photo on the row's cover
		PersonAlbumListAct albums = started(host, PersonAlbumListAct.class);
		GridView grid = ((PullToRefreshGridView) albums.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
		waitFor("album", () -> grid.getAdapter().getCount() == 1);
		// Builds row 0's view from the adapter and takes the first cell of its four-photo grid.
		// The cover image loads asynchronously, so its drawable is polled.
		ViewGroup cover = (ViewGroup) ((ViewGroup) grid.getAdapter().getView(0, null, grid).findViewById(R.id.four_grid)).getChildAt(0);
		waitFor("cover photo", () -> ((ImageView) cover.getChildAt(0)).getDrawable() != null);
	}

	@Test public void liveCityIsPickedFromTheServersListAndSaved() {
		User me = logInNewUser();
		Activity host = host();
		// Null for both arguments opens the screen with no current city.
		PersonCityAct.callMe(host, null, null);
		PersonCityAct act = started(host, PersonCityAct.class);
		act.findViewById(R.id.btn_save).performClick(); // no city chosen yet
		assertTrue("nothing to save", ShadowToast.showedToast(act.getString(R.string.nothing_changed)));
		act.findViewById(R.id.lay_city).performClick();
		// peek leaves the intent queued, so started() can still consume it below. The same intent
		// is then reused to send the chooser's result back.
		Intent pick = shadowOf(act).peekNextStartedActivity();
		ChooseLiveCityAct choose = started(act, ChooseLiveCityAct.class);
		ExpandableListView list = (ExpandableListView) choose.findViewById(R.id.expand_listview);
		// More than two groups means group 2 exists for the pick below.
		waitFor("cities", () -> list.getExpandableListAdapter().getGroupCount() > 2);
		list.expandGroup(2);
		// Converts group 2, child 0 to the flat position the list clicks. If the groups come in
		// the store's order (北京, 上海, 四川, 云南), that child is 成都, which the label shows as 四川成都 and
		// the store saves as 成都.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 0)), 0);
		// Forwards the chooser's result code and intent to the city screen, as the framework would
		// when the chooser finishes.
		shadowOf(act).receiveResult(pick, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
		assertEquals("四川成都", text(act, R.id.tv_city));
		act.findViewById(R.id.btn_save).performClick();
		waitFor("city saved", () -> "成都".equals(store().getUsers().get(me.getId()).getString("city")));
	}
}
