/*
 * Shows one route's detail screen: a cover image, the number of travel days, a horizontal strip of
 * the route's sights, and a menu to share the route or collect and uncollect it. onCreate reads
 * the route id and title from the intent and calls loadData. Its success handler stores the result
 * in detail, fills the views through bindBasicDataToView and passes the result to the
 * RouteInfoFrag in R.id.fragment through onDataLoaded. detail is the state later actions depend
 * on: the menu and the map link do nothing until it is set, and the collect calls update its flag.
 * doCollect and undoCollectRoute send POST and DELETE to the same collect path and copy the result
 * into detail through setupCollect.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garbetix.app.adapter.RouteAdapter;
import com.garbetix.app.adapter.RouteLinePotAdapter;
import com.garbetix.app.frag.OptionListDialog;
import com.garbetix.app.frag.RouteInfoFrag;
import com.garbetix.app.model.DayPath;
import com.garbetix.app.model.Route;
import com.garbetix.app.model.RouteDetail;
import com.garbetix.app.model.RouteDetailData;
import com.garbetix.app.model.Sight;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.AsyncImage;
import com.garbetix.app.volley.BasicRequest;
import com.garbetix.app.volley.CodeResponse;
import com.garbetix.app.volley.RouteDetailResponse;
import com.garbetix.app.widget.RouteLinePotHScrollView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/***
 * 路线详情界面
 */
public class RouteDetailAct extends BaseActivity {

	/**
	 * Prefixed to each request tag passed to addRequest.
	 */
	private final String TAG = RouteDetailAct.class.getName();

	private int routeId;
	private TextView tv_title = null;
	// 存放景点的集合数据
	private List<Sight> routepotList = new ArrayList<Sight>();
	private RouteLinePotHScrollView routeLinePotHScrollView;
	private RouteLinePotAdapter routeLinePotAdapter;
	/**
	 * Target width in pixels for loading the cover image.
	 */
	private int screenWidth;
	/**
	 * Refers to this activity and is used to build the sight strip and its adapter.
	 */
	private Context context = this;
	private TextView tvTravelDays;
	private ImageView ivRouteBg;
	private FragmentManager fragmentManager;
	/**
	 * Null until a load succeeds; showMenu and the map click do nothing while it is null.
	 */
	private RouteDetail detail = null;
	/**
	 * Built from detail in bindBasicDataToView and handed to the share screen.
	 */
	private Route route;
	private OptionListDialog optionDialog = null;

	@Override
	public void onBackPressed() {
		// Finishes with the footer_disappear exit animation; the on-screen back button in onClick
		// finishes without it.
		finish();
		overridePendingTransition(0, R.anim.footer_disappear);
	};

	/**
	 * 直接调用的入口
	 * 
	 * @param act
	 *            调用方
	 * @param routeId
	 *            路线ID
	 */
	public static void callMe(Activity act, int routeId) {
		Intent intent = new Intent();
		intent.setClass(act, RouteDetailAct.class);
		intent.putExtra("id", routeId);
		act.startActivity(intent);
	}

	/**
	 * 直接调用的入口
	 * 
	 * @param act
	 *            调用方
	 * @param routeId
	 *            路线ID
	 * @param routeName
	 *            路线名称
	 */
	public static void callMe(Activity act, int routeId, String routeName) {
		// The name extra becomes the screen title before the detail loads.
		Intent intent = new Intent();
		intent.setClass(act, RouteDetailAct.class);
		intent.putExtra("id", routeId);
		intent.putExtra("name", routeName);
		act.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.route_detail);

		tv_title = (TextView) findViewById(R.id.tv_title);

		DisplayMetrics dm = new DisplayMetrics();
		// 获取屏幕信息
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Full screen width, used as the cover image's target width.
		screenWidth = dm.widthPixels;

		fragmentManager = getSupportFragmentManager();

		tvTravelDays = (TextView) findViewById(R.id.tv_travel_days);

		ivRouteBg = (ImageView) findViewById(R.id.iv_moving_view);

