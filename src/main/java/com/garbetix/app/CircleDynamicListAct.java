/*
 * Shows one circle's header (image, name, text, note and reply counts) above a pull-to-refresh
 * list of that circle's notes, loaded 20 at a time. The Circle comes in as the "data" extra, and
 * init fills the header and loads page 0. Pulling down reloads from page 0, and pulling up asks
 * for the page at pageIndex. Picking a sort order in the title popup sets orderBy and reloads from
 * the start. pageIndex is shared between requests and responses: it is reset on reload and
 * increased only when a page returns items.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garbetix.app.adapter.CircleDynamicListAdapter;
import com.garbetix.app.inter.HeadClickListener;
import com.garbetix.app.model.Circle;
import com.garbetix.app.model.OrderBy;
import com.garbetix.app.model.SubNote;
import com.garbetix.app.model.User;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.AsyncImage;
import com.garbetix.app.volley.BasicRequest;
import com.garbetix.app.volley.HallNoteListResponse;
import com.garbetix.app.widget.CircleDynamicPopup;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子动态
 * 
 *
 */
public class CircleDynamicListAct extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private final String TAG = CircleDynamicListAct.class.getName();

	/**
	 * The circle must not be null, since init reads it without checking.
	 */
	public static void callMe(Activity act, Circle circle) {
		Intent i = new Intent(act, CircleDynamicListAct.class);
		i.putExtra("data", circle);
		act.startActivity(i);
	}

	private ImageView iv_photo;
	private TextView tv_name, tv_content, tv_count, tv_comment;
	private TextView tv_no_data = null;

	private PullToRefreshListView mPullListV = null;
	private List<SubNote> mList = new ArrayList<SubNote>();
	private CircleDynamicListAdapter mAdapter = null;
	/**
	 * Taken from the intent in init and sent as quan_id on every request.
	 */
	private int circleId;

	/**
	 * Index of the next page to request. A value of 0 when a response arrives also tells the
	 * handler to clear the list.
	 */
	private int pageIndex = 0;
	/**
	 * Current sort order, create_time by default, changed only through the popup.
	 */
	private OrderBy orderBy = OrderBy.create_time;
	private TextView tv_title;
	private CircleDynamicPopup mPopMenu = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.circle_dynamic_list);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_no_data = (TextView) findViewById(R.id.tv_no_data);

		mPullListV = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// BOTH turns on pull-down to reload and pull-up to load more.
		mPullListV.setMode(PullToRefreshBase.Mode.BOTH);
		mPullListV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(false);
			}
		});

		View headerV = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.circle_dynamic_list_header, null);
		iv_photo = (ImageView) headerV.findViewById(R.id.iv_photo);
		tv_name = (TextView) headerV.findViewById(R.id.tv_name);
		tv_content = (TextView) headerV.findViewById(R.id.tv_content);
		tv_count = (TextView) headerV.findViewById(R.id.tv_count);
		tv_comment = (TextView) headerV.findViewById(R.id.tv_comment);

		// The header is added as not selectable. Item positions then count the header, which is
		// why onItemClick reads the note through the parent's adapter rather than from mList.
		mPullListV.getRefreshableView().addHeaderView(headerV, null, false);

		mAdapter = new CircleDynamicListAdapter(getApplicationContext(), mList,
				new HeadClickListener() {

					@Override
					public void onHeadClick(User user) {
						AppUtils.openUserProfile(CircleDynamicListAct.this,
								user.getId());
					}
				});
		mPullListV.setAdapter(mAdapter);
		mPullListV.setOnItemClickListener(this);

		// Runs last because it fills the header views and starts the first load through mAdapter.
		init();
	}

	void init() {
		// Throws a NullPointerException if the activity was started without a "data" extra.
		Circle item = (Circle) getIntent().getSerializableExtra("data");
		circleId = item.getId();

		AsyncImage.displayUrlExact(getApplicationContext(), item.getSmall_img(),
				iv_photo);
		tv_name.setText(item.getName());
		tv_content.setText(item.getText());

		tv_count.setText(String.valueOf(item.getNote_amount()));
		tv_comment.setText(String.valueOf(item.getReply_amount()));

		loadData(true);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_done:
			PublishAct.callMeForDynamic(this, circleId);
			break;
		case R.id.lay_title:
			showMenu(tv_title);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		SubNote note = (SubNote) ((Adapter) parent.getAdapter())
				.getItem(position);
		HallDetailAct.callMe(this, note.getId());
	}

	/**
	 * The popup is built on first use and reused after that. The title is marked selected while
	 * the popup is open, and onDismiss clears it.
	 */
	void showMenu(View v) {
		if (mPopMenu == null) {
			mPopMenu = new CircleDynamicPopup(getApplicationContext());
			mPopMenu.setListener(new CircleDynamicPopup.Listener() {

				@Override
				public void onDismiss() {
					tv_title.setSelected(false);
				}

				@Override
				public void onItemClick(int position) {
					// Each option reloads only if it changes the order; picking the order already
					// in use does nothing.
					switch (position) {
					case 0:
						if (!OrderBy.create_time.equals(orderBy)) {
							tv_title.setText(R.string.latest_publish);
							orderBy = OrderBy.create_time;
							loadData(true);
						}
						break;
					case 1:
						if (!OrderBy.reply_time.equals(orderBy)) {
							tv_title.setText(R.string.latest_reply);
							orderBy = OrderBy.reply_time;
							loadData(true);
						}
						break;
					case 2:
						if (!OrderBy.hot.equals(orderBy)) {
							tv_title.setText(R.string.hot);
							orderBy = OrderBy.hot;
							loadData(true);
						}
						break;
					}
				}
			});
		}

		tv_title.setSelected(true);
		mPopMenu.show(v);
	}

	/**
	 * isFromHeader is true for the first load, for pull-down and for a sort change, and in those
	 * cases it restarts paging at page 0.
	 */
	void loadData(final boolean isFromHeader) {
		showLoadingDialog();

		// The reset happens before the URL is built, so the request itself asks for page 0.
		if (isFromHeader) {
			pageIndex = 0;
		}

		Uri.Builder builder = Uri.parse("https://api.travelapp.example/v2/1/note").buildUpon();
		String userkey = UserPreference.getUserKey(getApplicationContext());
		builder.appendQueryParameter("ak", userkey);
		builder.appendQueryParameter("quan_id", String.valueOf(circleId));
		builder.appendQueryParameter("pageIndex", String.valueOf(pageIndex));
		builder.appendQueryParameter("pageSize", String.valueOf(20));

		// The sort is sent as the enum value's string form. Any order other than hot or reply_time
		// falls through to create_time.
		if (OrderBy.hot.equals(orderBy)) {
			builder.appendQueryParameter("orderby", String.valueOf(OrderBy.hot));
		} else if (OrderBy.reply_time.equals(orderBy)) {
			builder.appendQueryParameter("orderby",
					String.valueOf(OrderBy.reply_time));
		} else {
			builder.appendQueryParameter("orderby",
					String.valueOf(OrderBy.create_time));
		}

		BasicRequest<HallNoteListResponse> request = new BasicRequest<HallNoteListResponse>(
				builder.toString(), HallNoteListResponse.class,
				new Response.Listener<HallNoteListResponse>() {

					@Override
					public void onResponse(HallNoteListResponse response) {
						dismissLoadingDialog();
						if (AppUtils.handleResponse(getApplicationContext(),
								response)) {
							List<SubNote> list = response.getData().getNotes();

							// This check reads the current pageIndex before it is increased.
							// Example: a reload sets it to 0, a page of 20 clears the list,
							// appends the notes and sets it to 1, and the next pull-up then asks
							// for page 1 and appends.
							if (pageIndex == 0) {
								mList.clear();
							}

							// An empty page leaves pageIndex as it is, so the next pull-up asks
							// for the same page again. An empty page 0 shows the info toast, and
							// an empty later page shows the hint toast.
							if (list != null && list.size() > 0) {
								pageIndex += 1;
								mList.addAll(list);
							} else {
								if (pageIndex == 0) {
									AppUtils.showInfoToast(getApplicationContext());
								} else {
									AppUtils.showHintToast(getApplicationContext());
								}
							}

							mAdapter.notifyDataSetChanged();

							// INVISIBLE hides the no-data label but keeps its space in the layout.
							if (mList.size() == 0) {
								tv_no_data.setVisibility(View.VISIBLE);
							} else {
								tv_no_data.setVisibility(View.INVISIBLE);
							}
						}

						// Runs whether or not handleResponse passes, so the pull spinner always
						// stops.
						mPullListV.onRefreshComplete();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On error, pageIndex and the list stay unchanged, and only the dialog and
						// the pull spinner are stopped.
						dismissLoadingDialog();
						mPullListV.onRefreshComplete();
						AppUtils.showGenericError(getApplicationContext());
					}
				});

		addRequest(request, TAG);
	}

	/**
	 * Pause and resume are reported to the analytics agent in matching pairs.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
