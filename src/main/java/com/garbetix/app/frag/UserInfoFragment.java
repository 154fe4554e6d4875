/*
 * Writes the user's profile details into the info tab each time bindViews runs, reading the user
 * page from the parent fragment rather than holding its own copy. The parent's size for the header
 * comes in through applyLayoutSize and is remembered, so it applies whether it arrives before or
 * after the view exists.
 */
package com.garbetix.app.frag;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbetix.app.R;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.adapter.UserListAdapter;
import com.garbetix.app.model.UserPage;

/**
 * The info tab of UserHomeFragment: signature, gender, age, constellation, city and tags of the
 * user the parent has loaded, below a spacer as high as the parent's carousel.
 */
public class UserInfoFragment extends BaseFragment {

	/**
	 * Zero means no size has been given yet; bindViews then leaves the header's layout size alone.
	 */
	private int headerWidth = 0;
	private int headerHeight = 0;

	/**
	 * Called by the parent once its carousel is measured and the user is loaded.
	 */
	public void applyLayoutSize(int width, int height) {
		headerWidth = width;
		headerHeight = height;
		// Without a view yet, the values are only stored and take effect in the next bindViews.
		if (getView() != null) {
			bindViews(getView());
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.frag_user_info;
	}

	@Override
	public void loadData() {
		bindViews(getView());
	}

	private void bindViews(View view) {
		if (headerHeight > 0) {
			View header = view.findViewById(R.id.header);
			ViewGroup.LayoutParams params = header.getLayoutParams();
			params.width = headerWidth;
			params.height = headerHeight;
			header.setLayoutParams(params);
		}
		// Outside UserHomeFragment, or before it has a user page, only the header is sized and the
		// texts are left untouched.
		if (!(getParentFragment() instanceof UserHomeFragment)) {
			return;
		}
		UserPage userPage = ((UserHomeFragment) getParentFragment()).userPage;
		if (userPage == null) {
			return;
		}
		// An empty or null signature shows the placeholder string. Sex 1 shows male, and every
		// other value, 0 included, shows female.
		String signature = userPage.getSignature();
		((TextView) view.findViewById(R.id.tv_singnature)).setText(TextUtils.isEmpty(signature)
				? getString(R.string.str_no_singnature) : signature);
		((TextView) view.findViewById(R.id.tv_gender)).setText(userPage.getSex() == 1 ? R.string.male : R.string.female);
		((TextView) view.findViewById(R.id.tv_age)).setText(String.valueOf(userPage.getAge()));
		((TextView) view.findViewById(R.id.tv_horoscope)).setText(AppUtils.getMonthName(getActivity(), userPage.getConstellation()));
		((TextView) view.findViewById(R.id.tv_city)).setText(userPage.getCity());
		// Always three tag views, in order, handed to bindTags with the page's tags.
		TextView[] tagViews = new TextView[] { (TextView) view.findViewById(R.id.tv_user_tag_01),
				(TextView) view.findViewById(R.id.tv_user_tag_02), (TextView) view.findViewById(R.id.tv_user_tag_03) };
		UserListAdapter.bindTags(getActivity(), userPage.getTags(), tagViews);
	}
}
