/*
 * Shows one business passed in through the launching Intent. callMe serializes it under the
 * "business" key, and init reads it back and fills the header views from it at once. init then
 * starts BusinessCommentTask to fetch reviews by business id. When that task returns on the UI
 * thread, it appends the reviews to mCommentList and records the more-reviews link parsed from the
 * extra JSON. fillCommentsToView then inflates each adapter row into a plain container, not a
 * ListView, and ends the list with a more-reviews button.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garbetix.app.dianping.ApiTool;
import com.garbetix.app.model.Business;
import com.garbetix.app.model.BusinessComment;
import com.garbetix.app.model.BusinessCommentData;
import com.garbetix.app.model.Location;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.AsyncImage;
import com.garbetix.app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class BusinessDetailAct extends BaseActivity {

	private ImageView ivPhoto;
	private TextView tvName;
	private TextView tvAddress;
	private TextView tvPhone;
	private ImageView ivRatting;
	private TextView tvRateValue;
	private ViewGroup commentsContainer;
	/**
	 * Set by bindDataToView from the business telephone; onClick dials only when this is not
	 * blank.
	 */
	private String phoneNumber;
	private Business b;
	/**
	 * Filled from the more_reviews_url key of the review response's additional info; it stays null
	 * when that info is blank, and the more button then does nothing.
	 */
	private String moreReviewsUrl;
	private TextView tvAvgPrice;
	/**
	 * Backing list of BusinessCommentAdapter; onPostExecute is the only code that changes it, and
	 * it only appends.
	 */
	private List<BusinessComment> mCommentList =  new ArrayList<BusinessComment>();
	private BusinessCommentAdapter mCommentAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.business_detail);
		init();
	}

	/**
	 * Does nothing when b is null, so the detail screen is started only with a business; the
	 * Business goes into the Bundle as a Serializable.
	 */
	public static void callMe(Activity act , Business b){
		if(b != null){
			 Intent intent = new Intent(act, BusinessDetailAct.class);
			 Bundle bundle = new Bundle();
			 bundle.putSerializable("business", b);
			 intent.putExtras(bundle);
			 act.startActivity(intent);
		}
	}
	
	private void init(){
		// Must use the same "business" key that callMe writes.
		b = (Business) this.getIntent().getSerializableExtra("business");
		ivPhoto = (ImageView) findViewById(R.id.id_iv_photo);
		tvName = (TextView) findViewById(R.id.id_tv_name);
		tvAddress = (TextView) findViewById(R.id.id_tv_address);
		tvPhone = (TextView) findViewById(R.id.id_tv_phone);
		ivRatting = (ImageView) findViewById(R.id.id_iv_ratting);
		tvRateValue = (TextView) findViewById(R.id.id_tv_rate_value);
		commentsContainer = (ViewGroup) findViewById(R.id.layout_comments);
		tvAvgPrice = (TextView) findViewById(R.id.id_tv_avg_price);
		
		// The adapter is created before the comment task starts, so onPostExecute can notify it
		// and hand it to fillCommentsToView.
		mCommentAdapter = new BusinessCommentAdapter();
		
		bindDataToView(b);//初始化加载网络前讲数据填充完成
		
		//加载评论
		new BusinessCommentTask(b.getBusiness_id()).execute();
	}
	
	private void bindDataToView(Business b){
		DisplayMetrics dm = new DisplayMetrics(); 
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The photo is resized to the screen width minus 10 pixels and 200 dp high; for example, a
		// 1080-pixel-wide screen gives a 1070-pixel-wide image.
		final int screenWidth = dm.widthPixels;
		
		if(b != null){
			String photoUrl = b.getPhoto_url();
			AsyncImage.displayUrlExactResized(this, photoUrl, ivPhoto,screenWidth - 10,AppUtils.dpToPx(this, 200));
			tvName.setText(b.getName());
			tvAddress.setText(b.getAddress());
			phoneNumber = b.getTelephone();
			// An empty telephone shows a fixed fallback text instead of a blank field.
			if(StringUtils.isNotEmpty(phoneNumber))
				tvPhone.setText(b.getTelephone());
			else
				tvPhone.setText("暂无联系电话");
			tvRateValue.setText(b.getAvg_rating()+"分");
			String ratingUrl = b.getRating_s_img_url();
			AsyncImage.displayUrlExact(this, ratingUrl, ivRatting);
			int avgPrice = b.getAvg_price();
			// An average price of -1 is treated as unknown, and the price view then keeps whatever
			// text the layout gives it.
			if(avgPrice != -1){
				tvAvgPrice.setText(String.format(getResources().getString(R.string.str_avg_price), avgPrice));
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Called for views by id; the link and location branches read b directly.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back://返回
				this.finish();
				break;
			case R.id.tv_dp_url://前往详情页面
				String dpUrl = b.getBusiness_url();
				if(StringUtils.isNotBlank(dpUrl)){
					AppUtils.openUrl(BusinessDetailAct.this, dpUrl);
				}
				break;
			case R.id.id_poi_loc://定位地址
				// Coordinates of zero or below count as missing, so no map opens; this also skips
				// any place with a negative latitude or longitude.
				if(b.getLatitude() > 0 && b.getLongitude() > 0){
					Location location = new Location();
					location.setLat(b.getLatitude());
					location.setLng(b.getLongitude());
					location.setAddress(b.getAddress());
					ViewLocationAct.start(BusinessDetailAct.this, location, b.getAddress());
				}
				break;
			case R.id.id_poi_phone://拨打电话
				if(StringUtils.isNotBlank(phoneNumber))
					AppUtils.callPhoneNumber(BusinessDetailAct.this, phoneNumber);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Parses the additional info as a JSON object and returns its more_reviews_url string, or null
	 * when that key is absent.
	 */
	private String parseMoreReviewsUrl(String json){
		 com.alibaba.fastjson.JSONObject jo = JSON.parseObject(json);
		 String moreViewsUrl = jo.getString("more_reviews_url");
		 return moreViewsUrl;
	}
	
	//把评论控件填充到view
	private void fillCommentsToView(BusinessCommentAdapter mAdapter){
		// The loading indicator is hidden first, so it disappears even when the adapter is null.
		this.findViewById(R.id.id_review_loadding).setVisibility(View.GONE);
		if(mAdapter == null)
			return;
		// Clears earlier rows so a repeated call does not stack duplicates.
		commentsContainer.removeAllViews();
		Button btnMoreReviews = new Button(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
			    ViewGroup.LayoutParams.MATCH_PARENT,
			    ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		btnMoreReviews.setLayoutParams(lp);
		btnMoreReviews.setBackgroundResource(R.drawable.business_list_selector);
		// count is captured as final so the click listener below sees the row count from the
		// moment the list was built.
		final int count = mAdapter.getCount();
		for(int i = 0; i<count; i++){
			// A null convertView forces a fresh inflation for each row, because every view is
			// added to the container and cannot be reused.
			commentsContainer.addView(mAdapter.getView(i, null, commentsContainer));
		}
		commentsContainer.addView(btnMoreReviews);
		if(count > 0){
			btnMoreReviews.setText("更多评论");
		}else{
			btnMoreReviews.setText("暂无评论");
		}
		btnMoreReviews.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Opens the link in whatever app handles ACTION_VIEW, but only when there were
				// reviews and a link was parsed.
				if(count > 0 && StringUtils.isNotBlank(moreReviewsUrl)){
					Uri uri = Uri.parse(moreReviewsUrl);
					Intent intent = new  Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			}
		});
	}
	
	class ViewHolder {
		private TextView name;
	    private TextView createTime;
	    private TextView content;
		private TextView rattingValue;
		
	}
	
	/**
	 * Serves only as a row factory for fillCommentsToView; it is never attached to an AdapterView.
	 */
	class BusinessCommentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mCommentList.size();
		}

		@Override
		public BusinessComment getItem(int position) {
			return mCommentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// On first use the row is inflated and its holder is cached on the view's tag; a
			// reused view gets the holder back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(BusinessDetailAct.this).inflate(
						R.layout.business_comment_list_item, parent, false);
				holder.name = (TextView) convertView.findViewById(R.id.id_tv_name);
				holder.createTime = (TextView) convertView.findViewById(R.id.id_tv_create_time);
				holder.content = (TextView) convertView.findViewById(R.id.id_tv_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			BusinessComment c = getItem(position);
			holder.name.setText(c.getUser_nickname());
			holder.createTime.setText(c.getCreated_time());
			holder.content.setText(c.getText_excerpt());
			return convertView;
		}

	}
	
	private class BusinessCommentTask extends AsyncTask<Void , Void, BusinessCommentData>{
		
		private int businessId;
		
		public BusinessCommentTask(int id){
			this.businessId = id;
		}

		@Override
		protected BusinessCommentData doInBackground(Void... params) {
			// Runs on the worker thread; a null return is treated by onPostExecute as no result.
			BusinessCommentData cdata = ApiTool.requestReviewApi(businessId);
			return cdata;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(BusinessCommentData result) {
			super.onPostExecute(result);
			// Skips all UI work once the activity is finishing.
			if(isFinishing())
				return;
			// On a null result the loading view stays visible and no comment rows or button are
			// built.
			if(result != null){
				List<BusinessComment> list = result.getReviews();
				// Only a non-empty list is appended; an empty one still leads to the button
				// showing the no-reviews label.
				if(list != null && list.size() > 0){
					mCommentList.addAll(list);
					mCommentAdapter.notifyDataSetChanged();
				}
				if(StringUtils.isNotBlank(result.getAdditional_info())){
					moreReviewsUrl = parseMoreReviewsUrl(result.getAdditional_info());
				}
				fillCommentsToView(mCommentAdapter);
			}
		}
		
	}
}
