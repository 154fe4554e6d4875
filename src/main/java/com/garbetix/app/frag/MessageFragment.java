/*
 * Lists the current user's chat sessions from DBManager in a ListView through SessionAdapter,
 * which shares the sessions list with the fragment. loadSessions rebuilds that list from the
 * database and is called from loadData and from the host's message and group callbacks. Opening a
 * session clears its unread count, then broadcasts the change. Deleting a session removes it from
 * the database and the list, and DeleteMessageTask removes its messages.
 */
package com.garbetix.app.frag;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbetix.app.BaseActivity;
import com.garbetix.app.ChatAct;
import com.garbetix.app.R;
import com.garbetix.app.db.DBManager;
import com.garbetix.app.model.ChatMsg;
import com.garbetix.app.model.Group;
import com.garbetix.app.model.SessionMsg;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.task.DeleteMessageTask;
import com.garbetix.app.task.TaskListener;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.AsyncImage;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat sessions of the current user, newest first, read from the local database with their
 * unread counts. A tap opens the chat; a long press offers to delete the session.
 */
public class MessageFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	ListView listView = null;
	TextView tv_no_data = null;
	/**
	 * Shared by reference with SessionAdapter, so it is cleared and refilled in place, never
	 * replaced.
	 */
	List<SessionMsg> sessions = new ArrayList<SessionMsg>();
	SessionAdapter adapter = null;
	/**
	 * Set on long press and read when an option is chosen, because the dialog's listener has no
	 * list position of its own.
	 */
	private SessionMsg selectedSession = null;

	@Override
	public int getLayoutId() {
		return R.layout.frag_message;
	}

	@Override
	public void loadData() {
		loadSessions();
	}

	/**
	 * The sessions are saved to the database before these calls arrive, so each reloads them.
	 */
	public void showChatMsg(ChatMsg msg) {
		loadSessions();
	}

	public void updateChatMsg(ChatMsg msg) {
		loadSessions();
	}

	public void onGroupExited(Group group) {
		loadSessions();
	}

	final void loadSessions() {
		// Does nothing before onViewCreated has found the views or after the fragment is detached,
		// so the message callbacks may arrive at any time.
		if (listView == null || getActivity() == null) {
			return;
		}
		// A logged-out user gets an empty list and the no-data text.
		sessions.clear();
		if (UserPreference.isLoggedIn(getActivity())) {
			int userId = UserPreference.getUserId(getActivity());
			List<SessionMsg> list = DBManager.getInstance(getActivity()).getSessions(userId);
			if (list != null) {
				sessions.addAll(list);
			}
		}
		adapter.notifyDataSetChanged();
		tv_no_data.setVisibility(sessions.isEmpty() ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView = (ListView) view.findViewById(R.id.listview);
		tv_no_data = (TextView) view.findViewById(R.id.tv_no_data);
		adapter = new SessionAdapter(getActivity(), sessions);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SessionMsg session = sessions.get(position);
		Context context = getActivity().getApplicationContext();
		// The database row is updated first and the in-memory copy is then zeroed, so the badge
		// disappears at once without a reload.
		DBManager.getInstance(context).updateSessionMsg(UserPreference.getUserId(context), session);
		session.setUnRead(0);
		adapter.notifyDataSetChanged();
		AppUtils.sendUnreadChangedBroadcast(context);
		// Type 2 is a group session and opens the group chat; every other type opens a one-to-one
		// chat with the session's user.
		if (session.getType() == 2) {
			ChatAct.openGroupChat(getActivity(), session.getGroup());
		} else {
			ChatAct.openUserChat(getActivity(), session.getUser());
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		selectedSession = sessions.get(position);
		// The listener ignores which option was chosen, so any choice from R.array.session_option
		// deletes the session.
		OptionListDialog dialog = new OptionListDialog(R.array.session_option, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteSession(selectedSession);
			}
		});
		((BaseActivity) getActivity()).showDialogFragment(dialog);
		return true;
	}

	/**
	 * Removes the session row at once, then its messages and their files in the background.
	 */
	final void deleteSession(SessionMsg session) {
		Context context = getActivity().getApplicationContext();
		DBManager.getInstance(context).deleteSession(UserPreference.getUserId(context), session);
		sessions.remove(session);
		adapter.notifyDataSetChanged();
		tv_no_data.setVisibility(sessions.isEmpty() ? View.VISIBLE : View.INVISIBLE);
		// Runs in the background with a plain TaskListener, so the list does not wait for the
		// messages to be deleted.
		new DeleteMessageTask(context, session, new TaskListener()).execute();
		AppUtils.sendUnreadChangedBroadcast(context);
	}

	/**
	 * Static, so it holds no reference to the fragment. It reads the list it is given, which is
	 * the fragment's own sessions.
	 */
	static class SessionAdapter extends BaseAdapter {
		private final Context context;
		private final List<SessionMsg> sessions;

		SessionAdapter(Context context, List<SessionMsg> sessions) {
			this.context = context;
			this.sessions = sessions;
		}

		@Override
		public int getCount() {
			return sessions.size();
		}

		@Override
		public Object getItem(int position) {
			return sessions.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids, so an id does not stay with its session across reloads.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// The ListView reuses rows by passing convertView, so every field below is set
				// again on each call.
				convertView = LayoutInflater.from(context).inflate(R.layout.item_session, parent, false);
			}
			SessionMsg session = sessions.get(position);
			ImageView iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			TextView tv_count = (TextView) convertView.findViewById(R.id.tv_count);
			// Groups show their natural name and the app icon; users show their username and a
			// round thumbnail from their small image URL.
			if (session.getType() == 2) {
				tv_name.setText(session.getGroup().getNaturalName());
				AsyncImage.displayDrawable(context, R.drawable.app_icon, iv_head);
			} else {
				tv_name.setText(session.getUser().getUsername());
				AsyncImage.displayUrlRoundedCircle(context, session.getUser().getSmall_img(), iv_head);
			}
			((TextView) convertView.findViewById(R.id.tv_content)).setText(session.getContent());
			((TextView) convertView.findViewById(R.id.tv_time)).setText(
					DateUtils.getRelativeTimeSpanString(session.getTime()));
			// The count is written even at zero, but the badge is shown only when at least one
			// message is unread.
			int unRead = session.getUnRead();
			tv_count.setText(String.valueOf(unRead));
			tv_count.setVisibility(unRead > 0 ? View.VISIBLE : View.INVISIBLE);
			return convertView;
		}
	}
}
