/*
 * Hall posts become rows through two static helpers that other screens can call too. findView
 * fills a HallNoteItemHolder once per inflated row. setupItemContent builds the text with its
 * topic spans, and setupItemView binds the rest and routes taps through one HallItemClicker per
 * post. getView reuses or inflates a row, then runs both helpers with inList true and a location
 * only in distance mode. The two flags take effect at the next redraw.
 */
package com.garbetix.app.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.garbetix.app.R;
import com.garbetix.app.inter.HallItemClicker;
import com.garbetix.app.model.Location;
import com.garbetix.app.model.Photo;
import com.garbetix.app.model.SubNote;
import com.garbetix.app.model.User;
import com.garbetix.app.preference.LocationPreference;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.AsyncImage;
import com.garbetix.app.util.DateUtil;
import com.garbetix.app.widget.GeneralSpan;
import com.garbetix.app.widget.TopicSpan;

import java.util.ArrayList;
import java.util.List;

/**
 * Hall posts: author, time, text with clickable #topics#, photo grid, place, like and comment
 * counts. The holder and binding are static so the post detail shows its header the same way.
 */
public class HallNoteAdapter extends ItemListAdapter<SubNote> {

	/**
	 * Callbacks for a post's parts; the default methods let a screen implement only the taps it
	 * handles.
	 */
	public interface HallItemListener {
		void onUserHeadClick(User user);

		void onLikeClick(SubNote item);

		void onHallPhotoClick(ArrayList<Photo> photos, int index);

		void onNearbyClick(SubNote item);

		/** The detail screen shows the comments itself, so it ignores this. */
		default void onCommentClick(SubNote item) {
		}

		default void onViewClick(SubNote item) {
		}

		default void onHallItemTagClick(CharSequence tag) {
		}
	}

	/**
	 * Adds the arrow and the like and comment tap areas to the inherited hall holder fields.
	 */
	public static class HallNoteItemHolder extends HallItemHolder {
		public View tv_arrow;
		View lay_like;
		View lay_comment;
	}

	public HallNoteAdapter(Context context, List<SubNote> notes, HallItemListener listener) {
		super(context, notes);
		this.listener = listener;
	}

	private HallItemListener listener;
	private boolean showDistance = false;
	private boolean firstIsOfficial = false;

	/**
	 * Rows show the distance from the user instead of the address (the "near" list).
	 */
	public void showDistance(boolean showDistance) {
		this.showDistance = showDistance;
	}

	/**
	 * The first post is the pinned official one and carries the tv_holder label.
	 */
	public void firstIsOfficial(boolean firstIsOfficial) {
		this.firstIsOfficial = firstIsOfficial;
	}

	/**
	 * Run once on a freshly inflated row, before setupItemView, which reads most of these fields;
	 * the place text lives in the tv_address view.
	 */
	public static void findView(HallNoteItemHolder holder, View view) {
		holder.iv_head = (android.widget.ImageView) view.findViewById(R.id.iv_head);
		holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
		holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
		holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
		holder.gridView = (android.widget.GridView) view.findViewById(R.id.grid_view);
		holder.lay_content = view.findViewById(R.id.lay_view);
		holder.tv_distance = (TextView) view.findViewById(R.id.tv_address);
		holder.tv_like = (TextView) view.findViewById(R.id.tv_like);
		holder.tv_comment = (TextView) view.findViewById(R.id.tv_comment);
		holder.tv_arrow = view.findViewById(R.id.tv_arrow);
		holder.tv_holder = (TextView) view.findViewById(R.id.tv_holder);
		holder.lay_like = view.findViewById(R.id.lay_like);
		holder.lay_comment = view.findViewById(R.id.lay_comment);
	}

