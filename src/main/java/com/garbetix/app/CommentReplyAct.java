/*
 * Collects and posts a comment for one of four targets: a note, travel date, party or topic. The
 * target is chosen by the "type" extra that the static start helpers put into the launching
 * intent. onCreate reads the type and id, and when a User is passed it prefills the input with an
 * @mention wrapped in a NameSpan. The confirm button routes to the matching send method, which
 * posts the text with the user key and an optional "at" name. On a handled response it passes the
 * returned Comment onward in an intent through startIntent and closes, while an emoticon pager and
 * the soft keyboard share the space below the input, each hiding the other.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.garbetix.app.inter.EmoticonListener;
import com.garbetix.app.model.Comment;
import com.garbetix.app.model.Emoticon;
import com.garbetix.app.model.User;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.task.GeneralPostTask;
import com.garbetix.app.task.GeneralTaskListener;
import com.garbetix.app.util.APPConstant;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.LogUtil;
import com.garbetix.app.volley.CommentResponse;
import com.garbetix.app.volley.VolleyEntry;
import com.garbetix.app.widget.BaseEmoticonPager;
import com.garbetix.app.widget.NameSpan;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CommentReplyAct extends BaseSessionAct implements
		OnClickListener, EmoticonListener{

	/**
	 * onCreate fills only the id field that matches replyType, and the other three keep 0.
	 */
	private int noteId;
	int travelDateId;
	private int partyId;
	private int topicId;
	// 18 = travel date, 19 = party, 20 = topic, anything else = note
	private int replyType;

	private View emoticonToggle;
	private EditText inputEdit = null;
	private String mentionText;
	/**
	 * Set only from a non-null replyUser; the send methods look for it anywhere in the typed text
	 * to decide whether to tag that user.
	 */
	private String username;
	/**
	 * The user being replied to, read from the "activity_user_info" extra; when it is null no
	 * mention is prefilled and the title shows the note comment string.
	 */
	User replyUser;
	/**
	 * Set by a send method when the text still contains username, and read later in that request's
	 * callback to add the replied user's id; once set it is not cleared.
	 */
	boolean mentioned = false;
	private BaseEmoticonPager emoticonPager = null;
	private InputMethodManager inputMethodManager = null;

	/**
	 * No "type" extra is written here, so onCreate reads the default 0 and takes the note branch.
	 * Nothing opens unless UserPreference.checkLogin passes, and the screen slides in from the
	 * bottom to match the slide-out in onBackPressed.
	 */
	public static void startForNote(Activity context, int noteId, User u) {
		if (UserPreference.checkLogin(context)) {
			Intent intent = new Intent(context, CommentReplyAct.class);
			intent.putExtra("activity_user_info", u);
			intent.putExtra("id", noteId);
			context.startActivity(intent);
			context.overridePendingTransition(R.anim.slide_in_bottom,
					R.anim.hold);
		}
	}
	
	/**
	 * Works like startForNote but tags the intent with type 18, so the id lands in travelDateId
	 * and confirm calls sendTravelDateComment.
	 */
	public static void startForTravelDate(Activity context, int travelDateId, User u){
		if (UserPreference.checkLogin(context)) {
			Intent intent = new Intent(context, CommentReplyAct.class);
			intent.putExtra("id", travelDateId);
			intent.putExtra("type", 18);
			intent.putExtra("activity_user_info", u);
			context.startActivity(intent);
			context.overridePendingTransition(R.anim.slide_in_bottom,
					R.anim.hold);
		}		
	}
	
	/**
	 * Type 19 routes the id into partyId and the send into sendPartyComment.
	 */
	public static void startForParty(Activity context, int partyId, User u){
		if (UserPreference.checkLogin(context)) {
			Intent intent = new Intent(context, CommentReplyAct.class);
			intent.putExtra("id", partyId);
			intent.putExtra("type", 19);
			intent.putExtra("activity_user_info", u);
			context.startActivity(intent);
			context.overridePendingTransition(R.anim.slide_in_bottom,
					R.anim.hold);
		}
	}
	
	/**
	 * Empty text only shows a toast and returns before showProgressDialog, so no dialog is left
	 * open and no request is made. Otherwise the form carries "ak" (the stored user key), "text"
	 * and, when username occurs anywhere in the text rather than only in the prefilled prefix,
	 * "at".
	 */
	private void sendNoteComment() {
		String content = inputEdit.getText().toString();
		if (TextUtils.isEmpty(content)) {
			AppUtils.showToast(getApplicationContext(), R.string.toast_input_content);
			return;
		} else {
			showProgressDialog();
			List<VolleyEntry> entries = new ArrayList<VolleyEntry>();
			String userKey = UserPreference.getUserKey(getApplicationContext());
			entries.add(new VolleyEntry("ak", userKey));
			entries.add(new VolleyEntry("text", content));

			// mentioned can become true only when username is non-empty, which needs a non-null
			// replyUser, so replyUser.getId() in the callback runs only when a user was passed in.
			if (!TextUtils.isEmpty(username) && content.contains(username)) {
				mentioned = true;
				entries.add(new VolleyEntry("at", username));
			}

			// The note id is appended directly to the base URL.
			String postUrl = APPConstant.NOTE_COMMENT_URL + noteId;
			GeneralPostTask<CommentResponse> task = new GeneralPostTask<CommentResponse>(
					postUrl, entries, CommentResponse.class,
					new GeneralTaskListener<CommentResponse>() {

						@Override
						public void onResult(CommentResponse response) {
							// The dialog is dismissed before the outcome is checked, so a rejected
							// response leaves the screen usable and the typed text in place for
							// another try.
							dismissProgressDialog();
							if (AppUtils.handleResponse(
									getApplicationContext(), response)) {
								AppUtils.showToast(
										getApplicationContext(),
										R.string.toast_note_comment_sent);
								// The saved reply comes back in the response and travels in the
								// intent under a key equal to the action name, with the replied
								// user's id under "id" when mentioned.
								Comment replyBean = response.getData()
										.getReply();
								Intent sendReplyIntent = new Intent("com.garbetix.app_action_note_comment_reply");
								sendReplyIntent.putExtra("com.garbetix.app_action_note_comment_reply", replyBean);
								if (mentioned) {
									sendReplyIntent.putExtra("id", replyUser.getId());
								}
								startIntent(sendReplyIntent);
								// The screen closes only after a handled response.
								finish();
							}
						}
					});
			task.execute();
		}
	}
	
	/**
	 * Follows the same flow as sendNoteComment, posting to the travel-date URL with travelDateId.
	 */
	void sendTravelDateComment(){
		String content = inputEdit.getText().toString();
		if (TextUtils.isEmpty(content)) {
			AppUtils.showToast(getApplicationContext(), R.string.toast_input_content);
			return;
		} else {
			showProgressDialog();
			List<VolleyEntry> entries = new ArrayList<VolleyEntry>();
			String userKey = UserPreference.getUserKey(getApplicationContext());
			entries.add(new VolleyEntry("ak", userKey));
			entries.add(new VolleyEntry("text", content));

			if (!TextUtils.isEmpty(username) && content.contains(username)) {
				mentioned = true;
				entries.add(new VolleyEntry("at", username));
			}

			String postUrl = APPConstant.TRAVEL_DATE_COMMENT_URL + travelDateId;
			GeneralPostTask<CommentResponse> task = new GeneralPostTask<CommentResponse>(
					postUrl, entries, CommentResponse.class,
					new GeneralTaskListener<CommentResponse>() {

						@Override
						public void onResult(CommentResponse response) {
							dismissProgressDialog();
							if (AppUtils.handleResponse(
									getApplicationContext(), response)) {
								AppUtils.showToast(
										getApplicationContext(),
										R.string.toast_note_comment_sent);
								Comment replyBean = response.getData().getReply();
								Intent sendReplyIntent = new Intent("com.garbetix.app_action_travel_date_commented");
								sendReplyIntent.putExtra("com.garbetix.app_action_travel_date_commented", replyBean);
								// Unlike the other three send methods, this one also puts the
								// target id into the intent, so the receiver can tell which travel
								// date was commented on.
								sendReplyIntent.putExtra("target.id", travelDateId);
								if (mentioned) {
									sendReplyIntent.putExtra("id", replyUser.getId());
								}
								startIntent(sendReplyIntent);
								finish();
							}
						}
					});
			task.execute();			
		}
	}
	
	/**
	 * Follows the same flow as sendNoteComment, appending partyId to PARTY_COMMENT_URL and
	 * announcing with the party reply action.
	 */
	void sendPartyComment(){
		String content = inputEdit.getText().toString();
		if (TextUtils.isEmpty(content)) {
			AppUtils.showToast(getApplicationContext(), R.string.toast_input_content);
			return;
		} else {
			showProgressDialog();
			List<VolleyEntry> entries = new ArrayList<VolleyEntry>();
			String userKey = UserPreference.getUserKey(getApplicationContext());
			entries.add(new VolleyEntry("ak", userKey));
			entries.add(new VolleyEntry("text", content));

			if (!TextUtils.isEmpty(username) && content.contains(username)) {
				mentioned = true;
				entries.add(new VolleyEntry("at", username));
			}

			String postUrl = APPConstant.PARTY_COMMENT_URL + partyId;
			GeneralPostTask<CommentResponse> task = new GeneralPostTask<CommentResponse>(
					postUrl, entries, CommentResponse.class,
					new GeneralTaskListener<CommentResponse>() {

						@Override
						public void onResult(CommentResponse response) {
							dismissProgressDialog();
							if (AppUtils.handleResponse(
									getApplicationContext(), response)) {
								AppUtils.showToast(
										getApplicationContext(),
										R.string.toast_note_comment_sent);
								Comment replyBean = response.getData()
										.getReply();
								Intent sendReplyIntent = new Intent("com.garbetix.app_action_party_comment_reply");
								sendReplyIntent.putExtra("com.garbetix.app_action_party_comment_reply", replyBean);
								if (mentioned) {
									sendReplyIntent.putExtra("id", replyUser.getId());
								}
								startIntent(sendReplyIntent);
								finish();
							}
						}
					});
			task.execute();			
		}
	}

	/**
	 * Follows the same flow as sendNoteComment, with topicId and the topic reply action name.
	 */
	void sendTopicComment(){
		String content = inputEdit.getText().toString();
		if (TextUtils.isEmpty(content)) {
			AppUtils.showToast(getApplicationContext(), R.string.toast_input_content);
			return;
		} else {
			showProgressDialog();
			List<VolleyEntry> entries = new ArrayList<VolleyEntry>();
			String userKey = UserPreference.getUserKey(getApplicationContext());
			entries.add(new VolleyEntry("ak", userKey));
			entries.add(new VolleyEntry("text", content));

			if (!TextUtils.isEmpty(username) && content.contains(username)) {
				mentioned = true;
				entries.add(new VolleyEntry("at", username));
			}

			String postUrl = APPConstant.PARTY_COMMENT_URL + topicId;
			GeneralPostTask<CommentResponse> task = new GeneralPostTask<CommentResponse>(
					postUrl, entries, CommentResponse.class,
					new GeneralTaskListener<CommentResponse>() {

						@Override
						public void onResult(CommentResponse response) {
							dismissProgressDialog();
							if (AppUtils.handleResponse(getApplicationContext(), response)) {
								AppUtils.showToast(getApplicationContext(), R.string.toast_note_comment_sent);
								Comment replyBean = response.getData().getReply();
								Intent sendReplyIntent = new Intent("com.garbetix.app_action_topic_comment_reply");
								sendReplyIntent.putExtra("com.garbetix.app_action_topic_comment_reply", replyBean);
								if (mentioned) {
									sendReplyIntent.putExtra("id", replyUser.getId());
								}
								startIntent(sendReplyIntent);
								finish();
							}
						}
					});
			task.execute();			
		}
	}
	
	@Override
	public void onBackPressed() {
		// The slide-out is set after super so it replaces the default exit transition; the
		// btn_back path calls finish() without it.
		super.onBackPressed();
		overridePendingTransition(R.anim.keep, R.anim.slide_out_bottom);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_conform:
			// Any replyType other than 18, 19 or 20, including the 0 that startForNote leaves,
			// sends a note comment.
			if(replyType==18){
				sendTravelDateComment();
			}else if(replyType==19){
				sendPartyComment();
			}else if(replyType==20){
				sendTopicComment();
			}else{
				sendNoteComment();				
			}
			break;
		case R.id.emoticon_toggle:
			// Showing the pager first hides the keyboard so the two do not stack, and ensureLoaded
			// runs once the pager is visible.
			if (emoticonPager.getVisibility() == View.VISIBLE) {
				emoticonPager.setVisibility(View.GONE);
			} else {
				hideKeyboard();
				emoticonPager.setVisibility(View.VISIBLE);
				emoticonPager.ensureLoaded();
			}
			break;
		default:
			break;
		}	
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_reply);
		inputEdit = (EditText) findViewById(R.id.input_edit);

		emoticonToggle = findViewById(R.id.emoticon_toggle);
		emoticonToggle.setOnClickListener(this);

		emoticonPager = (BaseEmoticonPager) findViewById(R.id.vpEmoticon);
		emoticonPager.setEmoticonListener(this);

		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		// A click or a touch both call activateInput, so tapping the input brings the keyboard
		// back and closes the emoticon pager.
		inputEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activateInput();
			}

		});

		inputEdit.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				activateInput();
				// Returning false leaves the touch unconsumed, so the EditText still places the
				// cursor and the click listener still fires.
				return false;
			}
		});

		// A missing "type" reads as 0 and selects the note branch; the single "id" extra is stored
		// in whichever field matches.
		replyType = getIntent().getIntExtra("type", 0);
		if(replyType == 18){
			travelDateId = getIntent().getIntExtra("id", 0);
		}else if(replyType == 19){
			partyId = getIntent().getIntExtra("id", 0);
		}else if(replyType == 20){
			topicId = getIntent().getIntExtra("id", 0);
		}else{
			noteId = getIntent().getIntExtra("id", 0);
		}
		replyUser = (User) getIntent().getSerializableExtra(
				"activity_user_info");
		if (replyUser != null) {
			username = replyUser.getUsername();
			// For username "amy" this builds "@amy ", and the NameSpan covers all 5 characters
			// including the trailing space; SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either
			// edge outside the span.
			mentionText = "@" + username + " ";
			SpannableStringBuilder ssb = new SpannableStringBuilder(mentionText);
			ssb.setSpan(new NameSpan(username, null), 0, mentionText.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			inputEdit.setText(ssb);
			// The cursor goes to the end so typing continues after the mention.
			inputEdit.setSelection(ssb.length());
		} else {
			TextView titleText = (TextView) findViewById(R.id.title_text);
			titleText.setText(R.string.note_comment);
		}

	}

	void hideKeyboard() {
		inputMethodManager.hideSoftInputFromWindow(
				inputEdit.getWindowToken(), 0);
	}

	public void showKeyboard() {
		inputMethodManager.showSoftInputFromInputMethod(
				inputEdit.getWindowToken(), 0);
	}

	@Override
	public void onEmoticonClick(Emoticon emoticon) {
		Editable editText = inputEdit.getText();
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		ssb.append(editText);
		int start = ssb.length();
		ssb.append(emoticon.getName());
		// Both width and height of the bounds use this size, so the image is drawn square.
		int emoSize = BaseEmoticonPager.getEmoticonSize(getApplicationContext());
		try {
			Bitmap tempBitmap = BitmapFactory.decodeStream(getApplicationContext().getAssets().open(emoticon.getPath()));
			Drawable ddEmo = new BitmapDrawable(null, tempBitmap);
			if (ddEmo != null) {
				ddEmo.setBounds(0, 0, emoSize, emoSize);
				ImageSpan emoSpan = new ImageSpan(ddEmo);
				ssb.setSpan(emoSpan, start, ssb.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		} catch (IOException e) {
			LogUtil.logException(e);
		}

		// Replacing the whole text keeps the mention's NameSpan, since append copied existing
		// spans into the builder.
		inputEdit.setText(ssb);
		inputEdit.setSelection(ssb.length());

	}
	
	/**
	 * Focuses the input, closes the emoticon pager and asks for the keyboard, undoing what the
	 * emoticon toggle does.
	 */
	void activateInput(){
		inputEdit.requestFocus();
		inputEdit.requestFocusFromTouch();
		emoticonPager.setVisibility(View.GONE);
		showKeyboard();
	}
	
}
