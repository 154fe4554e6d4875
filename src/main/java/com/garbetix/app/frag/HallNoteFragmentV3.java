/*
 * Shows one paged list of notes, and the list kind set before the fragment is attached chooses
 * where the notes come from. onCreate registers a local receiver that patches notes in the shared
 * mList when they are liked, unliked, commented or deleted, or when the login state changes.
 * onActivityCreated either binds the adapter at once (search) or wires carousel scrolling and asks
 * the parent for its header size. onHeaderMeasured then adds a spacer header and calls
 * initWhenReady, which starts the first load. loadData requests page pageIndex+1 and either resets
 * the list or appends to it, and a footer tap asks for the next page. The fields mList, pageIndex,
 * officialNote and isLoading carry the paging state between these calls.
 */
package com.garbetix.app.frag;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.garbetix.app.BaseActivity;
import com.garbetix.app.CircleAndDynamicAct;
import com.garbetix.app.HallDetailAct;
import com.garbetix.app.NearbyDynamicAct;
import com.garbetix.app.PhotoAct;
import com.garbetix.app.R;
import com.garbetix.app.adapter.HallNoteAdapter;
import com.garbetix.app.adapter.HallNoteAdapter.HallItemListener;
import com.garbetix.app.frag.HallNoteFragment.HallNoteType;
import com.garbetix.app.model.NoteType;
import com.garbetix.app.model.OrderBy;
import com.garbetix.app.model.Photo;
import com.garbetix.app.model.SubNote;
import com.garbetix.app.model.User;
import com.garbetix.app.preference.LocationPreference;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.AsyncLike;
import com.garbetix.app.volley.BasicRequest;
import com.garbetix.app.volley.HallNoteListResponse;
import com.garbetix.app.widget.carousel.CarouselScrollManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class HallNoteFragmentV3 extends Fragment implements OnItemClickListener
{
	private final String TAG = HallNoteFragmentV3.class.getName();
	
	private ProgressBar pBar = null;

	private TextView tv_no_data = null;

	private ListView mPullListV = null;

	private HallNoteAdapter mAdapter = null;

	private List<SubNote> mList = new ArrayList<SubNote>();
	
	/**
	 * Index of the last page that returned notes; -1 means nothing is loaded yet, so the next
	 * request asks for page 0. After a first non-empty reply it is 0, and a footer tap then asks
	 * for page 1.
	 */
	private int pageIndex = -1;

	/**
	 * Starts as reply_time. setType switches it to hot for the Hot list, and loadData switches it
	 * to create_time for Search.
	 */
	private OrderBy orderBy = OrderBy.reply_time;

	/**
	 * Pinned post fetched only for the Hot list, and put back at index 0 each time a reset load
	 * clears mList.
	 */
	private SubNote officialNote = null;
	
	private String keyword = null;
	
	private HallNoteType type;

	private View mBaseFooter = null;

	/**
	 * Starts true, so footer taps do nothing until the first request finishes. loadData sets it
	 * after queuing a request, and both response listeners clear it.
	 */
	private boolean isLoading = true;

	private TextView tv_loading;
	
	/**
	 * Blank view used as a non-selectable list header, sized to the parent's header so the first
	 * note is not hidden under it.
	 */
	private TextView mBaseHeader = null;

	// page position of this list inside the parent's carousel
	private int mPageIndex = 0;
	
	/**
	 * Used only to build the URL for the User list.
	 */
	private int userId;
	
	/**
	 * Used only to build the URL for the Topic list.
	 */
	private String topic;
	
	/**
	 * Call this before the view is created, because onActivityCreated, initWhenReady and loadData
	 * all branch on type.
	 */
	public void setType(HallNoteType type)
	{
		this.type = type;
		if(HallNoteType.Hot.equals(type))
		{
			orderBy = OrderBy.hot;
		}
	}
	
	public void setTypeAndId(HallNoteType type, int id)
	{
		this.type = type;
		this.userId = id;
	}
	
	public void setTypeAndTopic(HallNoteType type, String topic)
	{
		this.type = type;
		this.topic = topic;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View contentView = inflater.inflate(R.layout.hall_note_v3, container, false);
		tv_no_data = (TextView)contentView.findViewById(R.id.tv_no_data);

		///************ Normal Note List ***********
		mPullListV = (ListView)contentView.findViewById(R.id.pull_refresh_list);
		mPullListV.setOnItemClickListener(this);
		mAdapter = new HallNoteAdapter(getActivity(), mList, mItemListener);
		
		mBaseHeader = new TextView(getActivity());

		mBaseFooter = LayoutInflater.from(getActivity()).inflate(R.layout.hall_note_list_footer, null);
		tv_loading = (TextView)mBaseFooter.findViewById(R.id.tv_content);
		pBar = (ProgressBar)mBaseFooter.findViewById(R.id.progressbar);
		// Loads the next page only when no request is in flight, so repeated taps cannot queue
		// duplicate page requests.
		mBaseFooter.findViewById(R.id.lay_footer_hall_note).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!isLoading)
				{
					loadData(false);
				}
			}
		});

		// Passing false marks the footer as not selectable, so taps go to its own click listener
		// and not to onItemClick.
		mPullListV.addFooterView(mBaseFooter, null, false);
		
		return contentView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The list's own adapter is used rather than mAdapter, because once a header or footer
		// exists the list wraps mAdapter and position counts the spacer header.
		SubNote item = ((SubNote)((Adapter)parent.getAdapter()).getItem(position));
		HallDetailAct.callMe(getActivity(), item);
	}

	private HallItemListener mItemListener = new HallItemListener()
	{

		@Override
		public void onUserHeadClick(User user)
		{
			AppUtils.openUserProfile(getActivity(), user.getId());
		}

		@Override
		public void onLikeClick(SubNote item)
		{
			// Only sends the request here. The item's liked flag and count change later, when the
			// matching broadcast reaches the receiver below.
			if(item.isLiked())
			{
				AsyncLike.noteUnlike(getActivity(), item.getId());
			}
			else
			{
				int userId = item.getUser().getId();
				long noteId = item.getId();
				AsyncLike.noteLike(getActivity(), userId, noteId, item.getTravelNotes());
			}
		}

		@Override
		public void onHallPhotoClick(ArrayList<Photo> photos, int current)
		{
			PhotoAct.openPhotos(getActivity(), photos, current);
		}

		@Override
		public void onCommentClick(SubNote item)
		{
			HallDetailAct.callMe(getActivity(), item);
		}

		@Override
		public void onViewClick(SubNote item)
		{
			HallDetailAct.callMe(getActivity(), item);
		}

		@Override
		public void onNearbyClick(SubNote item)
		{
			NearbyDynamicAct.callMe(getActivity(), item);
		}
	};

	private BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if("com.garbetix.app_action_note_liked".equals(action))
			{
				// The note id is stored under an extra key equal to the action name. A missing
				// extra gives 0, which matches no note unless a note has id 0.
				long resultId = intent.getLongExtra(action, 0);
				SubNote existItem = findExistItem(mList, resultId);
				if(existItem != null)
				{
					existItem.setLiked(true);
					int likes = existItem.getLikes();
					existItem.setLikes(likes + 1);
					mAdapter.notifyDataSetChanged();
				}
			}
			else if("com.garbetix.app_action_note_unliked".equals(action))
			{
				long resultId = intent.getLongExtra(action, 0);
				SubNote existItem = findExistItem(mList, resultId);
				if(existItem != null)
				{
					existItem.setLiked(false);
					int likes = existItem.getLikes();
					existItem.setLikes(likes - 1);
					mAdapter.notifyDataSetChanged();
				}
			}
			else if("com.garbetix.app_action_note_commented".equals(action))
			{
				// Unlike the other actions, this one carries the whole serialized note, and only
				// its id is used.
				SubNote note = (SubNote)intent.getSerializableExtra(action);
				long id = note.getId();
				SubNote existItem = findExistItem(mList, id);
				if(existItem != null)
				{
					int count = existItem.getReply_amount();
					existItem.setReply_amount(count + 1);
					mAdapter.notifyDataSetChanged();
				}
			}
			else if("com.garbetix.app_action_dynamic_deleted".equals(action))
			{
				long resultId = intent.getLongExtra(action, 0);
				SubNote existItem = findExistItem(mList, resultId);
				if(existItem != null)
				{
					mList.remove(existItem);
					mAdapter.notifyDataSetChanged();
				}
			}
			else if ("com.garbetix.app_action_login_success".equals(action) || "com.garbetix.app_action_register_success".equals(action))
			{
				// Only the Follow list depends on who is signed in, so only that list reloads from
				// page 0.
				if(HallNoteType.Follow.equals(type))
				{
					loadData(true);
				}
			}
			else if("com.garbetix.app_action_user_invalid".equals(action))
			{
				// Once the user is signed out, the Follow list is emptied and shows the no-data
				// view, with no request sent.
				if(HallNoteType.Follow.equals(type))
				{
					mList.clear();
					mAdapter.notifyDataSetChanged();
					tv_no_data.setVisibility(View.VISIBLE);
					pBar.setVisibility(View.INVISIBLE);
				}
			}
		}

	};
	
	/**
	 * Returns the first note in mList whose id equals id, or null when none matches.
	 */
	SubNote findExistItem(List<SubNote> list, long id)
	{
		SubNote existItem = null;
		for(int i = 0; i < mList.size(); i ++)
		{
			SubNote item = mList.get(i);
			if(item.getId() == id)
			{
				existItem = item;
				break;
			}
		}
		return existItem;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The receiver is registered in onCreate and removed in onDestroy. Its lifetime therefore
		// follows the fragment, not its view.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.garbetix.app_action_note_liked");
		filter.addAction("com.garbetix.app_action_note_commented");
		filter.addAction("com.garbetix.app_action_login_success");
		filter.addAction("com.garbetix.app_action_register_success");
		filter.addAction("com.garbetix.app_action_user_invalid");
		filter.addAction("com.garbetix.app_action_note_unliked");
		filter.addAction("com.garbetix.app_action_dynamic_deleted");
		AppUtils.registerLocalReceiver(getActivity(), receiver, filter);

	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		AppUtils.unregisterLocalReceiver(getActivity(), receiver);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// A search list stays empty until beginSearch supplies a keyword.
		if (HallNoteType.Search.equals(type))
		{
			mPullListV.setAdapter(mAdapter);
			pBar.setVisibility(View.INVISIBLE);
			tv_no_data.setVisibility(View.INVISIBLE);

		}
		else
		{

			if (getActivity() instanceof CircleAndDynamicAct)
			{
				CircleAndDynamicAct parent = (CircleAndDynamicAct)getActivity();
				
				// These are the fixed carousel page positions: Near is 2, Topic is 1 and every
				// other kind is 0. CarouselScrollManager gets this index along with the parent's
				// container.
				if(HallNoteType.Near.equals(type))
				{
					mPageIndex = 2;
				}
				else if(HallNoteType.Topic.equals(type))
				{
					mPageIndex = 1;
				}
				else
				{
					mPageIndex = 0;
				}
				mPullListV.setOnScrollListener(new CarouselScrollManager(parent.mContainer, mPageIndex));
			}
			askHeaderSizeFromParent();
		}
	}

	void initWhenReady()
	{
		if (HallNoteType.Near.equals(type))
		{
			// Distances are shown only for the nearby list.
			mAdapter.showDistance(true);
		}
		else
		{
			mAdapter.showDistance(false);
		}
		
		// An empty list means a first load. A non-empty list means the view was recreated with
		// notes still held, so the adapter is rebound and the official flag restored without
		// fetching again.
		if (mList.size() <= 0)
		{
			pBar.setVisibility(View.VISIBLE);
			tv_no_data.setVisibility(View.INVISIBLE);

			// Runs alongside the first page load, and either finishing order leaves one copy on
			// top. If the official note arrives first, the reset load clears mList and re-adds it.
			// If the page arrives first, officialNote is still null at reset and this callback
			// adds it afterwards.
			if (HallNoteType.Hot.equals(type))
			{
				loadOfficalDynamic();
			}
			
			// Set after onHeaderMeasured has added the spacer header, which is the order that
			// older ListView versions require.
			mPullListV.setAdapter(mAdapter);
			
			loadData(true);
		}
		else
		{
			if(officialNote != null)
			{
				mAdapter.firstIsOfficial(true);
			}
			else
			{
				mAdapter.firstIsOfficial(false);
			}
			mPullListV.setAdapter(mAdapter);
			
			pBar.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Loads the official post that is pinned at the top of the Hot list.
	 */
	void loadOfficalDynamic()
	{
		if (HallNoteType.Hot.equals(type))
		{
			String userkey = UserPreference.getUserKey(getActivity());
			String url = "https://api.travel-notes.example/dynamic/user/10001";
			Uri.Builder builder = Uri.parse(url).buildUpon();
			builder.appendQueryParameter("ak", userkey);
			builder.appendQueryParameter("type", String.valueOf(NoteType.dynamic));
			builder.appendQueryParameter("pageIndex", String.valueOf(0));
			// Page 0 with size 1 asks for at most one note, and it becomes the pinned entry.
			builder.appendQueryParameter("pageSize", String.valueOf(1));

			BasicRequest<HallNoteListResponse> request = new BasicRequest<HallNoteListResponse>(builder.toString(),
					HallNoteListResponse.class, new Listener<HallNoteListResponse>()
					{

						@Override
						public void onResponse(HallNoteListResponse response)
						{
							// When the response is rejected, officialNote and the list stay as
							// they were.
							if (!AppUtils.handleResponse(getActivity(), response))
							{
								return;
							}
							List<SubNote> list = response.getData().getNotes();
							if(list != null && list.size() > 0)
							{
								officialNote = list.get(0);
							}
							else
							{
								officialNote = null;
							}

							if (officialNote != null)
							{
								mList.add(0, officialNote);
								mAdapter.firstIsOfficial(true);
							}
							else
							{
								mAdapter.firstIsOfficial(false);
							}

							if (officialNote != null)
								mAdapter.notifyDataSetChanged();
						}
					}, new ErrorListener()
					{

						@Override
						public void onErrorResponse(VolleyError error)
						{
							AppUtils.showGenericError(getActivity());
						}
					});

			((BaseActivity)getActivity()).addRequest(request, TAG + "loadOfficalDynamic");
		}
	}

	void loadData(boolean isFromHeader)
	{
		String userkey = UserPreference.getUserKey(getActivity());
		
		Uri.Builder builder;
		
		
		if(HallNoteType.Follow.equals(type))
		{
			// With no user key there is no one to follow, so the empty state is shown and no
			// request is sent.
			if(TextUtils.isEmpty(userkey))
			{
				pBar.setVisibility(View.INVISIBLE);
				tv_no_data.setVisibility(View.VISIBLE);
				return;
			}
			String url = "https://api.travel-notes.example/v2/note/following";
			builder = Uri.parse(url).buildUpon();				
		}
		else if(HallNoteType.Near.equals(type))
		{
			String url = "https://api.travel-notes.example/v2/1/note/nearby";
			builder = Uri.parse(url).buildUpon();
			String latStr = LocationPreference.getLatitude(getActivity());
			String lngStr = LocationPreference.getLongitude(getActivity());
			// Latitude and longitude are sent as the strings stored in LocationPreference.
			builder.appendQueryParameter("lat", latStr);
			builder.appendQueryParameter("lng", lngStr);
		}
		else if(HallNoteType.User.equals(type))
		{
			String url = "https://api.travel-notes.example/dynamic/user/" + userId;
			builder = Uri.parse(url).buildUpon();
		}
		else if(HallNoteType.Topic.equals(type))
		{
			// The topic is URL-encoded because it becomes a path segment and not a query
			// parameter.
			String encodedTopic = URLEncoder.encode(topic);
			String url = "https://api.travel-notes.example/v2/note/hashtag/" + encodedTopic;
			builder = Uri.parse(url).buildUpon();
		}
		else
		{
			String url = "https://api.travel-notes.example/v2/1/note";
			builder = Uri.parse(url).buildUpon();
			// Search shares the default endpoint and adds the keyword. It also sets orderBy to
			// create_time for the rest of this fragment's life.
			if(HallNoteType.Search.equals(type))
			{
				builder.appendQueryParameter("keyword", keyword);
				orderBy = OrderBy.create_time;
			}
		}
		
		if(isFromHeader)
		{
			// A reset makes the request ask for page 0, and makes the response handler clear mList
			// before adding notes.
			pageIndex = -1;
		}

		builder.appendQueryParameter("ak", userkey);
		builder.appendQueryParameter("type", String.valueOf(NoteType.dynamic));
		// For example, pageIndex -1 requests page 0, and pageIndex 2 requests page 3, with 10
		// notes per page.
		builder.appendQueryParameter("pageIndex", String.valueOf((pageIndex + 1)));
		builder.appendQueryParameter("pageSize", String.valueOf(10));
		if (OrderBy.hot.equals(orderBy))
			builder.appendQueryParameter("orderby", String.valueOf(OrderBy.hot));
		else if (OrderBy.reply_time.equals(orderBy))
			builder.appendQueryParameter("orderby", String.valueOf(OrderBy.reply_time));
		else
			builder.appendQueryParameter("orderby", String.valueOf(OrderBy.create_time));
		
		BasicRequest<HallNoteListResponse> request = new BasicRequest<HallNoteListResponse>(builder.toString(),
				HallNoteListResponse.class, new Listener<HallNoteListResponse>()
				{

					@Override
					public void onResponse(HallNoteListResponse response)
					{
						if (AppUtils.handleResponse(getActivity(), response))
						{
							List<SubNote> list = response.getData().getNotes();
							
							// The check reads the field when the reply arrives. pageIndex still at
							// -1 means this reply answers a reset load.
							if(pageIndex == -1)
							{
								mList.clear();
								
								if(officialNote != null)
								{
									mList.add(0, officialNote);
									mAdapter.firstIsOfficial(true);
								}
								else
								{
									mAdapter.firstIsOfficial(false);
								}
							}
							
							if(list != null && list.size() > 0)
							{
								// Only a non-empty page advances pageIndex. After an empty reply,
								// the next footer tap asks for the same page again.
								pageIndex ++;
								mList.addAll(list);
							}
							else
							{
								// An empty first page shows the info toast, and an empty later
								// page shows the hint toast.
								if(pageIndex == -1)
									AppUtils.showInfoToast(getActivity());
								else
									AppUtils.showHintToast(getActivity());
							}
							mAdapter.notifyDataSetChanged();
							
							// The official note counts as content, so with it present the no-data
							// view stays hidden even when the page was empty.
							if (mList.size() == 0)
							{
								tv_no_data.setVisibility(View.VISIBLE);
							}
							else
							{
								tv_no_data.setVisibility(View.INVISIBLE);
							}
						}

						// Runs after both handled and rejected responses, so the footer is
						// tappable again either way.
						isLoading = false;
						pBar.setVisibility(View.INVISIBLE);
						tv_loading.setVisibility(View.VISIBLE);
					}
				}, new ErrorListener()
				{

					@Override
					public void onErrorResponse(VolleyError error)
					{
						isLoading = false;
						pBar.setVisibility(View.INVISIBLE);
						tv_loading.setVisibility(View.VISIBLE);
						AppUtils.showGenericError(getActivity());
					}
				});
		
		((BaseActivity)getActivity()).addRequest(request, TAG + "loadData");
		
		// Switches the footer to its progress state while the request is in flight. The listeners
		// above switch it back.
		isLoading = true;
		pBar.setVisibility(View.VISIBLE);
		tv_loading.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Stores the keyword that loadData sends, then reloads from page 0, which replaces any earlier
	 * results.
	 */
	public void beginSearch(String keyword)
	{
		this.keyword = keyword;
		
		pBar.setVisibility(View.VISIBLE);
		loadData(true);
	}
	
	/**
	 * Adds the spacer header at the measured size, then runs the first-load or rebind logic.
	 */
	public void onHeaderMeasured(int width, int height)
	{
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, height);
		mBaseHeader.setLayoutParams(params);
		mPullListV.addHeaderView(mBaseHeader, null, false);
		
		initWhenReady();
	}

	/**
	 * Uses the parent's header size, if it is already measured, to add the spacer header.
	 */
	void askHeaderSizeFromParent()
	{
		if(getActivity() instanceof CircleAndDynamicAct)
		{
			CircleAndDynamicAct parent = (CircleAndDynamicAct) getActivity();
			// Both sizes must be positive, which means the parent has measured its header.
			// Otherwise nothing is added or loaded until onHeaderMeasured is called.
			if (parent.headerWidth > 0 && parent.headerHeight > 0)
			{
				onHeaderMeasured(parent.headerWidth, parent.headerHeight);
			}
		}
	}
}