		routeLinePotHScrollView = (RouteLinePotHScrollView) findViewById(R.id.routelinepothscrollview);
		// The adapter is created before setAdapter and filled later in bindBasicDataToView.
		routeLinePotAdapter = new RouteLinePotAdapter(context);

		routeLinePotHScrollView.setAdapter(context, routeLinePotAdapter);

		// Falls back to -1 when the extra is missing.
		routeId = this.getIntent().getIntExtra("id", -1);

		String name = getIntent().getStringExtra("name");

		// Comes from the "name" extra; the single-argument callMe does not set it, so
		// getStringExtra returns null and no title is given.
		tv_title.setText(name);

		// Called last, after every view is looked up, because the response handler binds data into
		// them.
		loadData(routeId);

	}

	/**
	 * 从服务器获取详情数据
	 * 
	 * @param routeId
	 */
	private void loadData(int routeId) {
		showLoadingDialog();
		String url = "https://api.travel.example/route/" + routeId;

		Uri.Builder builder = Uri.parse(url).buildUpon();

		String userkey = UserPreference.getUserKey(this);
		builder.appendQueryParameter("ak", userkey);

		BasicRequest<RouteDetailResponse> request = new BasicRequest<RouteDetailResponse>(
				Method.GET, builder.toString(), RouteDetailResponse.class,
				new Response.Listener<RouteDetailResponse>() {

					@Override
					public void onResponse(RouteDetailResponse response) {

						dismissLoadingDialog();
						if (AppUtils.handleResponse(RouteDetailAct.this,
								response)) {

							RouteDetailData data = response.getData();
							// detail is set before bindBasicDataToView and onDataLoaded, which
							// both read it; when handleResponse rejects the response, neither the
							// views nor the fragment are updated.
							detail = data.getRoute();

							bindBasicDataToView();

							onDataLoaded(true);

						}

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						dismissLoadingDialog();

						// The fragment learns of the failure along with whatever detail holds,
						// which is null if no load has succeeded.
						onDataLoaded(false);
						AppUtils.showGenericError(RouteDetailAct.this
								.getApplicationContext());

					}
				});

		this.addRequest(request, TAG + "loadData");

	}

	/**
	 * 数据加载完毕，通知路线详情 Fragment
	 * 
	 * @param isSuccess
	 */
	private void onDataLoaded(boolean isSuccess) {

		Fragment frag = fragmentManager.findFragmentById(R.id.fragment);

		// The instanceof test also fails on null, so only a RouteInfoFrag is notified.
		if (frag != null && frag instanceof RouteInfoFrag) {

			((RouteInfoFrag) frag).onDataLoaded(isSuccess, detail);
		}

	}

	/**
	 * 点击监听 分别有 返回 更多 路线图
	 */
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_back:
			finish();
			break;

		case R.id.btn_more:
			showMenu();
			break;
		case R.id.lay_travel_detail:

			if (detail != null) {

				startActivity(new Intent(this, RouteMapAct.class).putExtra("routeDetail", detail));

			}
			break;

		}

	}

	void showMenu() {
		if (detail != null) {
			// Chooses the option array from the current collect state; in both menus item 0 shares
			// the route and item 1 toggles collection.
			if (detail.isCollected()) {
				optionDialog = new OptionListDialog(
						R.array.route_collect_option,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:
									// route is set whenever detail is, and showMenu runs only with
									// detail set.
									ShareAct.callMe(RouteDetailAct.this, route);
									break;
								case 1:
									undoCollectRoute();
									break;
								default:
									break;
								}
							}
						});

			} else {

				optionDialog = new OptionListDialog(R.array.route_option,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:
									ShareAct.callMe(RouteDetailAct.this, route);
									break;
								case 1:
									doCollect();
									break;

								default:
									break;
								}
							}
						});

			}

			showDialogFragment(optionDialog);
		}
	}

	/**
	 * 收藏路线
	 */
	private void doCollect() {

		// When checkLogin reports no login, no request is made and the loading dialog is never
		// shown.
		if (!UserPreference.checkLogin(this)) {

			return;
		}

		showLoadingDialog();
		String userkey = UserPreference.getUserKey(this);
		String url = "https://api.travel.example/route/" + routeId + "/collect";
		BasicRequest<CodeResponse> request = new BasicRequest<CodeResponse>(
				Method.POST, url, CodeResponse.class,
				new Response.Listener<CodeResponse>() {

					@Override
					public void onResponse(CodeResponse response) {
						dismissLoadingDialog();
						if (AppUtils.handleResponse(
								RouteDetailAct.this.getApplicationContext(),
								response)) {
							// The local flag changes only after the server confirms.
							setupCollect(true);
							AppUtils.showToast(RouteDetailAct.this,
									R.string.str_collect_success);
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						dismissLoadingDialog();
						AppUtils.showToast(
								RouteDetailAct.this.getApplicationContext(),
								R.string.network_error);
					}
				});

		request.addRequestBody("ak", userkey);

		this.addRequest(request, TAG + "doCollect");

	}

	/**
	 * 取消收藏路线
	 */
	void undoCollectRoute() {
		if (!UserPreference.checkLogin(this)) {
			return;
		}

		showLoadingDialog();
		String userkey = UserPreference.getUserKey(this);
		String url = "https://api.travel.example/route/" + routeId + "/collect";

		// DELETE sends the key in the query string, while doCollect's POST sends it in the body.
		Uri.Builder builder = Uri.parse(url).buildUpon();
		builder.appendQueryParameter("ak", userkey);

		BasicRequest<CodeResponse> request = new BasicRequest<CodeResponse>(
				Method.DELETE, builder.toString(), CodeResponse.class,
				new Response.Listener<CodeResponse>() {

					@Override
					public void onResponse(CodeResponse response) {
						dismissLoadingDialog();
						if (AppUtils.handleResponse(
								RouteDetailAct.this.getApplicationContext(),
								response)) {
							setupCollect(false);
							AppUtils.showToast(RouteDetailAct.this,
									R.string.str_undo_collect_success);
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						dismissLoadingDialog();
						AppUtils.showToast(
								RouteDetailAct.this.getApplicationContext(),
								R.string.network_error);
					}
				});

		this.addRequest(request, TAG + "undoCollectRoute");

	}

	/**
	 * 加载基本数据情况视图
	 */
	private void bindBasicDataToView() {
		if (detail != null) {

			route = new Route();
			route.setId(detail.getId());
			route.setName(detail.getName());

			// Only the first photo is used, for both the cover and the share images; a route with
			// no photos leaves them unset.
			if (detail.getPhotos().size() > 0) {
				String imgUrl = detail.getPhotos().get(0).getImg();
				// Loaded at screen width by 250dp, so the bitmap matches the display area.
				AsyncImage.displayUrlExactResized(this, imgUrl, ivRouteBg,
						screenWidth, AppUtils.dpToPx(this, 250));// 图片按显示区域加载
				route.setSmall_img(imgUrl);
				route.setImg(detail.getPhotos().get(0).getImg());
			}

			int days = detail.getDays();
			// The string resource is a format pattern that takes the day count.
			tvTravelDays
					.setText(String.format(
							getResources().getString(R.string.str_travel_days),
							days));

			// 设置路线图

			List<DayPath> dayPaths = detail.getDay_paths();
			// Cleared first so that a repeated bind does not add duplicate sights.
			routepotList.clear();

			// RouteAdapter.routeWays turns the day paths into one list of sights; a null result
			// leaves the strip empty.
			List<Sight> tmpList = RouteAdapter.routeWays(dayPaths);

			if (tmpList != null) {
				routepotList.addAll(tmpList);
			}

			routeLinePotAdapter.setList(routepotList);

			// The strip redraws only after the adapter has its new list.
			routeLinePotHScrollView.notifydata();

			// Copies the server's collect state so the menu shows the matching options.
			setupCollect(detail.isCollected());
		}

	}

	/**
	 * 收藏或取消收藏后更新收藏状态
	 * 
	 * @param isCollected
	 */
	void setupCollect(boolean isCollected) {

		// Only the in-memory flag changes, and showMenu reads it to choose the next option list.
		detail.setCollected(isCollected);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the onResume call so the analytics agent tracks this screen's visible time.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
