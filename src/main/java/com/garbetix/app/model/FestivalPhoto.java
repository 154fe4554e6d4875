/*
 * Plain holder for an image, a path and three long time values for begin, create and expire. No
 * method compares the times or checks that begin comes before expire, so callers must do any such
 * checks themselves.
 */
package com.garbetix.app.model;

public class FestivalPhoto {
	private long begin_time;
	private long create_time;
	private long expire_time;
	private String img;
	private String path;

	public long getBegin_time() {
		return begin_time;
	}

	public long getCreate_time() {
		return create_time;
	}

	public long getExpire_time() {
		return expire_time;
	}

	public String getImg() {
		return img;
	}

	public String getPath() {
		return path;
	}

	public void setBegin_time(long begin_time) {
		this.begin_time = begin_time;
	}

	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}

	public void setExpire_time(long expire_time) {
		this.expire_time = expire_time;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setPath(String path) {
		this.path = path;
	}

}
