package com.garbetix.app.volley;

/**
 * The older name of BasicResponse, kept for the classes that extend it.
 */
public class BasicRespone<T> extends BasicResponse<T> {
}
