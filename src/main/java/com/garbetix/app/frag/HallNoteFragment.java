/*
 * Shows a pull-to-refresh list of notes whose source depends on HallNoteType. The host calls
 * setType, setTypeAndId or setTypeAndTopic before the view is built. onActivityCreated then binds
 * the adapter, attaches an optional header and starts loadData. loadData sends a paged Volley
 * request, and its callback merges the results into mList, the list shared with HallNoteAdapter,
 * while pageIndex records the last page loaded. Hot type adds a party carousel header and pins a
 * note at the top; Near type adds a strip of nearby users. A local broadcast receiver registered
 * in onCreate keeps likes, reply counts, deletions and login state in step with other screens.
 */
package com.garbetix.app.frag;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.garbetix.app.BaseActivity;
import com.garbetix.app.HallDetailAct;
import com.garbetix.app.NearbyDynamicAct;
import com.garbetix.app.NearbyPeopleAct;
import com.garbetix.app.PartyDetailAct;
import com.garbetix.app.PhotoAct;
import com.garbetix.app.R;
import com.garbetix.app.adapter.HallNoteAdapter;
import com.garbetix.app.model.NoteType;
import com.garbetix.app.model.OrderBy;
import com.garbetix.app.model.Party;
import com.garbetix.app.model.Photo;
import com.garbetix.app.model.RichTag;
import com.garbetix.app.model.SubNote;
import com.garbetix.app.model.User;
import com.garbetix.app.preference.LocationPreference;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.AsyncImage;
import com.garbetix.app.util.AsyncLike;
import com.garbetix.app.volley.BasicRequest;
import com.garbetix.app.volley.HallNoteListResponse;
import com.garbetix.app.volley.PartyListResponse;
import com.garbetix.app.volley.UserListResponse;
import com.viewpagerindicator.CirclePageIndicator;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Item clicks and adapter callbacks open the detail, profile, photo and nearby screens. Every
 * loader queues its request through the host activity, so the host must be a BaseActivity.
 */
public class HallNoteFragment extends Fragment implements AdapterView.OnItemClickListener {
	/**
	 * Combined with each loader's name to form its request tag, so each kind of request is queued
	 * under its own tag.
	 */
	private final String TAG=HallNoteFragment.class.getName();
	
	/**
	 * Search loads nothing until beginSearch is called, Hot switches the ordering and adds a
	 * carousel, and Near shows distances and a user strip.
	 */
	public enum HallNoteType{Near,Follow,All,User,Topic,Hot,Search};
	private HallNoteType type;
	private int userId;
	/**
	 * URL-encoded into the last path segment of the hashtag feed when type is Topic.
	 */
	private String topic;//Topic type use this
	
	private ProgressBar pBar=null;
	private TextView tv_no_data=null;
	
	private PullToRefreshListView mPullListV=null;
	private HallNoteAdapter mAdapter=null;
	private List<SubNote> mList=new ArrayList<SubNote>();
	/**
	 * -1 means no page is loaded. After each non-empty page it holds that page's index, and the
	 * next request asks for pageIndex+1.
	 */
	private int pageIndex=-1;
	private OrderBy orderBy=OrderBy.reply_time;
	/**
	 * Filled only for Hot type, and re-inserted at position 0 whenever a first page replaces
	 * mList.
	 */
	private SubNote officialNote=null;//官方推荐动态，显示在列表的第一条
	
	private View mPartyHeaderV=null;
	private CirclePageIndicator mIndicator=null;
	private ViewPager mPagerV=null;

	private List<Party> partyList=new ArrayList<Party>();
	private PartyHeaderAdapter pagerAdapter=null;
	/**
	 * Becomes true once setupParty has bound the list adapter after the party request finished, so
	 * later calls skip the binding and only reload notes.
	 */
	private boolean isPartyAdapterBind=false;
	
    private View mNearbyHeaderV=null;
    private LinearLayout lay_container=null;
    private List<User> userList=new ArrayList<User>();
    
    /**
     * Sent as the keyword query parameter only when type is Search.
     */
    private String keyword=null;//search 时才用到

