/*
 * Shows a grid of photos loaded 12 per page from the photo tile endpoint and, when one is tapped,
 * returns its locally cached image file path to the caller. Pull-down resets paging and replaces
 * the grid, while pull-up appends the next page. A tap either uses the image already in the
 * AsyncImage cache or downloads it first behind a loading dialog, then finishes with the path
 * through finishWithPath.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.garbetix.app.model.Photo;
import com.garbetix.app.model.PhotoTileData;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.APPConstant;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.AsyncImage;
import com.garbetix.app.volley.BasicDataRequest;
import com.garbetix.app.volley.CodeListener;

import java.util.ArrayList;
import java.util.List;

public class ExpandPhotoTileAct extends BaseSessionAct {

	/**
	 * Starts the screen for a result, passing resultCode as the request code, so the caller's
	 * onActivityResult receives the "path" extra.
	 */
	public static void start(Activity context, int resultCode) {
		Intent intent = new Intent(context, ExpandPhotoTileAct.class);
		context.startActivityForResult(intent, resultCode);
	}

	PullToRefreshGridView gridView;
	List<Photo> photos = new ArrayList<Photo>();
	PhotoTileAdapter adapter = null;
	/**
	 * Index of the next page to request, starting at 0; each successful non-empty page advances it
	 * by one.
	 */
	int pageIndex = 0;
	private final int pageSize = 12;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_expand_photo_tile); 
		gridView = (PullToRefreshGridView) findViewById(R.id.gridView);   
		adapter = new PhotoTileAdapter();
		gridView.setMode(PullToRefreshBase.Mode.BOTH);
		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				loadPhotos(true);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				loadPhotos(false);
			}
		});

		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Photo photo = (Photo) parent.getAdapter().getItem(position);
				openPhoto(photo);
			}
		});
		loadPhotos(true);
	}

	/**
	 * Looks up the cached file for the photo's URL first. Only when none exists is the image
	 * fetched, after which the cache is queried again for the file path.
	 */
	private void openPhoto(final Photo photo) {
		String path = AsyncImage.getCachedFilePath(this,photo.getImg());
		if (TextUtils.isEmpty(path)) {
			showLoadingDialog();
			AsyncImage.loadUrl(this, photo.getImg(), new SimpleImageLoadingListener(){
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// The isFinishing check skips the dialog and result work when the activity is
					// already closing by the time the load ends.
					if (!isFinishing()) {
						dismissLoadingDialog();
						String path = AsyncImage.getCachedFilePath(ExpandPhotoTileAct.this,photo.getImg());
						finishWithPath(path);  
					} 
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					if (!isFinishing()) {
						dismissLoadingDialog();
						AppUtils.showToast(ExpandPhotoTileAct.this,R.string.send_photo_failed_tip); 
					}
				}
			});
			
			
		} else {
			finishWithPath(path);  
		}
	}  
	
	/**
	 * A non-empty path sets RESULT_OK with a "path" extra; an empty one still finishes, leaving
	 * the caller with the default cancelled result.
	 */
	private void finishWithPath(String path){
		if (!TextUtils.isEmpty(path)) {
			Intent data = new Intent();
			data.putExtra("path", path);
			setResult(RESULT_OK, data);
		}
		finish();
	}  
	
	/**
	 * A refresh sets pageIndex to 0 before the URL is built, so it asks for page 0 and the
	 * response clears the old photos. For example, after a refresh and one full page pageIndex is
	 * 1, and a pull-up requests pageIndex=1 with pageSize=12.
	 */
	final void loadPhotos(final boolean refresh) {
		if(refresh){
			pageIndex = 0;
		}
		Uri.Builder builder = Uri.parse(APPConstant.URL_PHOTO_TILE).buildUpon();
		builder.appendQueryParameter("ak", UserPreference.getUserKey(this)); 
		builder.appendQueryParameter("pageIndex",String.valueOf(pageIndex));
		builder.appendQueryParameter("pageSize", String.valueOf(pageSize));
		BasicDataRequest requeset = new BasicDataRequest(
				builder.toString(), PhotoTileData.class,new CodeListener() {
					
					@Override
					public void onCodeResponse(int resultCode, String msg, Object data) {
						handleResponse(resultCode,msg,(PhotoTileData)data);
					}

					public void handleResponse(int code, String tip, PhotoTileData data) {
						if (AppUtils.handleResponseStatus(ExpandPhotoTileAct.this, code, tip)) {
									if(pageIndex==0){
										photos.clear();
									}
									List<Photo> pagePhotos = data.getPaster();
									// A null or empty page leaves pageIndex unchanged, so the next
									// pull-up asks for the same page again.
									if (pagePhotos != null && pagePhotos.size() > 0) { 
										pageIndex = pageIndex + 1;
										photos.addAll(pagePhotos);
									} else if (pageIndex==0) {
										AppUtils.showInfoToast(ExpandPhotoTileAct.this);
									} else {
										AppUtils.showHintToast(ExpandPhotoTileAct.this);
									} 
									adapter.notifyDataSetChanged();
								}
								// Sits outside the status check so the pull indicator stops even
								// when the response status is rejected.
								gridView.onRefreshComplete();
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						AppUtils.showGenericError(ExpandPhotoTileAct.this);
						gridView.onRefreshComplete();
					}
				});
		addRequest(requeset); 
	}

	/**
	 * Adapter over the activity's photos list; each row's ImageView is kept as the convertView tag
	 * so recycled rows skip findViewById.
	 */
	class PhotoTileAdapter extends BaseAdapter { 
		@Override
		public int getCount() { 
			return photos != null ? photos.size() : 0;
		}

		@Override
		public Object getItem(int position) { 
			return photos.get(position);
		}

		@Override
		public long getItemId(int position) { 
			// The position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ImageView img_photo=null;
			if(convertView==null){
				convertView = LayoutInflater.from(ExpandPhotoTileAct.this).inflate(R.layout.list_item_expand_photo_tile, parent, false);
				img_photo =(ImageView)convertView.findViewById(R.id.img_photo);
				convertView.setTag(img_photo); 
			}else{
				img_photo=(ImageView)convertView.getTag();
			}
			 
			Photo photo = (Photo)getItem(position); 
			AsyncImage.displayUrlExact(ExpandPhotoTileAct.this, photo.getImg(), img_photo);
			return convertView;
		}
	}
}
