/*
 * Parcelable view state that writes one int after the parent's saved state.
 */
package com.garbetix.app.widget;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * Saved state of the tab strips: the selected tab index on top of the view's own state.
 */
class TabSavedState extends View.BaseSavedState {

	int currentItem;

	public TabSavedState(Parcelable superState) {
		super(superState);
	}

	private TabSavedState(Parcel in) {
		super(in);
		// The read order must match writeToParcel: the super state first, then currentItem.
		currentItem = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(currentItem);
	}

	/**
	 * CREATOR is the static field the platform looks up to rebuild this state from a parcel.
	 */
	public static final Parcelable.Creator<TabSavedState> CREATOR = new Parcelable.Creator<TabSavedState>() {
		@Override
		public TabSavedState createFromParcel(Parcel in) {
			return new TabSavedState(in);
		}

		@Override
		public TabSavedState[] newArray(int size) {
			return new TabSavedState[size];
		}
	};
}