	/**
	 * Hot forces hot ordering; other types keep the current orderBy, reply_time by default. Call
	 * this before onCreateView, because the headers are chosen there.
	 */
	public void setType(HallNoteType type) {
		this.type = type;
		if (HallNoteType.Hot.equals(type)) {
			orderBy=OrderBy.hot;
		}
	}
	
	/**
	 * For User type, userId becomes the last path segment of the per-user feed URL; orderBy is
	 * left unchanged.
	 */
	public void setTypeAndId(HallNoteType type,int userId){
		this.type=type;
		this.userId=userId;
	}

	public void setTypeAndTopic(HallNoteType type, String topic) {
		this.type=type;
		this.topic=topic;
	}
	
	@Override
    public void onDestroyView() {
        super.onDestroyView();
        // When the view is rebuilt with an empty list, onActivityCreated then fetches the party
        // carousel and the pinned note again instead of only re-adding the header.
        isPartyAdapterBind=false;
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView=inflater.inflate(R.layout.hall_near, container,false);
		pBar=(ProgressBar)contentView.findViewById(R.id.progressbar);
		tv_no_data=(TextView)contentView.findViewById(R.id.tv_no_data);
		mPullListV =(PullToRefreshListView)contentView.findViewById(R.id.pull_refresh_list);
		// Pulling down reloads from page 0 and pulling up appends the next page. Scrolling is
		// disabled during a refresh so the list cannot move while mList is being replaced.
		mPullListV.setMode(PullToRefreshBase.Mode.BOTH);
		mPullListV.setScrollingWhileRefreshingEnabled(false);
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
		ListView listV=mPullListV.getRefreshableView();
		// Pauses image loading while the list is scrolling or flinging.
		listV.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		mPullListV.setOnItemClickListener(this);
		// The adapter shares mList, so every change to mList followed by notifyDataSetChanged
		// updates the rows.
		mAdapter=new HallNoteAdapter(getActivity(),mList,mItemListener);
		
		// The carousel header is only built here. setupParty or onActivityCreated attaches it once
		// the parties are known.
		if (HallNoteType.Hot.equals(type)) {
			mPartyHeaderV=LayoutInflater.from(getActivity()).inflate(R.layout.hall_party_header, mPullListV.getRefreshableView(),false);
			mPagerV=(ViewPager)(mPartyHeaderV.findViewById(R.id.pager));
			mIndicator=(CirclePageIndicator)(mPartyHeaderV.findViewById(R.id.indicator));
						
			pagerAdapter=new PartyHeaderAdapter();
			mPagerV.setAdapter(pagerAdapter);
			mIndicator.setViewPager(mPagerV);
		}
		
		// Inflated without a parent; its arrow opens the nearby people screen, and
		// onActivityCreated attaches it as a header.
		if(HallNoteType.Near.equals(type)){
	        mNearbyHeaderV=LayoutInflater.from(getActivity()).inflate(R.layout.hall_note_nearby_header, null);
	        lay_container=(LinearLayout)(mNearbyHeaderV.findViewById(R.id.lay_container));
	        mNearbyHeaderV.findViewById(R.id.tv_arrow).setOnClickListener(new View.OnClickListener() {
	            
	            @Override
	            public void onClick(View v) {
	                NearbyPeopleAct.callMe(getActivity());
	            }
	        });
	    }
		
		return contentView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Reads the item through the parent's adapter rather than mList, because a ListView with
		// headers wraps its adapter and offsets positions past the header rows.
		SubNote item=(SubNote)(parent.getAdapter().getItem(position));
		HallDetailAct.callMe(getActivity(),item);
	}
	
