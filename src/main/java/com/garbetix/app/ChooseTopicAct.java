/*
 * Lets the user pick a hashtag topic and returns it to the caller. On create it requests the first
 * page of ten topics, signed with the stored user key, and shows each with # on both sides. A tap
 * on a row and the OK button with typed text both go through handleTopic. handleTopic strips every
 * # and returns the text under "tags" with RESULT_OK.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.volley.BasicRequest;
import com.garbetix.app.volley.StringResponse;

import java.util.ArrayList;
import java.util.List;

public class ChooseTopicAct extends BaseActivity implements AdapterView.OnItemClickListener {

	private final String TAG = ChooseTopicAct.class.getName();
	private ListView mListV = null;
	private List<String> mList = new ArrayList<String>();
	private NoteAdapter mAdapter = null;
	private ProgressBar pBar;
	private TextView tv_no_data;
	private EditText et_input;
	
	public static void callMe(Activity act , int requestCode){
		 Intent intent = new Intent(act, ChooseTopicAct.class);
		 act.startActivityForResult(intent, requestCode);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.choose_topic);
		pBar = (ProgressBar) findViewById(R.id.progressbar);
		tv_no_data = (TextView) this.findViewById(R.id.tv_no_data);
		et_input = (EditText) this.findViewById(R.id.et_input);
		mListV = (ListView) findViewById(R.id.listview);
		mAdapter = new NoteAdapter(this.getApplicationContext());
		mListV.setAdapter(mAdapter);
		mListV.setOnItemClickListener(this);
		loadGoingTopic();
	}
	
	/**
	 * Empty input shows a toast and keeps the screen open. Removing # means typed "#trip#" returns
	 * "trip"; the check runs before stripping, so input made only of # comes back as an empty
	 * string.
	 */
	void handleTopic(String topic){
		if(TextUtils.isEmpty(topic)){
			AppUtils.showToast(this.getApplicationContext(), R.string.input_topic);
		}else{
			topic = topic.replaceAll("#", "");
			Intent data = new Intent();
			data.putExtra("tags", topic);
			setResult(RESULT_OK,data);
			finish();
		}
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				this.finish();
				break;
			case R.id.btn_ok:
				String topic = et_input.getText().toString();
				handleTopic(topic);
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The item is the stored topic without the display #, so handleTopic receives the bare
		// string.
		Adapter adapter = (Adapter) parent.getAdapter();
		String topic = (String) adapter.getItem(position);
		handleTopic(topic);
	}
	
	void loadGoingTopic() {
		// The progress bar shows during the request and is hidden in both the success and error
		// listeners.
		pBar.setVisibility(View.VISIBLE);
		String userkey = UserPreference.getUserKey(getApplicationContext());
		Uri.Builder builder = Uri.parse("https://api.tripmate.example/hashtag").buildUpon();
		builder.appendQueryParameter("ak", userkey);
		// Always asks for page 0 with a size of 10, so at most ten topics are requested.
		builder.appendQueryParameter("pageIndex", String.valueOf(0));
		builder.appendQueryParameter("pageSize", String.valueOf(10));
		BasicRequest<StringResponse> request = new BasicRequest<StringResponse>(
				builder.toString(),
				StringResponse.class,
				new Response.Listener<StringResponse>() {

					@Override
					public void onResponse(StringResponse response) {
						pBar.setVisibility(View.INVISIBLE);
						// A non-empty list replaces the old items; an empty one shows a toast and
						// the no-data text but keeps earlier items.
						if (AppUtils.handleResponse(getApplicationContext(),response)) {
							List<String> list = response.getData().getHashtags();
							if (list != null && list.size() > 0) {
								mList.clear();
								mList.addAll(list);
								mAdapter.notifyDataSetChanged();
							}else{
								AppUtils.showToast(getApplicationContext(), R.string.no_topics);
								tv_no_data.setVisibility(View.VISIBLE);
							}
						}
					}
				}, 
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						pBar.setVisibility(View.INVISIBLE);
						AppUtils.showGenericError(getApplicationContext());
					}
				});
		addRequest(request, TAG);
	}

	class NoteAdapter extends BaseAdapter {

		/**
		 * Receives the application context from onCreate and uses it only to inflate rows.
		 */
		private Context context;

		public NoteAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return mList != null ? mList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder holder;
			if (convertView == null) {
				holder = new ItemHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.choose_topic_item, parent,false);
				holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			// Resets the typeface on every bind, because convertView may be a recycled row.
			holder.tv_content.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
			String name = (String) getItem(position);
			// The # wrapping is for display only; mList keeps the bare text.
			name = "#"+name+"#";
			holder.tv_content.setText(name);
			return convertView;
		}
	}

	/**
	 * Caches the row's text view on the view's tag so getView looks it up once per inflated row.
	 */
	class ItemHolder {
		public TextView tv_content;
	}
}
