package com.garbetix.app.volley;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.garbetix.app.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Request whose reply is an envelope with status, message and data; only the data part is parsed
 * into mJavaClass.
 */
public class BasicDataRequest<T> extends Request<T> {
    private Map<String, String> headers = new HashMap<String, String>();
    /**
     * Written on the network thread during parsing and read in deliverResponse, so each instance
     * serves one response.
     */
    private int code;
    private String message;
    private Class<T> mJavaClass;
    private final CodeListener<T> mListener;
    private List<VolleyEntry<String, String>> bodies = new ArrayList<VolleyEntry<String, String>>();
    
    /**
     * Creates a new request with the given method.
     *
     * @param method the request {@link Method} to use
     * @param url URL to fetch the string at
     * @param clazz Relfection object that will allow the fast json to pass response into java object
     * @param listener Listener to receive the CodeResponse response
     * @param errorListener Error listener, or null to ignore errors
     */
    public BasicDataRequest(int method, String url, Class<T> clazz,
    		CodeListener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mJavaClass = clazz;
        this.mListener = listener;
        // Ten second timeout with zero retries, so a request that reaches the server is never sent
        // twice.
        setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 0, 1.0f));
        setShouldCache(false);
    }

    /**
     * Creates a new GET request.
     *
     * @param url URL to fetch the string at
     * @param clazz Relfection object that will allow the fast json to pass response into java object
     * @param listener Listener to receive the CodeResponse response
     * @param errorListener Error listener, or null to ignore errors
     */
    public BasicDataRequest(String url, Class<T> clazz, CodeListener<T> listener,
            Response.ErrorListener errorListener) {
        this(Method.GET, url, clazz, listener, errorListener);
    }


    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {

        String parsed;
        Response<T> rtnValue;
        try {
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers,"utf-8"));
            // Any parse failure, including a null envelope, falls to the generic catch below and
            // becomes a ParseError.
            CodeResponse cr = JSON.parseObject(parsed, CodeResponse.class);
            
            this.code = cr.getStatus();
            this.message = cr.getMessage();
            
            // A nonzero status still counts as success with null data; the listener tells outcomes
            // apart by code and message.
            if(code == 0){
            	if( cr.getData() != null ){
            		// The data node is turned back into text and parsed again into the target
            		// class.
            		T obj = JSON.parseObject(cr.getData().toString(), mJavaClass);
            		rtnValue = Response.success(obj, HttpHeaderParser.parseCacheHeaders(response));
            	}else{
            		rtnValue =  Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
            	}

            }else{
            	rtnValue =  Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
            }
            
        } catch (UnsupportedEncodingException e) {
        	LogUtil.logException(e);
            rtnValue =  Response.error(new ParseError(e));
        } catch (Exception e) {
        	LogUtil.logException(e);
            rtnValue =  Response.error(new ParseError(e));
        }
        
        return rtnValue;
    }

    @Override
    protected void deliverResponse(T response) {
        // Passes the code and message stored during parsing along with the data, which may be
        // null.
        mListener.onCodeResponse(this.code, this.message, response);
    }
    
    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }
    
    /**
     * Entries keep insertion order, and a repeated key is sent once for each call.
     */
    public void addRequestParamters(String key, String value){
    	bodies.add(new VolleyEntry<String, String>(key, value));
    }
    
    /**
     * Converts <code>params</code> into an application/x-www-form-urlencoded encoded string.
     */
    static byte[] encodeBody(List<VolleyEntry<String, String>> params, String paramsEncoding) {
        StringBuilder encodedParams = new StringBuilder();
        try {
        	// Each pair ends with '&', so "a"="1","b"="2" encodes as "a=1&b=2&".
        	for(VolleyEntry<String, String> entry : params){
        		encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
        		encodedParams.append('=');
        		encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
        		encodedParams.append('&');
        	}
            return encodedParams.toString().getBytes(paramsEncoding);
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }
    
    @Override
    public byte[] getBody() {
        // Sends no body when no parameters were added.
        return (bodies != null && bodies.size() > 0) ?
        		encodeBody(bodies, getParamsEncoding()) : null;
    }
}
