/*
 * Shows a paged, pull-to-refresh list of comments for one route and lets the logged-in user post a
 * new one. init reads the route id from the launching intent, binds the list to an adapter over
 * the shared mList, and starts the first fetch. requestDataFromServer asks for page index page+1.
 * Its response handler moves page forward only when a non-empty batch arrives, and it replaces
 * mList on a pull-down or appends to it otherwise. postComment sends the typed text, and on
 * success onCommentSuccess puts the returned comment at the top of the same list.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garbetix.app.adapter.HallCommentAdapter;
import com.garbetix.app.model.Comment;
import com.garbetix.app.model.HallCommentListData;
import com.garbetix.app.model.User;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.volley.BasicRequest;
import com.garbetix.app.volley.CommentResponse;
import com.garbetix.app.volley.HallCommentListResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 路线评论列表
 */
public class RouteCommentsAct extends BaseActivity {

	/**
	 * Prefixed to the tag of each request passed to addRequest, so each method's requests carry
	 * their own tag.
	 */
	private final String TAG = RouteCommentsAct.class.getName();

	// 评论列表
	private PullToRefreshListView mPullRefreshListView;
	// 数据适配器
	private HallCommentAdapter mAdapter;
	// 数据列表
	private List<Comment> mList = new ArrayList<Comment>();
	// 当前页数
	private int page = -1;
	// 是否还有数据
	private boolean hasData = true;
	// 是否下拉刷新
	private boolean pullDownToRefresh = false;
	// 总条数
	private int total;
	// 路线ID
	private int ID;
	// 用户输入
	private EditText etInput;

