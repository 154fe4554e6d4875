/*
 * Composes a "travel together" post: a tag picked from a grid, free text with optional emoticon
 * images, a route, a start date, a day count and up to three photos. onCreate either restores a
 * cached draft (type 5) or starts with today and 3 days. The date and day pickers, the photo
 * sources and the emoticon popup each update this activity's fields. publish validates them, saves
 * them as a draft cache, starts TravelDateTask and closes the screen.
 */
package com.garbetix.app;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.garbetix.app.adapter.TravelDateTagAdapter;
import com.garbetix.app.frag.DatePickDialog;
import com.garbetix.app.frag.OptionListDialog;
import com.garbetix.app.inter.EmoticonListener;
import com.garbetix.app.model.Emoticon;
import com.garbetix.app.model.TravelDateCacheBean;
import com.garbetix.app.model.UserTag;
import com.garbetix.app.preference.TravelDateCache;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.task.TravelDateTask;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.AsyncImage;
import com.garbetix.app.util.BitmapUtil;
import com.garbetix.app.util.DateUtil;
import com.garbetix.app.util.LogUtil;
import com.garbetix.app.widget.BaseEmoticonPager;
import com.garbetix.app.widget.BaseEmoticonPopup;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 发表同游
 */
public class PublishDateAct extends BaseActivity implements View.OnClickListener{

	/**
	 * Request code for the multi-photo chooser. It must differ from 1 (camera) and 2 (gallery),
	 * which onActivityResult also handles.
	 */
	private final int pickRequestCode = 19;
	
	@InjectView(R.id.et_input) EditText et_input;
	@InjectView(R.id.et_travel_route) EditText et_travel_route;
	
	@InjectView(R.id.tv_date) TextView tv_date;
	@InjectView(R.id.tv_days) TextView tv_days;
	
	@InjectView(R.id.lay_photos) LinearLayout lay_photos;
	@InjectView(R.id.gridview) GridView mGridV = null;
	private Uri cameraUri = null;	// 拍摄照片的输出地址
	private DatePickDialog datePicker = null;
	/**
	 * Paths in the order they were added. Each path is also stored as the tag of its thumbnail
	 * view, so a tap can remove the matching entry.
	 */
	List<String> photoPaths = new ArrayList<String>();
	
	private OptionListDialog dayPicker = null;
	
	View selectedTagView = null;
	String selectedTag = null;
	TravelDateTagAdapter tagAdapter = null;
	
	private BaseEmoticonPopup emoticonPopup = null;
	
	/**
	 * Start date in milliseconds. It is converted to seconds for the cache bean and back again on
	 * restore.
	 */
	long dateMillis;
	int days;
	
