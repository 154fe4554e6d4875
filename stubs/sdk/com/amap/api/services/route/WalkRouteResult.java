// Stand-in for the AMap search SDK's WalkRouteResult (the stand-in finds no walking routes).
package com.amap.api.services.route;

public class WalkRouteResult {
}
