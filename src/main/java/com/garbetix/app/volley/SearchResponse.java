/*
 * Binds BasicRespone to SearchData, so getData and setData read and write the inherited data field
 * as that combined result type.
 */
package com.garbetix.app.volley;

import com.garbetix.app.model.SearchData;

/**
 * 查询之后返回结果格式，data多种数据封装整合
 * 数据结构等同于{@link SearchData }
 * @ClassName       SearchResponse<br/>
 */
public class SearchResponse extends BasicRespone<SearchData> {

	@Override
	public SearchData getData() {
		return data;
	}

	@Override
	public void setData(SearchData data) {
		this.data = data;
	}

	
}
