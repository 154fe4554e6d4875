// Stand-in for the AMap search SDK's BusRouteResult (the stand-in finds no bus routes).
package com.amap.api.services.route;

public class BusRouteResult {
}
