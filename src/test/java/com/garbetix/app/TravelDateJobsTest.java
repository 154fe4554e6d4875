/*
 * Drives the travel-date screens end to end under Robolectric. Each test seeds the server with
 * call and newUser, logs in with logInNewUser, builds the activities and clicks their views. It
 * then polls with waitFor until the screen, store() or the DBManager database shows the result.
 * The private helpers find fragments by type or visibility, count list rows without headers and
 * footers, pick dates and photos, fire a pull-up refresh through reflection, and return the dialog
 * fragment kept under the "dialog" tag. Counts taken before an action let a test read only the
 * records added after it.
 */
package com.garbetix.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garbetix.app.db.DBManager;
import com.garbetix.app.frag.CheckInDialog;
import com.garbetix.app.frag.InputDialog;
import com.garbetix.app.frag.OptionListDialog;
import com.garbetix.app.frag.ReportDialog;
import com.garbetix.app.frag.ShareDateDialog;
import com.garbetix.app.frag.SightTagFragment;
import com.garbetix.app.frag.SightTravelDateFrag;
import com.garbetix.app.frag.SightUserListFragment;
import com.garbetix.app.frag.TravelDateFragment;
import com.garbetix.app.frag.TravelDateListFrag;
import com.garbetix.app.model.Sight;
import com.garbetix.app.model.TravelDate;
import com.garbetix.app.model.User;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.task.CheckInDataTask;
import com.garbetix.app.util.APPConstant;
import com.garbetix.app.util.DateUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;

public class TravelDateJobsTest extends JobTestBase {

	/** A travel date published by another user, as the stand-in holds it. */
	private static JSONObject publishAsOther(String text) {
		// A fresh owner is created on every call, so the date belongs to someone other than the
		// user the test logs in later. The text and route are URL-encoded because they go into a
		// form body; for example, "route trip1" contains a space.
		JSONObject owner = newUser(unique("o"), "e10adc3949ba59abbe56e057f20f883e");
		return call("POST", APPConstant.URL_TRAVEL_DATE, "ak=" + owner.getString("ak") + "&text=" + enc(text) + "&route="
				+ enc("route " + text)).getJSONObject("data");
	}

	private static TravelDateDetailAct openDate(int id) {
		Intent intent = new Intent(app(), TravelDateDetailAct.class).putExtra("id", id);
		TravelDateDetailAct act = Robolectric.buildActivity(TravelDateDetailAct.class, intent).setup().get();
		// Both conditions are needed: travelDate is set once the date has loaded, and the member
		// grid's adapter only once the header has been filled, so callers can read either field as
		// soon as this returns.
		waitFor("date shown", () -> act.travelDate != null && act.headerHolder.memberGrid.getAdapter() != null);
		return act;
	}