	private HallNoteAdapter.HallItemListener mItemListener=new HallNoteAdapter.HallItemListener() {
		@Override
		public void onUserHeadClick(User user) {
		    AppUtils.openUserProfile(HallNoteFragment.this.getActivity(), user.getId());
		}
		
		// Chooses unlike or like from the current flag and leaves the item unchanged here. The row
		// changes when the receiver gets the liked or unliked action.
		@Override
		public void onLikeClick(SubNote item) {
			if (item.isLiked()) {
                AsyncLike.noteUnlike(HallNoteFragment.this.getActivity(), item.getId());
            }else{
                int userId=item.getUser().getId();
				long noteId=item.getId();
				AsyncLike.noteLike(HallNoteFragment.this.getActivity(),userId,noteId,item.getTravelNotes());
			}
		}

		@Override
		public void onHallPhotoClick(ArrayList<Photo> photos, int index) {
			PhotoAct.openPhotos(HallNoteFragment.this.getActivity(),photos, index);
		}

		@Override
		public void onCommentClick(SubNote item) {
			HallDetailAct.callMe(HallNoteFragment.this.getActivity(),item);
		}

		@Override
		public void onViewClick(SubNote item) {
			HallDetailAct.callMe(HallNoteFragment.this.getActivity(),item);
		}
        
        @Override
        public void onNearbyClick(SubNote item) {
            NearbyDynamicAct.callMe(getActivity(),item);
        }
	};
	
