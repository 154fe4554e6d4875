/*
 * Shows a short description and a longer description of one region, fetched from the server. The
 * region id comes in through callMe. onCreate sets the header, reads the id, binds the two text
 * views and issues a single GET. Its response fills the views with HTML-rendered text.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garbetix.app.model.Sight;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.StringUtils;
import com.garbetix.app.volley.BasicRequest;
import com.garbetix.app.volley.RegionResponse;

public class RegionInfoAct extends BaseActivity {
	
	private final String TAG = RegionInfoAct.class.getName();
	
	private TextView tvInfo,tvMoreInfo;
	private int regionId;
	
	public static void callMe(Activity act,int regionId) {
		Intent intent = new Intent(act,RegionInfoAct.class);
		intent.putExtra("id", regionId);
		act.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.region_info);
		setTitlePart();
		// -1 is used when the extra is missing, and that value would still be put into the request
		// path.
		regionId = getIntent().getIntExtra("id", -1);
		tvInfo = (TextView) findViewById(R.id.tv_info);
		tvMoreInfo = (TextView) findViewById(R.id.tv_more_info);
		requestDataFromServer();
	}

	private void requestDataFromServer() {
		showLoadingDialog();
		// The id is placed inside the path. For example, id 12 gives a path ending in
		// /sightseeing/12/sketch.
		String url = "https://api.tripmate.example/sightseeing/" + regionId + "/sketch";
		
		BasicRequest<RegionResponse> request = new BasicRequest<RegionResponse>(Method.GET,
				url, RegionResponse.class,new Response.Listener<RegionResponse>() {
					@Override
					public void onResponse(RegionResponse response) {
						// The dialog closes before the response is checked, so it goes away on
						// success and on server-reported failure alike.
						dismissLoadingDialog();
						if(AppUtils.handleResponse(RegionInfoAct.this, response)) {
							Sight sight = response.getData().getSightseeing();
							// Fields that are missing or blank leave the layout's default text in
							// place instead of clearing it.
							if(sight != null) {
								String info = sight.getSketch_desc();
								if(StringUtils.isNotBlank(info)) {
									// Html.fromHtml turns the server's markup into styled text
									// before display.
									tvInfo.setText(Html.fromHtml(info));
								}
								String moreInfo = sight.getMore_desc();
								if(StringUtils.isNotBlank(moreInfo)) {
									tvMoreInfo.setText(Html.fromHtml(moreInfo));
								}
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoadingDialog();
					}
				});
		addRequest(request, TAG);
	}
	
	private void setTitlePart() {
		TextView title = (TextView) findViewById(R.id.tv_header_title);
		title.setText("\u6982\u51b5");
		Drawable drawable = getResources().getDrawable(R.drawable.ic_region_info);
		// setCompoundDrawables draws using the drawable's own bounds, so they must be set to its
		// intrinsic minimum size for the icon to appear.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		title.setCompoundDrawables(drawable, null, null, null);
		title.setCompoundDrawablePadding(10);
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}
}