	/** The rows a list shows, without its headers and footers. */
	private static int rows(Fragment f, int listId) {
		// -1 stands for a missing fragment, view or adapter, so waitFor conditions such as == 1
		// stay false until the list exists instead of throwing.
		if (f == null || f.getView() == null) {
			return -1;
		}
		View v = f.getView().findViewById(listId);
		// The id may name a plain ListView or a PullToRefreshListView; for the latter, the inner
		// refreshable ListView holds the adapter.
		ListView list = v instanceof ListView ? (ListView) v
				: ((PullToRefreshListView) v).getRefreshableView();
		// A list's adapter count includes its header and footer views, so both are subtracted. For
		// example, 12 entries with 1 header and 1 footer give 10 rows.
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/**
	 * Returns the index-th fragment of that type in the manager's list order, or null. index is
	 * only decremented on a match, so 0 gives the first match and 1 the second.
	 */
	private static <T> T fragment(FragmentManager fm, Class<T> type, int index) {
		for (Fragment f : fm.getFragments()) {
			if (type.isInstance(f) && index-- == 0) {
				return type.cast(f);
			}
		}
		return null;
	}

	/**
	 * The page the pager is showing is taken to be the child TravelDateListFrag whose user-visible
	 * hint is true. The result is null until one has that hint.
	 */
	private static TravelDateListFrag shownList(TravelDateFragment tab) {
		for (Fragment f : tab.getChildFragmentManager().getFragments()) {
			if (f instanceof TravelDateListFrag && f.getUserVisibleHint()) {
				return (TravelDateListFrag) f;
			}
		}
		return null;
	}

	/** The list rows whose text is the given mark. */
	private static int shown(Fragment f, String mark) {
		if (f == null || f.getView() == null) {
			return -1;
		}
		// Items are read from the adapter itself, so header positions return objects that are not
		// TravelDate and are skipped by the instanceof test.
		ListAdapter a = ((PullToRefreshListView) f.getView().findViewById(R.id.dateListView)).getRefreshableView().getAdapter();
		int n = 0;
		for (int i = 0; a != null && i < a.getCount(); i++) {
			Object item = a.getItem(i);
			// Only items whose text equals the mark are counted, so dates that other tests left
			// behind with other text don't change the result.
			n += item instanceof TravelDate && mark.equals(((TravelDate) item).getText()) ? 1 : 0;
		}
		return n;
	}

	/** A pull from the list's end, as the library hands it to the list's refresh listener. */
	@SuppressWarnings("unchecked")
	private static void pullUp(PullToRefreshListView list) {
		try {
			// The library keeps the listener in its private field mOnRefreshListener2. Reading it
			// by reflection and calling onPullUpToRefresh fires the same callback without a touch
			// gesture. If the field is missing, the test fails with an AssertionError.
			Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
			f.setAccessible(true);
			((PullToRefreshBase.OnRefreshListener2<ListView>) f.get(list)).onPullUpToRefresh(list);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Picks the day so many days from today in PublishDateAct's DatePickDialog. */
	private static Calendar pickDate(PublishDateAct act, int days) {
		// The picker opens from the travel-date row. The wait makes sure the dialog read next is
		// this picker and that it is showing.
		act.findViewById(R.id.lay_travel_date).performClick();
		waitFor("date picker", () -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog && ShadowDialog.getLatestDialog().isShowing());
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The day is counted from the device clock. A negative count gives a past day, as
		// publishChecksAndRefusedDraft does with -1.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, days);
		// Calendar.MONTH is zero-based, like the month argument of DatePicker.updateDate, so it is
		// passed through unchanged.
		picker.getDatePicker().updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		// The positive button hands the picked day to the activity. The returned Calendar lets
		// callers compare it with the stored departure time.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return day;
	}

	/** A small JPEG written to the given file, as the camera or the album leaves one. */
	private static File jpeg(File photo) {
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A blank 64 by 48 bitmap compressed at quality 90 is enough to produce a valid JPEG
			// file.
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		return photo;
	}

	/** A JPEG file handed back by ChoosePhotoAct, the way PublishDateAct asked for it. */
	private static void pickPhoto(PublishDateAct act) {
		// The click starts ChoosePhotoAct. Its intent is taken with getNextStartedActivity and
		// answered with RESULT_OK and a list of file paths under the extra "data".
		act.findViewById(R.id.btn_pick_photos).performClick();
		// unique keeps each file name distinct in the cache directory across tests.
		File photo = jpeg(new File(app().getCacheDir(), unique("p") + ".jpg"));
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(photo.getPath());
		shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("data", paths));
	}

	/** Clicks a button of MainTabAct's tab 1 and returns the screen it starts. */
	private static Intent fromTab1(int button) {
		// A fresh MainTabAct is built on every call. Child 1 of the bottom tab bar selects the
		// travel-date tab, and the wait covers its fragment being attached.
		MainTabAct main = Robolectric.buildActivity(MainTabAct.class).setup().get();
		((ViewGroup) main.findViewById(R.id.bottom_tab)).getChildAt(1).performClick();
		waitFor("tab 1", () -> fragment(main.getSupportFragmentManager(), TravelDateFragment.class, 0) != null);
		fragment(main.getSupportFragmentManager(), TravelDateFragment.class, 0).getView().findViewById(button).performClick();
		// The intent is returned rather than a started screen so callers can build the target
		// activity with Robolectric themselves.
		return shadowOf(main).getNextStartedActivity();
	}

	/** The dialog of the given fragment type under the "dialog" tag, once it shows. */
	private static AlertDialog alert(BaseActivity act, Class<?> type) {
		// Several dialog fragments share the "dialog" tag, so the wait checks the fragment's type
		// as well as a showing dialog. A match on the tag alone could return the previous dialog.
		waitFor(type.getSimpleName(), () -> {
			Fragment f = act.getSupportFragmentManager().findFragmentByTag("dialog");
			return type.isInstance(f) && ((DialogFragment) f).getDialog() != null
					&& ((DialogFragment) f).getDialog().isShowing();
		});
		return (AlertDialog) ((DialogFragment) act.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
	}

	private static void chooseOption(TravelDateDetailAct act, int index) {
		// The title bar's right button opens the options menu. Tests use index 0 for share, 1 for
		// delete (owner) or report (visitor), and 2 for leave (member) or delete comment.
		act.findViewById(R.id.btn_title_right).performClick();
		shadowOf(alert(act, OptionListDialog.class)).clickOnItem(index);
	}

	/** Option 0 (share), then a target of ShareDateDialog. */
	private static String shareVia(TravelDateDetailAct act, int target) {
		chooseOption(act, 0);
		// The wait is for the share dialog's view, not only the fragment, because the target label
		// is looked up inside that view.
		waitFor("share dialog", () -> act.getSupportFragmentManager().findFragmentByTag("dialog") instanceof ShareDateDialog
				&& act.getSupportFragmentManager().findFragmentByTag("dialog").getView() != null);
		TextView label = (TextView) act.getSupportFragmentManager().findFragmentByTag("dialog").getView().findViewById(target);
		label.performClick();
		// The label's text is returned so the test can check which share channel each view id
		// stands for.
		return label.getText().toString();
	}

	/** Another user's date by id: comment on it, join its group (the chat opens, the room's password is kept), then leave it. */
	@Test public void viewCommentJoinAndLeaveTravelDate() {
		String text = unique("trip");
		// id, jid_name and roomId are read from the yue_you object inside the publish response's
		// data.
		JSONObject date = publishAsOther(text).getJSONObject("yue_you");
		String jid = date.getString("jid_name");
		User me = logInNewUser();
		TravelDateDetailAct act = openDate(date.getIntValue("id"));
		assertEquals(text, ((TextView) act.findViewById(R.id.tv_content)).getText().toString());
		// A height above zero shows the text was laid out, not just set.
		assertTrue(act.findViewById(R.id.tv_content).getHeight() > 0);

		((EditText) act.findViewById(R.id.editText)).setText("count me in");
		act.findViewById(R.id.send).performClick();
		waitFor("comment", () -> act.comments.size() == 1);
		assertEquals("count me in", act.comments.get(0).getText());

		act.findViewById(R.id.btn_title_right).performClick();
		alert(act, OptionListDialog.class).dismiss(); // the menu, built before joining
		act.findViewById(R.id.btn_join_date).performClick();
		// Joining is checked in the server's member list for jid_name; after that, the same
		// activity is expected to start ChatAct.
		waitFor("joined", () -> store().getGroupMembers(jid).contains(me.getId()));
		waitFor("chat", () -> {
			Intent next = shadowOf(act).getNextStartedActivity();
			return next != null && next.getComponent().getClassName().equals(ChatAct.class.getName());
		});
		act.findViewById(R.id.btn_title_right).performClick();
		AlertDialog menu = alert(act, OptionListDialog.class);
		// 3 rows here, after joining, against the menu dismissed earlier before joining.
		assertEquals(3, menu.getListView().getCount()); // a member's menu offers leave
		menu.dismiss();
		// After joining, the group's room password must be stored locally in DBManager, keyed by
		// the user id and roomId.
		assertNotNull(DBManager.getInstance(app()).findGroupList(me.getId(), date.getIntValue("roomId")).getGroup().getRoomPassword());

		TravelDateDetailAct again = openDate(date.getIntValue("id"));
		// A newly opened detail screen shows the chat button to a member; menu option 2 is leave.
		assertTrue(again.findViewById(R.id.btn_chat_date).isShown());
		chooseOption(again, 2);
		waitFor("left", () -> !store().getGroupMembers(jid).contains(me.getId()));
		// Leaving removes the user from the group on the server and finishes the screen.
		waitFor("closed", again::isFinishing);
	}

	/** Photo, date, days and theme on PublishDateAct (a turn of the screen keeps the camera's photo and the date picker); the stand-in holds the date and its group, the notification opens it, even turned before the date arrives. */
	@Test public void publishTravelDateWithPhotoAndGroup() {
		User me = logInNewUser();
		ActivityController<PublishDateAct> ctl = Robolectric.buildActivity(PublishDateAct.class, fromTab1(R.id.btn_publish)).setup();
		// the screen turns while the camera app is in front: the photo taken still shows (a tap takes it off again)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ctl.get().findViewById(R.id.btn_take_photo).performClick();
		Intent camera = shadowOf(ctl.get()).getNextStartedActivity();
		// The activity is recreated before the photo file exists and before the result arrives, so
		// the new instance must still know which file to expect.
		ctl.recreate();
		jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		// The result goes to the recreated instance that ctl.get() now returns; exactly one photo
		// view is expected in lay_photos.
		shadowOf(ctl.get()).receiveResult(camera, Activity.RESULT_OK, new Intent());
		ViewGroup taken = (ViewGroup) ctl.get().findViewById(R.id.lay_photos);
		assertEquals(1, taken.getChildCount());
		// Tapping the taken photo removes it, so the final publish carries only the photo picked
		// later, which the photos size of 1 confirms.
		taken.getChildAt(0).performClick();
		// and while the date picker shows
		ctl.get().findViewById(R.id.lay_travel_date).performClick();
		waitFor("date picker", () -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog && ShadowDialog.getLatestDialog().isShowing());
		// The activity is recreated while the picker shows; pickDate below opens a picker again on
		// the new instance.
		ctl.recreate();
		PublishDateAct act = ctl.get();
		String text = unique("trip");
		((EditText) act.findViewById(R.id.et_input)).setText(text);
		((EditText) act.findViewById(R.id.et_travel_route)).setText("Lhasa - Namtso");
		GridView tags = (GridView) act.findViewById(R.id.grid_view);
		// Selects the tag at position 1 (id 1), passing a newly made item view; the stored tags
		// are later checked to be non-empty.
		tags.performItemClick(tags.getAdapter().getView(1, null, tags), 1, 1);

		Calendar later = pickDate(act, 10);
		act.findViewById(R.id.lay_travel_days).performClick();
		// Option 4 of the days list; the stored date is later asserted to have 5 days.
		shadowOf(alert(act, OptionListDialog.class)).clickOnItem(4);

		pickPhoto(act);
		act.findViewById(R.id.tv_right_top).performClick();
		// Publishing finishes the screen straight away; the server-side result is awaited
		// separately through store().
		assertTrue(act.isFinishing());

		waitFor("published", () -> store().getTravelDates().values().stream().anyMatch(d -> text.equals(d.getString("text"))));
		JSONObject date = store().getTravelDates().values().stream().filter(d -> text.equals(d.getString("text"))).findFirst().get();
		assertEquals(5, date.getIntValue("days"));
		// departure_time is stored in seconds at the start of the picked day. startOfDay returns
		// milliseconds, so it is divided by 1000.
		assertEquals(DateUtil.startOfDay(later.getTimeInMillis()) / 1000, date.getLongValue("departure_time"));
		assertFalse(date.getString("tags").isEmpty());
		assertEquals(1, date.getJSONArray("photos").size());
		// The publisher is added to the new date's group under its jid_name.
		assertTrue(store().getGroupMembers(date.getString("jid_name")).contains(me.getId()));
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification is expected after publishing. The intent saved in its content
		// PendingIntent is used to open the detail screen.
		waitFor("notification", () -> shadowOf(nm).getAllNotifications().size() == 1);
		Intent open = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		// The screen is built through resume without visible() and recreated at once, so the
		// date's load is still running when the instance is replaced.
		ActivityController<TravelDateDetailAct> opened = Robolectric.buildActivity(TravelDateDetailAct.class, open).create().start()
				.postCreate(null).resume();
		opened.recreate(); // the screen turns before the date arrives
		TravelDateDetailAct shown = opened.get();
		// The new instance must load the date again on its own; the wait checks that the text
		// matches the published one.
		waitFor("opened", () -> shown.travelDate != null && text.equals(shown.travelDate.getText()));
		assertTrue(shown.findViewById(R.id.btn_chat_date).isShown());
	}

	/** A city's sight (as a post's city opens it): its name, tags, travel dates and locals; then the same sight by id, and the same tag in another city. */
	@Test public void sightDetailByCityShowsItsTabs() {
		String city = unique("City");
		JSONObject local = newUser(unique("l"), "e10adc3949ba59abbe56e057f20f883e");
		// Setting the local user's city places them in this city. The note tagged lake and the
		// date with this address then fill the tags and dates tabs, and the locals tab expects
		// exactly one user.
		call("POST", APPConstant.URL_USER + "/" + local.getIntValue("id"), "ak=" + local.getString("ak") + "&city=" + city);
		call("POST", APPConstant.URL_PUBLISH_NOTE, "ak=" + local.getString("ak") + "&text=hi&city=" + city + "&tags=lake");
		call("POST", APPConstant.URL_TRAVEL_DATE, "ak=" + local.getString("ak") + "&text=go&route=r&address=" + city);
		logInNewUser();
		Intent intent = new Intent(app(), TravelSightDetailAct.class).putExtra("city", city);
		TravelSightDetailAct act = Robolectric.buildActivity(TravelSightDetailAct.class, intent).setup().get();
		waitFor("sight", () -> city.equals(((TextView) act.findViewById(R.id.text_activity_title)).getText().toString()));
		// One tag row is expected, for the single tag lake.
		waitFor("tags", () -> rows(fragment(act.getSupportFragmentManager(), SightTagFragment.class, 0), R.id.garbetix_list) == 1);
		ListView tagList = (ListView) fragment(act.getSupportFragmentManager(), SightTagFragment.class, 0).getView().findViewById(R.id.garbetix_list);
		// The tag row's photo grid fills after the row itself and must hold one entry, for the one
		// note.
		waitFor("tag photos", () -> {
			View row = tagList.findViewById(R.id.grid_view);
			return row != null && ((GridView) row).getAdapter() != null && ((GridView) row).getAdapter().getCount() == 1;
		});
		((ViewPager) act.findViewById(R.id.pager)).setCurrentItem(1);
		waitFor("dates", () -> rows(fragment(act.getSupportFragmentManager(), SightTravelDateFrag.class, 0), R.id.garbetix_list) == 1);
		((ViewPager) act.findViewById(R.id.pager)).setCurrentItem(2);
		waitFor("locals", () -> rows(fragment(act.getSupportFragmentManager(), SightUserListFragment.class, 0), R.id.list_view) == 1);

		// The sight record is found in store() by its name, the city, so the same sight can be
		// opened by id.
		int id = store().getSights().values().stream().filter(x -> city.equals(x.getString("name"))).findFirst().get().getIntValue("id");
		TravelSightDetailAct byId = Robolectric.buildActivity(TravelSightDetailAct.class, new Intent(app(), TravelSightDetailAct.class)
				.putExtra("id", id)).setup().get();
		waitFor("sight by id", () -> city.equals(((TextView) byId.findViewById(R.id.text_activity_title)).getText().toString()));
		waitFor("its tags", () -> rows(fragment(byId.getSupportFragmentManager(), SightTagFragment.class, 0), R.id.garbetix_list) == 1);

		// the same tag in another city shows that city's photos
		String other = unique("City");
		// Two notes with the same tag in another city; a grid count of 2, not 1, shows that the
		// tag's photos are taken per city.
		for (int i = 0; i < 2; i++) {
			call("POST", APPConstant.URL_PUBLISH_NOTE, "ak=" + local.getString("ak") + "&text=hi&city=" + other + "&tags=lake");
		}
		TravelSightDetailAct second = Robolectric.buildActivity(TravelSightDetailAct.class, new Intent(app(), TravelSightDetailAct.class)
				.putExtra("city", other)).setup().get();
		waitFor("its tag photos", () -> {
			View row = fragment(second.getSupportFragmentManager(), SightTagFragment.class, 0).getView().findViewById(R.id.grid_view);
			return row != null && ((GridView) row).getAdapter() != null && ((GridView) row).getAdapter().getCount() == 2;
		});
	}

	/** Tab 1, city switched through ChooseCityAct: the city's dates page by ten; hot and all list them too. */
	@Test public void browseTravelDatesByCityHotAndAll() {
		JSONObject owner = newUser(unique("o"), "e10adc3949ba59abbe56e057f20f883e");
		String mark = unique("leshan");
		// Eleven dates with the same mark on routes through 乐山 make one full page of ten plus one
		// on the next page.
		for (int i = 0; i < 11; i++) {
			call("POST", APPConstant.URL_TRAVEL_DATE, "ak=" + owner.getString("ak") + "&text=" + mark + "&route=" + enc("乐山 " + i));
		}
		call("POST", APPConstant.URL_TRAVEL_DATE, "ak=" + owner.getString("ak") + "&text=here&route=" + enc("北京市")); // the stand-in's location
		logInNewUser();
		ActivityController<MainTabAct> ctl = Robolectric.buildActivity(MainTabAct.class).setup();
		MainTabAct main = ctl.get();
		((ViewGroup) main.findViewById(R.id.bottom_tab)).getChildAt(1).performClick();
		waitFor("tab 1", () -> fragment(main.getSupportFragmentManager(), TravelDateFragment.class, 0) != null);
		TravelDateFragment tab = fragment(main.getSupportFragmentManager(), TravelDateFragment.class, 0);
		// Before the city switch, the first list must show the dates near the current location.
		waitFor("dates here", () -> rows(fragment(tab.getChildFragmentManager(), TravelDateListFrag.class, 0), R.id.dateListView) > 0);
		tab.getView().findViewById(R.id.btn_switch_city).performClick();
		Intent pick = shadowOf(main).getNextStartedActivity();
		ChooseCityAct chooser = Robolectric.buildActivity(ChooseCityAct.class, pick).setup().get();
		ExpandableListView cities = (ExpandableListView) chooser.findViewById(R.id.list);
		// The list has four groups; group 2 is expanded and flat position 4 clicked, which the
		// title assertion below shows selects 乐山.
		waitFor("cities", () -> cities.getExpandableListAdapter().getGroupCount() == 4);
		cities.expandGroup(2);
		cities.performItemClick(null, 4, 0);
		// Robolectric does not return one activity's result to another, so the chooser's result
		// code and intent are passed back to MainTabAct by hand.
		shadowOf(main).receiveResult(pick, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		ListView cleared = ((PullToRefreshListView) fragment(tab.getChildFragmentManager(), TravelDateListFrag.class, 0).getView()
				.findViewById(R.id.dateListView)).getRefreshableView();
		assertEquals(cleared.getAdapter().getCount(), cleared.getCount()); // the list knows its rows are gone
		// The city title and list are checked only after MainTabAct has been paused and resumed.
		ctl.pause().resume();
		assertEquals("乐山", ((TextView) tab.getView().findViewById(R.id.tv_city)).getText().toString());
		TravelDateListFrag city = fragment(tab.getChildFragmentManager(), TravelDateListFrag.class, 0);
		// The first page is exactly ten rows, and all ten carry the mark.
		waitFor("city page", () -> rows(city, R.id.dateListView) == 10);
		assertEquals(10, shown(city, mark));
		PullToRefreshListView list = (PullToRefreshListView) city.getView().findViewById(R.id.dateListView);
		pullUp(list);
		// After the pull-up, 11 marked items means the second page's single date was added to the
		// first page rather than replacing it.
		waitFor("next page", () -> shown(city, mark) == 11);
		// Position 1 is read and clicked because position 0 is taken by the list header. The
		// detail intent must carry that item's id.
		TravelDate first = (TravelDate) list.getRefreshableView().getAdapter().getItem(1);
		list.getRefreshableView().performItemClick(null, 1, 0);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(TravelDateDetailAct.class.getName(), detail.getComponent().getClassName());
		assertEquals(first.getId(), detail.getIntExtra("id", 0));
		// Pager pages 1 and 2 (hot and all) must each list at least one marked date; shownList
		// follows whichever child list is visible.
		for (int t = 1; t <= 2; t++) {
			((ViewPager) tab.getView().findViewById(R.id.pager)).setCurrentItem(t);
			waitFor("tab " + t, () -> shown(shownList(tab), mark) > 0);
		}
	}

	/** Tab 1's search: a keyword lists the matching dates; a suggested sight opens its city's dates. */
	@Test public void searchTravelDatesByKeywordAndSight() {
		JSONObject owner = newUser(unique("o"), "e10adc3949ba59abbe56e057f20f883e");
		String mark = unique("Kanas");
		call("POST", APPConstant.URL_TRAVEL_DATE, "ak=" + owner.getString("ak") + "&text=" + mark + "&route=r");
		// The mark is also sent as a city to the sight URL with local appended, before the search
		// screen opens.
		call("GET", APPConstant.URL_SIGHT + "local", "ak=" + owner.getString("ak") + "&city=" + mark);
		logInNewUser();
		SearchDateAct search = Robolectric.buildActivity(SearchDateAct.class, fromTab1(R.id.btn_search)).setup().get();
		GridView grid = (GridView) search.findViewById(R.id.gridView1);
		waitFor("sights", () -> grid.getAdapter().getCount() > 0);
		Sight sight = (Sight) grid.getAdapter().getItem(0);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Intent open = shadowOf(search).getNextStartedActivity();
		// The clicked sight's name is passed as the city extra. The test then replaces it with the
		// mark so the city screen lists exactly the one seeded date.
		assertEquals(sight.getName(), open.getStringExtra("city"));
		CityTravelDateAct city = Robolectric.buildActivity(CityTravelDateAct.class, open.putExtra("city", mark)).setup().get();
		TravelDateListFrag list = fragment(city.getSupportFragmentManager(), TravelDateListFrag.class, 0);
		waitFor("city dates", () -> rows(list, R.id.dateListView) == 1 && shown(list, mark) == 1);
		((EditText) search.findViewById(R.id.search_et)).setText(mark.toLowerCase());
		search.findViewById(R.id.search_btn_search).performClick();
		TravelDateListFrag found = fragment(search.getSupportFragmentManager(), TravelDateListFrag.class, 0);
		waitFor("found", () -> rows(found, R.id.dateListView) == 1 && shown(found, mark) == 1);
		// Once results show, the suggestion grid is hidden.
		assertFalse(grid.isShown());
	}

	/**
	 * Returns the dialog only while its view exists and null otherwise, so waitFor can poll both
	 * for it showing and for it closing.
	 */
	private static CheckInDialog checkInDialog(MainTabAct act) {
		Fragment f = act.getSupportFragmentManager().findFragmentByTag("dialog");
		return f instanceof CheckInDialog && f.getView() != null ? (CheckInDialog) f : null;
	}

	/** MainTabAct offers the daily check-in; signing records it on the server and in the database; a second tap only closes it, and the offer is not made again that day. */
	@Test public void dailyCheckInIsOfferedUntilSigned() {
		User me = logInNewUser();
		MainTabAct act = Robolectric.buildActivity(MainTabAct.class).setup().get();
		waitFor("check-in dialog", () -> checkInDialog(act) != null);
		Button sign = (Button) checkInDialog(act).getView().findViewById(R.id.btn_sign);
		sign.performClick();
		// hasCheckIn is given the current time and checks that today's check-in is in the local
		// database.
		waitFor("checked in", () -> DBManager.getInstance(app()).hasCheckIn(me.getId(), System.currentTimeMillis()));
		assertEquals(1, store().getCheckins(me.getId()).size());
		assertTrue(checkInDialog(act).getView().findViewById(R.id.month).getHeight() > 0); // the month is shown
		// After signing, the same button reads btn_checkin_ok. Its second click only closes the
		// dialog, so the server count stays 1.
		assertEquals(app().getString(R.string.btn_checkin_ok), sign.getText().toString());
		sign.performClick();
		waitFor("closed", () -> checkInDialog(act) == null);
		assertEquals(1, store().getCheckins(me.getId()).size());
		MainTabAct again = Robolectric.buildActivity(MainTabAct.class).setup().get();
		// Waiting for any fragment makes sure startup has run before the check that no offer is
		// made.
		waitFor("tabs", () -> again.getSupportFragmentManager().getFragments().size() > 0);
		assertNull(checkInDialog(again));
	}

	/** A check-in made today on another device: the server refuses a second one; the list synced at login then hides the offer. */
	@Test public void secondCheckInOfTheDayIsRefused() {
		User me = logInNewUser();
		// Today's check-in is made directly on the server, so the local database doesn't know
		// about it and the offer still appears.
		call("POST", APPConstant.URL_CHECK_IN, "ak=" + me.getAk());
		MainTabAct act = Robolectric.buildActivity(MainTabAct.class).setup().get();
		waitFor("check-in dialog", () -> checkInDialog(act) != null);
		checkInDialog(act).getView().findViewById(R.id.btn_sign).performClick();
		waitFor("refused", () -> "already checked in today".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		// After the refusal there is no local record and still only one on the server.
		assertFalse(DBManager.getInstance(app()).hasCheckIn(me.getId(), System.currentTimeMillis()));
		assertEquals(1, store().getCheckins(me.getId()).size());

		// CheckInDataTask copies the server's check-ins into DBManager; after that a new
		// MainTabAct no longer offers the dialog.
		new CheckInDataTask(app()).execute();
		waitFor("synced", () -> DBManager.getInstance(app()).hasCheckIn(me.getId(), System.currentTimeMillis()));
		MainTabAct again = Robolectric.buildActivity(MainTabAct.class).setup().get();
		waitFor("tabs", () -> again.getSupportFragmentManager().getFragments().size() > 0);
		assertNull(checkInDialog(again));
	}

	/** The owner opens the date by its group's name: comments page by ten, the full member grid opens the member list, the owner deletes a comment and the date. */
	@Test public void ownerPagesCommentsAndDeletesTravelDate() {
		User me = logInNewUser();
		// The logged-in user publishes the date, so this user gets the owner's menu.
		JSONObject date = call("POST", APPConstant.URL_TRAVEL_DATE, "ak=" + me.getAk() + "&text=t&route=r").getJSONObject("data")
				.getJSONObject("yue_you");
		JSONObject other = null;
		// Eight users join the group by jid_name. other keeps the last one, who writes the
		// comments below.
		for (int i = 0; i < 8; i++) {
			other = newUser(unique("m"), "e10adc3949ba59abbe56e057f20f883e");
			call("POST", String.format(APPConstant.GROUP_USERS_URL, date.getString("jid_name")), "ak=" + other.getString("ak"));
		}
		// Eleven comments split into a page of ten and a page of one: 1/2, then 2/2 with only c10.
		for (int i = 0; i < 11; i++) {
			call("POST", APPConstant.TRAVEL_DATE_COMMENTS_URL + date.getIntValue("id"), "ak=" + other.getString("ak") + "&text=c" + i);
		}
		// The date is opened by its group name instead of by id.
		Intent intent = new Intent(app(), TravelDateDetailAct.class).putExtra("name", date.getString("jid_name"));
		TravelDateDetailAct act = Robolectric.buildActivity(TravelDateDetailAct.class, intent).setup().get();
		waitFor("first page", () -> act.comments.size() == 10);
		assertEquals("1/2", ((TextView) act.findViewById(R.id.page_text)).getText().toString());
		waitFor("members", () -> act.headerHolder.memberGrid.getAdapter() != null);
		// The grid shows 10 cells; clicking the one at position 9 opens TravelDateUserAct, whose
		// list has 9 rows.
		assertEquals(10, act.headerHolder.memberGrid.getAdapter().getCount());
		act.headerHolder.memberGrid.getAdapter().getView(9, null, act.headerHolder.memberGrid).performClick();
		TravelDateUserAct members = Robolectric.buildActivity(TravelDateUserAct.class, shadowOf(act).getNextStartedActivity()).setup().get();
		waitFor("member list", () -> rows(members.getSupportFragmentManager().findFragmentByTag("fragment"), R.id.list_view) == 9);
		act.findViewById(R.id.next).performClick();
		waitFor("second page", () -> act.comments.size() == 1 && "c10".equals(act.comments.get(0).getText()));
		assertEquals("2/2", ((TextView) act.findViewById(R.id.page_text)).getText().toString());
		int reply = act.comments.get(0).getId();
		// Position 1 skips the list header to reach the only comment; menu row 2 deletes it on the
		// server.
		act.commentList.performItemClick(null, 1, 0);
		shadowOf(alert(act, OptionListDialog.class)).clickOnItem(2);
		waitFor("comment deleted", () -> act.comments.isEmpty());
		assertFalse(store().getReplies().containsKey(reply));

		// For the owner, option 1 deletes the date; afterwards the store holds neither the date
		// nor its group.
		chooseOption(act, 1);
		waitFor("deleted", act::isFinishing);
		assertFalse(store().getTravelDates().containsKey(date.getIntValue("id")));
		assertFalse(store().getGroups().containsKey(date.getString("jid_name")));
		TravelDateDetailAct gone = Robolectric.buildActivity(TravelDateDetailAct.class, new Intent(app(), TravelDateDetailAct.class)
				.putExtra("id", date.getIntValue("id"))).setup().get();
		// Opening the deleted date by id shows a toast and leaves travelDate null.
		waitFor("gone", () -> "this travel date was deleted".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(gone.travelDate);
	}

	/** A visitor shares the date to WeChat and Weibo and reports it; an empty free-text reason is refused. */
	@Test public void visitorSharesAndReportsTravelDate() {
		JSONObject date = publishAsOther(unique("trip")).getJSONObject("yue_you");
		logInNewUser();
		TravelDateDetailAct act = openDate(date.getIntValue("id"));
		// tv_weixin and tv_weibo both start WXEntryActivity under the app's package, while tv_sina
		// ends with a success toast instead.
		assertEquals("微信朋友圈", shareVia(act, R.id.tv_weixin));
		Intent wx = shadowOf(act).getNextStartedActivity();
		assertEquals(app().getPackageName() + ".wxapi.WXEntryActivity", wx.getComponent().getClassName());
		// A transaction starting with webpage shows that a web-page share was sent.
		assertTrue(wx.getStringExtra("wx.transaction").startsWith("webpage"));
		assertEquals("微信好友", shareVia(act, R.id.tv_weibo));
		assertTrue(shadowOf(act).getNextStartedActivity().getComponent().getClassName().endsWith(".wxapi.WXEntryActivity"));
		assertEquals("微博", shareVia(act, R.id.tv_sina));
		waitFor("weibo", () -> app().getString(R.string.share_success_sina).equals(ShadowToast.getTextOfLatestToast()));

		// The count before reporting lets the new reports be read from that index.
		int reports = store().getReports().size();
		chooseOption(act, 1);
		// The report dialog has three reasons. Row 2 asks for free text through InputDialog, and
		// an empty text is refused with a toast.
		assertEquals(3, alert(act, ReportDialog.class).getListView().getCount());
		shadowOf(alert(act, ReportDialog.class)).clickOnItem(2);
		alert(act, InputDialog.class).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("refused", () -> app().getString(R.string.error_input_empty).equals(ShadowToast.getTextOfLatestToast()));
		chooseOption(act, 1);
		shadowOf(alert(act, ReportDialog.class)).clickOnItem(2);
		((EditText) shadowOf(alert(act, InputDialog.class)).getView()).setText("too loud");
		alert(act, InputDialog.class).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The typed reason must be the first report added after the count taken above.
		waitFor("typed reason", () -> store().getReports().size() > reports && "too loud".equals(store().getReports().get(reports).getString("text")));
		chooseOption(act, 1);
		// Row 0 reports without typed text. The last report must carry the date's id and the type
		// yue_you.
		shadowOf(alert(act, ReportDialog.class)).clickOnItem(0);
		waitFor("reported", () -> store().getReports().size() > reports + 1);
		JSONObject report = store().getReports().get(store().getReports().size() - 1);
		assertEquals(date.getIntValue("id"), report.getIntValue("entity_id"));
		assertEquals("yue_you", report.getString("type"));
	}

	/** A past day and a date without photos are refused; a publish the server refuses leaves a notification that reopens the draft. */
	@Test public void publishChecksAndRefusedDraft() {
		User me = logInNewUser();
		PublishDateAct act = Robolectric.buildActivity(PublishDateAct.class).setup().get();
		// The date shown before any pick is kept, so the refused past day can be shown to leave it
		// unchanged.
		String today = ((TextView) act.findViewById(R.id.tv_date)).getText().toString();
		pickDate(act, -1);
		waitFor("past day refused", () -> app().getString(R.string.tip_date_passed).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(today, ((TextView) act.findViewById(R.id.tv_date)).getText().toString());
		String text = unique("draft");
		((EditText) act.findViewById(R.id.et_input)).setText(text);
		((EditText) act.findViewById(R.id.et_travel_route)).setText("route");
		GridView tags = (GridView) act.findViewById(R.id.grid_view);
		tags.performItemClick(tags.getAdapter().getView(0, null, tags), 0, 0);
		// Publishing without photos is refused with a toast, and the screen stays open.
		act.findViewById(R.id.tv_right_top).performClick();
		assertEquals(app().getString(R.string.tip_publish_without_photos), ShadowToast.getTextOfLatestToast());
		assertFalse(act.isFinishing());

		pickPhoto(act);
		// The saved user's key is replaced so the server refuses the publish. The failure logs the
		// user out and posts one notification.
		me.setAk("not-a-key");
		UserPreference.saveUser(app(), me);
		act.findViewById(R.id.tv_right_top).performClick();
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor("failure notification", () -> shadowOf(nm).getAllNotifications().size() == 1);
		assertFalse(UserPreference.isLoggedIn(app()));
		// The notification's intent reopens PublishDateAct with the draft's text and its one
		// photo.
		Intent reopen = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		PublishDateAct draft = Robolectric.buildActivity(PublishDateAct.class, reopen).setup().get();
		assertEquals(text, ((EditText) draft.findViewById(R.id.et_input)).getText().toString());
		assertEquals(1, ((ViewGroup) draft.findViewById(R.id.lay_photos)).getChildCount());
	}
}