	// 列表的Item监听
	private HallCommentAdapter.ItemListener listener = new HallCommentAdapter.ItemListener() {

		// Name clicks are ignored here; only a click on the avatar opens a profile.
		public void onNameClick(CharSequence name) {
		};

		// Opens the profile of the comment's author by user id.
		public void onHeadClick(User user) {
			AppUtils.openUserProfile(RouteCommentsAct.this, user.getId());
		};

		@Override
		public void onReplyClick(Comment item) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.route_comments);
		// Runs after setContentView because init looks up views from this layout.
		init();
	}

	/**
	 * 直接调用的入口
	 * 
	 * @param act
	 *            调用方
	 * @param routeId
	 *            路线ID
	 */
	public static void callMe(Activity act, int routeId) {
		// The route id travels as the "id" extra, which init reads back.
		Intent it = new Intent(act, RouteCommentsAct.class);
		it.putExtra("id", routeId);
		act.startActivity(it);
	}

	/**
	 * 初始化
	 */
	private void init() {
		// Falls back to 0 when the extra is missing.
		ID = getIntent().getIntExtra("id", 0);
		etInput = (EditText) findViewById(R.id.et_input);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// The empty view is shown while mList has no items.
		mPullRefreshListView.setEmptyView(findViewById(R.id.empty_view));
		mPullRefreshListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Setting page back to -1 makes the next request ask for index 0, and the
						// flag tells the response handler to replace the list rather than append
						// to it.
						pullDownToRefresh = true;
						page = -1;
						requestDataFromServer();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-up keeps page as it is, so the request asks for the index after the
						// last one that returned data.
						pullDownToRefresh = false;
						requestDataFromServer();
					}

				});

		ListView listView = mPullRefreshListView.getRefreshableView();

		// 初始化适配器
		mAdapter = new HallCommentAdapter(this, mList, listener, false);
		// The adapter is given mList itself, so later changes to mList appear after
		// notifyDataSetChanged.
		listView.setAdapter(mAdapter);

		// 加载数据
		requestDataFromServer();
	}

	/**
	 * 检查是否还有更多数据
	 */
	private void checkHasMore() {
		// Warns only after at least one page has loaded (page >= 0) and the last fetch came back
		// empty; while page is still -1 no toast is shown.
		if (!hasData && page >= 0) {
			AppUtils.showToast(RouteCommentsAct.this, R.string.no_more_data);
		}

	}

	/**
	 * 从服务器获取数据
	 */
	private void requestDataFromServer() {

		// Checked before the request is sent, so a pull-up after an empty result shows the toast
		// at once while the request still goes out.
		checkHasMore();
		showLoadingDialog();
		String url = "https://api.travel.example/reply/route/" + ID;

		Uri.Builder builder = Uri.parse(url).buildUpon();

		String userkey = UserPreference.getUserKey(this);
		builder.appendQueryParameter("ak", userkey);
		// Example: page -1 requests index 0; after two non-empty responses page is 1 and the next
		// pull-up requests index 2.
		builder.appendQueryParameter("pageIndex", String.valueOf(page+1));

		BasicRequest<HallCommentListResponse> request = new BasicRequest<HallCommentListResponse>(
				Method.GET, builder.toString(), HallCommentListResponse.class,
				new Response.Listener<HallCommentListResponse>() {
					@Override
					public void onResponse(HallCommentListResponse response) {

						if (response != null) {
							if (AppUtils.handleResponse(RouteCommentsAct.this,
									response)) {
								HallCommentListData data = response.getData();
								total = data.getTotal();
								List<Comment> list = data.getReplies();

								if (list != null && list.size() > 0) {

									// page moves only when data arrives, so an index that came
									// back empty is requested again on the next pull-up.
									page++;
									hasData = true;

									if (pullDownToRefresh) {
										mList.clear();
										mList.addAll(list);

									} else {
										mList.addAll(list);

									}

									mAdapter.notifyDataSetChanged();

								} else {
									// Marks the end of the list; checkHasMore below then shows the
									// toast if a page was loaded before.
									hasData = false;
								}
							}
						}

						// Runs for every response, handled or not, so the refresh indicator and
						// the loading dialog are closed.
						mPullRefreshListView.onRefreshComplete();
						dismissLoadingDialog();
						checkHasMore();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network error page, hasData and the list stay as they were.
						mPullRefreshListView.onRefreshComplete();
						dismissLoadingDialog();
					}
				});

		this.addRequest(request, TAG + "requestDataFromServer");

	}

	/**
	 * 点击监听
	 */
	public void onClick(View v) {
		// Dispatches by view id: back closes the screen and send posts the typed comment.
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_send:
			postComment();
			break;

		default:
			break;
		}
	}

	/**
	 * 发送评论
	 */
	private void postComment() {
		String text = etInput.getText().toString();

		String userkey = UserPreference.getUserKey(this);
		// When checkLogin reports no login, nothing is sent and the input keeps its text.
		if (!UserPreference.checkLogin(this)) {
			return;
		}

		showLoadingDialog();
		String url = "https://api.travel.example/reply/route/" + ID;

		BasicRequest<CommentResponse> request = new BasicRequest<CommentResponse>(
				Method.POST, url, CommentResponse.class,
				new Response.Listener<CommentResponse>() {
					@Override
					public void onResponse(CommentResponse response) {
						dismissLoadingDialog();
						// The input is cleared on every response that arrives, even one that
						// handleResponse rejects.
						etInput.setText(null);
						if (AppUtils.handleResponse(
								RouteCommentsAct.this.getApplicationContext(),
								response)) {

							Comment comment = response.getData().getReply();

							if (comment != null) {

								onCommentSuccess(comment);
							}

						}
					}

				},

				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoadingDialog();
						AppUtils.showToast(
								RouteCommentsAct.this.getApplicationContext(),
								R.string.network_error);
					}
				});

		// The user key and the text go in the POST body, while the list request puts the key in
		// the query string.
		request.addRequestBody("ak", userkey);
		request.addRequestBody("text", text);

		this.addRequest(request, TAG + "postComment");

	}

	/**
	 * 评论成功后，处理显示
	 * @param comment
	 */
	private void onCommentSuccess(Comment comment) {
		// Inserted at index 0 so the new comment shows first; page and total are left unchanged.
		mList.add(0, comment);

		mAdapter.notifyDataSetChanged();
	}
}
