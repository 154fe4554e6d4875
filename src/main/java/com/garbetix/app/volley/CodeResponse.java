package com.garbetix.app.volley;

/**
 * An envelope whose data stays untyped JSON, for replies read only for their status.
 */
public class CodeResponse extends BasicResponse<Object> {
}
