/*
 * Shows one or more images in a swipeable full-screen pager and can copy the current image into
 * the public Downloads folder. The static open methods put a url or a photo list, plus a type
 * code, into the intent. onCreate binds the views and the pager, then readIntent fills urls from
 * those extras and refreshes the adapter and the "i/n" label. The label follows page changes.
 * Whether the pager intercepts a touch is decided per touch by asking the fragment on the current
 * page.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ex.photo.views.OnScreenListener;
import com.android.ex.photo.views.PhotoViewPager;
import com.android.ex.photo.views.PhotoViewPager.InterceptType;
import com.android.ex.photo.views.PhotoViewPager.OnInterceptTouchListener;
import com.garbetix.app.adapter.TabFragPageAdapter;
import com.garbetix.app.frag.PhotoFragment;
import com.garbetix.app.model.Photo;
import com.garbetix.app.task.CopyFileTask;
import com.garbetix.app.task.TaskListener;
import com.garbetix.app.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoAct extends BaseSessionAct implements OnInterceptTouchListener{

	/**
	 * Type code from the intent: 16 means a photo list, 17 means a single image with the bottom
	 * bar hidden for good, and anything else (0 by default) means a single image with the bar
	 * visible.
	 */
	private int mediaType;
	private TextView indexLabel = null;
	private RelativeLayout bottomBar = null;
	private PhotoViewPager viewPager = null;
	private PhotoPagerAdapter pagerAdapter = null;
	public List<String> urls = new ArrayList<String>();
	
	private int startIndex = 0;	// 开始显示第几张图片
	/**
	 * Local file paths keyed by pager position. downloadCurrent looks up the current position
	 * here, and a missing or empty entry makes it show an error toast.
	 */
	public SparseArray<String> filePaths = new SparseArray<String>();
	
	/**
	 * No type extra is set here, so readIntent treats the url as a single image and keeps the
	 * bottom bar visible.
	 */
	public static void openUrl(Activity activity, String url){
		Intent intent = new Intent(activity, PhotoAct.class);
		intent.putExtra("url", url);
		activity.startActivity(intent);
	}
	
	public static void openPhotos(Activity activity, ArrayList<Photo> photos, int index){
		Intent intent = new Intent(activity, PhotoAct.class);
		intent.putExtra("photo", photos);
		// 16: 显示照片列表
		intent.putExtra("type", 16);
		intent.putExtra("index", index);
		activity.startActivity(intent);
	}
	
	public static void openDownloadable(Activity activity, String url){
		Intent intent = new Intent(activity, PhotoAct.class);
		intent.putExtra("url", url);
		// 17: 单张图片，不显示底栏
		intent.putExtra("type", 17);
		activity.startActivity(intent);
	}
	
	/**
	 * Must run after onCreate has bound bottomBar, pagerAdapter and viewPager, because it uses all
	 * three. Type 16 loads every photo's image url and the start index. Any other type loads the
	 * single "url" extra.
	 */
	private void readIntent(){
		mediaType = getIntent().getIntExtra("type", 0);
		
		if(mediaType == 16){
			startIndex = getIntent().getIntExtra("index", 0);
			@SuppressWarnings("unchecked")
			ArrayList<Photo> photos = (ArrayList<Photo>) getIntent().getSerializableExtra("photo");
			
			for(Photo photo : photos){
				urls.add(photo.getImg());
			}
		}else{
			if(mediaType == 17){
				bottomBar.setVisibility(View.GONE);
			}
			String url = getIntent().getStringExtra("url");
			urls.add(url);
		}

		// getCount reads urls.size(), so the adapter has to be told once urls has been filled.
		pagerAdapter.notifyDataSetChanged();
		updateIndexLabel();
		
		// Moving off page 0 fires onPageSelected, which refreshes the label again. For example,
		// index 2 of 5 shows "3/5".
		if(startIndex > 0){
			viewPager.setCurrentItem(startIndex);
		}
	}
	
	private void downloadCurrent(){
		int pos = viewPager.getCurrentItem();
		String filePath = filePaths.get(pos);
		
		if(!TextUtils.isEmpty(filePath)){
			// The copy task receives the Downloads directory path, not a file name.
			String outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
			new CopyFileTask(filePath, outputPath, downloadListener).execute();
		}else{
			AppUtils.showToast(getApplicationContext(), R.string.tip_download_error);
		}
	}
	
	private TaskListener downloadListener = new TaskListener() {
		
		@Override
		public void onResult(boolean result, Bundle data) {
			if(result){
				String path = data.getString("path");
				String msg = getResources().getString(R.string.tip_download_result, path);
				AppUtils.showCharSequenceToast(getApplicationContext(), msg);
				
				Uri uri = Uri.fromFile(new File(path));
				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				intent.setData(uri);
				startIntent(intent);
			}else{
				AppUtils.showToast(getApplicationContext(), R.string.tip_download_fail);
			}
		}
	};
	
	/**
	 * For implement interface {@link OnInterceptTouchListener}, control
	 * view pager handle touch event correctly
	 */
	@Override
	public InterceptType a(float x, float y) {
        boolean canScrollLeft = false;
        boolean canScrollRight = false;
        
        int index = viewPager.getCurrentItem();
        Fragment currentFragment = pagerAdapter.getFragment(index);
        if(currentFragment != null && currentFragment instanceof OnScreenListener){
        	OnScreenListener onScreenListener = (OnScreenListener) currentFragment;
        	canScrollLeft = onScreenListener.a(x, y);
        	canScrollRight = onScreenListener.b(x, y);
        }

	    if (canScrollLeft) {
	        if (canScrollRight) {
	            return InterceptType.BOTH;
	        } else {
	            return InterceptType.LEFT;
	        }
	    } else {
	        if (canScrollRight) {
	            return InterceptType.RIGHT;
	        } else {
	            return InterceptType.NONE;
	        }
	    }
	}
	
	/**
	 * Each page fragment is built from its position alone, and the page count follows urls.
	 */
	class PhotoPagerAdapter extends TabFragPageAdapter{
		
		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Fragment createFragment(int pos) {
			return PhotoFragment.newInstance(pos);
		}

		@Override
		public int getCount() {
			return urls.size();
		}
		
	}
	
	void updateIndexLabel(){
		int size = urls.size();
		// Converts the zero-based page to one-based. Position 0 of 3 images shows "1/3".
		String indexStr = (viewPager.getCurrentItem() + 1) + "/" + size;
		indexLabel.setText(indexStr);
	}
	
	public void toggleBottomBar(){
		// Type 17 hid the bar in readIntent, so tapping never brings it back.
		if(mediaType == 17){
			return;
		}
		
		if(bottomBar.getVisibility() == View.VISIBLE){
			bottomBar.setVisibility(View.GONE);
		}else{
			bottomBar.setVisibility(View.VISIBLE);
		}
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
		case R.id.btn_download:
			downloadCurrent();
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.common_photo_show);
		
		indexLabel = (TextView) findViewById(R.id.cur_position);
		bottomBar = (RelativeLayout) findViewById(R.id.bottom_bar);

		viewPager = (PhotoViewPager) findViewById(R.id.pager);
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		// The pager consults this activity's a(x, y) before taking over a touch.
		viewPager.setOnInterceptTouchListener(this);
		
		int pageMargin = getResources().getDimensionPixelSize(R.dimen.picture_margin);
		viewPager.setPageMargin(pageMargin);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateIndexLabel();
			}
		});
		
		// Called last, because it needs the adapter and the views set up above.
		readIntent();
	}
	
	@Override
	protected void onDestroy() {
		downloadListener.deactivate();
		
		super.onDestroy();
	}

}
