// Stand-in for the AMap search SDK's PoiResult.
package com.amap.api.services.poisearch;

public class PoiResult {
}