	public static void openPublish(Activity activity){
		// When the login check fails, nothing is started.
		if(UserPreference.checkLogin(activity)){
			Intent intent = new Intent(activity, PublishDateAct.class);
			activity.startActivity(intent);
			
			activity.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera output URI after recreation, so a camera result that arrives later
		// can still be read in onActivityResult.
		if(savedInstanceState != null){
			cameraUri = savedInstanceState.getParcelable("cameraUri");
		}
		
		setContentView(R.layout.activity_publish_date);
		ButterKnife.inject(this);
		
		tagAdapter = new TravelDateTagAdapter(this);
		mGridV.setAdapter(tagAdapter);
		mGridV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				UserTag tag = (UserTag) parent.getAdapter().getItem(position); 
				
				// The adapter is toggled on every tap, even when the tapped tag is already
				// selected and the handler returns next.
				tagAdapter.toggleSelection(tag);
				
				if(tag.name.equals(selectedTag)){
					// 已是当前选中的标签
					return;
				}
				
				String tagName = tag.name;
				selectedTag = tagName;
				
				if(selectedTagView != null){
					if(selectedTagView instanceof ImageView){
						selectedTagView.setSelected(false);
					}else{
						selectedTagView.setSelected(false);
					}
				}
				view.setSelected(true);
				
				selectedTagView = view;
			}
		});
		
		Intent intent = getIntent();
		int resType = intent.getIntExtra("type", 0);
		
		// 5: 恢复缓存的同游内容
		if(resType == 5){
			TravelDateCacheBean cacheBean = TravelDateCache.getTravelDateCache(getApplicationContext());
			
			// The cache holds seconds; 1000L keeps the product in long arithmetic. For example,
			// 1500 seconds becomes 1500000 ms.
			dateMillis = cacheBean.getTime() * 1000L;
			days = cacheBean.getDays();
			
			String mStr = cacheBean.getText();
			et_input.setText(mStr);
			et_input.setSelection(mStr.length());
			
			String travelRoute = cacheBean.getRoute();
			et_travel_route.setText(travelRoute);
			
			String tag = cacheBean.getTag();
			// Only the tag name is restored. selectedTagView stays null, so the first grid tap has
			// no previous view to clear.
			selectedTag = tag;
			
			et_travel_route.setSelection(travelRoute.length());
			
			List<String> pathList = cacheBean.getPathList();
			if(pathList != null && !pathList.isEmpty()){
				// 有照片，显示出来
				for(String path : pathList){
					// Restored paths are added without the three-photo check that the camera and
					// picker buttons apply.
					addPhoto(path);
				}
			}
		}else{
			dateMillis = System.currentTimeMillis();
			days = 3;
		}
		
		String date = DateUtil.format(dateMillis);
		tv_date.setText(date);
		tv_days.setText(String.valueOf(days));
	}
	
	/**
	 * 添加照片，显示出来
	 */
	private void addPhoto(String path){
		// Empty or null paths are skipped, so neither photoPaths nor the layout gets an entry.
		if(TextUtils.isEmpty(path)){
			return;
		}
		
		photoPaths.add(path);
		
		ImageView iv_photo = (ImageView) LayoutInflater.from(this).inflate(R.layout.fragment_publish_photo, lay_photos, false);
		lay_photos.addView(iv_photo);
		iv_photo.setTag(path);
		// Thumbnails are decoded at 150 by 150 rather than at full size.
		AsyncImage.displayFileResized(getApplicationContext(), new File(path), iv_photo, 150, 150);
		iv_photo.setOnClickListener(photoClickListener);
	}
	
	private View.OnClickListener photoClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			lay_photos.removeView(v);
			
			Object tag = v.getTag();
			if(tag instanceof String){
				String path = (String) tag;
				// Removes the first equal string, so if the same path was added twice, each tap
				// drops one copy.
				photoPaths.remove(path);
			}
		}
	};
	
	/**
	 * 选择同游时间
	 */
	@OnClick(R.id.travel_date)
	void travelDate(){
		// The dialog is built once and reused on later taps, keeping its listener.
		if(datePicker == null){
			datePicker = new DatePickDialog(new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker datePicker, int year, int month,
						int day) {
					
					long todayMillis = DateUtil.startOfDay(DateUtil.now());
					long pickDate = DateUtil.getDayMillis(year, month, day);
					
					// Both values are compared at day granularity, so today is accepted (equal,
					// not less) and only earlier days are rejected.
					if(pickDate < todayMillis){
						//选择历史日期，无效
						AppUtils.showToast(getApplicationContext(), R.string.tip_date_passed);
						return;
					}
					
					dateMillis = pickDate;
					String date = DateUtil.format(dateMillis);
					tv_date.setText(date);
				}
			});
		}
		showDialogFragment(datePicker);
	}
	
	/**
	 * 选择行程天数
	 */
	@OnClick(R.id.travel_days)
	void travelDays(){
		if(dayPicker == null){
			List<String> items = new ArrayList<String>();
			// Offers the choices "1" to "30".
			for(int i = 1; i < 31; i++){
				items.add(String.valueOf(i));
			}
			dayPicker = new OptionListDialog(R.string.item_travel_days, items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The list index is zero-based, so which = 4 gives 5 days.
					days = which + 1;
					
					tv_days.setText(String.valueOf(days));
				}
			});
		}
		showDialogFragment(dayPicker);
	}

	/**
	 * 发起请求
	 */
	void publish(){
		// Checks run in order (tag, text, route, photos), and the first failure shows its own
		// toast and stops.
		if(TextUtils.isEmpty(selectedTag)){
			AppUtils.showToast(getApplicationContext(), R.string.tip_publish_without_tag);
			return;
		}
		
		String mStr = et_input.getText().toString();
		if(TextUtils.isEmpty(mStr)){
			AppUtils.showToast(getApplicationContext(), R.string.tip_publish_without_expr);
			return;
		}
		
		String travelRoute = et_travel_route.getText().toString();
		if(TextUtils.isEmpty(travelRoute)){
			AppUtils.showToast(getApplicationContext(), R.string.tip_publish_without_route);
			return;
		}
		
		if(photoPaths.isEmpty()){
			// 当前配图为空
			AppUtils.showToast(getApplicationContext(), R.string.tip_publish_without_photos);
			return;
		}
		
		TravelDateCacheBean bean = new TravelDateCacheBean();
		bean.setTag(selectedTag);
		bean.setText(mStr);
		bean.setRoute(travelRoute);
		bean.setDays(days);
		bean.setPathList(photoPaths);
		bean.setTime(dateMillis / 1000);
		// The draft is saved before the request starts, so it can be restored later through type
		// 5.
		TravelDateCache.saveTravelDateCache(getApplicationContext(), bean);
		
		new TravelDateTask(getApplicationContext(), bean).execute();
		
		// The success toast is shown as soon as the task is started, without waiting for its
		// result.
		AppUtils.showToast(getApplicationContext(), R.string.tip_publish_request_success);
		
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored for every request code.
		if(resultCode != RESULT_OK){
			return;
		}
		
		switch (requestCode) {
		case 2:	// 从相册选取
			Uri dataUri = data.getData();
			String realPath = BitmapUtil.getRealPathFromUri(getApplicationContext(), dataUri);
			addPhoto(realPath);
			break;
		case 1:	// 拍照
			// Uses the URI kept when the camera was launched, which may have been restored in
			// onCreate.
			addPhoto(cameraUri.getPath());
			break;
		case pickRequestCode:
			@SuppressWarnings("unchecked")
			ArrayList<String> paths = (ArrayList<String>) data.getSerializableExtra("data");
			if(paths != null && !paths.isEmpty()){
				for(String path : paths){
					addPhoto(path);
				}
			}
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		
		// super.onBackPressed is not called. finish runs first so the custom exit animation
		// applies to this close.
		finish();
		
		overridePendingTransition(R.anim.activity_stay, R.anim.activity_out_to_bottom);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onCreate.
		outState.putParcelable("cameraUri", cameraUri);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Reports the page session to Umeng analytics, matched by onPause below.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**********************************************
	 ************ Override Methods ****************
	 **********************************************/

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_take_photo:
			// 最多3张配图
			int remainNums = 3 - photoPaths.size();
			if(remainNums <= 0){
				AppUtils.showToast(getApplicationContext(), R.string.tip_publish_album_full);
			}else{
				// Keeps the URI returned by launchCamera for handling the camera result.
				cameraUri = AppUtils.launchCamera(this);
			}
			break;
		case R.id.btn_pick_photos:
			int maxNums = 3 - photoPaths.size();
			if(maxNums <= 0){
				AppUtils.showToast(getApplicationContext(), R.string.tip_publish_album_full);
			}else{
				// Passes the remaining slot count so the chooser can limit how many photos are
				// picked.
				ChoosePhotoAct.start(this, pickRequestCode, maxNums);
			}
			
			break;
		case R.id.publish_sticker:
			if(emoticonPopup == null){
				// Created on first use and reused afterwards.
				emoticonPopup = new BaseEmoticonPopup(this, new EmoticonListener(){

					@Override
					public void onEmoticonClick(Emoticon emoticon) {
						Editable editable = et_input.getText();
						// 注意需要保留原有文本
						SpannableStringBuilder ss = new SpannableStringBuilder();
						ss.append(editable);
						
						// The emoticon's name is appended after the existing text, and the image
						// span covers exactly that appended name.
						int start = ss.length();
						ss.append(emoticon.getName());
						
						int emoticonSize = BaseEmoticonPager.getEmoticonSize(PublishDateAct.this);
						try {
							// If the asset cannot be opened, the error is logged and the plain
							// name stays in the text with no image.
							Bitmap bitmap = BitmapFactory.decodeStream(getAssets().open(emoticon.getPath()));
							BitmapDrawable drawable= new BitmapDrawable(null, bitmap);
							
							if(drawable != null){
								drawable.setBounds(0, 0, emoticonSize, emoticonSize);
								ImageSpan imageSpan = new ImageSpan(drawable);
								ss.setSpan(imageSpan, start, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							}
						} catch (IOException e) {
							LogUtil.error(e);
						}
						
						et_input.setText(ss);
						// Moves the cursor to the end after replacing the whole text.
						et_input.setSelection(ss.length());
					}
				});
			}
			
			emoticonPopup.show(this);
			break;
		case R.id.tv_right_top:
			publish();
			break;
		default:
			break;
		}
		
	}

}
