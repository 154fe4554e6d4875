package com.garbetix.app.volley;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.garbetix.app.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Request whose whole reply is parsed into mJavaClass; parameters go as a url-encoded form body,
 * as in BasicDataRequest.
 */
public class BasicRequest<T> extends Request<T> {
    private Class<T> mJavaClass;
    private final Response.Listener<T> mListener;
    private List<VolleyEntry<String, String>> bodies = new ArrayList<VolleyEntry<String, String>>();

    public BasicRequest(int method, String url, Class<T> clazz,
    		Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mJavaClass = clazz;
        this.mListener = listener;
        setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 0, 1.0f));
        setShouldCache(false);
    }

    public BasicRequest(String url, Class<T> clazz, Response.Listener<T> listener,
            Response.ErrorListener errorListener) {
        this(Method.GET, url, clazz, listener, errorListener);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            return Response.success(JSON.parseObject(parsed, mJavaClass), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
        	LogUtil.logException(e);
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        if (mListener != null)
        	mListener.onResponse(response);
    }

    public void addRequestParamters(String key, String value) {
    	bodies.add(new VolleyEntry<String, String>(key, value));
    }

    public void addRequestBody(String key, String value) {
    	addRequestParamters(key, value);
    }

    @Override
    public byte[] getBody() {
        if (bodies.isEmpty())
        	return null;
        return BasicDataRequest.encodeBody(bodies, getParamsEncoding());
    }
}
