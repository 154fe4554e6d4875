/*
 * Shows one travel note fetched from the server by id: a title card and an intro card sit as list
 * headers above a sticky-header list of sub-notes that TravelNoteAdapter renders. The loaded
 * TravelNote is kept in mNote, which is shared by header rendering, the option menu, the adapter
 * callbacks and the broadcast receiver, so those paths depend on loadDataById having succeeded
 * first. An editing flag, switched on from the owner's menu, changes header backgrounds, the
 * adapter mode and where taps lead. Network actions send the user key as "ak" through
 * BasicRequest, and a receiver registered in onStart patches mNote in place when other screens
 * report edits, likes or comments.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.garbetix.app.adapter.TravelNoteAdapter;
import com.garbetix.app.adapter.TravelNoteAdapter.TravelNoteItemListener;
import com.garbetix.app.db.DBManager;
import com.garbetix.app.frag.MessageDialog;
import com.garbetix.app.frag.OptionListDialog;
import com.garbetix.app.model.Location;
import com.garbetix.app.model.SimpleNote;
import com.garbetix.app.model.SubNote;
import com.garbetix.app.model.TravelNote;
import com.garbetix.app.model.TravelNoteTag;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.AsyncImage;
import com.garbetix.app.util.AsyncLike;
import com.garbetix.app.util.DateUtil;
import com.garbetix.app.volley.BasicRequest;
import com.garbetix.app.volley.CodeResponse;
import com.garbetix.app.volley.TravelNoteResponse;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class TravelNoteAct extends BaseSessionAct implements View.OnClickListener{
	/**
	 * Prefix for request tags, so each request kind is queued under its own name, such as TAG +
	 * "loadDataById".
	 */
	private final String TAG = TravelNoteAct.class.getName();
	
	StickyListHeadersListView mListV = null;
	private NoteItemTitleHolder titleHolder;   //Title holder
	private View itemTitleView = null;
	private ItemInfoHolder infoHolder = null;
	private View itemInfoView = null;
	private TravelNoteAdapter mAdapter = null;
	/**
	 * Null until the fetch in loadDataById succeeds; a successful load replaces it, and afterwards
	 * the callbacks and the receiver change it in place.
	 */
	private TravelNote mNote = null;
	
	/**
	 * True only while the owner is editing; set from the owner menu and cleared by the complete
	 * button or by back.
	 */
	private boolean isEditing = false;
	
	/**
	 * The note id travels as the long extra "id"; onCreate reads it back with a default of 0 when
	 * it is absent.
	 */
	public static void callMe(Activity act,long note_id){
		Intent in = new Intent(act,TravelNoteAct.class);
		in.putExtra("id", note_id);
		act.startActivity(in);
	}
	
	private TextView tv_title;
	private Button btn_more;
	private Button btn_complete;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.travel_note);
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_more = (Button)findViewById(R.id.btn_more);
		btn_complete = (Button) findViewById(R.id.btn_note_complete);
		mListV = (StickyListHeadersListView) findViewById(R.id.listview);
		
		titleHolder = new NoteItemTitleHolder();
		// Inflated with the wrapped list as parent but not attached, so the list supplies its
		// layout params; it is added as a header further down.
		itemTitleView = LayoutInflater.from(this).inflate(R.layout.travel_note_item_title, mListV.getWrappedList(),false);
		// Hidden until setupItemHeader has a note to show, so an empty card is not visible while
		// loading.
		itemTitleView.setVisibility(View.INVISIBLE);
		itemTitleView.setTag(titleHolder);
		titleHolder.iv_head = (ImageView) itemTitleView.findViewById(R.id.iv_head);
		titleHolder.tv_name = (TextView) itemTitleView.findViewById(R.id.tv_name);
		titleHolder.tv_time = (TextView) itemTitleView.findViewById(R.id.tv_time);
		titleHolder.tv_tag = (TextView) itemTitleView.findViewById(R.id.tv_tag);
		titleHolder.iv_photo = (ImageView) itemTitleView.findViewById(R.id.iv_photo);
		titleHolder.tv_content = (TextView) itemTitleView.findViewById(R.id.tv_content);
		
		titleHolder.iv_head.setOnClickListener(this);
		titleHolder.iv_photo.setOnClickListener(this);
		// The whole card is clickable as well as the avatar and photo; onClick tells them apart by
		// view id.
		itemTitleView.setOnClickListener(this);
		
		infoHolder = new ItemInfoHolder();
		itemInfoView = LayoutInflater.from(this).inflate(R.layout.travel_note_item_info, mListV.getWrappedList(),false);
		itemInfoView.setVisibility(View.INVISIBLE);
		infoHolder.lay_container = itemInfoView.findViewById(R.id.lay_container);
		infoHolder.tv_info = (TextView) itemInfoView.findViewById(R.id.tv_content);
		
		// Only the container is clickable in the intro card, and onClick acts on it only in edit
		// mode.
		infoHolder.lay_container.setOnClickListener(this);
		
		// Section headers scroll with the list instead of pinning to the top.
		mListV.setAreHeadersSticky(false);
		// Both views are added as non-selectable headers in this order, so the title card sits
		// above the intro and the adapter's sub-notes follow them.
		mListV.addHeaderView(itemTitleView,null,false);
		mListV.addHeaderView(itemInfoView,null,false);
		
		// mNote is still null at this point; the adapter receives the real note later through
		// refreshData.
		mAdapter = new TravelNoteAdapter(this, mNote,mItemListener);
		mListV.setAdapter(mAdapter);
		// A missing extra gives id 0, which is still requested from the server.
		long note_id = getIntent().getLongExtra("id", 0);
		loadDataById(note_id);
	}
	
	@Override
	public void onClick(View view) {
		// Branches that read mNote rely on the note having been loaded.
		switch (view.getId()) {
		case R.id.btn_back:
			handleBack();
			break;
		case R.id.iv_head:
			// In edit mode the avatar, photo and card all open the header editor; otherwise the
			// avatar opens the author's profile and the photo opens the full image.
			if (isEditing) {
				EditTravelNoteAct.callMe(this, mNote);
			} else {
				AppUtils.openUserProfile(this, mNote.getUser().getId());
			}
			
			break;
		case R.id.iv_photo:
			if (isEditing) {
				EditTravelNoteAct.callMe(this, mNote);
			} else {
				PhotoAct.openUrl(this, mNote.getImg());
			}
			
			break;
		case R.id.btn_more:
			showMenu();
			break;
		case R.id.lay_container:
			if (isEditing) {
				EditTravelNoteInfoAct.callMeForEdit(this, mNote);
			}
			
			break;
		case R.id.btn_note_complete:
			// Leaving edit mode; setupItemHeader puts back the more button and the normal
			// backgrounds, and the adapter drops its edit controls.
			isEditing = false;
			setupItemHeader();
			mAdapter.setEdit(isEditing);
			break;
		case R.id.lay_note_item_title:
			if (isEditing) {
				EditTravelNoteAct.callMe(this, mNote);
			} 
			
			break;
		default:
			break;
		}
	}
	
	private OptionListDialog optionDialog = null;
	/**
	 * Picks one of three option lists: the author's (share, edit, delete), a collected note's
	 * (share, uncollect) or any other note's (share, collect). Item indexes map to actions in the
	 * order the switch cases handle them.
	 */
	void showMenu() {
		if (mNote!=null) {
			// my_id is the note author's id, compared with the logged-in user's id.
			int my_id = mNote.getUser().getId();
			int user_id = UserPreference.getUserId(getApplicationContext());
			if (my_id == user_id) {
				// The author's dialog is built only while optionDialog is null and is reused after
				// that; the other two branches build a new dialog on every call, choosing the list
				// from the current collected flag.
				if (optionDialog==null) {
					optionDialog = new OptionListDialog(R.array.note_owner_option, new OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								if (mNote!=null) {
									ShareAct.callMe(TravelNoteAct.this,mNote);
								}
								break;
							case 1://编辑
								// Enters edit mode: the header shows edit backgrounds and the
								// complete button, and the adapter shows its edit controls.
								isEditing = true;
								setupItemHeader();
								mAdapter.setEdit(isEditing);
								break;
							case 2:
								//删除
								
								deleteTravelNote(mNote.getId());
								break;
							default:
								break;
							}
						}
					});
				} 
			} else if (mNote.isCollected()) {
				optionDialog = new OptionListDialog(R.array.note_collect_option, new OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0://分享
							if (mNote!=null) {
								ShareAct.callMe(TravelNoteAct.this,mNote);
							}
							
							break;
						case 1:
							deleteCollectNote();
							break;
						default:
							break;
						}
					}
				});
			} else {
				optionDialog = new OptionListDialog(R.array.note_option, new OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0://分享
							if (mNote!=null) {
								ShareAct.callMe(TravelNoteAct.this,mNote);
							}
							
							break;
						case 1://收藏
							collectNote();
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
	
	@Override
	public void onBackPressed() {
		handleBack();
	}
	
	/**
	 * Back first leaves edit mode; the screen closes only when not editing.
	 */
	private void handleBack() {
		if (isEditing) {
			btn_more.setVisibility(View.VISIBLE);
			btn_complete.setVisibility(View.INVISIBLE);
			isEditing = false;
			setupItemHeader();
			mAdapter.setEdit(isEditing);
		} else {
			finish();
		}
	}
	
	/**
	 * Renders mNote into the title bar and both header views, and does nothing while mNote is
	 * null, so the headers stay hidden before loading. Called after a load, after each edit-mode
	 * change and when the note header is updated by broadcast.
	 */
	private void setupItemHeader() {
		if (mNote != null) {
			tv_title.setText(mNote.getName());
			int my_id = mNote.getUser().getId();
			int user_id = UserPreference.getUserId(getApplicationContext());
			// Only the author gets the more/complete toggle; for other users the buttons keep
			// their layout visibility.
			if (my_id == user_id) {
				if (isEditing) {
					btn_more.setVisibility(View.INVISIBLE);
					btn_complete.setVisibility(View.VISIBLE);
				} else {
					btn_more.setVisibility(View.VISIBLE);
					btn_complete.setVisibility(View.INVISIBLE);
				}
			}
			
			itemTitleView.setVisibility(View.VISIBLE);
			final String head_url = mNote.getUser().getSmall_img();
			AsyncImage.displayUrl(TravelNoteAct.this, head_url, titleHolder.iv_head);
			
			final String name = mNote.getUser().getUsername();
			titleHolder.tv_name.setText(name);
			
			// create_time is in seconds; multiplying by 1000L gives milliseconds in long
			// arithmetic, so 1000 seconds becomes 1000000 ms without int overflow.
			final String time_str = DateUtil.timeToDateStr10(mNote.getCreate_time()*1000L);
			titleHolder.tv_time.setText(time_str);
			
			TravelNoteTag tag = mNote.getTags();
			// equals is called on the constant, so a null tag falls through to the walk icon.
			if (TravelNoteTag.bicycle.equals(tag)) {
				titleHolder.tv_tag.setBackgroundResource(R.drawable.ic_note_tag_bicycle);
			} else if (TravelNoteTag.drive.equals(tag)) {
				titleHolder.tv_tag.setBackgroundResource(R.drawable.ic_note_tag_drive);
			} else if (TravelNoteTag.self_service.equals(tag)) {
				titleHolder.tv_tag.setBackgroundResource(R.drawable.ic_note_tag_self);
			} else {
				titleHolder.tv_tag.setBackgroundResource(R.drawable.ic_note_tag_walk);
			}
			
			final String photo_url = mNote.getSmall_img();
			AsyncImage.displayUrlExact(TravelNoteAct.this, photo_url, titleHolder.iv_photo);
			
			// The card body shows the note name, the same text as the title bar.
			final String	 content = mNote.getName();
			titleHolder.tv_content.setText(content);
			
			itemInfoView.setVisibility(View.VISIBLE);
			final String info = mNote.getIntro();
			infoHolder.tv_info.setText(info);
			
			
			// Edit backgrounds mark both cards as tappable editors; the normal ones restore the
			// read-only look.
			if (isEditing) {
				itemTitleView.setBackgroundResource(R.drawable.bg_note_item_edit);
				infoHolder.lay_container.setBackgroundResource(R.drawable.bg_note_item_edit);
			} else {
				itemTitleView.setBackgroundResource(R.drawable.bg_note_item_normal);
				infoHolder.lay_container.setBackgroundResource(R.drawable.bg_note_item_normal);
			}
		}
	}


	/**
	 * GETs the note by id. On success mNote is replaced and both the headers and the adapter are
	 * refreshed; on failure only the generic error appears and mNote stays as it was.
	 */
	void loadDataById(long id) {
		showLoadingDialog();
		String url = "https://api.tripjournal.example/travelnotes/"+ id;
		// The Uri builder encodes the key when it is added as the "ak" query parameter.
		Uri.Builder builder = Uri.parse(url).buildUpon();
		String key = UserPreference.getUserKey(getApplicationContext());
		builder.appendQueryParameter("ak", key);
		

		
		BasicRequest<TravelNoteResponse> request = new BasicRequest<TravelNoteResponse>(builder.toString(), TravelNoteResponse.class, new Listener<TravelNoteResponse>() {

			@Override
			public void onResponse(TravelNoteResponse response) {
				dismissLoadingDialog();
				// handleResponse decides whether the response counts as success; nothing is
				// updated otherwise, though the loading dialog is already gone.
				if (AppUtils.handleResponse(getApplicationContext(), response)) {
					mNote = response.getData().getTravelNotes();
					
					setupItemHeader();
					mAdapter.refreshData(mNote);
					mAdapter.notifyDataSetChanged();
				} 
				
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dismissLoadingDialog();
				 AppUtils.showGenericError(getApplicationContext());
			}
		});

		addRequest(request, TAG + "loadDataById");
	}
	
	
	/**
	 * POSTs the sub-note id as "ids" with the key in the form body. On success it broadcasts the
	 * removed sub-note to other screens and then drops it from mNote's list.
	 */
	void deleteSubNote(final SubNote subNote) {
		showLoadingDialog();
		String url = "https://api.tripjournal.example/note/delete";
		BasicRequest<CodeResponse> request = new BasicRequest<CodeResponse>(Method.POST,url, CodeResponse.class, new Listener<CodeResponse>() {

			@Override
			public void onResponse(CodeResponse response) {
				dismissLoadingDialog();
				if (AppUtils.handleResponse(getApplicationContext(), response)) {
					AppUtils.showToast(getApplicationContext(), R.string.delete_travel_note_sub_success);
					Intent intent = new Intent("com.garbetix.app_action_note_deleted");
					intent.putExtra("com.garbetix.app_action_note_deleted", subNote);
					sendBroadcast(intent);
					
					// Finding the item relies on SubNote's equality; if no element matches, the
					// list and the adapter stay as they are.
					if (mNote.getNotes().contains(subNote)) {
						mNote.getNotes().remove(subNote);
						mAdapter.notifyDataSetChanged();
					}
				} 
				
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dismissLoadingDialog();
				 AppUtils.showGenericError(getApplicationContext());
			}
		});
		final String key = UserPreference.getUserKey(getApplicationContext());
		request.addRequestBody("ak", key);
		request.addRequestBody("ids", String.valueOf(subNote.getId()));
		
		addRequest(request, TAG + "deleteSubNote");
	}
	
	/**
	 * POSTs to the collect endpoint. On success it sets the local collected flag, so the next
	 * showMenu offers uncollect instead of collect.
	 */
	private void collectNote() {
		showLoadingDialog();
		// %d formats the long note id directly into the path.
		String url = String.format("https://api.tripjournal.example/travelnotes/%d/collect", mNote.getId());
		BasicRequest<CodeResponse> request = new BasicRequest<CodeResponse>(Method.POST,url, CodeResponse.class, new Listener<CodeResponse>() {

			@Override
			public void onResponse(CodeResponse response) {
				dismissLoadingDialog();
				if (AppUtils.handleResponse(getApplicationContext(), response)) {
					AppUtils.showToast(getApplicationContext(), R.string.note_collected);
					mNote.setCollected(true);
				} 
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dismissLoadingDialog();
				 AppUtils.showGenericError(getApplicationContext());
			}
		});
		String key = UserPreference.getUserKey(getApplicationContext());
		request.addRequestBody("ak", key);
		addRequest(request, TAG + "collectNote");
	}
	
	/**
	 * Uses the same endpoint as collectNote with DELETE, sending the key in the query string
	 * instead of a body; on success it clears the collected flag.
	 */
	private void deleteCollectNote() {
		showLoadingDialog();
		String url = String.format("https://api.tripjournal.example/travelnotes/%d/collect", mNote.getId());
		Uri.Builder builder = Uri.parse(url).buildUpon();
		String key = UserPreference.getUserKey(getApplicationContext());
		builder.appendQueryParameter("ak", key);
		
		BasicRequest<CodeResponse> request = new BasicRequest<CodeResponse>(Method.DELETE,builder.toString(), CodeResponse.class, new Listener<CodeResponse>() {

			@Override
			public void onResponse(CodeResponse response) {
				dismissLoadingDialog();
				if (AppUtils.handleResponse(getApplicationContext(), response)) {
					AppUtils.showToast(getApplicationContext(), R.string.note_collected_undo);
					mNote.setCollected(false);
				} 
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dismissLoadingDialog();
				 AppUtils.showGenericError(getApplicationContext());
			}
		});
		addRequest(request, TAG + "deleteCollectNote");
	}
	
	/**
	 * On success it removes the note from the local recent-notes table for the current user,
	 * broadcasts the deleted id, and then closes the screen.
	 */
	void deleteTravelNote(final long note_id) {
		showLoadingDialog();
		String url = String.format("https://api.tripjournal.example/travelnotes/%d/delete", note_id);
		BasicRequest<CodeResponse> request = new BasicRequest<CodeResponse>(Method.POST,url, CodeResponse.class, new Listener<CodeResponse>() {

			@Override
			public void onResponse(CodeResponse response) {
				dismissLoadingDialog();
				if (AppUtils.handleResponse(getApplicationContext(), response)) {
					AppUtils.showToast(getApplicationContext(), R.string.delete_travel_note_success);
					int user_id = UserPreference.getUserId(getApplicationContext());
					DBManager.getInstance(TravelNoteAct.this).deleteRecentNote(user_id, note_id);
					//发送通知
					Intent intent = new Intent("com.garbetix.app_action_travel_note_deleted");
					intent.putExtra("com.garbetix.app_action_travel_note_deleted", note_id);
					sendBroadcast(intent);
					finish();
				} 
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dismissLoadingDialog();
				 AppUtils.showGenericError(getApplicationContext());
			}
		});
		String key = UserPreference.getUserKey(getApplicationContext());
		request.addRequestBody("ak", key);
		addRequest(request, TAG + "deleteTravelNote");
	}
	
	/**
	 * View references for the title card, filled once in onCreate and reused by setupItemHeader.
	 */
	class NoteItemTitleHolder {
		public ImageView iv_head;
		public TextView tv_name;
		public TextView tv_time;
		public ImageView iv_photo;
		public TextView tv_content;
		public TextView tv_tag;
	}
	
	/**
	 * View references for the intro card; lay_container takes both the clicks and the background
	 * changes.
	 */
	class ItemInfoHolder {
		public View lay_container;
		public TextView tv_info;
	}
	
	/**
	 * Callbacks from the adapter's sub-note rows; most of them branch on isEditing to choose
	 * between editing and viewing.
	 */
	private TravelNoteItemListener mItemListener = new TravelNoteItemListener() {
		
		@Override
		public void onPhotoClick(SubNote item) {
			// Editing opens the sub-note editor; otherwise the gallery opens at index 0 over a
			// copy of the sub-note's photo list.
			if (isEditing) {
				EditSubNoteAct.callMe(TravelNoteAct.this,item);
			} else {
				PhotoAct.openPhotos(TravelNoteAct.this, new java.util.ArrayList<com.garbetix.app.model.Photo>(item.getPhotos()), 0);
			}
			
		}
		
		@Override
		public void onLikeClick(SubNote item) {
			// Nothing local changes here; the like count and flag are updated by the receiver when
			// the liked or unliked broadcast arrives.
			if (item.isLiked()) {
				AsyncLike.noteUnlike(getApplicationContext(), item.getId());
			} else {
				// A like carries the note author's id and a SimpleNote summary of the parent note
				// along with the sub-note id.
				final int photo_user_id = mNote.getUser().getId();
				final long note_id = item.getId();
				SimpleNote simpleNote = SimpleNote.fromTravelNote(mNote);
				AsyncLike.noteLike(getApplicationContext(), photo_user_id, note_id, simpleNote);
			}
			
			
		}
		
		@Override
		public void onCommentClick(SubNote item) {
			HallDetailAct.callMeFromNote(TravelNoteAct.this, item.getId());
		}
		
		@Override
		public void onTrashClick(final SubNote item) {
			// Asks for confirmation first; deleteSubNote runs only from the dialog's click
			// listener.
			MessageDialog dialog = new MessageDialog(R.string.delete_travel_note_sub_msg, new OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					deleteSubNote(item);
				}
			});
			showDialogFragment(dialog);
		}
		
		@Override
		public void onItemClick(SubNote item) {
			if (isEditing) {
				EditSubNoteAct.callMe(TravelNoteAct.this,item);
			} else {
				HallDetailAct.callMeFromNote(TravelNoteAct.this, item.getId());
			}
		}

		@Override
		public void onAddressClick(SubNote item) {
			// Copies the text address onto the location before opening the map; a null location is
			// passed through unchanged.
			Location location = item.getLocation();
			if (location!=null) {
				location.setAddress(item.getAddress());
			}
			MapDetailV2Act.callMe(TravelNoteAct.this, location, item.getAddress());
		}
	};
	
	/**
	 * Keeps onStart from registering the receiver more than once per instance, since onStart runs
	 * each time the screen comes back into view.
	 */
	private boolean receiverRegistered = false;
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.garbetix.app_action_note_edited".equals(action)) {
				SubNote subNote = (SubNote) intent.getSerializableExtra(action);
				final long temp_id = subNote.getId();
				// Finds the sub-note by id and swaps the edited copy in at the same position, so
				// order is kept; unknown ids are ignored.
				int index = -1;
				final List<SubNote> tempList = mNote.getNotes();
				for (int i=0;i<tempList.size();i++) {
					SubNote tNote = tempList.get(i);
					if (temp_id == tNote.getId()) {
						index = i;
						break;
					}
				}
				
				if (index != -1) {
					tempList.remove(index);
					tempList.add(index, subNote);
					mAdapter.refreshData(mNote);
					mAdapter.notifyDataSetChanged();
				}
			} else if ("com.garbetix.app_action_travelnote_updated".equals(action)) {
				// Only header fields are copied into mNote; sub-notes and their counts stay
				// untouched.
				TravelNote note = (TravelNote) intent.getSerializableExtra(action);
				mNote.setName(note.getName());
				mNote.setIntro(note.getIntro());
				mNote.setImg(note.getImg());
				mNote.setSmall_img(note.getSmall_img());
				
				mNote.setTags(note.getTags());
				setupItemHeader();
			} else if ("com.garbetix.app_action_note_liked".equals(action)) {
				
				// The id defaults to 0 when absent. Only the first sub-note with a matching id
				// changes: likes 4 becomes 5 and liked is set.
				final long result_id = intent.getLongExtra(action, 0);
				
				boolean isFound = false;
				
				for (SubNote subNote : mNote.getNotes()) {
					if (subNote.getId()==result_id) {
						int total = subNote.getLikes() + 1;
						subNote.setLikes(total);
						subNote.setLiked(true);
						isFound = true;
						break;
					}
				}
				
				if (isFound) {
					mAdapter.notifyDataSetChanged();
				}
				
			} else if ("com.garbetix.app_action_note_unliked".equals(action)) {
				
				// Mirrors the liked case: likes 5 becomes 4 and liked is cleared on the first
				// matching sub-note.
				final long result_id = intent.getLongExtra(action, 0);
				
				boolean isFound = false;
				
				for (SubNote subNote : mNote.getNotes()) {
					if (subNote.getId()==result_id) {
						int total = subNote.getLikes() - 1;
						subNote.setLikes(total);
						subNote.setLiked(false);
						isFound = true;
						break;
					}
				}
				
				if (isFound) {
					mAdapter.notifyDataSetChanged();
				}
				
			} else if ("com.garbetix.app_action_note_commented".equals(action)) {
				// Only the reply count of the matching sub-note grows, for example 2 to 3; the
				// comment itself is not stored here.
				SubNote note = (SubNote) intent.getSerializableExtra(action);
				final long id = note.getId();
				boolean isFound = false;
				for (SubNote subNote : mNote.getNotes()) {
					if (subNote.getId()==id) {
						int total = subNote.getReply_amount() + 1;
						subNote.setReply_amount(total);
						isFound = true;
						break;
					}
				}
				
				if (isFound) {
					mAdapter.notifyDataSetChanged();
				}
				
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the receiver registered in onStart once the screen is destroyed.
		unregisterAppReceiver(receiver);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if (receiverRegistered) {
			return;
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.garbetix.app_action_note_edited");
		filter.addAction("com.garbetix.app_action_travelnote_updated");
		filter.addAction("com.garbetix.app_action_note_liked");
		filter.addAction("com.garbetix.app_action_note_commented");
		filter.addAction("com.garbetix.app_action_note_unliked");
		registerAppReceiver(receiver, filter);
		receiverRegistered = true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the onResume call so the analytics agent records when this screen is in the
		// foreground.
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
}
