/*
 * Runs Volley requests through Commons HttpClient 3 and rebuilds each result as an HttpCore
 * response for Volley. performRequest has createHttpRequest pick a method object from the
 * request's method and attach any body, then adds headers, calls the onPrepareRequest hook, sets
 * the read timeout and executes on the one shared client. The status code, status text, whole body
 * and every response header are then copied into a BasicHttpResponse.
 */
package com.garbetix.app.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpStack;
import com.garbetix.app.util.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.message.BasicStatusLine;

public class MultiPartHttpStack implements HttpStack {
	
	/**
	 * Charset given to each string part of a multipart body.
	 */
	private static final String UTF8 = "utf-8";
	
	/** The User-Agent header value. */
	protected String userAgent = "garbetix/android";

    /** The shared client instance used to handle the requests on. */
    protected final HttpClient mClient;
    
    public MultiPartHttpStack() {
        // The multithreaded connection manager lets several Volley network threads use this one
        // client at once.
        this.mClient = new HttpClient(new MultiThreadedHttpConnectionManager());
	}

    /**
     * Hook allowing subclasses access to the HttpMethod instance before
     * it is executed so that feature-specific changes can be made to it.
     */
    protected void onPrepareRequest(HttpMethod httpMethod) {}

    /**
     * addRequestHeader appends rather than replaces; performRequest adds Volley's extra headers
     * first and the request's own second, so a key present in both is sent twice.
     */
    private static void addHeaders(HttpMethod httpRequest, Map<String, String> headers) {
        for (String key : headers.keySet()) {
            httpRequest.addRequestHeader(key, headers.get(key));
        }
    }
    
    @SuppressWarnings("deprecation")
	@Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
    	
        HttpMethod method = createHttpRequest(request, additionalHeaders);
        addHeaders(method, additionalHeaders);
        addHeaders(method, request.getHeaders());
        // Runs after all headers are set, so a subclass hook sees the final header list.
        onPrepareRequest(method);
        // The read timeout comes from the request's retry policy, for example 20000 ms for a
        // MultiPartRequest and 10000 ms for a BasicDataRequest.
        method.getParams().setSoTimeout(request.getTimeoutMs());

        // execute the method.
        int statusCode = mClient.executeMethod(method);
        
        org.apache.http.HttpResponse response;
        BasicStatusLine responseStatus = null;
        BasicHttpResponse basicResponse = null;
        
        // The protocol is always reported as HTTP/1.1; only the code and reason text come from the
        // reply.
        responseStatus = new BasicStatusLine(new ProtocolVersion("HTTP", 1, 1), statusCode, method.getStatusText());
        basicResponse = new BasicHttpResponse(responseStatus);
        
        basicResponse.setEntity(entityFromResponse(method.getResponseBody()));

        Header[] headers = method.getResponseHeaders();
        // Headers are copied one by one, so repeated names stay as separate entries.
        for (int i=0; i<headers.length; i++) {
        	basicResponse.addHeader(new BasicHeader(headers[i].getName(), headers[i].getValue()));
        }

        response = basicResponse;
        
        return response;
    }

    
    @SuppressWarnings("deprecation")
    static HttpMethod createHttpRequest(Request<?> request,
            Map<String, String> additionalHeaders) throws AuthFailureError {
        switch (request.getMethod()) {
            // Chooses POST or GET by whether getPostBody returns bytes; this POST entity carries
            // no content type.
            case Request.Method.DEPRECATED_GET_OR_POST: {
                // Ensure backwards compatibility.  volley assumes a request with a null body is a GET.
                byte[] postBody = request.getPostBody();
                if (postBody != null) {
                    HttpMethod postRequest = new PostMethod(request.getUrl());
                    ByteArrayRequestEntity entity = new ByteArrayRequestEntity(postBody);
                    ((PostMethod)postRequest).setRequestEntity(entity);
                    return postRequest;
                } else {
                    return new GetMethod(request.getUrl());
                }
            }
            case Request.Method.GET:
                return new GetMethod(request.getUrl());
            case Request.Method.DELETE:
                return new DeleteMethod(request.getUrl());
            // POST and PUT run the same two body steps in the same order.
            case Request.Method.POST: {
                PostMethod postRequest = new PostMethod(request.getUrl());
                setMultiPartBody(postRequest, request);
                // Runs after the multipart step, so a non-null getBody replaces the multipart
                // entity; a MultiPartRequest keeping Volley's default getBody and getParams gets
                // null here and keeps its parts.
                setEntityIfNonEmptyBody(postRequest, request);
                return postRequest;
            }
            case Request.Method.PUT: {
            	PutMethod putRequest = new PutMethod(request.getUrl());
            	setMultiPartBody(putRequest, request);
            	setEntityIfNonEmptyBody(putRequest, request);
                return putRequest;
            }
            default:
                // Any other method code, such as HEAD or PATCH, ends here with an exception.
                throw new IllegalStateException("Unknown request method.");
        }
    }

    /**
     * Only a MultiPartRequest gets a body here; file parts come first, then string parts, each in
     * the order they were added.
     */
    private static void setMultiPartBody(EntityEnclosingMethod method, Request<?> request) {
    	if( request instanceof MultiPartRequest ){
    		List<Part> partList = new ArrayList<Part>();
    		
    		for(VolleyEntry<String, File> entry : ((MultiPartRequest<?>)request).getFileUploads()){
    			// A FileNotFoundException from FilePart is logged and that file is left out; the
    			// request is still sent with the remaining parts.
    			try {
					partList.add(new FilePart((String)entry.getKey(), (File)entry.getValue()));
				} catch (FileNotFoundException e) {
					LogUtil.logException(e);
				}
    		}
    		
    		for(VolleyEntry<String, String> entry : ((MultiPartRequest<?>)request).getStringUploads()){
    			// Values are encoded as UTF-8; a failure drops only that field.
    			try {
					partList.add(new StringPart((String)entry.getKey(), (String)entry.getValue(), UTF8));
				} catch (Exception e) {
					LogUtil.logException(e);
				}
    		}
    		
    		Part[] parts = new Part[partList.size()];
    		partList.toArray(parts);
    		
    		// An entity is set even with no parts; MultipartRequestEntity makes the boundary and
    		// multipart content type.
    		RequestEntity entity = new MultipartRequestEntity(parts, method.getParams());
    		method.setRequestEntity(entity);
    	}
    }
    
    private static void setEntityIfNonEmptyBody(EntityEnclosingMethod method,
            Request<?> request) throws AuthFailureError {
        byte[] body = request.getBody();
        if (body != null) {
            // The content type is the request's getBodyContentType, for example Volley's
            // form-urlencoded default for BasicDataRequest.
            ByteArrayRequestEntity entity = new ByteArrayRequestEntity(body, request.getBodyContentType());
            method.setRequestEntity(entity);
        }
    }
    
    private static HttpEntity entityFromResponse(byte[] responseBody) {
    	ByteArrayEntity bae = new ByteArrayEntity(responseBody);
        return bae;
    }
    
    /**
     * Converts a map of string pairs into a list of name-value pairs.
     * @param postParams A map of string pairs
     * @return A list of name-value pairs
     */
    private static List<NameValuePair> getPostParameterPairs(Map<String, String> postParams) {
        // One pair per key, in the map's iteration order.
        List<NameValuePair> result = new ArrayList<NameValuePair>(postParams.size());
        
        for (String key : postParams.keySet()) {
            result.add(new BasicNameValuePair(key, postParams.get(key)));
        }
       
        return result;
    }
}
