/*
 * Binds BasicRespone to AlbumPhotoData; getData and setData simply read and write the inherited
 * data field.
 */
package com.garbetix.app.volley;

import com.garbetix.app.model.AlbumPhotoData;

public class AlbumPhotoResponse extends BasicRespone<AlbumPhotoData> {

	@Override
	public AlbumPhotoData getData() {
		return data;
	}

	@Override
	public void setData(AlbumPhotoData data) {
		this.data = data;
	}

}
