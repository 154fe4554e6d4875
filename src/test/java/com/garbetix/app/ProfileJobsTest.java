/*
 * End-to-end Robolectric tests drive the profile screens through real clicks: the own home tab,
 * the profile editor and its sub-screens, another user's profile with follow, block, report and
 * lock, and the invite search. Each test logs in a new user and seeds data through call() and
 * store() from JobTestBase. It then builds activities and polls with waitFor for asynchronous
 * loads before asserting on views and on what store() holds. Screens the app starts are followed
 * by popping the next started intent and building that activity from it, and results flow back by
 * replaying a finished screen's result into its caller. Dialogs are read through Robolectric's
 * latest-dialog shadows, which are reset after each choice so the next wait sees a new dialog.
 */
package com.garbetix.app;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garbetix.app.frag.UserHomeFragment;
import com.garbetix.app.frag.UserInfoFragment;
import com.garbetix.app.frag.UserPhotoGridFrag;
import com.garbetix.app.frag.UserPhotoListFrag;
import com.garbetix.app.model.TimeLine;
import com.garbetix.app.model.User;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.APPConstant;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.widget.carousel.HorizonCarousel;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import static org.robolectric.Shadows.shadowOf;

/** Jobs: own home, edit profile, another user's profile, and find and invite friends. */
public class ProfileJobsTest extends JobTestBase {
	/**
	 * Fixed password value passed to newUser and to the login call for every account these tests
	 * create; it is only ever forwarded unchanged.
	 */
	private static final String PW = "e10adc3949ba59abbe56e057f20f883e";

