/*
 * Immutable pair of an icon resource id and a label, set once in the constructor and only read
 * afterwards.
 */
package com.garbetix.app.adapter;

/**
 * One action of the chat grid: its icon and label.
 */
public class ChatGridItem {

	private int iconResId;
	private CharSequence label;

	public ChatGridItem(int iconResId, CharSequence label) {
		this.iconResId = iconResId;
		this.label = label;
	}

	public int getIconResId() {
		return iconResId;
	}

	public CharSequence getLabel() {
		return label;
	}
}