	/**
	 * Each action carries its payload as an extra keyed by the action string itself. Ids that
	 * match no loaded note are ignored.
	 */
	private BroadcastReceiver receiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			//通知这条分享获得了赞
			if ("com.garbetix.app_action_note_liked".equals(action)) {
                long resultId=intent.getLongExtra(action, 0);
                SubNote existItem=findExistItem(mList,resultId);
                if (existItem!=null) {
                    existItem.setLiked(true);
                    // Only the matching note's flag and count change; for example 5 likes become
                    // 6.
                    int likes=existItem.getLikes();
                    existItem.setLikes(likes+1);
                    mAdapter.notifyDataSetChanged();
                }
            }else if ("com.garbetix.app_action_note_unliked".equals(action)) {
                long resultId=intent.getLongExtra(action, 0);
                SubNote existItem=findExistItem(mList,resultId);
                if (existItem!=null) {
                    existItem.setLiked(false);
                    int likes=existItem.getLikes();
                    existItem.setLikes(likes-1);
                    mAdapter.notifyDataSetChanged();
                }
            }else if ("com.garbetix.app_action_note_commented".equals(action)) {
                // The whole note arrives as a serializable extra, but only its id is used. The
                // local reply count then grows by one, for example from 2 to 3.
                SubNote note=(SubNote)intent.getSerializableExtra(action);
                long id=note.getId();
                SubNote existItem=findExistItem(mList,id);
                if (existItem!=null) {
                	int count=existItem.getReply_amount();
                	existItem.setReply_amount(count+1);
                	mAdapter.notifyDataSetChanged();
                }
            }else if ("com.garbetix.app_action_login_success".equals(action) 
                	|| "com.garbetix.app_action_register_success".equals(action)) {
					// Only the Follow list depends on the user key, so only it reloads from the
					// first page after login or registration.
					if (HallNoteType.Follow.equals(type)) {
						loadData(true);
					}
            }else if("com.garbetix.app_action_user_invalid".equals(action)){
            	// Empties the Follow list and shows the empty state, the same view loadData shows
            	// when there is no user key.
            	if (HallNoteType.Follow.equals(type)) {
            		mList.clear();
            		mAdapter.notifyDataSetChanged();
            		tv_no_data.setVisibility(View.VISIBLE);
					pBar.setVisibility(View.INVISIBLE);
				}
            }else if("com.garbetix.app_action_dynamic_deleted".equals(action)){
                // Removes the deleted note from mList if it is loaded.
                long id=intent.getLongExtra(action,0);
                SubNote existItem=findExistItem(mList,id);
                if (existItem!=null) {
                    mList.remove(existItem);
                    mAdapter.notifyDataSetChanged();
                }
            }
		}
	};
	
	/**
	 * Scans mList in order and returns the first note with the given id, or null when none
	 * matches.
	 */
	SubNote findExistItem(List<SubNote> list,long id){
		SubNote existItem=null;
        for (int i = 0; i < mList.size(); i++) {
        	SubNote item=mList.get(i);
			if (item.getId()==id) {
                existItem=item;
                break;
            }
		}
        return existItem;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Registered in onCreate and removed in onDestroy, so the receiver spans the whole
		// fragment life, including periods when the view is destroyed and mList is kept.
		IntentFilter filter=new IntentFilter();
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
	public void onDestroy() {
		super.onDestroy();
		AppUtils.unregisterLocalReceiver(getActivity(), receiver);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Search binds an empty adapter and hides the spinner; loading waits for beginSearch.
		if (HallNoteType.Search.equals(type)) {
			mPullListV.setAdapter(mAdapter);
			pBar.setVisibility(View.INVISIBLE);
			tv_no_data.setVisibility(View.INVISIBLE);
		}else {
            if (HallNoteType.Near.equals(type)) {
                mAdapter.showDistance(true);
            } else {
                mAdapter.showDistance(false);
            }
            // An empty list means nothing was loaded yet, so the refresh indicator and spinner are
            // shown and loading starts. Otherwise mList survived a view rebuild and is re-bound
            // without any network call.
            if (mList.size() <= 0) {
                mPullListV.setRefreshing(true);
                pBar.setVisibility(View.VISIBLE);
                tv_no_data.setVisibility(View.INVISIBLE);
                if (HallNoteType.Hot.equals(type)) {
                    // The party and pinned-note requests run in parallel. setupParty binds the
                    // adapter and calls loadData, so note loading waits for the party response,
                    // whether it succeeds or fails.
                    if (!isPartyAdapterBind) {
                        loadTopParty();
                        loadOfficalDynamic();
                    } else {
                        mPullListV.getRefreshableView().addHeaderView(mPartyHeaderV, null, false);
                        mPullListV.setAdapter(mAdapter);
                        isPartyAdapterBind=true;
                        loadData(true);
                    }
                } else if (HallNoteType.Near.equals(type)) {
                    // The header is added before setAdapter, the order older ListView versions
                    // require; the code keeps this order everywhere.
                    mPullListV.getRefreshableView().addHeaderView(mNearbyHeaderV, null, false);
                    mPullListV.setAdapter(mAdapter);
                    loadNearbyUser();
                    loadData(true);
                } else {
                    mPullListV.setAdapter(mAdapter);
                    loadData(true);
                }
            } else {
                // Headers are re-attached only when their data was kept. firstIsOfficial is
                // restored from officialNote so the first row is styled the same as before.
                if (HallNoteType.Hot.equals(type)) {
                    if (partyList != null && !partyList.isEmpty()) {
                        pagerAdapter.notifyDataSetChanged();
                        mPullListV.getRefreshableView().addHeaderView(mPartyHeaderV, null, false);
                    }
                } else if (HallNoteType.Near.equals(type)) {
                    if (userList != null && !userList.isEmpty()) {
                        setupNearbyUser();
                        mPullListV.getRefreshableView().addHeaderView(mNearbyHeaderV, null, false);
                    }
                }
                if(officialNote!=null){
                	mAdapter.firstIsOfficial(true);
                }else{
                	mAdapter.firstIsOfficial(false);
                }
                mPullListV.setAdapter(mAdapter);
                pBar.setVisibility(View.INVISIBLE);
            }
        }
	}
	
	/**
	 * On the first call after the view is built, copies the parties into partyList and attaches
	 * the carousel before binding the adapter. A null or empty list, which includes the error
	 * path, binds the adapter without a carousel. Every call ends with a first-page reload.
	 */
	void setupParty(List<Party> list){
		if (!isPartyAdapterBind) {
			if (list!=null && !list.isEmpty()) {
				partyList.clear();
				partyList.addAll(list);
				pagerAdapter.notifyDataSetChanged();
				mPullListV.getRefreshableView().addHeaderView(mPartyHeaderV, null, false);
				mPullListV.setAdapter(mAdapter);
				isPartyAdapterBind=true;
			} else {
	            mPullListV.setAdapter(mAdapter);
	            isPartyAdapterBind=true;
	        }
		}
		loadData(true);
	}
	
	/**
	 * Each page is a new ImageView built on demand from partyList. The page object is the view
	 * itself, so isViewFromObject compares identity and destroyItem removes that view.
	 */
	class PartyHeaderAdapter extends PagerAdapter{
        @Override
        public int getCount() {
            return partyList!=null?partyList.size():0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view==object;
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof View) {
                View view=(View)object;
                container.removeView(view);
            }
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView iv=new ImageView(getActivity());
            iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            
            final Party item=partyList.get(position);
            AsyncImage.displayUrlExact(getActivity(), item.getCover_url(), iv);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap builds a RichTag from the party's name, cover and text, then opens the
                    // party detail screen.
                    RichTag tag = new RichTag();
                    tag.setTag(item.getName());
                    tag.setImg(item.getCover_url());
                    tag.setText(item.getText());
                    PartyDetailAct.start(getActivity(), tag);
                }
            });
            container.addView(iv);
            return iv;
        }
    }
	
	/**
	 * Rebuilds the strip from userList, one item per user. An empty list leaves the current strip
	 * untouched.
	 */
	void setupNearbyUser(){
		if (userList!=null && !userList.isEmpty()) {
			lay_container.removeAllViews();
			for (User user:userList
					) {
				addNearbyUser(user);
			}
		}
	}
	
	/**
	 * Skips null users. The item is inflated without attaching it, so that it takes its layout
	 * parameters from lay_container, and is then added explicitly.
	 */
	void addNearbyUser(final User user){
		if (user!=null) {
			View view=LayoutInflater.from(getActivity()).
					inflate(R.layout.hall_note_nearby_header_user_item, lay_container,false);
			ImageView iv_head=(ImageView)view.findViewById(R.id.iv_head);
			TextView tv_name=(TextView)view.findViewById(R.id.tv_name);
			tv_name.setText(user.getUsername());
			AsyncImage.displayUrl(getActivity(), user.getSmall_img(), iv_head);
			iv_head.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppUtils.openUserProfile(getActivity(), user.getId());
				}
			});
			lay_container.addView(view);
		}
	}
	
    /**
     * If the request fails, setupParty(null) still binds the list and starts loading notes, just
     * without a carousel.
     */
    void loadTopParty() {
        Uri.Builder builder = Uri.parse("https://api.travelnotes.example/activity/recommend").buildUpon();
        String userkey=UserPreference.getUserKey(getActivity());
        builder.appendQueryParameter("ak", userkey);

        BasicRequest<PartyListResponse> request = new BasicRequest<PartyListResponse>(builder.toString(),
                PartyListResponse.class, new Response.Listener<PartyListResponse>() {
                    @Override
                    public void onResponse(PartyListResponse response) {
                        if (AppUtils.handleResponse(getActivity(), response)) {
                            List<Party> list=response.getData().getActivitys();
                            setupParty(list);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    	setupParty(null);
                    }
                });
        ((BaseActivity)getActivity()).addRequest(request, TAG+"loadTopParty");
    }
	
	/**
	 * Requests page 0 with a page size of one from a fixed per-user feed, only for Hot type. If
	 * this response lands after the first page, the note is inserted at index 0 here. If it lands
	 * before, loadData's first-page branch clears mList and re-inserts it. A failed request shows
	 * an error and leaves officialNote unchanged.
	 */
	void loadOfficalDynamic() {
		if (HallNoteType.Hot.equals(type)) {
			String userkey=UserPreference.getUserKey(getActivity());
			String url="https://api.travelnotes.example/dynamic/user/10001";
	        Uri.Builder builder=Uri.parse(url).buildUpon();
	        builder.appendQueryParameter("ak", userkey);
	        builder.appendQueryParameter("type", String.valueOf(NoteType.dynamic));
	        builder.appendQueryParameter("pageIndex", String.valueOf(0));
	        builder.appendQueryParameter("pageSize", String.valueOf(1));//这里只取其中一条新鲜事
	        
	        BasicRequest<HallNoteListResponse> request=new BasicRequest<HallNoteListResponse>(
	        		builder.toString(), HallNoteListResponse.class, new Response.Listener<HallNoteListResponse>() {
	        			@Override
	        			public void onResponse(HallNoteListResponse response) {
	        				if (AppUtils.handleResponse(getActivity(), response)) {
	        					List<SubNote> list=response.getData().getNotes();
	        					if (list!=null && list.size()>0) {
	        						officialNote=list.get(0);
	        					}else{
	        						officialNote=null;
	        					}
	        					
	        					if (officialNote!=null) {
	        						mList.add(0, officialNote);
	        						mAdapter.firstIsOfficial(true);
	        					}else{
	        						mAdapter.firstIsOfficial(false);
	        					}
	        					if (officialNote!=null) {
	        						mAdapter.notifyDataSetChanged();
								}
	        				}
	        			}
	        		}, new Response.ErrorListener() {
		        		@Override
		        		public void onErrorResponse(VolleyError error) {
		        			AppUtils.showGenericError(getActivity());
		        		}
	        		});
	        ((BaseActivity)getActivity()).addRequest(request,TAG+"loadOfficalDynamic");
		}
	}
	
	/**
	 * Asks for up to four users on page 0 at the stored location. An empty response or an error
	 * leaves the strip as it is.
	 */
	void loadNearbyUser(){
	    Uri.Builder builder =Uri.parse("https://api.travelnotes.example/user/nearby").buildUpon();
        String userkey=UserPreference.getUserKey(getActivity());
        String latitudeStr=LocationPreference.getLatitude(getActivity());
        String longitudeStr=LocationPreference.getLongitude(getActivity());
        builder.appendQueryParameter("ak", userkey);
        builder.appendQueryParameter("lat", latitudeStr);
        builder.appendQueryParameter("lng", longitudeStr);
        builder.appendQueryParameter("pageIndex", String.valueOf(0));
        builder.appendQueryParameter("pageSize", String.valueOf(4));
        BasicRequest<UserListResponse> request=new BasicRequest<UserListResponse>(
                builder.toString(),
                UserListResponse.class, new Response.Listener<UserListResponse>() {
                    @Override
                    public void onResponse(UserListResponse response) {
                        if (AppUtils.handleResponse(getActivity(), response)) {
                            List<User> tempList=response.getData().getUsers();
                            if(tempList!=null && !tempList.isEmpty()){
                                userList.clear();
                                userList.addAll(tempList);
                                setupNearbyUser();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        
                    }
                });
        ((BaseActivity)getActivity()).addRequest(request,TAG+"loadNearbyUser");
	}
	
	/**
	 * isFromHeader true restarts from page 0; false asks for the page after pageIndex. Follow type
	 * with no user key shows the empty state and ends the refresh without sending a request.
	 */
	void loadData(boolean isFromHeader) {
		String userkey=UserPreference.getUserKey(getActivity());
		Uri.Builder builder=null;
		if (HallNoteType.Follow.equals(type)) {
			if (TextUtils.isEmpty(userkey)) {
				pBar.setVisibility(View.INVISIBLE);
				tv_no_data.setVisibility(View.VISIBLE);
				mPullListV.onRefreshComplete();
				return;
			}
			
			String urlStr="https://api.travelnotes.example/v2/note/following";
			builder = Uri.parse(urlStr).buildUpon();
		}else if (HallNoteType.Near.equals(type)) {
			String urlStr="https://api.travelnotes.example/v2/1/note/nearby";
			builder = Uri.parse(urlStr).buildUpon();
			String latStr=LocationPreference.getLatitude(getActivity());
            String lngStr=LocationPreference.getLongitude(getActivity());
            builder.appendQueryParameter("lat", latStr);
            builder.appendQueryParameter("lng", lngStr);
		}else if (HallNoteType.User.equals(type)) {
		    String url="https://api.travelnotes.example/dynamic/user/" + userId;
            builder = Uri.parse(url).buildUpon();
        }else if (HallNoteType.Topic.equals(type)) {
            // Encodes the topic so it forms a single path segment; a space becomes '+'.
            String encodedTopic=URLEncoder.encode(topic);
            String url="https://api.travelnotes.example/v2/note/hashtag/" + encodedTopic;
            builder = Uri.parse(url).buildUpon();
        }else{//All, Search
			String urlStr="https://api.travelnotes.example/v2/1/note";
			builder = Uri.parse(urlStr).buildUpon();
			if (HallNoteType.Search.equals(type)) {
				builder.appendQueryParameter("keyword", keyword);
				// Search switches orderBy to create_time, and the field keeps that value for later
				// calls.
				orderBy=OrderBy.create_time;
			}
		}
		
		if (isFromHeader) {
			pageIndex=-1;
		}
		
		builder.appendQueryParameter("ak", userkey);
		builder.appendQueryParameter("type", String.valueOf(NoteType.dynamic));
		// Trace: a pull-down sets pageIndex to -1 and asks for page 0; a non-empty reply moves
		// pageIndex to 0. A pull-up then asks for page 1. If page 1 is empty, pageIndex stays at
		// 0, so the next pull-up asks for page 1 again.
		builder.appendQueryParameter("pageIndex", String.valueOf(pageIndex+1));
		builder.appendQueryParameter("pageSize", String.valueOf(20));
		// The enum value is sent as text; any value other than hot or reply_time is sent as
		// create_time.
		if (OrderBy.hot.equals(orderBy)) {
			builder.appendQueryParameter("orderby", String.valueOf(OrderBy.hot));
		}else if(OrderBy.reply_time.equals(orderBy)){
			builder.appendQueryParameter("orderby", String.valueOf(OrderBy.reply_time));
		}else{//create_time，搜索的时候用
			builder.appendQueryParameter("orderby", String.valueOf(OrderBy.create_time));
		}
		BasicRequest<HallNoteListResponse> request=new BasicRequest<HallNoteListResponse>(
				builder.toString(),
				HallNoteListResponse.class, new Response.Listener<HallNoteListResponse>() {
					@Override
					public void onResponse(HallNoteListResponse response) {
						if (AppUtils.handleResponse(getActivity(), response)) {
							List<SubNote> list=response.getData().getNotes();
							// pageIndex is read when the response arrives. At -1 this is a first
							// page, so the old items are dropped and the pinned note is put back
							// on top.
							if (pageIndex==-1) {
								mList.clear();
								if (officialNote!=null) {
									mList.add(0, officialNote);
									mAdapter.firstIsOfficial(true);
								}else{
									mAdapter.firstIsOfficial(false);
								}
							}
							if(list!=null && list.size()>0){
								pageIndex++;
								mList.addAll(list);
							}else{
								// An empty first page shows the info toast, and an empty later
								// page shows the hint toast.
								if (pageIndex==-1) {
									AppUtils.showInfoToast(getActivity());
								}else{
									AppUtils.showHintToast(getActivity());
								}
							}
							mAdapter.notifyDataSetChanged();
							if (mList.size()==0) {
								tv_no_data.setVisibility(View.VISIBLE);
							}else{
								tv_no_data.setVisibility(View.INVISIBLE);
							}
						}
						// The spinner and refresh indicator stop even when handleResponse rejects
						// the response.
						pBar.setVisibility(View.INVISIBLE);
						mPullListV.onRefreshComplete();
				}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network error mList is left unchanged; only the indicators stop and an
				// error toast is shown.
				pBar.setVisibility(View.INVISIBLE);
				mPullListV.onRefreshComplete();
				AppUtils.showGenericError(getActivity());
			}
		});
		((BaseActivity)getActivity()).addRequest(request,TAG+"loadData");
	}
	
	/**
	 * Needs the view to exist, because it shows pBar. Each call replaces the keyword and reloads
	 * from page 0.
	 */
	public void beginSearch(String keyword){
		this.keyword=keyword;
		pBar.setVisibility(View.VISIBLE);
		loadData(true);
	}
}
