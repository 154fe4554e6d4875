/*
 * Holds one filter type and its label; the adapter builds one of these per type.
 */
package com.garbetix.app.adapter;

import jp.co.cyberagent.android.gpuimage.util.GPUImageFilterTools;

/**
 * One entry of the filter list: the filter type and the name shown under it.
 */
public class FilterRecyclerAdapter$FilterItem {
	public GPUImageFilterTools.FilterType type;
	public String name;

	FilterRecyclerAdapter$FilterItem(GPUImageFilterTools.FilterType type) {
		this.type = type;
		// The label is the constant's own name, so a type declared as NONE is labelled "NONE".
		this.name = type.name();
	}
}
