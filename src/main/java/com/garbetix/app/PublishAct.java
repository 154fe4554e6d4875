/*
 * Drives the screen for composing either a travel note entry or a dynamic post: text with an
 * optional #topic# span, up to PIC_LIMIT photo paths, a date and a located or user-picked address.
 * init fills the form from the TravelNoteCache draft or from the launch extras, and the location
 * listener, onActivityResult, the date picker and the note popup then update the shared fields
 * (pathList, mPoint, mAddress, tags, noteId, selectedTime). On publish, saveCache copies those
 * fields into cacheBean and persists it, and a TravelNoteTask is started with that bean before the
 * screen closes. onDestroy also calls saveCache, so an abandoned form is kept as a draft for the
 * next launch.
 */
package com.garbetix.app;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garbetix.app.adapter.PublishPhotoGridAdapter;
import com.garbetix.app.db.DBManager;
import com.garbetix.app.db.RecentNote;
import com.garbetix.app.frag.DatePickDialog;
import com.garbetix.app.frag.LoadingDialog;
import com.garbetix.app.frag.ShareDialog;
import com.garbetix.app.inter.SimpleLocationListener;
import com.garbetix.app.model.Location;
import com.garbetix.app.model.SubNote;
import com.garbetix.app.model.TravelNote;
import com.garbetix.app.model.TravelNoteCacheBean;
import com.garbetix.app.preference.TravelNoteCache;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.task.TravelNoteTask;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.BitmapUtil;
import com.garbetix.app.util.DateUtil;
import com.garbetix.app.volley.BasicRequest;
import com.garbetix.app.volley.TravelNoteListResponse;
import com.garbetix.app.widget.ExpandGridView;
import com.garbetix.app.widget.NotePopup;
import com.garbetix.app.widget.TopicSpan;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMInfoAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class PublishAct extends BaseSessionAct implements View.OnClickListener {
	
	private final String TAG = PublishAct.class.getName();
	
	/**
	 * Upper bound on attached photos; the picker and camera buttons compute the remaining room
	 * from it, e.g. 7 paths already attached leaves room for 2.
	 */
	public static final int PIC_LIMIT = 9;
	/**
	 * Launch modes read from the "type" extra: 0 is a note entry, 1 restores a failed publish from
	 * the cache, 16 is a dynamic post.
	 */
	public static final int TYPE_PUBLISH_FAILED = 1;
	public static final int TYPE_PUBLISH_DYNAMIC = 16;
	
	/**
	 * Request codes for the activities started here; camera and gallery results arrive as 1 and 2
	 * instead, so these values must stay distinct from those.
	 */
	private final int CODE_LOCATION = 18;
	private final int CODE_PHOTOS = 19;
	private final int CODE_TOPIC = 20;
	
	private View lay_title = null;
	private TextView tv_title = null;
	private TextView tv_date = null;
	private EditText et_input = null;
	private ExpandGridView photoGridV = null;
	private PublishPhotoGridAdapter photoAdapter = null;
	private TextView tv_address = null;
	
	/**
	 * Set once the user picks an address; from then on onResume requests no fix and the location
	 * listener ignores updates, so a chosen address is never overwritten.
	 */
	private boolean isLocationChose = false;
	
	/**
	 * Backing list shared with photoAdapter, so every change must be followed by
	 * notifyDataSetChanged.
	 */
	private List<String> pathList = new ArrayList<String>();
	
	private boolean isMapLoaded = true;
	private LatLng mPoint = null;
	private String mCity;
	private String mAddress;
	/**
	 * Target of the camera capture, saved in onSaveInstanceState so result code 1 can still read
	 * it after the activity is recreated.
	 */
	private Uri photoUri = null;
	private List<TravelNote> mNoteList = new ArrayList<TravelNote>();

	private LoadingDialog dialog = null;
	/**
	 * isNoteLoaded gates showMenu between fetching the note list and showing the popup;
	 * isNoteChanged asks the popup to rebind after the receiver inserts a note.
	 */
	private boolean isNoteLoaded = false;
	private TravelNote selectedNote = null;

	private NotePopup menu = null;
	private boolean isNoteChanged = false;

	private View tv_tips;

	private int type = 0;
	/**
	 * Milliseconds; the cache stores seconds, so it is multiplied by 1000 on load and divided on
	 * save.
	 */
	private long selectedTime;
	private boolean isSimpleAddress = true;
	private String noteName;
	/**
	 * 0 means no note chosen, which toPublishNote rejects.
	 */
	private long noteId;
	/**
	 * Circle id from the "quan_id" extra; 0 means none and leads to a circle-free post in
	 * toPublishDynamic.
	 */
	private int circleId;
	/**
	 * Topic text without the surrounding '#' marks; the editor holds it as "#" + tags + "#".
	 */
	private String tags;
	
	private boolean ingoreCircleId = true;

	private UMSocialService socialService = null;

	private DatePickDialog pickDialog = null;

	/**
	 * Makes saveCache write only once per activity instance; the call in onDestroy after a publish
	 * is then a no-op.
	 */
	private boolean isCacheSaved = false;

	private TravelNoteCacheBean cacheBean = null;

	private LocationManagerProxy mAMapLocationManager;
	
	private ShareDialog shareDialog;

	
	/**
	 * Each launcher starts the screen only when UserPreference.checkLogin passes; otherwise
	 * nothing is started here.
	 */
	public static void callMe(Activity act){
		if(UserPreference.checkLogin(act)){
			Intent intent = new Intent(act, PublishAct.class);
			act.startActivity(intent);
			act.overridePendingTransition(R.anim.footer_appear, R.anim.disappear);
		}
	}
	
	public static void callMeForDynamic(Activity act){
		if(UserPreference.checkLogin(act)){
			Intent intent = new Intent(act, PublishAct.class);
			intent.putExtra("type", TYPE_PUBLISH_DYNAMIC);
			act.startActivity(intent);
			act.overridePendingTransition(R.anim.footer_appear, R.anim.disappear);
		}
	}
	
	/**
	 * Same as the dynamic launcher but also passes the circle id, which init reads into circleId.
	 */
	public static void callMeForDynamic(Activity act, int circleId){
		if(UserPreference.checkLogin(act)){
			Intent intent = new Intent(act, PublishAct.class);
			intent.putExtra("type", TYPE_PUBLISH_DYNAMIC);
			intent.putExtra("quan_id", circleId);
			act.startActivity(intent);
			act.overridePendingTransition(R.anim.footer_appear, R.anim.disappear);
		}
	}

	/**
	 * Starts a dynamic post whose editor opens with "#title#"; the non-empty "tags" extra also
	 * skips restoring the cached draft text.
	 */
	public static void callMeForTopic(Activity act, String title) {
		if(UserPreference.checkLogin(act)){
			Intent intent = new Intent(act, PublishAct.class);
			intent.putExtra("tags", title);
			intent.putExtra("type", TYPE_PUBLISH_DYNAMIC);
			act.startActivity(intent);
			act.overridePendingTransition(R.anim.footer_appear, R.anim.disappear);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Finishes with the reverse of the enter animation used by the launchers.
		finish();
		overridePendingTransition(R.anim.appear, R.anim.footer_disappear);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("photoUri", photoUri);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			photoUri = savedInstanceState.getParcelable("photoUri");
		}
		setContentView(R.layout.publish);
		
		lay_title = findViewById(R.id.lay_title);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_address = (TextView) findViewById(R.id.tv_address);
		et_input = (EditText) findViewById(R.id.et_input);
		tv_tips = findViewById(R.id.tv_tips);
		
		photoGridV = (ExpandGridView) findViewById(R.id.photo_grid_view);
		photoAdapter = new PublishPhotoGridAdapter(getApplicationContext(), pathList);
		photoGridV.setAdapter(photoAdapter);
		// Tapping a thumbnail removes that photo; when the last one goes the grid is hidden and
		// the tips view shown.
		photoGridV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				pathList.remove(position);
				photoAdapter.notifyDataSetChanged();
				
				if(pathList.isEmpty()){
					photoGridV.setVisibility(View.GONE);
					tv_tips.setVisibility(View.VISIBLE);
				}else{
					photoGridV.setVisibility(View.VISIBLE);
					tv_tips.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		// Must run before init, which replays cached share selections into shareDialog and skips
		// them if it is still null.
		initShareDialog();
		
		init();
	}
	
	private void init(){
		// Reads the launch mode; a failed publish may switch it to TYPE_PUBLISH_DYNAMIC below when
		// the cached draft was a dynamic post.
		type = getIntent().getIntExtra("type", 0);
		cacheBean = TravelNoteCache.get(getApplicationContext());
		String content = null;
		String topic;
		// Failed-publish mode restores the whole draft, including address, coordinates and chosen
		// note, so the post can be resent unchanged.
		if(type == TYPE_PUBLISH_FAILED){
			selectedTime = cacheBean.getNoteTime() * 1000L;
			mCity = cacheBean.getCity();
			mAddress = cacheBean.getAddress();
			tv_address.setText(mAddress);
			// With mPoint restored, onResume requests no new location fix.
			mPoint = new LatLng(cacheBean.getLat(), cacheBean.getLng());
			
			List<String> tempPath = cacheBean.getPathList();
			for (String path : tempPath) {
				handlePhoto(path);
			}
			
			List<String> tempShare = cacheBean.getShareList();
			for (String shareStr : tempShare) {
				@SuppressWarnings("unchecked")
				SHARE_MEDIA share = SHARE_MEDIA.valueOf(SHARE_MEDIA.class, shareStr);
				if(shareDialog != null){
					shareDialog.shareButtonSetting(share);
				}
			}
			
			if(cacheBean.getType() == TYPE_PUBLISH_DYNAMIC){
				tv_title.setText(R.string.publish_dynamic);
				tv_title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				type = TYPE_PUBLISH_DYNAMIC;
			}else{
				noteId = cacheBean.getNoteId();
				noteName = cacheBean.getNoteName();
				tv_title.setText(noteName);
			}
			
			topic = cacheBean.getTag();
			content = cacheBean.getContent();
			
		}else{
			// Normal launch: the cached draft text, photos, date and shares are restored only when
			// no topic was passed in; location is never restored on this path.
			String tempTag = getIntent().getStringExtra("tags");
			
			if(TextUtils.isEmpty(tempTag)){
				selectedTime = cacheBean.getNoteTime() * 1000L;
				
				List<String> tempPath = cacheBean.getPathList();
				for (String path : tempPath) {
					handlePhoto(path);
				}
				
				List<String> tempShare = cacheBean.getShareList();
				for (String shareStr : tempShare) {
					@SuppressWarnings("unchecked")
					SHARE_MEDIA share = SHARE_MEDIA.valueOf(SHARE_MEDIA.class, shareStr);
					if(shareDialog != null){
						shareDialog.shareButtonSetting(share);
					}
				}
				
				topic = cacheBean.getTag();
				content = cacheBean.getContent();
			}else{
				topic = tempTag;
			}
			
			if(type == TYPE_PUBLISH_DYNAMIC){
				circleId = getIntent().getIntExtra("quan_id", 0);
				tv_title.setText(R.string.publish_dynamic);
				tv_title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}else{
				// Note mode preselects the note last chosen by this user, stored in the database
				// by saveCache.
				int myId = UserPreference.getUserId(getApplicationContext());
				RecentNote recentNote = DBManager.getInstance(getApplicationContext()).queryRecentNote(myId);
				if(recentNote != null){
					noteId = recentNote.getId();
					noteName = recentNote.getName();
					tv_title.setText(noteName);
				}
			}
		}
		
		// Dynamic posts show no date and leave the title inert; only note mode opens the note
		// popup.
		if(type == TYPE_PUBLISH_DYNAMIC){
			tv_date.setVisibility(View.GONE);
		}else{
			lay_title.setOnClickListener(this);
		}
		
		// A missing cached time (0) falls back to now.
		if(selectedTime == 0){
			selectedTime = System.currentTimeMillis();
		}
		
		String curDateStr = DateUtil.timeToDateStr10(selectedTime);
		tv_date.setText(curDateStr);
		
		// Wraps the topic as "#topic#" so setupContentByTag can locate and style it within the
		// text.
		String fakeTopic = null;
		if(!TextUtils.isEmpty(topic)){
			tags = topic;
			fakeTopic = "#" + tags + "#";
		}
		
		setupContentByTag(fakeTopic, content);
	}
	
	void moveCameraAfterLoaded(){
		// Only refreshes the address label with mAddress once a point exists.
		if(isMapLoaded && mPoint != null && tv_address != null){
			tv_address.setText(mAddress);
		}
	}

	/**
	 * Replaces the current topic with a new one at the head of the text, e.g. tags "beach" and
	 * text "#beach#sunny" with text "park" become "#park#sunny"; replace drops every copy of the
	 * old marker.
	 */
	void addTagToContent(String text) {
		if(!TextUtils.isEmpty(text)){
			String content = et_input.getText().toString();
			if(!TextUtils.isEmpty(tags) && !TextUtils.isEmpty(content)){
				String oldFakeTag = "#" + tags + "#";
				if(content.contains(oldFakeTag)){
					content = content.replace(oldFakeTag, "");
				}
			}
			
			tags = text;
			String fakeTag = "#" + tags + "#";
			content = fakeTag + content;
			
			setupContentByTag(fakeTag, content);
		}
	}
	
	/**
	 * Without a topic the plain text is set; with one, an empty text becomes just the marker, and
	 * the cursor is put at the end either way.
	 */
	void setupContentByTag(String fakeTopic, String content){
		if(TextUtils.isEmpty(fakeTopic)){
			if(!TextUtils.isEmpty(content)){
				et_input.setText(content);
				et_input.setSelection(content.length());
			}
		}else{
			if(TextUtils.isEmpty(content)){
				content = fakeTopic;
			}
			SpannableString span = new SpannableString(content);
			// Only the first occurrence of the marker gets a TopicSpan.
			if(content.contains(fakeTopic)){
				int start = content.indexOf(fakeTopic);
				int end = start + fakeTopic.length();
				TopicSpan gSpan = new TopicSpan(fakeTopic, null);
				span.setSpan(gSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			et_input.setText(span);
			et_input.setSelection(span.length());
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Form data is applied only on RESULT_OK; the social SSO callback below is forwarded for
		// every result.
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
				// Codes 1 and 2 are the camera and gallery results; the camera writes to the path
				// saved in photoUri.
				case 1://camera
					handlePhoto(photoUri.getPath());
					break;
					
				case 2://gallery
					Uri uri = data.getData();
					String path = BitmapUtil.getRealPathFromUri(getApplicationContext(), uri);
					handlePhoto(path);
					break;
					
				case CODE_LOCATION:
					isLocationChose = true;
					mPoint = data.getParcelableExtra("location");
					mAddress = data.getStringExtra("address");
					mCity = data.getStringExtra("city");
					moveCameraAfterLoaded();
					break;
					
				case CODE_PHOTOS:
					// The picker returns a set of paths; each is appended in iteration order.
					HashSet<String> resultSet = (HashSet<String>) data.getSerializableExtra("data");
					if(resultSet != null && !resultSet.isEmpty()){
						Iterator<String> it = resultSet.iterator();
						while (it.hasNext()) {
							String resultPath = (String) it.next();
							handlePhoto(resultPath);
						}
					}
					break;
					
				case CODE_TOPIC:
					String text = data.getStringExtra("tags");
					addTagToContent(text);
					break;

				default:
					break;
			}
		}
		
		// Lets the social login flow started in shareButtonSetting complete, since its result also
		// comes back through this method.
		if(socialService != null){
			UMSsoHandler ssoHandler = socialService.getConfig().getSsoHandler(requestCode);
			if (ssoHandler != null) {
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Asks for location only while neither a user choice nor a point exists, e.g. a fresh
		// launch outside failed-publish mode.
		if(!isLocationChose && mPoint == null){
			if(mAMapLocationManager == null){
				mAMapLocationManager = LocationManagerProxy.getInstance(PublishAct.this);
			}
			mAMapLocationManager.requestLocationUpdates("lbs", 5000, 10, mLocationListener );
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops updates while paused; onResume re-requests them if still no point exists.
		if(mAMapLocationManager != null){
			mAMapLocationManager.removeUpdates(mLocationListener );
		}
	}
	
	@Override
	protected void onDestroy() {
		// saveCache runs before super.onDestroy, so an unpublished form is written to the cache as
		// a draft.
		if(mAMapLocationManager != null){
			mAMapLocationManager.destory();
		}
		unregisterAppReceiver(receiver);
		saveCache();
		super.onDestroy();
	}
	
	/**
	 * Takes the first non-null fix, stores point, city and address, then unregisters itself, so at
	 * most one fix is used per request.
	 */
	private SimpleLocationListener mLocationListener = new SimpleLocationListener(){

		@Override
		public void onLocationChanged(AMapLocation aLocation) {
			if(aLocation != null){//定位成功
				if(!isLocationChose){
					mPoint = new LatLng(aLocation.getLatitude(), aLocation.getLongitude());
					mCity = aLocation.getCity();
					String distrint = aLocation.getDistrict();//区
					// The short form concatenates city and district; otherwise the "desc" extra
					// from the fix is used, if present.
					if(isSimpleAddress){
						mAddress = mCity + distrint;
					}else{
						Bundle extra = aLocation.getExtras();
						if(extra != null){
							mAddress = extra.getString("desc");
						}
					}
					
					moveCameraAfterLoaded();
					
					if(mAMapLocationManager != null){
						mAMapLocationManager.removeUpdates(mLocationListener);
					}
				}
			}
		}
		
	};
	
	@Override
	protected void onStart() {
		super.onStart();
		// The flag stops repeated onStart calls from registering the receiver twice; it is
		// unregistered in onDestroy.
		if (receiverRegistered) {
			return;
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.garbetix.app_action_note_created");
		filter.addAction("com.garbetix.app_action_dynamic_send");
		registerAppReceiver(receiver, filter);
		receiverRegistered = true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		case R.id.btn_done:
			// The same done button publishes a dynamic post or a note entry depending on the
			// launch mode.
			if(type == TYPE_PUBLISH_DYNAMIC){
				toPublishDynamic();
			}else{
				toPublishNote();
			}
			break;
			
		case R.id.tv_date:
			if(pickDialog == null){
				pickDialog = new DatePickDialog(new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// Rejects dates after the current moment and keeps the previous selection;
						// the dialog is created once and reused.
						long tempTime = DateUtil.pickerTime(year, monthOfYear, dayOfMonth);
						if(tempTime > System.currentTimeMillis()){
							AppUtils.showToast(getApplicationContext(), R.string.date_format_error);
						}else{
							selectedTime = tempTime;
							String curDateStr = DateUtil.timeToDateStr10(selectedTime);
							tv_date.setText(curDateStr);
						}
					}
				});
			}
			showDialogFragment(pickDialog);
			break;
			
		case R.id.tv_address:
			ShareLocationAct.startForAddress(this, CODE_LOCATION);
			break;
			
		case R.id.lay_title:
			if(type != TYPE_PUBLISH_DYNAMIC){
				showMenu(v);
			}
			break;
			
		case R.id.btn_publish_images:
			// Remaining room, e.g. PIC_LIMIT 9 with 9 paths gives 0 and shows the limit toast
			// instead of the picker.
			int count = PIC_LIMIT - pathList.size();
			if(count <= 0){
				AppUtils.showToast(getApplicationContext(), R.string.pic_count_limited);
			}else{
				ChoosePhotoAct.start(this, CODE_PHOTOS, count);
			}
			break;
		
		case R.id.btn_publish_photo:
			int count2 = PIC_LIMIT - pathList.size();
			if(count2 <= 0){
				AppUtils.showToast(getApplicationContext(), R.string.pic_count_limited);
			}else{
				// Keeps the capture Uri so the code-1 result can read the file path.
				photoUri = AppUtils.launchCamera(this);
			}
			break;
			
		case R.id.btn_publish_topic:
			ChooseTopicAct.callMe(this, CODE_TOPIC);
			break;
		}
	}
	
	/**
	 * The WEIXIN targets are toggled only when that app is installed and need no login here; every
	 * other target goes through shareButtonSetting.
	 */
	void initShareDialog(){
		if(shareDialog == null){
			shareDialog = new ShareDialog(this, new ShareDialog.Listener() {
				@Override
				public void onSocialClick(SHARE_MEDIA share) {
					if(SHARE_MEDIA.WEIXIN.equals(share) || SHARE_MEDIA.WEIXIN_CIRCLE.equals(share)){
						IWXAPI wxapi = MyApplication.getInstance().getWxApi();
						if (wxapi.isWXAppInstalled()) {
							shareDialog.shareButtonSetting(share);
						}
					}else{
						shareButtonSetting(share);
					}
				}
			});
		}
	}
	
	/**
	 * A target already in the selected list is handed straight to the dialog; otherwise the user
	 * must be authorised for it first.
	 */
	private void shareButtonSetting(final SHARE_MEDIA share) {
		String shareStr = share.toString();
		if(shareDialog.getShares().contains(shareStr)){
			shareDialog.shareButtonSetting(share);
		}else{
			
			// The social service is built lazily with QZone and Sina SSO handlers, and its
			// callbacks return through onActivityResult.
			if(socialService == null){
				socialService = UMServiceFactory.getUMSocialService("com.garbetix.app", RequestType.SOCIAL);
				socialService.getConfig().setQZoneSsoHandler(new QZoneSsoHandler(PublishAct.this));
				socialService.getConfig().setSinaSsoHandler(new SinaSsoHandler());		
			}
			
			// Already authorised targets are toggled at once, without another login.
			boolean isOauthed = UMInfoAgent.isOauthed(PublishAct.this, share);
			
			if(isOauthed){
				shareDialog.shareButtonSetting(share);
			}else{
				socialService.doOauthVerify(PublishAct.this, share, new SocializeListeners.UMAuthListener() {
					
					@Override
					public void onStart(SHARE_MEDIA platform) {}
					
					@Override
					public void onError(SocializeException e, SHARE_MEDIA platform) {
						AppUtils.showToast(getApplicationContext(), R.string.oauth_failed);
					}
					
					@Override
					public void onComplete(Bundle bundle, SHARE_MEDIA platform) {
						// Login counts as successful only when the result bundle carries a
						// non-empty "uid"; only then is the target toggled.
						boolean isSuccess = false;
						if(bundle != null){
							String uid = bundle.getString("uid");
							if(!TextUtils.isEmpty(uid)){
								isSuccess = true;
							}
						}
						if(isSuccess){
							AppUtils.showToast(getApplicationContext(), R.string.oauth_success);
							shareDialog.shareButtonSetting(share);
						}else{
							AppUtils.showToast(getApplicationContext(), R.string.oauth_failed);
						}
					}
					
					@Override
					public void onCancel(SHARE_MEDIA platform) {
						AppUtils.showToast(getApplicationContext(), R.string.oauth_cancled);
					}
				});
				
			}
		}
	}
	
	/**
	 * The first tap fetches the note list; when the fetch succeeds while the loading dialog is
	 * still visible, this method is called again and shows the popup.
	 */
	void showMenu(View v){
		if(isNoteLoaded){
			
			if(menu == null){
				menu = new NotePopup(this);
				menu.setListener(new NotePopup.Listener() {

					@Override
					public void onDismiss() {
						tv_title.setSelected(false);
					}

					@Override
					public void onItemClick(int position, TravelNote note) {
						// Row 0 opens note creation instead of selecting; other rows set noteId,
						// noteName and selectedNote, the last of which saveCache stores as the
						// recent note.
						if(position == 0){
							CreateTravelNoteAct.callMe(PublishAct.this);
						}else{
							noteId = note.getId();
							noteName = note.getName();
							tv_title.setText(noteName);
							selectedNote = note;
						}
					}
					
				});
				menu.bindData(mNoteList);
			}
			
			// Rebinds after the receiver inserted a note, so the popup shows it.
			if(isNoteChanged){
				isNoteChanged = false;
				menu.bindData(mNoteList);
			}
			
			menu.show(v);
			tv_title.setSelected(true);
		}else{
			loadGoingTravelNote();
		}
	}
	
	/**
	 * Ignores empty paths, e.g. a gallery Uri whose file path could not be resolved.
	 */
	private void handlePhoto(String path) {
		if(!TextUtils.isEmpty(path)){
			pathList.add(path);
			photoAdapter.notifyDataSetChanged();
			
			if(pathList.isEmpty()){
				photoGridV.setVisibility(View.GONE);
				tv_tips.setVisibility(View.VISIBLE);
			}else{
				photoGridV.setVisibility(View.VISIBLE);
				tv_tips.setVisibility(View.INVISIBLE);
			}
		}
	}

	void loadGoingTravelNote(){
		// Shows a loading dialog for the request; both the success and error paths dismiss it with
		// state loss allowed.
		dialog = new LoadingDialog();
		showDialogFragment(dialog);
		String userkey = UserPreference.getUserKey(getApplicationContext());
		
		Uri.Builder builder = Uri.parse("https://api.travel.example/note/before").buildUpon();
		builder.appendQueryParameter("ak", userkey);
		
		BasicRequest<TravelNoteListResponse> request = new BasicRequest<TravelNoteListResponse>(
				builder.toString(),
				TravelNoteListResponse.class, 
				new Response.Listener<TravelNoteListResponse>() {
					@Override
					public void onResponse(TravelNoteListResponse response) {
						if(AppUtils.handleResponse(getApplicationContext(), response)){
							isNoteLoaded = true;
							List<TravelNote> list = response.getData().getTravelNotes();
							// An empty or null list keeps the previous notes but still marks the
							// list as loaded.
							if(list != null && list.size() > 0){
								mNoteList.clear();
								mNoteList.addAll(list);
							}
							// Opens the popup only if the loading dialog was not dismissed during
							// the request.
							if(dialog.isVisible()){
								showMenu(lay_title);
							}
						}
						dialog.dismissAllowingStateLoss();
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dialog.dismissAllowingStateLoss();
						AppUtils.showGenericError(getApplicationContext());
					}
				});
		addRequest(request, TAG);
	}
	
	/**
	 * Checks text, then note choice, then location, showing the first failure; saveCache must run
	 * first because the task reads cacheBean.
	 */
	void toPublishNote(){
		String content = et_input.getText().toString();
		if(TextUtils.isEmpty(content)){
			AppUtils.showToast(getApplicationContext(), R.string.write_sth_now);
		}else if(noteId == 0){
			AppUtils.showToast(getApplicationContext(), R.string.please_choose_note);
		}else if(mPoint == null){
			AppUtils.showToast(getApplicationContext(), R.string.no_map_point);
		}else{
			saveCache();
			
			AppUtils.showToast(getApplicationContext(), R.string.publishing);
			
			//开始发布任务
			new TravelNoteTask(getApplicationContext(), cacheBean).execute();
			
			finish();
		}
	}
	
	/**
	 * Needs text and a location but no note; saveCache fills cacheBean before any task starts.
	 */
	void toPublishDynamic(){
		String content = et_input.getText().toString();
		if(TextUtils.isEmpty(content)){
			AppUtils.showToast(getApplicationContext(), R.string.write_sth_now);
		}else if(mPoint == null){
			AppUtils.showToast(getApplicationContext(), R.string.no_map_point);
		}else{
			saveCache();
			
			// A post with no circle goes out directly; a positive circle id is stored in the
			// bean's note id field before sending; any other value opens circle choice.
			if(ingoreCircleId && circleId == 0){
				//开始发布动态任务
				new TravelNoteTask(getApplicationContext(), cacheBean).execute();
				finish();
			}else{
				if(circleId > 0){
					cacheBean.setNoteId(circleId);
					
					//开始带圈发布动态
					new TravelNoteTask(getApplicationContext(), cacheBean).execute();
					finish();
				}else{
					CircleChooseAct.callMe(PublishAct.this);
				}
			}
		}
	}
	
	/**
	 * Copies the form into cacheBean and persists it, creating the bean if init left it null.
	 */
	void saveCache(){
		if(!isCacheSaved){
			isCacheSaved = true;
			String content = et_input.getText().toString();
			if(cacheBean == null){
				cacheBean = new TravelNoteCacheBean();
			}
			
			cacheBean.setContent(content);
			
			// The topic is kept only if its "#tag#" marker is still in the text, e.g. a user who
			// deleted "#park#" saves with no tag.
			if(TextUtils.isEmpty(content)){
				cacheBean.setTag(null);
			}else{
				String fakeTag = "#" + tags + "#";
				if(TextUtils.isEmpty(tags) || !content.contains(fakeTag)){
					cacheBean.setTag(null);
				}else{
					cacheBean.setTag(tags);
				}
			}
			
			cacheBean.setAddress(mAddress);
			cacheBean.setCity(mCity);
			// Stored in seconds with truncation, e.g. 1,234,567 ms becomes 1234.
			cacheBean.setNoteTime(selectedTime / 1000);
			if(mPoint != null){
				cacheBean.setLat((float)mPoint.latitude);
				cacheBean.setLng((float)mPoint.longitude);
			}
			
			cacheBean.setPathList(pathList);
			
			List<String> shareList = shareDialog.getShares();
			cacheBean.setShareList(shareList);
			
			if(type == TYPE_PUBLISH_DYNAMIC){
				cacheBean.setType(TYPE_PUBLISH_DYNAMIC);
			}else{
				cacheBean.setType(0);
				
				//缓存选择的笔记以便下次默认选择
				if(selectedNote != null){
					RecentNote recentNote = new RecentNote();
					recentNote.setId(selectedNote.getId());
					recentNote.setName(selectedNote.getName());
					int myId = UserPreference.getUserId(getApplicationContext());
					DBManager.getInstance(getApplicationContext()).saveRecentNote(myId, recentNote);
				}
				
				cacheBean.setNoteId(noteId);
				cacheBean.setNoteName(noteName);
			}
			
			TravelNoteCache.save(getApplicationContext(), cacheBean);
		}
	}
	
	/**
	 * Guards onStart against registering the receiver twice.
	 */
	private boolean receiverRegistered = false;
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Inserts the new note at the head of the list, marks the popup for rebinding and
			// selects it.
			if("com.garbetix.app_action_note_created".equals(action)){
				TravelNote note = (TravelNote)intent.getSerializableExtra(action);
				mNoteList.add(0, note);
				isNoteChanged = true;
				noteId = note.getId();
				noteName = note.getName();
				tv_title.setText(noteName);
				selectedNote = note;
			}else if("com.garbetix.app_action_dynamic_send".equals(action)){
				finish();
			}
		}
	};
	
	/**
	 * Sums straight-line distances along the route of sub-notes played before noteTime (ms), then
	 * adds the leg from the last of them to point; e.g. valid A, B, C gives AB + BC + C-to-point,
	 * truncated to int.
	 */
	public static int distanceMeaure(long noteTime, LatLng point, List<SubNote> subNoteList){
		if(subNoteList != null && subNoteList.size() > 0){
			List<SubNote> validList = new ArrayList<SubNote>();
			for (SubNote note : subNoteList) {
				long travelTime = note.getPlay_time() * 1000L;
				// play_time is in seconds and scaled to ms; a sub-note at exactly noteTime is
				// excluded.
				if(travelTime < noteTime){//符合条件
					validList.add(note);
				}
			}
			
			if(validList.size() > 0){
				float tDistance = 0;
				Location lastlocation = validList.get(0).getLocation();
				for (int i = 1; i < validList.size(); i++) {
					Location location = validList.get(i).getLocation();
					LatLng latlng1 = new LatLng(lastlocation.getLat(), lastlocation.getLng());
					LatLng latlng2 = new LatLng(location.getLat(), location.getLng());
					tDistance += AMapUtils.calculateLineDistance(latlng1, latlng2);
					lastlocation = location;
				}
				LatLng latlng1 = new LatLng(lastlocation.getLat(), lastlocation.getLng());
				
				tDistance += AMapUtils.calculateLineDistance(latlng1, point);
				
				return (int) tDistance;
			}
		}
		// No sub-notes, or none before noteTime, gives 0.
		return 0;
	}

}
