/*
 * Binds the generic BasicRespone to AlbumListData, so getData and setData read and write the
 * inherited data field.
 */
package com.garbetix.app.volley;

import com.garbetix.app.model.AlbumListData;

public class AlbumListResponse extends BasicRespone<AlbumListData> {

	@Override
	public AlbumListData getData() {
		
		return data;
	}

	@Override
	public void setData(AlbumListData data) {
		this.data = data;
	}

 

}
