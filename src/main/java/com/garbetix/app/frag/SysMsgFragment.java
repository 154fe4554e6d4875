/*
 * Shows the current user's system messages from the local database in a pull-to-refresh list, with
 * paging at the bottom. onViewCreated binds the views, attaches the adapter and marks the messages
 * read, and loadData fills the first page. A pull posts loadMessages(false), which appends more
 * rows. A receiver inserts new messages at the top, and a long press opens a dialog that deletes
 * one message or all of them. msgList is the one list the adapter shows, so each change to it is
 * followed by notifyDataSetChanged.
 */
package com.garbetix.app.frag;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garbetix.app.BaseActivity;
import com.garbetix.app.ExpandPhotoDetailAct;
import com.garbetix.app.R;
import com.garbetix.app.TravelDateDetailAct;
import com.garbetix.app.adapter.SysMsgAdapter;
import com.garbetix.app.db.DBManager;
import com.garbetix.app.model.SysMsg;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.AppUtils;

import java.util.LinkedList;
import java.util.List;

public class SysMsgFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
	@InjectView(R.id.pull_refresh_list)
	PullToRefreshListView pullListV;
	@InjectView(R.id.tv_no_data)
	TextView tv_no_data;
	SysMsgAdapter adapter = null;
	/**
	 * The last item's time is the cursor for the next page, so rows appended by paging must stay
	 * at the end.
	 */
	LinkedList<SysMsg> msgList = new LinkedList<SysMsg>();
	private OptionListDialog optionDialog = null;
	private SysMsg selectedMsg = null;
	/**
	 * Bound to the looper of the thread that constructs the fragment; it runs the deferred paging
	 * task.
	 */
	Handler handler = new Handler();
	boolean dataChanged = false;
	
	@Override
	public int getLayoutId()
	{
		return R.layout.frag_sys_msg_list;
	}

	@Override
	public void loadData()
	{
		// Skips the query when rows are already held, so coming back to the fragment keeps the
		// pages loaded earlier.
		if (msgList.isEmpty())
			loadMessages(true);
	}
	
	/**
	 * Deletes every stored system message of the current user, then empties msgList. The adapter
	 * is notified only if rows were removed, and the empty label ends up visible.
	 */
	public void tryLoadData()
	{
		dataChanged = true;
		int userId = UserPreference.getUserId(getActivity());
		DBManager.getInstance(getActivity()).deleteSysMsgs(userId);
		if (!msgList.isEmpty()) {
			msgList.clear();
			adapter.notifyDataSetChanged();
		}
		if (msgList.isEmpty()) {
			tv_no_data.setVisibility(View.VISIBLE);
		} else {
			tv_no_data.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * A single instance, so the object registered in onCreate is the same one unregistered in
	 * onDestroy.
	 */
	private BroadcastReceiver msgReceiver = new SysMsgFragment$3(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The host must be a BaseActivity for this cast and for the matching unregister in
		// onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.garbetix.app_action_sys_msg");
		((BaseActivity) getActivity()).registerAppReceiver(msgReceiver, filter);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		((BaseActivity) getActivity()).unregisterAppReceiver(msgReceiver);
	}

	public static boolean sPendingRefresh = false;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		SysMsg msg = (SysMsg) parent.getAdapter().getItem(position);
		selectedMsg = msg;
		// open the note, user or travel date the message refers to, depending on its type
		int type = selectedMsg.getType();
		// This if stands apart from the chains below, but their type sets do not overlap, so at
		// most one screen opens. For example, type 21 skips here and opens the photo detail by
		// sub-note id.
		if(15 == type || 18 == type) {
			int noteId = selectedMsg.getNote().getId();
			ExpandPhotoDetailAct.startById(getActivity(), noteId);
		}
		if(13 == type) {
			int userId = selectedMsg.getUser().getId();
			AppUtils.openUserProfile(getActivity(), userId);
		} else if(21 == type) {
			int noteId = (int) selectedMsg.getSubNoteId();
			ExpandPhotoDetailAct.startById(getActivity(), noteId);
		} else if(26 == type) {
			int yueYouId = (int) selectedMsg.getSubNoteId();
			TravelDateDetailAct.startById(getActivity(), yueYouId);
		} else if(27 == type || 29 == type) {
			int yueYouId = selectedMsg.getYue_you().getId();
			TravelDateDetailAct.startById(getActivity(), yueYouId);
		}
		if(101 == type) {
			int noteId = selectedMsg.getNote().getId();
			ExpandPhotoDetailAct.startById(getActivity(), noteId);
		} else if(201 == type) {
			int yueYouId = selectedMsg.getYue_you().getId();
			TravelDateDetailAct.startById(getActivity(), yueYouId);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		SysMsg msg = (SysMsg) parent.getAdapter().getItem(position);
		selectedMsg = msg;
		// A new dialog is built on each long press, with labels from sys_msg_options;
		// SysMsgFragment$4 acts on the picked index.
		optionDialog = new OptionListDialog(R.array.sys_msg_options, new SysMsgFragment$4(this));
		((BaseActivity) getActivity()).showDialogFragment(optionDialog);
		// Returning true consumes the long press so onItemClick does not also fire for it.
		return true;
	}
	
	/**
	 * With refresh true it replaces the list with a first page of up to 20 rows. Otherwise it
	 * appends up to 20 rows queried with the last item's time. Example: with 20 rows shown and the
	 * last at time T, it asks for 20 more from T, and an empty answer shows a hint toast.
	 */
	final void loadMessages(boolean refresh)
	{
		if (refresh) {
			msgList.clear();
			int userId = UserPreference.getUserId(getActivity());
			List<SysMsg> msgs = DBManager.getInstance(getActivity()).getSysMsgs(userId, 0, 20);
			if (null != msgs && !msgs.isEmpty()) {
				msgList.addAll(msgs);
			}
			adapter.notifyDataSetChanged();
		} else {
			if (!msgList.isEmpty()) {
				long time = msgList.getLast().getTime();
				int userId = UserPreference.getUserId(getActivity());
				List<SysMsg> msgs = DBManager.getInstance(getActivity()).getSysMsgs(userId, time, 20);
				if (null != msgs && !msgs.isEmpty()) {
					msgList.addAll(msgs);
					adapter.notifyDataSetChanged();
				} else {
					AppUtils.showHintToast(getActivity());
				}
			}
			// Reached on every paging call, even with no cursor or no rows, so the pull indicator
			// is always reset.
			pullListV.onRefreshComplete();
		}
		if (msgList.isEmpty()) {
			tv_no_data.setVisibility(View.VISIBLE);
		} else {
			tv_no_data.setVisibility(View.INVISIBLE);
		}
	}
	
	final void deleteSelectedMsg()
	{
		if (null != selectedMsg) {
			dataChanged = true;
			msgList.remove(selectedMsg);
			adapter.notifyDataSetChanged();
			DBManager.getInstance(getActivity()).deleteSysMsg(selectedMsg);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		ButterKnife.inject(this, view);
		pullListV.setMode(Mode.PULL_FROM_END);
		pullListV.setOnRefreshListener(new SysMsgFragment$1(this));
		// Kept when it already exists, so a recreated view reuses the same adapter and its msgList
		// contents.
		if (null == adapter) {
			adapter = new SysMsgAdapter(getActivity(), msgList, new SysMsgFragment$2(this));
		}
		ListView realListView = pullListV.getRefreshableView();
		realListView.setAdapter(adapter);
		realListView.setOnItemClickListener(this);
		realListView.setOnItemLongClickListener(this);
		int userId = UserPreference.getUserId(getActivity());
		DBManager.getInstance(getActivity()).markSysMsgsRead(userId);
	}
}
