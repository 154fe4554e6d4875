/*
 * Shows a user's profile page in a fragment and manages that user's photo wall. A UserPage passed
 * to setupUIWithData(UserPage) is kept in mUserPage and drawn once the view exists, either then or
 * from onActivityCreated. Drawing also sets userId, which the click and tab handlers pass to the
 * screens they open, and it picks an editable or read-only photo grid depending on whether the
 * page belongs to the signed-in user. For the owner, the grid's non-photo item offers camera or
 * gallery: results come back through onActivityResult, are cropped, and are uploaded as multipart
 * requests, while a long press offers deletion. Successful changes refresh the grid and, inside
 * PersonInfoActV3, are broadcast locally so other instances can apply them through onPhotoAdded
 * and onPhotoDeleted.
 */
package com.garbetix.app.frag;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garbetix.app.BaseActivity;
import com.garbetix.app.ChoosePhotoAct;
import com.garbetix.app.PersonInfoActV3;
import com.garbetix.app.PhotoAct;
import com.garbetix.app.R;
import com.garbetix.app.UserBeentoAct;
import com.garbetix.app.UserDynamicAct;
import com.garbetix.app.UserFansAct;
import com.garbetix.app.UserFollowAct;
import com.garbetix.app.UserTravelDateAct;
import com.garbetix.app.UserTravelNoteAct;
import com.garbetix.app.UserWishgoAct;
import com.garbetix.app.adapter.PersonPhotoGridAdapter;
import com.garbetix.app.adapter.TextHorizontalTabAdapter;
import com.garbetix.app.adapter.UserListAdapterV3;
import com.garbetix.app.adapter.UserPhotoGridAdapter;
import com.garbetix.app.model.Location;
import com.garbetix.app.model.Photo;
import com.garbetix.app.model.SubNote;
import com.garbetix.app.model.TravelDate;
import com.garbetix.app.model.UserPage;
import com.garbetix.app.preference.LocationPreference;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.AsyncImage;
import com.garbetix.app.volley.BasicRequest;
import com.garbetix.app.volley.CodeResponse;
import com.garbetix.app.volley.MultiPartRequest;
import com.garbetix.app.volley.PhotoListResponse;
import com.garbetix.app.widget.ExpandGridView;
import com.garbetix.app.widget.HorizontalWeightTab;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Listens for view clicks, follow/fans tab clicks, and photo grid taps and long presses, all
 * routed to the methods below.
 */
