// Stand-in for the AMap search SDK's PoiSearch: only its listener is used.
package com.amap.api.services.poisearch;

public class PoiSearch {
	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int errorCode);

		void onPoiItemDetailSearched(PoiItemDetail detail, int errorCode);
	}
}
