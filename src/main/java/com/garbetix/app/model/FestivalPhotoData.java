/*
 * Holds a list of FestivalPhoto under bootPic; the list reference is stored and returned as is.
 */
package com.garbetix.app.model;

import java.util.List;

public class FestivalPhotoData {
	private List<FestivalPhoto> bootPic;

	public List<FestivalPhoto> getBootPic() {
		return bootPic;
	}

	public void setBootPic(List<FestivalPhoto> bootPic) {
		this.bootPic = bootPic;
	}

}
