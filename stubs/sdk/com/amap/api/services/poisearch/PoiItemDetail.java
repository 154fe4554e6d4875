// Stand-in for the AMap search SDK's PoiItemDetail.
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}
