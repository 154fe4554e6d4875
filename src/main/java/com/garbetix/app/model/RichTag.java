/*
 * Turns a tag with its cover, count, text and Links list into a Parcel and back. The constructor
 * and writeToParcel must handle the fields in the same order: tag, img, count, text, links.
 */
package com.garbetix.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A tag with its cover, count, text (HTML) and links; passed in intents and saved state as a
 * Parcelable.
 */
public class RichTag implements Parcelable {

	private String tag;
	private String img;
	private int count;
	private String text;
	private List<Links> links;

	/**
	 * Public no-arg constructor for building a RichTag through the setters.
	 */
	public RichTag() {
	}

	/**
	 * Reads in the exact order writeToParcel writes. Changing one order without the other puts
	 * values in the wrong fields or breaks the read.
	 */
	RichTag(Parcel in) {
		tag = in.readString();
		img = in.readString();
		count = in.readInt();
		text = in.readString();
		// Rebuilds the list with Links.CREATOR, so Links must be Parcelable as well. A null list
		// written by writeTypedList reads back as null.
		links = in.createTypedArrayList(Links.CREATOR);
	}

	public static final Parcelable.Creator<RichTag> CREATOR = new Parcelable.Creator<RichTag>() {
		@Override
		public RichTag createFromParcel(Parcel in) {
			return new RichTag(in);
		}

		@Override
		public RichTag[] newArray(int size) {
			return new RichTag[size];
		}
	};

	/**
	 * Returns 0: the parcel carries no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(tag);
		out.writeString(img);
		out.writeInt(count);
		out.writeString(text);
		out.writeTypedList(links);
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public List<Links> getLinks() {
		return links;
	}

	public void setLinks(List<Links> links) {
		this.links = links;
	}

}