	/**
	 * Clicks the fifth bottom tab (index 4) and looks up its fragment by the tag the tab host
	 * gives it; if frag_container were 100, the tag would be "tab:100:4". Returns null when
	 * nothing was attached under that tag, which the logged-out test relies on.
	 */
	private static UserHomeFragment homeTab(MainTabAct act) {
		ViewGroup tabs = (ViewGroup) act.findViewById(R.id.bottom_tab);
		tabs.getChildAt(4).performClick();
		return (UserHomeFragment) act.getSupportFragmentManager().findFragmentByTag("tab:" + R.id.frag_container + ":4");
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Scans the home fragment's child fragments and returns the first of the given type, or null
	 * if none is attached; callers switch carousel sub-tabs first so the wanted child exists.
	 */
	private static <T> T child(UserHomeFragment home, Class<T> type) {
		for (Fragment f : home.getChildFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		return null;
	}

	/** The rows of a list (a plain or a pull-to-refresh list view), without its headers; null before it has an adapter. */
	private static ListAdapter rows(View root, int id) {
		// A null root yields a null list, so callers can poll a view that has not been created yet
		// without a NullPointerException.
		View v = root == null ? null : root.findViewById(id);
		// Pull-to-refresh lists wrap the real ListView, so the inner refreshable view is the one
		// that owns the adapter.
		ListView list = v instanceof PullToRefreshListView
				? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
		ListAdapter a = list == null ? null : list.getAdapter();
		// Unwrapping a HeaderViewListAdapter keeps header views out of the count: a list with one
		// header and one data row reports 1 here, not 2.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static int count(View root, int id) {
		// Returns -1 rather than 0 when no adapter is set, so a wait for a count of 1 cannot be
		// confused with a list that is still unbound.
		return rows(root, id) == null ? -1 : rows(root, id).getCount();
	}

	/** The activity the app asked to start last, built from that very intent. */
	private static <T extends Activity> T started(Class<T> type) {
		// getNextStartedActivity removes the intent from the shadow's queue, so each call consumes
		// one launch and calls must follow the order in which the app started screens.
		Intent next = shadowOf(app()).getNextStartedActivity();
		assertNotNull("nothing started", next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		// Building from the captured intent keeps its extras, so the new activity sees the same id
		// or request data the app passed.
		return Robolectric.buildActivity(type, next).setup().get();
	}

	private static UserInfoAct openProfile(int userId) {
		// A bare host activity supplies the context for the launch; the helper being exercised
		// decides which screen to start.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		AppUtils.openUserProfile(host, userId);
		UserInfoAct act = started(UserInfoAct.class);
		// Both conditions are needed: the visible chat button shows the screen is set up, and a
		// non-null userPage shows the user's data has arrived, which later follow and block steps
		// depend on.
		waitFor("profile", () -> act.findViewById(R.id.chat_btn).getVisibility() == View.VISIBLE
				&& ((UserHomeFragment) act.getSupportFragmentManager().findFragmentById(R.id.containner)).userPage != null);
		return act;
	}

	private static void pickOption(int index) {
		// Polls until a dialog is showing, because menus may appear only after an asynchronous
		// load.
		waitFor("dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A negative index means press the positive button instead of a list item; the unfollow
		// confirmation uses -1.
		if (index < 0) {
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		} else {
			shadowOf(dialog).clickOnItem(index);
		}
		// Clearing the latest dialog makes the next pickOption wait for a newly shown dialog
		// instead of clicking this one again; the report flow picks twice in a row and needs this.
		ShadowAlertDialog.reset();
	}

	/** Hands a finished screen's result back to the screen that started it for that result. */
	private static void finishInto(Activity caller, Activity picker) {
		// The picker must have called finish, otherwise there is no result to hand back.
		assertTrue(picker.isFinishing());
		Intent request = picker.getIntent();
		// The picker's own launch intent is passed as the request so the shadow can match it to
		// the request code the caller started it with and deliver onActivityResult.
		shadowOf(caller).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	private static void type(Activity act, int id, String text) {
		((EditText) act.findViewById(id)).setText(text);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** What a finished publish tells the app (PublishExpandPhotoAct, TaskService). */
	private static void published(User me) {
		// Sent with the current user's id; the action string must match the one the app's
		// receivers register for.
		AppUtils.sendLocalBroadcast(app(), new Intent("com.garbetix.app_action_publish_expand_photo_success").putExtra("user_id", me.getId()));
		// Local broadcasts are posted to the main looper, so idling it runs the receivers and
		// their refresh before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Tab 4 shows the header and counts, the timeline, the post list (like), the info tab, fans, follows and travel dates. */
	@Test public void ownHomeShowsHeaderTimelineFansAndDates() {
		// One follower (fan follows me) and one followee (me follows idol) make both header
		// counters read 1.
		User me = logInNewUser();
		JSONObject fan = newUser(unique("f"), PW);
		call("POST", String.format(APPConstant.FOLLOW_URL, me.getId()), "ak=" + fan.getString("ak"));
		int idol = newUser(unique("i"), PW).getIntValue("id");
		call("POST", String.format(APPConstant.FOLLOW_URL, idol), "ak=" + me.getAk());
		// Setting a place_id on the user is what the info tab's city label later reflects.
		call("POST", String.format(APPConstant.URL_USER_BY_ID_FORMAT, me.getId()), "ak=" + me.getAk() + "&place_id=402");
		int note = call("POST", APPConstant.URL_PUBLISH_NOTE, "ak=" + me.getAk() + "&text=hi&city=Dali").getJSONObject("data").getJSONObject("note").getIntValue("id");
		// Marking the first note as having a photo makes it the single row the timeline is
		// expected to list; the text-only note is left out.
		store().getNotes().get(note).put("has_photo", true);
		call("POST", APPConstant.URL_PUBLISH_NOTE, "ak=" + me.getAk() + "&text=words&city=Lijiang"); // text only: no timeline row
		call("POST", APPConstant.URL_TRAVEL_DATE, "ak=" + me.getAk() + "&text=" + unique("trip"));
		MainTabAct act = Robolectric.buildActivity(MainTabAct.class).setup().get();
		UserHomeFragment home = homeTab(act);
		// userPage is filled asynchronously, and every header assertion depends on it.
		waitFor("header", () -> home.userPage != null);
		assertEquals(me.getUsername(), text(home.getView(), R.id.tv_title));
		assertEquals("1", text(home.getView(), R.id.tv_fans));
		assertEquals("1", text(home.getView(), R.id.tv_follow));
		View grid = child(home, UserPhotoGridFrag.class).getView();
		waitFor("timeline", () -> count(grid, R.id.pull_refresh_list) == 1);
		assertEquals("Dali", ((TimeLine) rows(grid, R.id.pull_refresh_list).getItem(0)).getCity());
		published(me);
		ListView gridList = (ListView) grid.findViewById(R.id.pull_refresh_list);
		// The list view's own item count must match its adapter after the publish refresh, showing
		// the adapter's change was reported to the list.
		assertEquals(gridList.getAdapter().getCount(), gridList.getCount());
		// Still one row: the refresh on publish replaces the rows rather than appending
		// duplicates.
		waitFor("timeline after publishing", () -> count(grid, R.id.pull_refresh_list) == 1);
		// The carousel indicator's children are the sub-tabs; index 1 is the post list and index 2
		// the info tab, as used below.
		ViewGroup tabs = ((HorizonCarousel) home.getView().findViewById(R.id.mCarousel)).getTabIndicator();
		tabs.getChildAt(1).performClick();
		View posts = child(home, UserPhotoListFrag.class).getView();
		waitFor("post list", () -> count(posts, R.id.pull_refresh_list) == 1);
		ListView postList = (ListView) posts.findViewById(R.id.pull_refresh_list);
		published(me);
		assertEquals(postList.getAdapter().getCount(), postList.getCount());
		waitFor("post list after publishing", () -> count(posts, R.id.pull_refresh_list) == 1);
		// Robolectric does not lay out views on its own, so the list is measured and laid out to
		// create row views; the tall height leaves room for the first data row below the headers.
		postList.measure(0, 0);
		postList.layout(0, 0, 480, 4000);
		// Skipping getHeaderViewsCount children reaches the first data row, the photo note, whose
		// like button is clicked.
		postList.getChildAt(postList.getHeaderViewsCount()).findViewById(R.id.tv_like).performClick();
		// The like is checked in store() against the note id captured when the note was published.
		waitFor("liked", () -> store().getLikes(note).contains(me.getId()));
		tabs.getChildAt(2).performClick();
		assertEquals("大理", text(child(home, UserInfoFragment.class).getView(), R.id.tv_city));
		home.getView().findViewById(R.id.lay_fans).performClick();
		UserFansAct fans = started(UserFansAct.class);
		View list = fans.getSupportFragmentManager().findFragmentByTag("fragment").getView();
		waitFor("fans", () -> count(list, R.id.list_view) == 1);
		// The fans list must hold exactly the one follower, matched by id.
		assertEquals(fan.getIntValue("id"), ((User) rows(list, R.id.list_view).getItem(0)).getId());
		home.getView().findViewById(R.id.lay_follow).performClick();
		View follows = started(UserFollowAct.class).getSupportFragmentManager().findFragmentByTag("fragment").getView();
		waitFor("follows", () -> count(follows, R.id.list_view) == 1);
		assertEquals(idol, ((User) rows(follows, R.id.list_view).getItem(0)).getId());
		home.getView().findViewById(R.id.lay_date).performClick();
		UserTravelDateAct dates = started(UserTravelDateAct.class);
		View dateList = dates.getSupportFragmentManager().findFragmentById(R.id.root).getView();
		// One travel date was posted earlier, so the dates list must show one row.
		waitFor("dates", () -> count(dateList, R.id.dateListView) == 1);
	}

	/** A logged-out user pressing tab 4 is asked to log in, and the tab stays closed. */
	@Test public void loggedOutHomeTabAsksForLogin() {
		// No login here, so the home tab must refuse to open: homeTab returns null, a toast is
		// shown and LoginAct is launched.
		MainTabAct act = Robolectric.buildActivity(MainTabAct.class).setup().get();
		assertNull(homeTab(act));
		assertEquals(app().getString(R.string.not_login), ShadowToast.getTextOfLatestToast());
		started(LoginAct.class);
	}

	/** When the key turns invalid (status 3) the open home tab asks to log in, and its button opens LoginAct. */
	@Test public void invalidKeyTurnsHomeTabToLoginPrompt() {
		logInNewUser();
		MainTabAct act = Robolectric.buildActivity(MainTabAct.class).setup().get();
		UserHomeFragment home = homeTab(act);
		waitFor("own page", () -> home.userPage != null);
		// Status 3 is fed straight into the shared response handler, which returns false for it;
		// the open home tab must then switch to its login prompt.
		assertFalse(AppUtils.handleResponseStatus(act, 3, null));
		waitFor("login prompt", () -> home.getView().findViewById(R.id.lay_login_first).getVisibility() == View.VISIBLE);
		// The invalid key itself launches LoginAct; consuming that launch here lets the next
		// started() see the one the button makes.
		started(LoginAct.class);
		home.getView().findViewById(R.id.btn_login).performClick();
		started(LoginAct.class);
	}

	/** From tab 4 through settings to the editor; name, gender, city, signature and tags are saved and shown after a reload. */
	@Test public void editProfileSavesAndShowsAfterReload() {
		User me = logInNewUser();
		MainTabAct main = Robolectric.buildActivity(MainTabAct.class).setup().get();
		UserHomeFragment home = homeTab(main);
		waitFor("own page", () -> home.userPage != null);
		home.getView().findViewById(R.id.btn_setting).performClick();
		// Settings is reached from the home header, and its info row starts the editor.
		started(SettingAct.class).findViewById(R.id.rl_ucenter_set_info).performClick();
		UserInfoEditAct edit = started(UserInfoEditAct.class);
		String name = unique("n");
		edit.findViewById(R.id.user_info_name_row).performClick();
		PersonNameAct nameAct = started(PersonNameAct.class);
		type(nameAct, R.id.ed_common_settings_input, name);
		nameAct.findViewById(R.id.btn_nav_done).performClick();
		// Each sub-screen returns its value as an activity result, which finishInto replays into
		// the editor before the next row is opened.
		finishInto(edit, nameAct);
		edit.findViewById(R.id.user_info_signature_row).performClick();
		PersonSignatureAct signAct = started(PersonSignatureAct.class);
		type(signAct, R.id.ed_common_settings_input, "on the road");
		signAct.findViewById(R.id.btn_nav_done).performClick();
		finishInto(edit, signAct);
		edit.findViewById(R.id.user_info_city_row).performClick();
		ChooseCityAct cityAct = started(ChooseCityAct.class);
		ExpandableListView cities = (ExpandableListView) cityAct.findViewById(R.id.list);
		// The city list loads asynchronously; group 3 must exist before it can be expanded.
		waitFor("cities", () -> cities.getExpandableListAdapter().getGroupCount() > 3);
		cities.expandGroup(3);
		// With groups 0 to 2 collapsed, flat positions 0 to 3 are group headers and 4 is the first
		// child of group 3, so position 5 is its second child; the province asserted later comes
		// from this choice.
		cities.performItemClick(null, 5, 0);
		finishInto(edit, cityAct);
		edit.findViewById(R.id.user_info_gender_row).performClick();
		// Option 1 of the gender dialog; afterwards the stored sex is 0 and the reloaded label
		// reads female.
		pickOption(1);
		edit.findViewById(R.id.user_info_tag_row).performClick();
		ChooseUserTagAct tagAct = started(ChooseUserTagAct.class);
		GridView grid = (GridView) tagAct.findViewById(R.id.tag_grid);
		// Each click passes a freshly built row view for that position, since the grid has no
		// laid-out children to click.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
		tagAct.findViewById(R.id.btn_submit).performClick();
		finishInto(edit, tagAct);
		edit.findViewById(R.id.btn_edit).performClick();
		// The editor finishes only after the save succeeds, so waiting for isFinishing waits for
		// the save request to complete.
		waitFor("saved", edit::isFinishing);
		JSONObject stored = store().getUsers().get(me.getId());
		assertEquals(name, stored.getString("username"));
		assertEquals("on the road", stored.getString("signature"));
		assertEquals("云南", stored.getString("province"));
		assertEquals(0, stored.getIntValue("sex"));
		// Tags are stored as each selected label followed by a semicolon; picking positions 0 and
		// 2 gives the first and third labels as "A;C;".
		assertEquals(app().getString(R.string.user_tag_01) + ";" + app().getString(R.string.user_tag_03) + ";", stored.getString("tags"));
		// The home header picks up the new name without the tab being reopened.
		waitFor("home updated", () -> text(home.getView(), R.id.tv_title).equals(name));
		// A fresh editor loads the user again, so its fields show what was persisted rather than
		// what the old screen kept.
		UserInfoEditAct reloaded = Robolectric.buildActivity(UserInfoEditAct.class).setup().get();
		waitFor("reload", () -> text(reloaded.getWindow().getDecorView(), R.id.user_info_name).equals(name));
		assertEquals("on the road", text(reloaded.getWindow().getDecorView(), R.id.user_info_signature));
		assertEquals(stored.getString("city"), text(reloaded.getWindow().getDecorView(), R.id.user_city));
		assertEquals(app().getString(R.string.gender_female), text(reloaded.getWindow().getDecorView(), R.id.user_info_gender));
		assertEquals(View.VISIBLE, reloaded.findViewById(R.id.user_detail_tags_id_1).getVisibility());
		assertEquals(View.GONE, reloaded.findViewById(R.id.user_detail_tags_id_2).getVisibility());
	}

	/** The editor refuses an empty save, the name screen an empty or unchanged name, the server a taken name. */
	@Test public void editProfileRefusals() {
		User me = logInNewUser();
		String taken = unique("t");
		newUser(taken, PW);
		// Inside this block the thread holds store()'s monitor while the editor is built and saved
		// before its own page has loaded; the save must end with the network error toast.
		synchronized (store()) { // save tapped before the own page has come: refused, no crash
			UserInfoEditAct early = Robolectric.buildActivity(UserInfoEditAct.class).setup().get();
			early.findViewById(R.id.user_info_gender_row).performClick();
			pickOption(1);
			early.findViewById(R.id.btn_edit).performClick();
			assertEquals(app().getString(R.string.network_error), toast());
		}
		UserInfoEditAct edit = Robolectric.buildActivity(UserInfoEditAct.class).setup().get();
		waitFor("own page", () -> edit.userPage != null);
		// Saving with nothing changed is refused on the client with the no-change toast.
		edit.findViewById(R.id.btn_edit).performClick();
		assertEquals(app().getString(R.string.user_info_nochg), toast());
		edit.findViewById(R.id.user_info_name_row).performClick();
		PersonNameAct nameAct = started(PersonNameAct.class);
		type(nameAct, R.id.ed_common_settings_input, "");
		nameAct.findViewById(R.id.btn_nav_done).performClick();
		assertEquals(app().getString(R.string.name_could_not_empty), toast());
		// Re-entering the current name is rejected by the name screen itself with the already-used
		// toast.
		type(nameAct, R.id.ed_common_settings_input, me.getUsername());
		nameAct.findViewById(R.id.btn_nav_done).performClick();
		assertEquals(app().getString(R.string.name_alredy_has_been_used), toast());
		// A name owned by another account passes the name screen's checks; only the save request
		// refuses it.
		type(nameAct, R.id.ed_common_settings_input, taken);
		nameAct.findViewById(R.id.btn_nav_done).performClick();
		finishInto(edit, nameAct);
		edit.findViewById(R.id.btn_edit).performClick();
		waitFor("refused", () -> ShadowToast.showedToast("this user name is taken"));
		// After the refusal the editor stays open and the stored name is left as it was.
		assertFalse(edit.isFinishing());
		assertEquals(me.getUsername(), store().getUsers().get(me.getId()).getString("username"));
	}

	/** A birthday picked in PersonBirthdayAct and a cropped gallery photo as avatar are saved (URL_USER). */
	@Test public void editProfileSavesBirthdayAndAvatar() throws Exception {
		User me = logInNewUser();
		UserInfoEditAct edit = Robolectric.buildActivity(UserInfoEditAct.class).setup().get();
		waitFor("own page", () -> edit.userPage != null);
		edit.findViewById(R.id.birthday_layout).performClick();
		PersonBirthdayAct birthdayAct = started(PersonBirthdayAct.class);
		birthdayAct.findViewById(R.id.person_my_birthday_ll).performClick();
		waitFor("date dialog", () -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// A year in the future is rejected with a toast and does not close the screen.
		picker.updateDate(2099, 0, 1);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("future refused", () -> app().getString(R.string.future_time_tip).equals(toast()));
		birthdayAct.findViewById(R.id.person_my_birthday_ll).performClick();
		// Waits for a new dialog object, since the previous one stays the latest until the row is
		// clicked again.
		waitFor("date dialog again", () -> ShadowDialog.getLatestDialog() != picker);
		DatePickerDialog again = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months are zero-based, so 7 selects the eighth month; the year and day
		// are what the stored birthday is checked against.
		again.updateDate(1993, 7, 14);
		again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("date set", () -> text(birthdayAct.getWindow().getDecorView(), R.id.tv_birthday_value).contains("1993"));
		assertEquals("狮子座", text(birthdayAct.getWindow().getDecorView(), R.id.tv_constellation));
		birthdayAct.findViewById(R.id.btn_nav_done).performClick();
		finishInto(edit, birthdayAct);
		edit.findViewById(R.id.user_info_photo_row).performClick();
		// Option 1 of the photo menu asks for a gallery pick, sent as an ACTION_GET_CONTENT
		// intent.
		pickOption(1);
		Intent gallery = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// An empty temp file supplies the Uri returned as the gallery's result.
		File picked = File.createTempFile("picked", ".png");
		shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// Handling the gallery result starts a crop request, whose EXTRA_OUTPUT Uri names the file
		// the crop must write.
		Intent crop = shadowOf(app()).getNextStartedActivity();
		Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A small red PNG is written to that output path before the crop result is delivered, so
		// the editor finds an image there.
		Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(android.graphics.Color.RED);
		try (FileOutputStream o = new FileOutputStream(out.getPath())) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		// The crop result carries no data intent; the image is read from the output file.
		shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, null);
		edit.findViewById(R.id.btn_edit).performClick();
		waitFor("saved", edit::isFinishing);
		JSONObject stored = store().getUsers().get(me.getId());
		Calendar c = Calendar.getInstance();
		// The birthday is stored in seconds; multiplying by 1000 gives the milliseconds Calendar
		// expects, so 86400 becomes 86,400,000.
		c.setTimeInMillis(stored.getLongValue("birthday") * 1000);
		assertEquals(1993, c.get(Calendar.YEAR));
		assertEquals(14, c.get(Calendar.DAY_OF_MONTH));
		assertNotNull(stored.getString("img"));
		UserInfoEditAct reloaded = Robolectric.buildActivity(UserInfoEditAct.class).setup().get();
		waitFor("reload", () -> reloaded.userPage != null);
		// The reloaded editor's age line ends with the constellation label for the saved birthday.
		assertTrue(text(reloaded.getWindow().getDecorView(), R.id.user_age).endsWith("狮子座"));
	}


	/** Follow and unfollow another user from the profile opened by id; chat opens ChatAct. */
	@Test public void otherProfileFollowUnfollowAndChat() {
		User me = logInNewUser();
		JSONObject other = newUser(unique("o"), PW);
		int id = other.getIntValue("id");
		UserInfoAct act = openProfile(id);
		View fragView = act.getSupportFragmentManager().findFragmentById(R.id.containner).getView();
		assertEquals(other.getString("username"), text(fragView, R.id.tv_title));
		// The more button stays hidden until the viewer follows this user.
		assertEquals(View.GONE, act.findViewById(R.id.more_btn).getVisibility());
		act.findViewById(R.id.follow_btn).performClick();
		// Both the stored follow and the fans counter, going from 0 to 1, must update.
		waitFor("follow", () -> store().getFollowing(me.getId()).contains(id) && text(fragView, R.id.tv_fans).equals("1"));
		assertEquals(View.VISIBLE, act.findViewById(R.id.more_btn).getVisibility());
		act.findViewById(R.id.more_btn).performClick();
		// Unfollow asks for confirmation, and -1 presses its positive button.
		pickOption(-1);
		waitFor("unfollow", () -> !store().getFollowing(me.getId()).contains(id) && text(fragView, R.id.tv_fans).equals("0"));
		assertEquals(View.VISIBLE, act.findViewById(R.id.follow_btn).getVisibility());
		act.findViewById(R.id.chat_btn).performClick();
		// Only the launched component is checked; the chat screen itself is not built.
		assertEquals(ChatAct.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}

	/** A profile opened by name takes the loaded user's id, so following it follows that user. */
	@Test public void profileOpenedByNameFollowsThatUser() {
		User me = logInNewUser();
		String name = unique("b");
		int id = newUser(name, PW).getIntValue("id");
		AppUtils.openUserProfileByName(Robolectric.buildActivity(Activity.class).setup().get(), name);
		UserInfoAct act = started(UserInfoAct.class);
		// The profile is looked up by name, so the follow button appears only after that lookup
		// has loaded the user.
		waitFor("profile", () -> act.findViewById(R.id.follow_btn).getVisibility() == View.VISIBLE);
		act.findViewById(R.id.follow_btn).performClick();
		waitFor("follow", () -> act.findViewById(R.id.more_btn).getVisibility() == View.VISIBLE);
		// The follow recorded in store() must target the id created for that name.
		assertTrue(store().getFollowing(me.getId()).contains(id));
	}

	/** Block finishes the screen; reopened, the menu offers only unblock; report closes the screen too. */
	@Test public void blockUnblockAndReport() {
		User me = logInNewUser();
		int id = newUser(unique("o"), PW).getIntValue("id");
		UserInfoAct act = openProfile(id);
		act.findViewById(R.id.btn_more).performClick();
		// Option 0 of a non-blocked profile's menu blocks the user and closes the screen.
		pickOption(0);
		waitFor("blocked", act::isFinishing);
		assertTrue(store().getBlacklist(me.getId()).contains(id));
		// A second user is blocked the same way, so the later unblock of the first can be shown to
		// leave the second blocked.
		int idB = newUser(unique("o"), PW).getIntValue("id");
		UserInfoAct actB = openProfile(idB);
		actB.findViewById(R.id.btn_more).performClick();
		pickOption(0);
		waitFor("B blocked", actB::isFinishing);
		UserInfoAct again = openProfile(id);
		again.findViewById(R.id.btn_more).performClick();
		waitFor("menu", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// For a blocked user the menu holds a single item, unblock.
		assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
		pickOption(0);
		waitFor("unblocked", () -> ShadowToast.showedToast(app().getString(R.string.tip_blacklist_clear_success)));
		assertFalse(store().getBlacklist(me.getId()).contains(id));
		// The second block is checked in the app's local database, which must still list it after
		// the first user is unblocked.
		assertTrue(com.garbetix.app.db.DBManager.getInstance(app()).isBlacklisted(me.getId(), idB));
		// Remembering the report count lets the new report be read at that index afterwards.
		int reports = store().getReports().size();
		again.findViewById(R.id.btn_more).performClick();
		// Option 1 opens the reason menu, then option 0 picks the first reason, whose text the
		// stored report must carry.
		pickOption(1);
		pickOption(0);
		waitFor("reported", again::isFinishing);
		JSONObject report = store().getReports().get(reports);
		assertEquals(id, report.getIntValue("target_id"));
		assertEquals(app().getResources().getStringArray(R.array.report_reasons)[0], report.getString("text"));
	}

	/** The lock option is offered to an admin only, and locks the account on the stand-in. */
	@Test public void adminLockShownOnlyToAdmin() {
		logInNewUser();
		int id = newUser(unique("o"), PW).getIntValue("id");
		openProfile(id).findViewById(R.id.btn_more).performClick();
		waitFor("menu", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// An ordinary user's menu has two items; the lock item would be a third.
		assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
		// The probe dialog is cleared so the admin's menu is not mistaken for it.
		ShadowAlertDialog.reset();
		String name = unique("a");
		// The admin flag is set on the stored account before login, so the login response carries
		// it.
		store().getUsers().get(newUser(name, PW).getIntValue("id")).put("admin", true);
		JSONObject admin = call("POST", APPConstant.URL_LOGIN, "account=" + name + "&password=" + PW).getJSONObject("data").getJSONObject("user");
		// Saving the logged-in user as the current user makes the app act as that admin from here
		// on.
		UserPreference.saveUser(app(), JSON.parseObject(admin.toJSONString(), User.class));
		UserInfoAct act = openProfile(id);
		act.findViewById(R.id.btn_more).performClick();
		// Option 2, present only for an admin, locks the account and closes the screen.
		pickOption(2);
		waitFor("locked", act::isFinishing);
		assertTrue(store().getUsers().get(id).getBooleanValue("locked"));
	}

	/** Opening one's own id shows the own home (PersonInfoAct), with settings instead of back and more. */
	@Test public void ownIdOpensOwnHome() {
		User me = logInNewUser();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		AppUtils.openUserProfile(host, me.getId());
		// The viewer's own id leads to PersonInfoAct rather than UserInfoAct.
		PersonInfoAct act = started(PersonInfoAct.class);
		UserHomeFragment home = (UserHomeFragment) act.getSupportFragmentManager().findFragmentByTag("fragment");
		waitFor("own page", () -> home.userPage != null);
		assertEquals(me.getUsername(), text(home.getView(), R.id.tv_title));
		assertEquals(View.VISIBLE, home.getView().findViewById(R.id.btn_setting).getVisibility());
		// assertNotEquals accepts the more button being either invisible or gone.
		assertNotEquals(View.VISIBLE, home.getView().findViewById(R.id.btn_more).getVisibility());
	}

	/** From tab 3 to InviteUserAct: search users by name, open a result's profile, send the invite link to an installed app. */
	@Test public void inviteSearchOpenAndShare() {
		logInNewUser();
		String name = unique("Qx");
		int id = newUser(name, PW).getIntValue("id");
		// Registering a resolver for a plain-text send intent makes the package manager report an
		// installed share target with this package name.
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
		ResolveInfo wechat = new ResolveInfo();
		wechat.activityInfo = new ActivityInfo();
		wechat.activityInfo.packageName = "com.tencent.mm";
		wechat.activityInfo.name = "com.tencent.mm.Share";
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(send, wechat);
		MainTabAct main = Robolectric.buildActivity(MainTabAct.class).setup().get();
		((ViewGroup) main.findViewById(R.id.bottom_tab)).getChildAt(3).performClick();
		// Tab 3's fragment holds the add-friend button that starts InviteUserAct.
		main.getSupportFragmentManager().findFragmentByTag("tab:" + R.id.frag_container + ":3").getView().findViewById(R.id.btn_add_friend).performClick();
		InviteUserAct act = started(InviteUserAct.class);
		((EditText) act.findViewById(R.id.search_et)).setText(name.toLowerCase());
		// The query is the lower-cased form of the name, so finding the user shows the search
		// matches it despite the case change.
		act.findViewById(R.id.search_btn_search).performClick();
		waitFor("results", () -> act.adapter.getCount() == 1);
		assertEquals(id, ((User) act.adapter.getItem(0)).getId());
		// The list is laid out by hand so the first data row exists and its avatar can be clicked.
		ListView list = act.listView.getRefreshableView();
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.iv_head).performClick();
		// The started profile must carry the result's id in its "id" extra.
		assertEquals(id, started(UserInfoAct.class).getIntent().getIntExtra("id", 0));
		// The share button is visible once a share target with the registered package is
		// installed.
		assertEquals(View.VISIBLE, act.findViewById(R.id.btn_shareVsWechat).getVisibility());
		act.findViewById(R.id.btn_shareVsWechat).performClick();
		Intent shared = shadowOf(app()).getNextStartedActivity();
		assertEquals("com.tencent.mm", shared.getComponent().getPackageName());
		// The shared text must contain the download page path, and the intent must go to the
		// registered package.
		assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("/download.html"));
		// The other share button stays hidden in this setup.
		assertEquals(View.GONE, act.findViewById(R.id.btn_shareVsQQ).getVisibility());
	}
}