public class UserInfoFragV3 extends Fragment implements View.OnClickListener, HorizontalWeightTab.OnTabClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Prefix for the tags that the upload and delete requests are queued under.
     */
    private final String TAG = UserInfoFragV3.class.getName();
    
	private ImageView iv_bg;
	private ImageView iv_head;
	/**
	 * Full-size head image, opened on tap, while the head view itself shows the small image; it
	 * stays null or empty until a page is drawn, and a tap does nothing then.
	 */
	private String headUrl;
	private TextView tv_level;
	private TextView tv_id;
	private TextView tv_singnature;
	private TextView tv_gender;
	private TextView tv_age;
	private TextView tv_horoscope;
	private TextView tv_city;
	private TextView tv_distance;
	
	/**
	 * Tab indices for onTabClick; they match the getTab(0) and getTab(1) views that setupFollow
	 * and setupFans write to.
	 */
	private final int POSITION_FOLLOW = 0;
	private final int POSITION_FANS = 1;
    
    /**
     * Three tag views that UserListAdapterV3.setupUserTagView fills from the page's tags.
     */
    private TextView [] tvTags = new TextView[3];
    
    private View lay_note;
	private ImageView iv_note_photo;
	private TextView tv_note_name;
	private View lay_dynamic;
	private ImageView iv_dynamic;
	private TextView tv_dynamic;
	private TextView tv_owner_dynamic;
	private TextView tv_owner_dynamic_count;
	private TextView tv_travel_date;
	private TextView tv_owner_date;
	private TextView tv_owner_date_count;
	private TextView tv_wish_go;
	private TextView tv_been_to;
    
    private View lay_date;
    private ImageView iv_travel_date;
    
    private HorizontalWeightTab mHorizontalTab = null;
    private TextHorizontalTabAdapter mHorizontalTabSource = null;
    
    private View lay_user_photo = null;
    private ExpandGridView photoGridV = null;
    /**
     * One list instance for the fragment's lifetime, handed to each grid adapter; it is cleared
     * and refilled rather than replaced, so adapters and handlers always see the same list.
     */
    private ArrayList<Photo> userPhotos = new ArrayList<Photo>();
    /**
     * A PersonPhotoGridAdapter on the signed-in user's own page and a UserPhotoGridAdapter
     * otherwise; the click handlers branch on which one it is.
     */
    private BaseAdapter mUserPhotoAdapter = null;
    
    /**
     * Set only when a page is drawn, so before that the click and tab handlers pass 0.
     */
    private int userId;
    /**
     * Request code for ChoosePhotoAct, kept apart from codes 1 to 3, which onActivityResult treats
     * as camera, album and crop results.
     */
    private final int CODE_PHOTOS = 16;
    /**
     * Created on first use and reused for later taps on the add item.
     */
    private OptionListDialog picDialog = null;
    /**
     * Holds the camera output and then the crop output between activity results, so it is saved in
     * the instance state.
     */
    private Uri photoUri = null;
    
    /**
     * Last page given to setupUIWithData; null until then, and the photo handlers read it without
     * a null check.
     */
    private UserPage mUserPage = null;
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_user_info_v3, container,
				false);
		
		iv_bg = (ImageView) view.findViewById(R.id.iv_head_bg);
		iv_head = (ImageView) view.findViewById(R.id.iv_head);
		tv_level = (TextView) view.findViewById(R.id.tv_level);
		tv_id = (TextView) view.findViewById(R.id.tv_user_id);
		tv_singnature = (TextView) view.findViewById(R.id.tv_singnature);
		tv_gender = (TextView) view.findViewById(R.id.tv_gender);
		tv_age = (TextView) view.findViewById(R.id.tv_age);
		tv_horoscope = (TextView) view.findViewById(R.id.tv_horoscope);
		tv_city = (TextView) view.findViewById(R.id.tv_city);
		tv_distance = (TextView) view.findViewById(R.id.tv_distance);
		tv_distance.setVisibility(View.GONE);
		
		tvTags[0] = (TextView) view.findViewById(R.id.tv_user_tag_01);
		tvTags[1] = (TextView) view.findViewById(R.id.tv_user_tag_02);
		tvTags[2] = (TextView) view.findViewById(R.id.tv_user_tag_03);

		lay_note = view.findViewById(R.id.lay_travel_note);
		iv_note_photo = (ImageView) view.findViewById(R.id.iv_photo);
		tv_note_name = (TextView) view.findViewById(R.id.tv_content);
		
		lay_dynamic = view.findViewById(R.id.lay_dynamic);
		iv_dynamic = (ImageView) view.findViewById(R.id.iv_dynamic);
		tv_dynamic = (TextView) view.findViewById(R.id.tv_dynamic);
		tv_owner_dynamic = (TextView) view.findViewById(R.id.tv_owner_dynamic);
		tv_owner_dynamic_count = (TextView) view.findViewById(R.id.tv_owner_dynamic_count);
		
		lay_date = view.findViewById(R.id.lay_travel_date);
		iv_travel_date = (ImageView) view.findViewById(R.id.iv_travel_date);
		tv_travel_date = (TextView) view.findViewById(R.id.tv_travel_date);
		tv_owner_date = (TextView) view.findViewById(R.id.tv_owner_travel_date);
		tv_owner_date_count = (TextView) view.findViewById(R.id.tv_owner_travel_date_count);
		
		tv_wish_go = (TextView) view.findViewById(R.id.tv_wish_go);
		tv_been_to = (TextView) view.findViewById(R.id.tv_been_to);
		
		mHorizontalTab = (HorizontalWeightTab) view.findViewById(R.id.horizontal_bar);
		mHorizontalTabSource = new TextHorizontalTabAdapter(getActivity());
		// Binding the tab source here gives setupFollow and setupFans their tab views, so those
		// methods need onCreateView to have run.
		mHorizontalTab.bindTabSource(mHorizontalTabSource);
		mHorizontalTab.setOnTabClickListener(this);

		lay_user_photo = view.findViewById(R.id.lay_user_photo);
		photoGridV = (ExpandGridView) view.findViewById(R.id.photo_grid_view);
		photoGridV.setOnItemClickListener(this);
		
		iv_head.setOnClickListener(this);
		lay_note.setOnClickListener(this);
		lay_dynamic.setOnClickListener(this);
		lay_date.setOnClickListener(this);
		view.findViewById(R.id.lay_wish_go).setOnClickListener(this);
		view.findViewById(R.id.lay_been_to).setOnClickListener(this);

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Kept so a crop result can still find the image if the fragment is recreated while the
		// camera or cropper is open.
		outState.putParcelable("photoUri", photoUri);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null) {
			// Restored before drawing so onActivityResult can use it after recreation.
			photoUri = savedInstanceState.getParcelable("photoUri");
		}
		// Draws the page if one was set before the view existed; otherwise it returns without
		// doing anything.
		setupUIWithData();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
	    // Long press does something only on the owner's grid, and never on the non-photo item that
	    // isFakeClicked reports.
	    if (mUserPhotoAdapter instanceof PersonPhotoGridAdapter) {
	        boolean isFaked = ((PersonPhotoGridAdapter) mUserPhotoAdapter).isFakeClicked(position);
	        
	        if (!isFaked) {
	            final Photo photo = (Photo) ((Adapter) parent.getAdapter()).getItem(position);
	            // The click listener ignores which, so choosing any entry in the option list
	            // deletes the photo.
	            final OptionListDialog optionDialog = new OptionListDialog(R.array.user_photo_option, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deletePhoto(photo);
                    }
                });
	            ((BaseActivity) getActivity()).showDialogFragment(optionDialog);
	        }
	    }
        
        // Returning true consumes the long press, so the item click is not also fired.
        return true;
    }
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    if (null != mUserPhotoAdapter) {
	        // On the owner's grid one position is not a photo and opens the add-photo choices
	        // instead of the viewer.
	        if (mUserPhotoAdapter instanceof PersonPhotoGridAdapter) {    // 个人页面
	            boolean isFaked = ((PersonPhotoGridAdapter) mUserPhotoAdapter).isFakeClicked(position);
	            
	            if (isFaked) {
	                if (null == picDialog) {
	                    picDialog = new OptionListDialog(R.array.dailog_send_photo_items, new DialogInterface.OnClickListener() {
	                        
	                        @Override
	                        public void onClick(DialogInterface dialog, int which) {
	                            switch (which) {
	                            case 0:
	                                // The returned Uri is kept so the camera result, request code
	                                // 1, can be passed to the cropper.
	                                photoUri = AppUtils.launchCamera(getActivity());
	                                break;
	                            case 1:
	                                // Caps the pick at eight photos in all, e.g. 3 existing photos
	                                // allow 5 more; with 8 or more, zero or less is passed on as
	                                // is.
	                                int count = 8 - userPhotos.size();
	                                ChoosePhotoAct.start(getActivity(), CODE_PHOTOS, count);
	                                break;
	                            }
	                        }
	                    });
	                }
	                ((BaseActivity) getActivity()).showDialogFragment(picDialog);
	            } else {
	                PhotoAct.openPhotos(getActivity(), userPhotos, position);
	            }
	        } else {
	            PhotoAct.openPhotos(getActivity(), userPhotos, position);
	        }
	    }
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    
	    // Cancelled or failed results are ignored, which leaves photoUri unchanged.
	    if (Activity.RESULT_OK == resultCode) {
	        switch (requestCode) {
            case CODE_PHOTOS :
                // ChoosePhotoAct returns the chosen file paths as a HashSet under the "data"
                // extra.
                @SuppressWarnings("unchecked") HashSet<String> resultSet = (HashSet<String>) data.getSerializableExtra("data");
                uploadUserPhoto(resultSet);
                break;
            case 1 :    // 拍照
                // The camera's output is cropped, and photoUri now points at the crop target,
                // which request code 3 later uploads.
                photoUri = AppUtils.cropImage(getActivity(), photoUri);
                break;
            case 2 :    // 相册
                // Gallery picks arrive as the intent's data Uri and go through the same crop step.
                photoUri = AppUtils.cropImage(getActivity(), data.getData());
                break;
            case 3 :    // 裁剪
                // Crop finished: the file at photoUri is uploaded.
                handlePhotoUri();
                break;
            }
	    }
	}
	
	private void handlePhotoUri() {
        // photoUri can be null if no camera or crop Uri was recorded, in which case nothing is
        // uploaded.
        if (null != photoUri) {
            String path = photoUri.getPath();
            /* 上传照片 */
			uploadUserPhoto(path);
        }
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_head:
			// Opens the full-size head image only once a page has supplied one.
			if (!(TextUtils.isEmpty(headUrl))) {
				PhotoAct.openDownloadable(getActivity(), headUrl);
			}
			break;

		case R.id.lay_travel_note:
			// Each section opens its list screen for the user whose page is shown.
			UserTravelNoteAct.callMe(getActivity(), userId);
			break;
			
		case R.id.lay_dynamic:
			UserDynamicAct.callMe(getActivity(), userId);
			break;
			
		case R.id.lay_travel_date:
			UserTravelDateAct.start(getActivity(), userId);
			break;
			
		case R.id.lay_wish_go:
		    UserWishgoAct.callMe(getActivity(), userId);
		    break;
		    
		case R.id.lay_been_to:
		    UserBeentoAct.callMe(getActivity(), userId);
		    break;
			
		default:
			break;
		}
	}
	
	@Override
    public void onTabClick(int position) {
        
        // Other tab positions are ignored.
        if (position == POSITION_FANS) {
            UserFansAct.start(getActivity(), userId);
        } else if (position == POSITION_FOLLOW) {
            UserFollowAct.start(getActivity(), userId);
        }
    }
	
	/**
	 * Stores the page even when the view does not exist yet, so onActivityCreated can draw it
	 * later.
	 */
	public void setupUIWithData(UserPage userPage) {
	    mUserPage = userPage;
	    setupUIWithData();
	}
	
	/**
	 * Renders mUserPage into the views. Does nothing until a page is set or while the fragment has
	 * no view (before it is created, or once it is detached).
	 */
	public void setupUIWithData() {
	    if(null != mUserPage && null != getView()) {
            String local = mUserPage.getLocal_bg();
            // A non-empty local background is a built-in background index and takes priority over
            // the remote background URL.
            if (!TextUtils.isEmpty(local)) {
                int bgIndex = 0;
                try {
					// A value that does not parse leaves the index at 0, e.g. "3" gives 3 while
					// "x" gives 0.
					bgIndex = Integer.parseInt(local);
				} catch (Exception e) {
				}
                int resId = AppUtils.getUserBgRes(bgIndex);
                AsyncImage.displayDrawable(getActivity(), resId, iv_bg);
            } else {
                String background = mUserPage.getBg();
                AsyncImage.displayUrlExact(getActivity(), background, iv_bg);
            }
            
            headUrl = mUserPage.getImg();
            String smallUrl = mUserPage.getSmall_img();
            // The head view shows the small image cropped to a circle, while headUrl keeps the
            // full image for the viewer.
            AsyncImage.displayUrlRoundedCircle(getActivity(), smallUrl, iv_head);
            
            int level = mUserPage.getLevel();
            String levelStr = getResources().getString(R.string.level_param, level);
            tv_level.setText(levelStr);
            
            // Follow and fans counts go into tab 0 and tab 1 of the horizontal tab bar.
            int followCount = mUserPage.getFollowing_amount();
            setupFollow(followCount);
            
            int fansCount = mUserPage.getFollowers_amount();
            setupFans(fansCount);
            
            tv_singnature.setText(mUserPage.getSignature());
            
            String city = mUserPage.getCity();
            // An empty or null city shows the "unknown" text.
            if (TextUtils.isEmpty(city)) {
                tv_city.setText(R.string.unknow);
            } else {
                tv_city.setText(city);
            }
            
            Location location = mUserPage.getLocation();
            LatLng myPoint = LocationPreference.getLatLng(getActivity());
            // A distance is shown only when both the page's location and the stored own position
            // exist.
            if (location != null && myPoint != null) {
                LatLng latlng = location.toLatLng();
                // calculateLineDistance gives metres as a float; the int cast truncates, e.g.
                // 1234.9 becomes 1234 before formatting.
                float distance = AMapUtils.calculateLineDistance(myPoint, latlng);                
                String distanceStr = AppUtils.formatDistance(getActivity(), (int) distance);
                tv_distance.setText(distanceStr);
            } else {
                tv_distance.setText(R.string.unknow_distance);
            }
            
            // Sex value 0 gets the female badge and any other value the male badge.
            if (mUserPage.getSex() == 0) {
                tv_gender.setBackgroundResource(R.drawable.shape_gender_female_layer);
            } else {
                tv_gender.setBackgroundResource(R.drawable.shape_gender_male_layer);
            }
            
            String ageStr = getActivity().getResources().getString(R.string.age_params,
                    mUserPage.getAge());
            tv_age.setText(ageStr);
            
            int constellation = mUserPage.getConstellation();
            // The constellation number is turned into display text by AppUtils.getMonthName.
            String horoscope = AppUtils.getMonthName(getActivity(), constellation);
            tv_horoscope.setText(horoscope);
            
            UserListAdapterV3.setupUserTagView(getActivity(), mUserPage.getTags(), tvTags);
            
            SubNote dynamic = mUserPage.getNote();
            
            String url = null;
            // With no note, the whole dynamic section is hidden; with a note but no photos, only
            // its image is hidden.
            if (dynamic != null) {
                lay_dynamic.setVisibility(View.VISIBLE);
                List<Photo> dynamicPhotos = dynamic.getPhotos();
                if (dynamicPhotos != null && !dynamicPhotos.isEmpty()) {
                    iv_dynamic.setVisibility(View.VISIBLE);
                    // Only the first photo's small image is used as the thumbnail.
                    url = dynamicPhotos.get(0).getSmall_img();
                    AsyncImage.displayUrlExact(getActivity(), url, iv_dynamic);
                } else {
                    iv_dynamic.setVisibility(View.GONE);
                }
                tv_dynamic.setText(dynamic.getText());
            } else {
                lay_dynamic.setVisibility(View.GONE);
            }
            
            TravelDate travel_date = mUserPage.getYueYou();
            if (travel_date != null) {
                lay_date.setVisibility(View.VISIBLE);
                String photoUrl = null;
                // The first photo is used as the thumbnail. photoUrl stays null when there are no
                // photos, and displayUrlExact still receives it.
                if (travel_date.getPhotos() != null && travel_date.getPhotos().size() > 0) {
                    photoUrl = ((Photo) travel_date.getPhotos().get(0)).getSmall_img();
                }
                AsyncImage.displayUrlExact(getActivity(), photoUrl, iv_travel_date);
                tv_travel_date.setText(travel_date.getText());
            } else {
                lay_date.setVisibility(View.GONE);
            }
            
            List<Photo> tempPhotoList = mUserPage.getPhotos();
            if (tempPhotoList == null) {
                // A page without a photo list gets an empty one, so uploads and broadcasts can add
                // to it.
                mUserPage.setPhotos(tempPhotoList = new ArrayList<Photo>());
            }
            // Copies the page's photo list into userPhotos, so the two lists hold the same Photo
            // objects but are separate lists that the photo handlers update one by one.
            userPhotos.clear();
            int myId = UserPreference.getUserId(getActivity());
            
            if (tempPhotoList != null && !tempPhotoList.isEmpty()) {
                userPhotos.addAll(tempPhotoList);
            }
            
            // The grid is editable only when the signed-in user's id equals the page id.
            if (myId == mUserPage.getId()) {
                mUserPhotoAdapter = new PersonPhotoGridAdapter(getActivity(), userPhotos);
                // The long-press listener is attached only for the owner's grid; onItemLongClick
                // also checks the adapter type.
                photoGridV.setOnItemLongClickListener(this);
            } else {
                mUserPhotoAdapter = new UserPhotoGridAdapter(getActivity(), userPhotos);
            }
            photoGridV.setAdapter(mUserPhotoAdapter);
            // An empty photo section is hidden only on other users' pages; the owner's stays
            // visible so its add item can be reached.
            if (userPhotos.isEmpty() && mUserPhotoAdapter instanceof UserPhotoGridAdapter) {
                lay_user_photo.setVisibility(View.GONE);
            } else {
                lay_user_photo.setVisibility(View.VISIBLE);
            }
            
            String wishgoCount = String.valueOf(mUserPage.getWant_to_amount());
            tv_wish_go.setText(wishgoCount);
            String beentoCount = String.valueOf(mUserPage.getBeen_there_amount());
            tv_been_to.setText(beentoCount);
            
            // userId is set here, after the grid, for use by later clicks.
            userId = mUserPage.getId();
            String idStr = getActivity().getResources().getString(R.string.uinfo_id_params, userId);
            tv_id.setText(idStr);
            
            // The owner sees "my" captions on the note and travel-date sections, and others see
            // the owner captions.
            if (myId == (mUserPage.getId())) {
                tv_owner_date.setText(R.string.my_travel_date);
                tv_owner_dynamic.setText(R.string.my_dynamic);
            } else {
                tv_owner_date.setText(R.string.owner_travel_date);
                tv_owner_dynamic.setText(R.string.owner_dynamic);
            }
            tv_owner_dynamic_count.setText(String.valueOf(mUserPage.getNoteCount()));
            tv_owner_date_count.setText(String.valueOf(mUserPage.getYueYouCount()));
            
            // For page ids 10000 and 10001 the follow/fans tab and the distance are hidden, and
            // nothing in this class shows them again.
            if (mUserPage.getId() == 10000 || mUserPage.getId() == 10001) {
                mHorizontalTab.setVisibility(View.GONE);
                tv_distance.setVisibility(View.GONE);
            }
        }
	}
	
	/**
	 * 更新关注数
	 * @param followCount
	 */
	public void setupFollow(int followCount) {
	    // Writes the count into the first tab view, so it needs the tab source bound in
	    // onCreateView.
	    String followCountStr = "" + followCount;
        TextView tvFollow = mHorizontalTabSource.getTab(0);
        tvFollow.setText(followCountStr);
	}
	
	public void setupFans(int fansCount) {
	    // Same as setupFollow, but for the second tab.
	    String fansCountStr = "" + fansCount;
        TextView tvFans = mHorizontalTabSource.getTab(1);
        tvFans.setText(fansCountStr);
	}
	
	/**
	 * Uploads one cropped file; the loading dialog shown here is dismissed in both the success and
	 * the error callback.
	 */
	void uploadUserPhoto(String path) {
	    ((BaseActivity) getActivity()).showLoadingDialog();
        MultiPartRequest<PhotoListResponse> request = new MultiPartRequest<PhotoListResponse>("https://api.travelapp.example/user/photos",
                PhotoListResponse.class, new Response.Listener<PhotoListResponse>() {

                    @Override
                    public void onResponse(PhotoListResponse response) {
                        ((BaseActivity) getActivity()).dismissLoadingDialog();
                        // Photos from the server are appended to userPhotos only when
                        // AppUtils.handleResponse accepts the response and the list is not empty.
                        if (AppUtils.handleResponse(getActivity(), response)) {
                            ArrayList<Photo> tempList = response.getData().getPhotos();
                            
                            if (tempList != null && !tempList.isEmpty()) {
                                userPhotos.addAll(tempList);
                                mUserPhotoAdapter.notifyDataSetChanged();
                                notifyAntoherMeAdded(tempList);
                            }
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ((BaseActivity) getActivity()).dismissLoadingDialog();
                        AppUtils.showGenericError(getActivity());
                    }
                });
        // The file goes up under the part name "file", with the user key as the "ak" field.
        request.addFileUpload("file", new File(path));
        String userkey = UserPreference.getUserKey(getActivity());
        request.addStringUpload("ak", userkey);
        ((BaseActivity) getActivity()).addRequest(request, TAG + "uploadUserPhotoPath");
	}
    
    void uploadUserPhoto(HashSet<String> pathList) {
        // An empty or null selection returns before the loading dialog appears, so nothing is left
        // to dismiss.
        if (pathList == null || pathList.isEmpty()) {
            return;
        }
        
        ((BaseActivity) getActivity()).showLoadingDialog();
        
        MultiPartRequest<PhotoListResponse> request = new MultiPartRequest<PhotoListResponse>("https://api.travelapp.example/user/photos",
                PhotoListResponse.class, new Response.Listener<PhotoListResponse>() {

                    @Override
                    public void onResponse(PhotoListResponse response) {
                        ((BaseActivity) getActivity()).dismissLoadingDialog();
                        if (AppUtils.handleResponse(getActivity(), response)) {
                            ArrayList<Photo> tempList = response.getData().getPhotos();
                            
                            if (tempList != null && !tempList.isEmpty()) {
                                userPhotos.addAll(tempList);
                                // Photos are appended both to userPhotos, which feeds the grid,
                                // and to the page's own list, since the two are separate lists.
                                mUserPage.getPhotos().addAll(tempList);
                                mUserPhotoAdapter.notifyDataSetChanged();
                                notifyAntoherMeAdded(tempList);
                            }
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ((BaseActivity) getActivity()).dismissLoadingDialog();
                        AppUtils.showGenericError(getActivity());
                    }
                });
        
        // Each selected path is added as another part under the same "file" name in one request.
        Iterator<String> it = pathList.iterator();
        while (it.hasNext()) {
            String temp = it.next();
            request.addFileUpload("file", new File(temp));
        }
        
        String userkey = UserPreference.getUserKey(getActivity());
        request.addStringUpload("ak", userkey);
        ((BaseActivity) getActivity()).addRequest(request, TAG + "uploadUserPhotoArray");
    }
    
    /**
     * 删除个人页面的照片墙照片
     * @param photo
     */
    void deletePhoto(final Photo photo) {
        // Only a photo still in userPhotos is sent for deletion; any other does nothing, with no
        // dialog or request.
        if (userPhotos.contains(photo)) {
            ((BaseActivity) getActivity()).showLoadingDialog();
            final BasicRequest<CodeResponse> request = new BasicRequest<CodeResponse>(Request.Method.POST,
                    "https://api.travelapp.example/user/photos", CodeResponse.class, new Response.Listener<CodeResponse>() {

                        @Override
                        public void onResponse(CodeResponse response) {
                            ((BaseActivity) getActivity()).dismissLoadingDialog();
                            if (AppUtils.handleResponse(getActivity(), response)) {
                                AppUtils.showToast(getActivity(), R.string.photo_deleted);
                                // The same Photo instance is removed from both lists once the
                                // server confirms the deletion.
                                userPhotos.remove(photo);
                                mUserPage.getPhotos().remove(photo);
                                mUserPhotoAdapter.notifyDataSetChanged();
                                notifyAntoherMeDeleted(photo);
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ((BaseActivity) getActivity()).dismissLoadingDialog();
                            AppUtils.showGenericError(getActivity());
                        }
                    });
            
            String userkey = UserPreference.getUserKey(getActivity());
            request.addRequestBody("ak", userkey);
            // The server identifies the photo by its id, sent as a string along with the user key.
            request.addRequestBody("photo_id", String.valueOf(photo.getId()));
            ((BaseActivity) getActivity()).addRequest(request, TAG + "deletePhoto");
        }
    }
	
    void notifyAntoherMeAdded(ArrayList<Photo> tempList) {
        Activity atParent = getActivity();
        
        // Broadcasts go out only when the host is PersonInfoActV3; under any other host the change
        // stays local.
        if (null != atParent && atParent instanceof PersonInfoActV3) {
            Intent intent = new Intent("com.garbetix.app_action_person_show_photo_added");
            intent.putExtra("com.garbetix.app_action_person_show_photo_added", tempList);
            // The fragment's string form identifies the sender, so onPhotoAdded can skip events
            // this instance sent itself.
            intent.putExtra("id", String.valueOf(this));
            
            AppUtils.sendLocalBroadcast(atParent, intent);
        }
    }
    
    void notifyAntoherMeDeleted(Photo photo) {
        Activity atParent = getActivity();
        
        if (null != atParent && atParent instanceof PersonInfoActV3) {
            Intent intent = new Intent("com.garbetix.app_action_person_show_photo_deleted");
            intent.putExtra("com.garbetix.app_action_person_show_photo_deleted", photo);
            // Marks the sender the same way as notifyAntoherMeAdded, so onPhotoDeleted can skip
            // this instance's own deletions.
            intent.putExtra("id", String.valueOf(this));
            
            AppUtils.sendLocalBroadcast(atParent, intent);
        }
    }
    
    void onPhotoAdded(String fragId, List<Photo> photos) {
        String thisId = String.valueOf(this);
        // Skips events from itself and empty lists; it needs a drawn page, since it writes to both
        // mUserPage's list and userPhotos.
        if (!thisId.equals(fragId) && null != photos && !photos.isEmpty()) {
            List<Photo> tempPhotoList = mUserPage.getPhotos();
            tempPhotoList.addAll(photos);
            userPhotos.addAll(photos);
            mUserPhotoAdapter.notifyDataSetChanged();
        }
    }
    
    void onPhotoDeleted(String fragId, Photo photo) {
        String thisId = String.valueOf(this);
        if (!thisId.equals(fragId) && null != photo) {
            // The received Photo is matched by id rather than by equality, and only the local
            // instance is removed from both lists.
            Photo existphoto = findPhoto(photo.getId());
            
            if (null != existphoto && userPhotos.contains(existphoto)) {
                List<Photo> tempPhotoList = mUserPage.getPhotos();
                tempPhotoList.remove(existphoto);
                userPhotos.remove(existphoto);
                mUserPhotoAdapter.notifyDataSetChanged();
            }
        }
        
    }
    
    /**
     * Linear scan of userPhotos that returns the first photo with the given id, or null if none
     * matches.
     */
    Photo findPhoto(long id) {
        Iterator <Photo> iterator = userPhotos.iterator();
        while (iterator.hasNext()) {
            Photo photo = iterator.next();
            if (id == photo.getId()) {
                return photo;
            }
        }
        
        return null;
    }
}
