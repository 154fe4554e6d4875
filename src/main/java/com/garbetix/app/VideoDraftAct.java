/*
 * Shares one drafts list between the activity and its DraftAdapter. onResume refills it from
 * DBManager for the stored user id and the delete dialog removes from it; both then call
 * updateViews to refresh the rows and the empty message. A tap hands the draft to PublishVideoAct,
 * and DraftAdapter builds each row from the draft's path, text and time.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbetix.app.adapter.ItemListAdapter;
import com.garbetix.app.db.DBManager;
import com.garbetix.app.db.model.VideoDraft;
import com.garbetix.app.frag.OptionListDialog;
import com.garbetix.app.preference.UserPreference;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's video drafts, newest first. A tap reopens the draft in PublishVideoAct; a
 * long press offers to delete it.
 */
public class VideoDraftAct extends BaseSessionAct implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	/**
	 * The adapter is given this same list, so the list is changed in place and never reassigned.
	 */
	private List<VideoDraft> drafts = new ArrayList<VideoDraft>();
	private DraftAdapter adapter = null;
	private TextView tv_no_data = null;

	public static void start(Activity activity) {
		activity.startActivity(new Intent(activity, VideoDraftAct.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_video_draft);
		tv_no_data = (TextView) findViewById(R.id.tv_no_data);
		ListView listView = (ListView) findViewById(R.id.listview);
		adapter = new DraftAdapter(this, drafts);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every return, since a published draft is deleted by the task service.
		drafts.clear();
		int userId = UserPreference.getUserId(getApplicationContext());
		// A null result leaves the list empty, which shows tv_no_data.
		List<VideoDraft> list = DBManager.getInstance(getApplicationContext()).getVideoDrafts(userId, 100, 0);
		if (list != null) {
			drafts.addAll(list);
		}
		updateViews();
	}

	private void updateViews() {
		adapter.notifyDataSetChanged();
		// INVISIBLE keeps the message's space in the layout, unlike GONE.
		tv_no_data.setVisibility(drafts.isEmpty() ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PublishVideoAct.startWithDraft(this, drafts.get(position));
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Taken before the dialog opens, so the callback removes this draft even if the positions
		// shift in the meantime.
		final VideoDraft draft = drafts.get(position);
		showDialogFragment(new OptionListDialog(R.array.delete, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DBManager.getInstance(getApplicationContext()).deleteVideoDraft(draft.getId());
				// The draft is removed from both the database and the list, so its row goes away
				// without a reload.
				drafts.remove(draft);
				updateViews();
			}
		}));
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}

	static class DraftAdapter extends ItemListAdapter<VideoDraft> {

		DraftAdapter(Context context, List<VideoDraft> drafts) {
			super(context, drafts);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_video_draft, parent, false);
			}
			VideoDraft draft = items.get(position);
			((ImageView) convertView.findViewById(R.id.iv_video)).setImageBitmap(
					ThumbnailUtils.createVideoThumbnail(draft.getPath(), MediaStore.Images.Thumbnails.MICRO_KIND));
			String text = draft.getText();
			((TextView) convertView.findViewById(R.id.tv_content)).setText(TextUtils.isEmpty(text)
					? context.getString(R.string.draft) : text);
			((TextView) convertView.findViewById(R.id.tv_time)).setText(
					DateUtils.getRelativeTimeSpanString(draft.getTime()));
			return convertView;
		}
	}
}