	/**
	 * Shows the text with each "#topic#" of the note's hashtags made clickable.
	 */
	public static void setupItemContent(SubNote note, TextView textView, GeneralSpan.GeneralClickListener listener) {
		// A null text becomes an empty string, so SpannableString and indexOf always have a string
		// to work on.
		String text = note.getText() == null ? "" : note.getText();
		SpannableString span = new SpannableString(text);
		List<String> tags = note.getHashtag();
		if (tags != null) {
			for (String tag : tags) {
				String topic = "#" + tag + "#";
				// Only the first occurrence of each topic is marked. For example, "Go #sea# now"
				// with tag sea gives start 3 and a span from 3 to 8. A tag missing from the text
				// is skipped.
				int start = text.indexOf(topic);
				if (start >= 0) {
					span.setSpan(new TopicSpan(topic, listener), start, start + topic.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		textView.setText(span);
		// LinkMovementMethod is what delivers touches on the text to its clickable spans.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Binds everything but the text. The place shows the distance from point when both are known,
	 * else the address; inList makes the whole post open its detail.
	 */
	public static void setupItemView(Context context, LatLng point, SubNote note, HallNoteItemHolder holder,
			HallItemListener listener, boolean inList) {
		// One clicker per bind serves the avatar, place, like, comment, content and photo taps of
		// this post.
		HallItemClicker clicker = new HallItemClicker(note, listener);
		User user = note.getUser();
		AsyncImage.displayUrl(context, user.getSmall_img(), holder.iv_head);
		holder.tv_name.setText(user.getUsername());
		// The 1000L factor turns a seconds count into milliseconds in long arithmetic, so the
		// product cannot overflow an int.
		holder.tv_time.setText(DateUtil.dateFromNow(context, note.getCreate_time() * 1000L));
		holder.tv_like.setText(String.valueOf(note.getLikes()));
		holder.tv_like.setSelected(note.isLiked());
		holder.tv_comment.setText(String.valueOf(note.getReply_amount()));

		Location location = note.getLocation();
		if (point != null && location != null) {
			// distanceBetween writes metres into the first slot; the cast drops the fraction, so
			// 1234.7 is passed on as 1234.
			float[] meters = new float[1];
			android.location.Location.distanceBetween(point.latitude, point.longitude, location.getLat(),
					location.getLng(), meters);
			holder.tv_distance.setText(AppUtils.formatDistance(context, (int) meters[0]));
		} else {
			holder.tv_distance.setText(note.getAddress());
		}
		// Visibility follows the text just set, so a null or empty address hides the field instead
		// of leaving a blank gap.
		holder.tv_distance.setVisibility(TextUtils.isEmpty(holder.tv_distance.getText()) ? View.GONE : View.VISIBLE);

		List<Photo> photos = note.getPhotos();
		if (photos == null || photos.isEmpty()) {
			holder.gridView.setVisibility(View.GONE);
		} else {
			holder.gridView.setVisibility(View.VISIBLE);
			// A new grid adapter is made per bind, since a recycled row may still hold another
			// post's photos.
			holder.gridView.setAdapter(new DatePhotoGridAdapter(context, photos, clicker));
		}

		// Listeners are set on every bind because recycled rows still carry the previous post's
		// clicker.
		holder.iv_head.setOnClickListener(clicker);
		holder.tv_distance.setOnClickListener(clicker);
		holder.lay_like.setOnClickListener(clicker);
		holder.lay_comment.setOnClickListener(clicker);
		// With inList false, lay_content's existing listener is left as it was.
		if (inList) {
			holder.lay_content.setOnClickListener(clicker);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HallNoteItemHolder holder;
		if (convertView == null) {
			convertView = rowView(null, parent, R.layout.item_hall_note);
			holder = new HallNoteItemHolder();
			findView(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (HallNoteItemHolder) convertView.getTag();
		}
		SubNote note = items.get(position);
		setupItemContent(note, holder.tv_content, new HallItemClicker(note, listener));
		// In distance mode the stored location is read for every row; when it yields no point, the
		// address shows instead.
		setupItemView(context, showDistance ? LocationPreference.getLatLng(context) : null, note, holder, listener, true);
		// This is set on every bind so a recycled first row does not carry the label to another
		// position.
		holder.tv_holder.setVisibility(firstIsOfficial && position == 0 ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
