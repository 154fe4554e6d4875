/*
 * End-to-end tests that drive the app's screens under Robolectric against a server whose records
 * are read back through store(). Each test first builds its data, such as users, posts, comments
 * and follows, with direct HTTP calls. It then starts MainTabAct or another screen and works the
 * UI, polling asynchronous loads with waitFor until a condition holds. next() follows each
 * navigation by taking the intent the previous activity started and building that activity from
 * it. returnResult() hands a finished screen's result back to its caller where the system would.
 * Tests that pick media register Gallery as the MediaStore provider after setting its static
 * photos array, which is state shared across tests.
 */
package com.garbetix.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garbetix.app.db.model.VideoDraft;
import com.garbetix.app.frag.ExpandMediaListFragment;
import com.garbetix.app.frag.IndexFragment;
import com.garbetix.app.frag.ShareExpandPhotoDialog;
import com.garbetix.app.model.ExpandMedia;
import com.garbetix.app.model.Photo;
import com.garbetix.app.model.User;
import com.garbetix.app.net.HttpUtil;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.APPConstant;
import com.garbetix.app.util.EntryList;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class PostJobsTest extends JobTestBase {
	/**
	 * Password passed to newUser for every fixture user made on the "other device"; the tests
	 * never type it into a screen.
	 */
	static final String PW = "e10adc3949ba59abbe56e057f20f883e";

	/** A small JPEG made here, the way a camera or gallery would leave one on the device. */
	static File jpeg(String name) throws Exception {
		// Lands in the app's cache dir as name + ".jpg", so a repeated name overwrites the earlier
		// file; callers pass unique(...) names.
		File f = new File(app().getCacheDir(), name + ".jpg");
		// A 64x64 bitmap filled with one opaque colour is enough to give a non-empty, decodable
		// JPEG; its content is never checked.
		Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(f)) {
			// Quality 90. The try-with-resources closes the stream before the File is returned, so
			// later readers see every byte.
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}

	/** A photo post made by another device of user u, through the multipart call the app uses. */
	static int postNote(JSONObject u, String text, String tags) throws Exception {
		EntryList<String, Object> params = new EntryList<>();
		params.add("ak", u.getString("ak"));
		params.add("text", text);
		params.add("tags", tags);
		// The one photo entry's temp_id "1" is the same key under which the file part is added
		// below, which ties the metadata to the uploaded file.
		params.add("photos_json", "[{\"temp_id\":\"1\"}]");
		EntryList<String, File> files = new EntryList<>();
		files.add("1", jpeg(unique("p")));
		// Reads data.note.id from the reply; if the server answers without those objects, the
		// chained getJSONObject yields null and this throws.
		return JSON.parseObject(HttpUtil.postMultipart(params, files, null)).getJSONObject("data").getJSONObject("note").getIntValue("id");
	}

	static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent from the shadow's queue, so each start can be
		// followed only once, and a second call for the same start fails the assertNotNull.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from, i);
		// Only the target class is checked here; extras are left to the caller.
		assertEquals(type.getName(), i.getComponent().getClassName());
		// setup() runs the full create, start and resume sequence, so the new screen begins its
		// loads at once, as on a device.
		return Robolectric.buildActivity(type, i).setup().get();
	}

	static List<Integer> ids(ListView list) {
		List<Integer> out = new ArrayList<>();
		ListAdapter a = list.getAdapter();
		// A list without an adapter yields an empty result rather than failing.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			Object item = a.getItem(i);
			// Rows that are neither ExpandMedia nor User, such as header rows, are skipped, so
			// indexes in the result don't match adapter positions.
			if (item instanceof ExpandMedia || item instanceof User) {
				// Users contribute their user id and media their post id, both in adapter order.
				out.add(item instanceof User ? ((User) item).getId() : ((ExpandMedia) item).getId());
			}
		}
		return out;
	}

	static ListView feed(Fragment f) {
		// getView() is null until the fragment's view exists, so callers inside waitFor check it
		// before calling this. The refreshable view is the inner ListView that holds the adapter.
		return ((PullToRefreshListView) f.getView().findViewById(R.id.mPullListV)).getRefreshableView();
	}

	static <T> T frag(List<Fragment> all, Class<T> type) {
		// Returns the first match in list order, or null when none matches. Any null entries in
		// the list are passed over, because isInstance(null) is false.
		for (Fragment f : all) {
			if (type.isInstance(f)) return type.cast(f);
		}
		return null;
	}

	// Home tab 0 shows the recommended feed with the party topics; tab 1 the followed users' posts;
	// a topic opens its party page, whose button lists the topic's posts.
	@Test public void homeFeedsAndPartyTopic() throws Exception {
		String tag = unique("party");
		// Registered before any screen loads, so the header of the recommended feed can show this
		// tag as its one party topic.
		store().getActivityTags().add(tag);
		JSONObject other = newUser(unique("a"), PW);
		int note = postNote(other, "at the lake #" + tag, tag);
		User me = logInNewUser();
		// The follow is made over HTTP so that the followed-users tab has other's post to show.
		call("POST", String.format(APPConstant.FOLLOW_URL, other.getIntValue("id")), "ak=" + me.getAk());

		MainTabAct main = Robolectric.buildActivity(MainTabAct.class).setup().get();
		IndexFragment index = frag(main.getSupportFragmentManager().getFragments(), IndexFragment.class);
		assertNotNull(index);
		// The child fragment may not exist yet, so each poll looks it up again.
		waitFor("recommended feed", () -> {
			ExpandMediaListFragment f = frag(index.getChildFragmentManager().getFragments(), ExpandMediaListFragment.class);
			return f != null && f.getView() != null && ids(feed(f)).contains(note);
		});
		ViewPager pager = (ViewPager) index.getView().findViewById(R.id.pager);
		// Turning to page 1 creates and loads the followed feed; the check below takes child
		// fragment 1 to be that page.
		pager.setCurrentItem(1);
		waitFor("followed feed", () -> {
			List<Fragment> fs = index.getChildFragmentManager().getFragments();
			return fs.size() > 1 && fs.get(1) != null && fs.get(1).getView() != null && ids(feed(fs.get(1))).contains(note);
		});
		// the topic in the recommended feed's header opens its party page
		ListView recommended = feed(index.getChildFragmentManager().getFragments().get(0));
		// Builds rows straight from the adapter, starting at position 0, until one of them holds
		// the topics pager; the on-screen children are not used.
		ViewPager topics = null;
		for (int i = 0; topics == null; i++) topics = (ViewPager) recommended.getAdapter().getView(i, null, recommended).findViewById(R.id.vpager);
		// Exactly one topic is expected: the tag registered at the start of this test.
		assertEquals(1, topics.getAdapter().getCount());
		((View) topics.getAdapter().instantiateItem(topics, 0)).performClick();
		// The click is handled by a fragment, so the party page is started from main.
		PartyDetailAct party = next(main, PartyDetailAct.class);
		assertEquals(tag, ((TextView) party.findViewById(R.id.tv_topic)).getText().toString());
		party.findViewById(R.id.btn_view_content).performClick();
		ExpandPhotoTagAct tagged = next(party, ExpandPhotoTagAct.class);
		// The tag is unique to this test, so its list must hold exactly the one post.
		waitFor("posts of the topic", () -> ids(feed(frag(tagged.getSupportFragmentManager().getFragments(),
				ExpandMediaListFragment.class))).equals(List.of(note)));
		party.findViewById(R.id.btn_join_party).performClick();
		// Joining starts a screen that carries the topic in its "tags" extra; only the extra is
		// checked, not the target class.
		assertEquals(tag, shadowOf(party).getNextStartedActivity().getStringExtra("tags"));
	}

	static void pickOption(int which) {
		// Runs pending main-looper work, so a dialog that a click asked for is actually shown
		// before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		// Takes the most recent dialog; if the click showed none, an older dialog that is still
		// showing would be used instead.
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// The cast requires a list-style AlertDialog, and which is the 0-based item index.
		shadowOf((android.app.AlertDialog) d).clickOnItem(which);
	}

	/** Comments by user u on a note, made on another device. */
	static int comment(JSONObject u, int note, String text) {
		// Posts to APPConstant.z followed by the note id, with the text URL-encoded by enc, and
		// returns data.reply.id from the answer.
		return call("POST", APPConstant.z + note, "ak=" + u.getString("ak") + "&text=" + enc(text))
				.getJSONObject("data").getJSONObject("reply").getIntValue("id");
	}

	// A post opened by id: comments in pages of 10, own comment, like and unlike, follow the author,
	// report the post, delete the own comment, the posts of its tag, the users who liked it.
	@Test public void postDetail() throws Exception {
		JSONObject other = newUser(unique("a"), PW);
		String tag = unique("t");
		int note = postNote(other, "sunrise", tag);
		// The second post gets its own tag, so the first tag's page below lists only note, and it
		// serves as a separate target for likes.
		int second = postNote(other, "sunset", unique("t"));
		// Eleven comments split into a first page of 10 and a second page of 1.
		for (int i = 0; i < 11; i++) comment(other, note, "c" + i);
		User me = logInNewUser();
		MainTabAct main = Robolectric.buildActivity(MainTabAct.class).setup().get();
		ExpandPhotoDetailAct.startById(main, note);
		ExpandPhotoDetailAct act = next(main, ExpandPhotoDetailAct.class);
		// Both the post and the first page must have arrived; comments come oldest first, so c0
		// sits at index 0.
		waitFor("first page", () -> act.media != null && act.comments.size() == 10);
		assertEquals("c0", act.comments.get(0).getText());
		// A positive height shows that the list was actually laid out.
		assertTrue(act.mListV.getHeight() > 0);
		act.commentPage.findViewById(R.id.next).performClick();
		// currentPage counts from 0, and the page replaces the shown comments rather than
		// appending to them: 1 comment, not 11.
		waitFor("second page", () -> act.currentPage == 1 && act.comments.size() == 1);

		((EditText) act.commentBar.findViewById(R.id.editText)).setText("lovely");
		act.commentBar.findViewById(R.id.send).performClick();
		// Sending adds the new comment to the shown page, so the count goes from 1 (c10) to 2.
		waitFor("own comment", () -> act.comments.size() == 2);
		int mine = act.comments.get(1).getId();
		// Checked on the server's record, not only in the list.
		assertEquals(me.getId(), store().getReplies().get(mine).getIntValue("user_id"));

		act.headerHolder.tv_like.performClick();
		// Each wait covers both the server's like set and the local flag, so the toggle is only
		// reported done once both have changed.
		waitFor("liked", () -> store().getLikes(note).contains(me.getId()) && act.media.isLiked());
		act.headerHolder.tv_like.performClick();
		waitFor("unliked", () -> !store().getLikes(note).contains(me.getId()) && !act.media.isLiked());
		// liking and unliking another post on its own screen leaves this post's flag and count alone
		int likes = act.media.getLikes();
		ExpandPhotoDetailAct.startById(main, second);
		ExpandPhotoDetailAct secondAct = next(main, ExpandPhotoDetailAct.class);
		waitFor("second post", () -> secondAct.media != null);
		secondAct.headerHolder.tv_like.performClick();
		waitFor("second liked", () -> secondAct.media.isLiked());
		assertFalse(act.media.isLiked());
		assertEquals(likes, act.media.getLikes());
		secondAct.headerHolder.tv_like.performClick();
		waitFor("second unliked", () -> !secondAct.media.isLiked());
		assertEquals(likes, act.media.getLikes());
		act.headerHolder.btn_follow.performClick();
		waitFor("following", () -> store().getFollowing(me.getId()).contains(other.getIntValue("id")));

		act.findViewById(R.id.expand_photo_option).performClick();
		// Item 0 of the options menu opens the report reasons, and the second pick chooses reason
		// 0; the count is taken between the two picks, so the new report is the one at index
		// reports.
		pickOption(0);
		int reports = store().getReports().size();
		pickOption(0);
		waitFor("report", () -> store().getReports().size() > reports);
		assertEquals(note, store().getReports().get(reports).getIntValue("entity_id"));

		// Position 0 is the header, 1 is c10 and 2 is this user's own comment; a null view is
		// enough for the click listener.
		act.mListV.performItemClick(null, 2, 0);
		pickOption(0);
		waitFor("comment deleted", () -> !store().getReplies().containsKey(mine) && act.comments.size() == 1);

		android.text.Spanned text = (android.text.Spanned) act.headerHolder.tv_content.getText();
		// The content text is a Spanned, and its first ClickableSpan is the tag link that opens
		// the tag's post list.
		text.getSpans(0, text.length(), android.text.style.ClickableSpan.class)[0].onClick(act.headerHolder.tv_content);
		ExpandPhotoTagAct tagged = next(act, ExpandPhotoTagAct.class);
		waitFor("posts of the tag", () -> ids(feed(frag(tagged.getSupportFragmentManager().getFragments(),
				ExpandMediaListFragment.class))).equals(List.of(note)));

		// Called as other before the list opens; the list must then hold exactly other's id.
		call("POST", String.format(APPConstant.URL_NOTE_LIKED_USERS, note), "ak=" + other.getString("ak"));
		ExpandPhotoLikedUserAct.start(act, note);
		ExpandPhotoLikedUserAct liked = next(act, ExpandPhotoLikedUserAct.class);
		waitFor("liked users", () -> ids(((PullToRefreshListView) liked.findViewById(R.id.list_view)).getRefreshableView())
				.equals(List.of(other.getIntValue("id"))));
	}

	// Reply to another user's comment from the post detail (mentioning its author), then to a
	// travel date's comment; an empty reply sends nothing.
	@Test public void replies() throws Exception {
		JSONObject other = newUser(unique("a"), PW);
		int note = postNote(other, "lake", unique("t"));
		comment(other, note, "come along");
		User me = logInNewUser();
		MainTabAct main = Robolectric.buildActivity(MainTabAct.class).setup().get();
		ExpandPhotoDetailAct.startById(main, note);
		ExpandPhotoDetailAct act = next(main, ExpandPhotoDetailAct.class);
		waitFor("comments", () -> act.comments.size() == 1);
		// Position 1 is the only comment after the header row; option 0 of its menu starts the
		// reply screen.
		act.mListV.performItemClick(null, 1, 0);
		pickOption(0);
		CommentReplyAct reply = next(act, CommentReplyAct.class);
		EditText input = (EditText) reply.findViewById(R.id.input_edit);
		// The reply screen pre-fills a mention of the comment's author followed by a space.
		assertEquals("@" + other.getString("username") + " ", input.getText().toString());
		// append keeps that mention, so the sent reply lists the author in its "at" array.
		input.append("see you");
		reply.findViewById(R.id.btn_conform).performClick();
		// The reply shows up in the post's list and the reply screen finishes.
		waitFor("reply shown in the post", () -> act.comments.size() == 2 && reply.isFinishing());
		JSONObject sent = store().getReplies().get(act.comments.get(1).getId());
		assertEquals(List.of(other.getString("username")), sent.getJSONArray("at"));

		int date = call("POST", APPConstant.URL_TRAVEL_DATE, "ak=" + other.getString("ak") + "&text=" + enc("hike"))
				.getJSONObject("data").getJSONObject("yue_you").getIntValue("id");
		// other's JSON is round-tripped through fastjson into a User to act as the author passed
		// to the screen.
		CommentReplyAct.startForTravelDate(main, date, JSON.parseObject(other.toJSONString(), User.class));
		CommentReplyAct dateReply = next(main, CommentReplyAct.class);
		EditText dateInput = (EditText) dateReply.findViewById(R.id.input_edit);
		// Clears any pre-filled text, so the first send is truly empty.
		dateInput.setText("");
		int before = store().getReplies().size();
		dateReply.findViewById(R.id.btn_conform).performClick();
		// The empty send only shows this toast; the count check after the second send, before + 1,
		// shows nothing was stored the first time.
		assertEquals(app().getString(R.string.toast_input_content), ShadowToast.getTextOfLatestToast());
		dateInput.setText("count me in");
		dateReply.findViewById(R.id.btn_conform).performClick();
		waitFor("travel date reply", () -> dateReply.isFinishing());
		assertEquals(before + 1, store().getReplies().size());
		JSONObject last = null;
		// Takes the last value in the map's iteration order as the reply just made.
		for (JSONObject r : store().getReplies().values()) last = r;
		assertEquals("yue_you", last.getString("kind"));
		assertEquals(date, last.getIntValue("entity_id"));
	}

	// The photo viewer on a list of the stand-in's photos, saving the shown one; a URL that
	// doesn't load can't be saved; a single downloadable image has no bottom bar; the web page loads its URL and copies it from its menu.
	@Test public void photoViewerAndWebPage() throws Exception {
		JSONObject other = newUser(unique("a"), PW);
		ArrayList<Photo> photos = new ArrayList<>();
		for (int i = 0; i < 2; i++) {
			Photo p = new Photo();
			// Each URL is the img of the first photo of a freshly posted note, read from the
			// server's record.
			p.setImg(store().getNotes().get(postNote(other, "p" + i, unique("t"))).getJSONArray("photos").getJSONObject(0).getString("img"));
			photos.add(p);
		}
		logInNewUser();
		MainTabAct main = Robolectric.buildActivity(MainTabAct.class).setup().get();
		// Opens at index 1, and the counter is 1-based, so it reads "2/2".
		PhotoAct.openPhotos(main, photos, 1);
		PhotoAct viewer = next(main, PhotoAct.class);
		assertEquals("2/2", ((TextView) viewer.findViewById(R.id.cur_position)).getText().toString());
		// filePaths gets an entry once that photo has been downloaded.
		waitFor("photo 2 loaded", () -> viewer.filePaths.get(1) != null);
		viewer.findViewById(R.id.btn_download).performClick();
		// Saving writes to the public Downloads directory, under the cached file's name with
		// ".jpg" added.
		File saved = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS),
				new File(viewer.filePaths.get(1)).getName() + ".jpg");
		// The saved copy must match the cached file's size.
		waitFor("saved", () -> saved.exists() && saved.length() == new File(viewer.filePaths.get(1)).length());

		// A host that can't be reached makes the load fail, which shows the failure toast and
		// leaves nothing to save.
		PhotoAct.openUrl(main, "http://unreachable.example/unreachable.jpg");
		PhotoAct broken = next(main, PhotoAct.class);
		waitFor("load failed", () -> app().getString(R.string.failed_load_photo).equals(ShadowToast.getTextOfLatestToast()));
		broken.findViewById(R.id.btn_download).performClick();
		assertEquals(app().getString(R.string.tip_download_error), ShadowToast.getTextOfLatestToast());

		PhotoAct.openDownloadable(main, photos.get(0).getImg());
		// A single downloadable image is shown without the bottom bar.
		assertEquals(View.GONE, next(main, PhotoAct.class).findViewById(R.id.bottom_bar).getVisibility());

		// Any URL the server serves will do as the page; the image's URL is reused.
		String page = photos.get(0).getImg();
		WebAct.start(main, page);
		WebAct web = next(main, WebAct.class);
		android.webkit.WebView view = (android.webkit.WebView) web.findViewById(R.id.wv_main);
		assertEquals(page, shadowOf(view).getLastLoadedUrl());
		web.findViewById(R.id.more_button).performClick();
		// Item 1 of the page's menu copies the URL to the clipboard.
		pickOption(1);
		android.content.ClipboardManager clip = (android.content.ClipboardManager) app().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
		assertEquals(page, clip.getPrimaryClip().getItemAt(0).getText().toString());
	}

	/** Hands the result of callee (started by caller) back to caller, as the system does when it finishes. */
	static void returnResult(Activity caller, Activity callee) {
		// The callee must have called finish; otherwise there is no result to hand back.
		assertTrue(callee.isFinishing());
		// Passes the callee's own start intent, which the shadow matches to the caller's pending
		// startActivityForResult to recover its request code.
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}

	/** The device's gallery: what MediaStore answers ChoosePhotoAct. */
	public static class Gallery extends android.content.ContentProvider {
		/**
		 * Static, so one value serves every query; it keeps whatever the last test set.
		 */
		static File[] photos = {};

		/**
		 * Ignores the uri, selection, args and sort order: every query returns one row per file in
		 * photos.
		 */
		@Override public android.database.Cursor query(android.net.Uri uri, String[] projection, String sel, String[] args, String order) {
			// The cursor has exactly the columns asked for, in the order asked.
			android.database.MatrixCursor c = new android.database.MatrixCursor(projection);
			for (File f : photos) {
				Object[] row = new Object[projection.length];
				for (int i = 0; i < row.length; i++) {
					String col = projection[i];
					// Example: projection {_id, _data, duration} gives {file name, absolute path,
					// 6000} for each file. bucket_id is always "1", so every file falls in one
					// album, and any other column gets the file name.
					row[i] = col.equals("_data") ? f.getAbsolutePath() : col.equals("bucket_id") ? "1" : col.equals("duration") ? 6000 : f.getName();
				}
				c.addRow(row);
			}
			return c;
		}
		/**
		 * Returning true marks the provider as ready; the write operations below change nothing.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public String getType(android.net.Uri uri) { return null; }
		@Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) { return null; }
		@Override public int delete(android.net.Uri uri, String s, String[] a) { return 0; }
		@Override public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
	}

	/** From the camera screen to the gallery, picking these positions there. */
	static void pickFromGallery(Activity edit, int... positions) {
		// The editor opens the camera screen first, and the camera's pick button leads on to the
		// gallery.
		CameraAct camera = next(edit, CameraAct.class);
		camera.findViewById(R.id.btn_video_pick).performClick();
		returnResult(edit, camera);
		ChoosePhotoAct choose = next(edit, ChoosePhotoAct.class);
		GridView grid = (GridView) choose.findViewById(R.id.media_gridview);
		// Waits until the grid has one cell per Gallery file.
		waitFor("gallery", () -> grid.getAdapter().getCount() == Gallery.photos.length);
		// Clicks with the view the adapter itself builds, using position as both position and id,
		// so listeners that read the view find its holder.
		for (int p : positions) grid.performItemClick(grid.getAdapter().getView(p, null, grid), p, p);
		choose.findViewById(R.id.navi_right_button).performClick();
		// Confirming returns the picks to the editor, which then goes on to its next step.
		returnResult(edit, choose);
	}

	/** One gallery photo picked through the camera screen, then cropped as the crop screen offers it. */
	static void pickAndCrop(Activity edit, int position) {
		pickFromGallery(edit, position);
		// After a single pick the editor starts the crop screen, whose confirm returns the cropped
		// photo.
		CropPhotoAct crop = next(edit, CropPhotoAct.class);
		crop.findViewById(R.id.btn_conform).performClick();
		returnResult(edit, crop);
	}

	// Tab 2 opens the editor and the camera; one gallery photo is cropped, two more are cropped in
	// the background and laid out nested; a tag from the tag list, text, then publish.
	@Test public void photoPost() throws Exception {
		String tag = unique("tag");
		// Someone else's post with this tag makes the tag show up in the tag list below.
		postNote(newUser(unique("a"), PW), "x", tag);
		User me = logInNewUser();
		File[] shots = { jpeg(unique("g")), jpeg(unique("g")), jpeg(unique("g")) };
		Gallery.photos = shots;
		// Registered under MediaStore.AUTHORITY, so the app's media queries reach Gallery.
		Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
		MainTabAct main = Robolectric.buildActivity(MainTabAct.class).setup().get();
		((ViewGroup) main.findViewById(R.id.bottom_tab)).getChildAt(2).performClick();
		// Bottom tab 2 opens the photo editor.
		EditExpandPhotoAct edit = next(main, EditExpandPhotoAct.class);
		pickAndCrop(edit, 0);
		// One cropped photo is selected.
		assertEquals(1, edit.selectedPaths.size());

		edit.findViewById(R.id.btn_add).performClick();
		pickFromGallery(edit, 1, 2);
		// The two extra photos end up nested under one root: a single top node with 2 descendants,
		// 3 photos in all.
		waitFor("three photos nested", () -> EditExpandPhotoAct.currentNodes().size() == 1
				&& EditExpandPhotoAct.currentNodes().get(0).countDescendants() == 2);
		edit.findViewById(R.id.btn_done).performClick();
		PublishExpandPhotoAct publish = next(edit, PublishExpandPhotoAct.class);

		publish.findViewById(R.id.lay_add_tag).performClick();
		AddTagAct tags = next(publish, AddTagAct.class);
		GridView tagGrid = (GridView) tags.findViewById(R.id.mGridV);
		waitFor("tags", () -> tagGrid.getAdapter().getCount() > 0);
		int at = -1;
		// Keeps the last matching position; at stays -1 if the tag never appears.
		for (int i = 0; i < tagGrid.getAdapter().getCount(); i++) if (tag.equals(tagGrid.getAdapter().getItem(i))) at = i;
		tagGrid.performItemClick(null, at, at);
		tags.findViewById(R.id.money_sent).performClick();
		returnResult(publish, tags);

		publish.findViewById(R.id.lay_add_location).performClick();
		ShareLocationAct place = next(publish, ShareLocationAct.class);
		TextView placeText = (TextView) place.findViewById(R.id.loc_desc);
		// The screen has found a place once its description text is non-empty.
		waitFor("located", () -> placeText.getText().length() > 0);
		place.findViewById(R.id.title_btn).performClick();
		returnResult(publish, place);
		// The address text shown here is what the stored post must carry.
		String where = placeText.getText().toString();

		((EditText) publish.findViewById(R.id.et_input)).setText("three in a row");
		publish.findViewById(R.id.btn_write_weibo).performClick();
		// The two share options are switched on before publishing, so publishing also shares.
		publish.findViewById(R.id.btn_write_wxpy).performClick();
		publish.findViewById(R.id.btn_complete).performClick();
		waitFor("published and shared", () -> publish.isFinishing());
		assertEquals(app().getString(R.string.share_weibo_success), ShadowToast.getTextOfLatestToast());
		Intent wx;
		// Skips other started activities until the one whose class name ends in
		// ".wxapi.WXEntryActivity" appears.
		do wx = shadowOf(app()).getNextStartedActivity(); while (!wx.getComponent().getClassName().endsWith(".wxapi.WXEntryActivity"));
		assertTrue(wx.getStringExtra("wx.transaction").startsWith("webpage"));
		JSONObject note = null;
		// Keeps the last of this user's posts in the map's iteration order.
		for (JSONObject n : store().getNotes().values()) if (n.getIntValue("user_id") == me.getId()) note = n;
		assertEquals("three in a row", note.getString("text"));
		assertEquals(tag, note.getString("tags"));
		assertEquals(where, note.getString("address"));
		assertNotNull(note.getJSONObject("location"));
		assertEquals(3, note.getJSONArray("photos").size());
		JSONObject root = note.getJSONArray("photos").getJSONObject(0), child = note.getJSONArray("photos").getJSONObject(1);
		// The second photo names the first as its parent through parent_temp_id.
		assertEquals(root.getString("temp_id"), child.getString("parent_temp_id"));
		// The server keeps uploads under the last path segment of img, and the root's bytes must
		// equal the first cropped file.
		assertArrayEquals(Files.readAllBytes(new File(edit.selectedPaths.get(0)).toPath()),
				store().getFiles().get(root.getString("img").substring(root.getString("img").lastIndexOf('/') + 1)));
	}

	static TaskService bindTaskService() {
		// Created directly so the test holds the instance itself.
		TaskService service = Robolectric.buildService(TaskService.class).create().get();
		// Any bindService the app makes to TaskService gets this instance's binder, so uploads and
		// drafts run in it.
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), TaskService.class), service.onBind(null));
		return service;
	}

	static List<VideoDraft> drafts(User me) {
		// Reads up to 100 drafts from offset 0 for this user.
		return com.garbetix.app.db.DBManager.getInstance(app()).getVideoDrafts(me.getId(), 100, 0);
	}

	// A clip recorded through the recorder is published; its upload first fails (the key has gone
	// bad), which keeps the draft; the draft, reopened from the settings' draft list, is published.
	@Test public void videoPost() throws Exception {
		User me = logInNewUser();
		bindTaskService();
		MainTabAct main = Robolectric.buildActivity(MainTabAct.class).setup().get();
		// Mode 1 opens the camera for recording video.
		CameraAct.start(main, 1);
		CameraAct camera = next(main, CameraAct.class);
		camera.findViewById(R.id.btn_switch_video).performClick();
		View shoot = camera.findViewById(R.id.btn_take_video);
		// Holding the shoot button down records; idleFor advances the main looper's clock by 6
		// seconds, so the progress bar moves.
		shoot.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
		assertTrue(((android.widget.ProgressBar) camera.findViewById(R.id.progressbar)).getProgress() > 0);
		shoot.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// Done encodes the clip, finishes the camera and starts the publish screen from it.
		camera.findViewById(R.id.btn_video_done).performClick();
		waitFor("encoded", camera::isFinishing);
		PublishVideoAct publish = next(camera, PublishVideoAct.class);
		String clip = publish.getIntent().getStringExtra("path");
		assertTrue(new File(clip).length() > 0);

		String ak = me.getAk();
		// The key is swapped for "gone" and saved, so the upload is refused; the real key is kept
		// so it can be restored.
		me.setAk("gone");
		UserPreference.saveUser(app(), me);
		((EditText) publish.findViewById(R.id.et_input)).setText("by the river");
		publish.findViewById(R.id.btn_complete).performClick();
		// Publishing closes the screen at once, while the upload goes on in TaskService.
		assertTrue(publish.isFinishing());
		// A failed upload posts a notification and keeps the text as a draft.
		waitFor("upload failed", () -> shadowOf((android.app.NotificationManager) app().getSystemService(android.content.Context.NOTIFICATION_SERVICE)).size() > 0);
		assertEquals(1, drafts(me).size());
		assertEquals("by the river", drafts(me).get(0).getText());

		me.setAk(ak);
		UserPreference.saveUser(app(), me);
		SettingAct settings = Robolectric.buildActivity(SettingAct.class).setup().get();
		settings.findViewById(R.id.lay_video_draft).performClick();
		VideoDraftAct list = next(settings, VideoDraftAct.class);
		ListView draftList = (ListView) list.findViewById(R.id.listview);
		// Opens the first, and only, draft.
		draftList.performItemClick(null, 0, 0);
		PublishVideoAct again = next(list, PublishVideoAct.class);
		assertEquals("by the river", ((EditText) again.findViewById(R.id.et_input)).getText().toString());
		again.findViewById(R.id.btn_complete).performClick();
		// A successful publish removes the draft.
		waitFor("published", () -> drafts(me).isEmpty());
		JSONObject note = null;
		for (JSONObject n : store().getNotes().values()) if (n.getIntValue("user_id") == me.getId()) note = n;
		assertEquals("by the river", note.getString("text"));
		String key = note.getString("video_key");
		// The server stores the clip under the last path segment of video_key, and its bytes must
		// equal the recorded file.
		assertArrayEquals(Files.readAllBytes(new File(clip).toPath()), store().getFiles().get(key.substring(key.lastIndexOf('/') + 1)));
	}

	// on one's own video post: it plays, is shared to WeChat from the share dialog, and is deleted;
	// a video the server doesn't hold is not played.
	@Test public void ownVideoPostPlaysSharesAndIsDeleted() throws Exception {
		User me = logInNewUser();
		File clip = new File(app().getCacheDir(), unique("v") + ".mp4");
		// The bytes form the start of an MP4 "ftyp" box, enough for the upload to take the file as
		// a clip.
		Files.write(clip.toPath(), new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
		// The upload answer carries the stored key at data.audio.audio.
		String key = JSON.parseObject(HttpUtil.uploadFile(me.getAk(), clip.getAbsolutePath())).getJSONObject("data").getJSONObject("audio").getString("audio");
		int video = call("POST", APPConstant.URL_PUBLISH_NOTE, "ak=" + me.getAk() + "&text=clip&video.id=" + enc(key)).getJSONObject("data").getJSONObject("note").getIntValue("id");
		// A post whose video id names nothing the server holds.
		int missing = call("POST", APPConstant.URL_PUBLISH_NOTE, "ak=" + me.getAk() + "&text=gone&video.id=nothing").getJSONObject("data").getJSONObject("note").getIntValue("id");
		MainTabAct main = Robolectric.buildActivity(MainTabAct.class).setup().get();
		ExpandPhotoDetailAct.startById(main, missing);
		ExpandPhotoDetailAct gone = next(main, ExpandPhotoDetailAct.class);
		waitFor("post", () -> gone.media != null);
		gone.headerHolder.iv_photo.performClick();
		// The player is still started, but it only shows the unavailable toast.
		next(gone, PlayVideoAct.class);
		assertEquals(app().getString(R.string.tip_media_unavailable), ShadowToast.getTextOfLatestToast());

		ExpandPhotoDetailAct.startById(main, video);
		ExpandPhotoDetailAct act = next(main, ExpandPhotoDetailAct.class);
		waitFor("post", () -> act.media != null);
		act.headerHolder.iv_photo.performClick();
		PlayVideoAct player = next(act, PlayVideoAct.class);
		// The VideoView is given the stored key as its URI.
		assertEquals(key, shadowOf((android.widget.VideoView) player.findViewById(R.id.video_view)).getVideoURIString());

		act.findViewById(R.id.share_lay).performClick();
		// The share dialog is a fragment, so the main looper is run for its commit before it is
		// looked up.
		shadowOf(Looper.getMainLooper()).idle();
		ShareExpandPhotoDialog share = frag(act.getSupportFragmentManager().getFragments(), ShareExpandPhotoDialog.class);
		// Fixes which label each view id shows, in this order.
		assertEquals(List.of("微博", "微信朋友圈", "微信好友", "QQ空间", "复制链接", "保存"), java.util.stream.Stream.of(R.id.tv_sina, R.id.tv_weixin, R.id.tv_weibo,
				R.id.tv_pengyouquan, R.id.tv_edit, R.id.tv_save).map(id -> ((TextView) share.getDialog().findViewById(id)).getText().toString()).toList());
		share.getDialog().findViewById(R.id.tv_weixin).performClick();
		Intent wx = shadowOf(app()).getNextStartedActivity();
		assertTrue(wx.getComponent().getClassName().endsWith(".wxapi.WXEntryActivity"));
		// Lets the dialog close before it is opened again for the copy-link item.
		shadowOf(Looper.getMainLooper()).idle();
		act.findViewById(R.id.share_lay).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		share.getDialog().findViewById(R.id.tv_edit).performClick();
		android.content.ClipboardManager board = (android.content.ClipboardManager) app().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
		// The copied link ends with "/note/id/" and the post's id.
		assertTrue(board.getPrimaryClip().getItemAt(0).getText().toString().endsWith("/note/id/" + video));

		act.findViewById(R.id.expand_photo_option).performClick();
		// On one's own post, menu item 0 deletes it and the detail screen finishes.
		pickOption(0);
		waitFor("deleted", act::isFinishing);
		assertFalse(store().getNotes().containsKey(video));
	}

	// The rules these jobs rest on: the followed feed of a user who follows nobody shows its tip; one's
	// own comment can't be replied to; another user's draft is refused; a draft whose video has gone
	// isn't saved.
	@Test public void feedAndReplyAndDraftRules() throws Exception {
		User me = logInNewUser();
		int note = postNote(newUser(unique("a"), PW), "pier", unique("t"));
		// me is serialized to JSON so that comment() can read its ak.
		comment(JSON.parseObject(JSON.toJSONString(me)), note, "mine");
		MainTabAct main = Robolectric.buildActivity(MainTabAct.class).setup().get();
		IndexFragment index = frag(main.getSupportFragmentManager().getFragments(), IndexFragment.class);
		((ViewPager) index.getView().findViewById(R.id.pager)).setCurrentItem(1);
		// This user follows nobody, so the followed tab shows its tip view instead of posts.
		waitFor("followed feed tip", () -> {
			List<Fragment> fs = index.getChildFragmentManager().getFragments();
			return fs.size() > 1 && fs.get(1).getView() != null
					&& fs.get(1).getView().findViewById(R.id.tv_tips).getVisibility() == View.VISIBLE;
		});
		assertTrue(((TextView) index.getChildFragmentManager().getFragments().get(1).getView().findViewById(R.id.tv_tips)).getText().length() > 0);

		ExpandPhotoDetailAct.startById(main, note);
		ExpandPhotoDetailAct act = next(main, ExpandPhotoDetailAct.class);
		waitFor("comment", () -> act.comments.size() == 1);
		// Builds the comment row at position 1 from the adapter and presses its reply button
		// directly.
		act.mListV.getAdapter().getView(1, null, act.mListV).findViewById(R.id.btn_comment_reply).performClick();
		assertEquals(app().getString(R.string.tips_comment_reply_self), ShadowToast.getTextOfLatestToast());
		// Replying to one's own comment only shows a toast; no screen is started.
		assertNull(shadowOf(act).getNextStartedActivity());

		VideoDraft theirs = new VideoDraft();
		// myId is one more than this user's id, so the draft belongs to someone else.
		theirs.setMyId(me.getId() + 1);
		theirs.setPath(jpeg(unique("v")).getAbsolutePath());
		PublishVideoAct.startWithDraft(main, theirs);
		// The screen closes itself at once and shows the not-your-draft toast.
		assertTrue(next(main, PublishVideoAct.class).isFinishing());
		assertEquals(app().getString(R.string.toast_not_your_draft), ShadowToast.getTextOfLatestToast());

		bindTaskService();
		// A path under the cache dir that doesn't exist, so there is no clip to keep.
		PublishVideoAct.startWithPath(main, new File(app().getCacheDir(), "no-such-clip.mp4").getAbsolutePath());
		PublishVideoAct noClip = next(main, PublishVideoAct.class);
		noClip.findViewById(R.id.lay_add_draft).performClick();
		// Saving the draft is refused with a toast; the screen stays open and no draft is stored.
		assertFalse(noClip.isFinishing());
		assertEquals(app().getString(R.string.toast_video_not_exist), ShadowToast.getTextOfLatestToast());
		assertTrue(drafts(me).isEmpty());
	}

	// Chosen: a clip picked in the video gallery from the camera screen is published.
	@Test public void importedVideoPost() throws Exception {
		User me = logInNewUser();
		File clip = new File(app().getCacheDir(), unique("v") + ".mp4");
		Files.write(clip.toPath(), new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p', 1 });
		// The clip is the only gallery entry, and Gallery reports a 6000 duration for it.
		Gallery.photos = new File[] { clip };
		Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
		bindTaskService();
		MainTabAct main = Robolectric.buildActivity(MainTabAct.class).setup().get();
		CameraAct.start(main, 1);
		CameraAct camera = next(main, CameraAct.class);
		camera.findViewById(R.id.btn_video_import).performClick();
		ChooseVideoAct choose = next(camera, ChooseVideoAct.class);
		GridView grid = (GridView) choose.findViewById(R.id.grid_view);
		waitFor("videos", () -> grid.getAdapter().getCount() == 1);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		choose.findViewById(R.id.confirm_btn).performClick();
		// The choice goes back to the camera, which starts the publish screen with it.
		returnResult(camera, choose);
		PublishVideoAct publish = next(camera, PublishVideoAct.class);
		publish.findViewById(R.id.btn_complete).performClick();
		waitFor("published", () -> {
			// Checks the first of this user's posts in iteration order until its video_status is
			// "COMPLETED".
			for (JSONObject n : store().getNotes().values()) if (n.getIntValue("user_id") == me.getId()) return "COMPLETED".equals(n.getString("video_status"));
			return false;
		});
	}

	// Tiles: a paster from the server's tile list is laid over the selected photo, which is saved
	// as a new image in its place.
	@Test public void photoTileOverlay() throws Exception {
		JSONObject other = newUser(unique("a"), PW);
		String img = store().getNotes().get(postNote(other, "paster", unique("t"))).getJSONArray("photos").getJSONObject(0).getString("img");
		// Adds a paster whose image is one the server really holds, so the tile list can load it.
		store().getPasters().add(JSON.parseObject("{\"id\":" + unique("") + ",\"img\":\"" + img + "\"}"));
		logInNewUser();
		Gallery.photos = new File[] { jpeg(unique("g")) };
		Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
		MainTabAct main = Robolectric.buildActivity(MainTabAct.class).setup().get();
		EditExpandPhotoAct.start(main);
		EditExpandPhotoAct edit = next(main, EditExpandPhotoAct.class);
		// the camera is left without a photo; in smart mode a tap on the empty photo area does nothing
		CameraAct camera = next(edit, CameraAct.class);
		// Leaving the camera without a photo returns an empty result to the editor.
		camera.findViewById(R.id.btn_back).performClick();
		returnResult(edit, camera);
		edit.findViewById(R.id.btn_smart_expand).performClick();
		// In smart mode a tap on the empty photo area starts nothing; the later next() calls would
		// fail if it had.
		tap(edit.mNestedSwitcher, 0.5f, 0.5f);
		edit.findViewById(R.id.btn_edit_expand).performClick();
		edit.findViewById(R.id.btn_add).performClick();
		pickAndCrop(edit, 0);
		// The path before the tile is applied, to compare against after saving.
		String before = edit.selectedPaths.get(0);

		edit.findViewById(R.id.btn_image_filter).performClick();
		edit.findViewById(R.id.btn_photo_tile).performClick();
		// Runs pending layout so the tile RecyclerView has children.
		shadowOf(Looper.getMainLooper()).idle();
		android.support.v7.widget.RecyclerView tiles = (android.support.v7.widget.RecyclerView) edit.findViewById(R.id.recycler_tile);
		// The first tile category opens the server's paster list.
		tiles.getChildAt(0).findViewById(R.id.tv_content).performClick();
		ExpandPhotoTileAct tileList = next(edit, ExpandPhotoTileAct.class);
		GridView grid = ((com.handmark.pulltorefresh.library.PullToRefreshGridView) tileList.findViewById(R.id.gridView)).getRefreshableView();
		waitFor("pasters", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		int last = grid.getAdapter().getCount() - 1;
		// Picks the last cell, which also finishes the list screen.
		grid.performItemClick(null, last, last);
		waitFor("paster picked", tileList::isFinishing);
		returnResult(edit, tileList);
		edit.findViewById(R.id.btn_done_filter).performClick();
		// Saving writes a new image and puts its path in place of the old one at index 0.
		waitFor("saved in place", () -> !edit.selectedPaths.get(0).equals(before));
		assertTrue(new File(edit.selectedPaths.get(0)).length() > 0);

		// two photos from the camera's gallery are laid on it; deleting it takes both along
		for (float at : new float[] { 0.25f, 0.75f }) {
			// Each tap is on a different point of the photo, at a quarter and at three quarters of
			// its size; both picks take gallery position 0 again.
			tap(edit.mNestedSwitcher, at, at);
			edit.findViewById(R.id.btn_edit_expand_eye).performClick();
			edit.findViewById(R.id.btn_edit_expand_picture).performClick();
			pickAndCrop(edit, 0);
		}
		// Back leaves nested editing with three photos selected: the root and the two laid on it.
		edit.onBackPressed();
		assertEquals(3, edit.selectedPaths.size());
		edit.mBottomContainer.getChildAt(0).performClick();
		// Selecting the first bottom thumbnail selects the root node, whose parent is null.
		waitFor("photo selected", () -> edit.selectedNode.parent == null);
		edit.findViewById(R.id.btn_image_delete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(), edit.selectedPaths);
	}

	/** A finger's tap at this fraction of the view's width and height. */
	static void tap(View v, float fx, float fy) {
		// Fractions of the view's size: on a 200x100 view, 0.5, 0.5 gives (100, 50). A view not
		// yet laid out has zero size, so every tap lands at (0, 0).
		float x = v.getWidth() * fx, y = v.getHeight() * fy;
		// Down at time 0 and up 50 ms later at the same point, so the gesture reads as a short tap
		// with no movement.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
	}
}
