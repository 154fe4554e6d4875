/*
 * Builds a POST whose body MultiPartHttpStack assembles from the file and string uploads added
 * here, with extra headers set through setHeader; all of them must be added before the request is
 * queued. The reply is parsed whole as JSON into the class given at construction and handed to the
 * listener, with no status envelope unwrapped.
 */
package com.garbetix.app.volley;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiPartRequest<T> extends Request<T> {
    /**
     * Sent by MultiPartHttpStack after Volley's extra headers; setHeader replaces any earlier
     * value for the same key.
     */
    private Map<String, String> headers = new HashMap<String, String>();
    private Class<T> mJavaClass;
    private List<VolleyEntry<String, File>> fileUploads = new ArrayList<VolleyEntry<String, File>>();
    private List<VolleyEntry<String, String>> stringUploads = new ArrayList<VolleyEntry<String, String>>();
    private final Listener<T> mListener;
    
    /**
     * Creates a new POST request.
     *
     * @param url URL to fetch the string at
     * @param clazz Relfection object that will allow the fast json to pass response into java object
     * @param listener Listener to receive the parsed response
     * @param errorListener Error listener, or null to ignore errors
     */
    public MultiPartRequest(String url, Class<T> clazz,
    		Listener<T> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.mJavaClass = clazz;
        this.mListener = listener;
        // One attempt only: 20000 ms timeout, zero retries, backoff multiplier 1.0.
        setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, 1.0f));
        setShouldCache(false);
    }


    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // The charset comes from the Content-Type header, falling back to utf-8.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers,"utf-8"));
            T tmp = JSON.parseObject(parsed, mJavaClass);
            
            return Response.success(tmp, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }
    
    /**
     * The content type actually sent is the one the multipart entity in MultiPartHttpStack makes,
     * together with its boundary.
     */
    @Override
    public String getBodyContentType() {
        return null;
    }
    
    public void setHeader(String key, String value){
    	headers.put(key, value);
    }
    
    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }
    
    public void addFileUpload(String key, File val){
    	fileUploads.add(new VolleyEntry<String, File>(key, val));
    }
    
    public void addStringUpload(String key, String val){
    	stringUploads.add(new VolleyEntry<String, String>(key, val));
    }
    
    /**
     * Returns the live list the stack reads to build file parts; the order of adds becomes the
     * order of parts.
     */
    public List<VolleyEntry<String, File>> getFileUploads(){
    	return fileUploads;
    }
    
    public List<VolleyEntry<String, String>> getStringUploads(){
    	return stringUploads;
    }
}
