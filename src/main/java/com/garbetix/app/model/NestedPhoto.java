/*
 * Photo entry with an integer id, a temporary id and a parent temporary id, a point (x, y), an
 * image path and an optional description, parceled as the element type of ExpandMedia's photo
 * list. newGroupPhoto builds a fresh entry from only a path and a temp id, and isText reports
 * whether a description is present. Parcel reading and writing follow one fixed field order.
 */
package com.garbetix.app.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

public class NestedPhoto implements Parcelable {
    /**
     * The values of these two strings match the names of the id and parent_temp_id fields.
     */
    public final static String ID = "id";
    public final static String PARENT_ID = "parent_temp_id";

	private int id;
	private String temp_id;
    private String parent_temp_id;
	private float point_x;
	private float point_y;
	private String img;
	private String description;

    public NestedPhoto() {
    }

    /**
     * Field order must mirror writeToParcel exactly: id, temp_id, parent_temp_id, point_x,
     * point_y, img, description.
     */
    protected NestedPhoto(Parcel in) {
        id = in.readInt();
        temp_id = in.readString();
        parent_temp_id = in.readString();
        point_x = in.readFloat();
        point_y = in.readFloat();
        img = in.readString();
        description = in.readString();
    }

    /**
     * Sets only img and temp_id; id stays 0, the point stays at (0, 0), and parent_temp_id and
     * description stay null, so isText() is false for the result.
     */
    public static NestedPhoto newGroupPhoto(String photo_path, String temp_id) {
        NestedPhoto groupPhoto = new NestedPhoto();
        groupPhoto.img = photo_path;
        groupPhoto.temp_id = temp_id;
        return groupPhoto;
    }


    public int describeContents() {
        return 0;
    }

    public String getDescription() {
		return description;
	}

	public int getId() {
		return id;
	}

	public String getImg() {
		return img;
	}

	public String getParent_temp_id() {
		return parent_temp_id;
	}

	public float getPoint_x() {
		return point_x;
	}

	public float getPoint_y() {
		return point_y;
	}

	public String getTemp_id() {
		return temp_id;
	}

    /**
     * Excluded from fastjson in both directions, so no text property is written or read for it; it
     * returns true only when description is neither null nor empty.
     */
    @JSONField(serialize = false, deserialize = false)
    public boolean isText() {
        return !TextUtils.isEmpty(description);
    }

	public void setDescription(String description) {
		this.description = description;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setParent_temp_id(String parent_temp_id) {
		this.parent_temp_id = parent_temp_id;
	}

	public void setPoint_x(float point_x) {
		this.point_x = point_x;
	}

	public void setPoint_y(float point_y) {
		this.point_y = point_y;
	}

	public void setTemp_id(String temp_id) {
		this.temp_id = temp_id;
	}

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(temp_id);
        dest.writeString(parent_temp_id);
        dest.writeFloat(point_x);
        dest.writeFloat(point_y);
        dest.writeString(img);
        dest.writeString(description);
    }

    public static final Parcelable.Creator<NestedPhoto> CREATOR
            = new Parcelable.Creator<NestedPhoto>() {
        public NestedPhoto createFromParcel(Parcel in) {
            return new NestedPhoto(in);
        }

        public NestedPhoto[] newArray(int size) {
            return new NestedPhoto[size];
        }
    };
    
}
