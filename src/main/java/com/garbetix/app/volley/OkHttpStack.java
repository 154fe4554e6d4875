/*
 * Implements Volley's HttpStack on an OkHttp client. performRequest turns a Volley request into an
 * OkHttp request, runs it synchronously, and wraps the reply in an Apache HttpResponse for
 * Volley's network layer. Headers are copied first. setConnectionParametersForRequest then picks
 * the HTTP method and, through createRequestBody, the body, before the URL and the request's
 * timeout are applied. On the way back, parseProtocol builds the status line, entityFromResponse
 * exposes the body stream, and each response header is copied across. One OkHttpClient is shared
 * by every call made through an instance.
 */
package com.garbetix.app.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.toolbox.HttpStack;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.ResponseBody;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

public class OkHttpStack implements HttpStack {
   	
	/**
	 * Reused for every call; performRequest overwrites its read and connect timeouts before each
	 * execution.
	 */
	private final OkHttpClient mClient = new OkHttpClient();
	
    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, com.android.volley.AuthFailureError {
      		
        com.squareup.okhttp.Request.Builder okHttpRequestBuilder = new com.squareup.okhttp.Request.Builder();
        
        // Request headers go in first and additionalHeaders after; addHeader appends rather than
        // replaces, so a name present in both maps is sent twice.
        Map<String, String> headers = request.getHeaders();
        
        for (Map.Entry<String, String> entry : headers.entrySet()) {
        	okHttpRequestBuilder.addHeader(entry.getKey(), entry.getValue());
        }
        
        for(Map.Entry<String, String> entry : additionalHeaders.entrySet()){
        	okHttpRequestBuilder.addHeader(entry.getKey(), entry.getValue());
        }
        
        setConnectionParametersForRequest(okHttpRequestBuilder, request);
        
        String url = request.getUrl();
        
        // new URL throws MalformedURLException, an IOException, for a URL Java cannot parse, so a
        // bad address fails the request like a network error.
        URL parsedUrl = new URL(url);
        
        okHttpRequestBuilder.url(parsedUrl);
        
        com.squareup.okhttp.Request okHttpRequest = okHttpRequestBuilder.build();
        
        // The same value bounds both connecting and reading; for example, 2500 gives each phase up
        // to 2.5 seconds.
        long timeout = request.getTimeoutMs();
        
        mClient.setReadTimeout(timeout, TimeUnit.MILLISECONDS);
        
        mClient.setConnectTimeout(timeout, TimeUnit.MILLISECONDS);
        
        Call okHttpCall = mClient.newCall(okHttpRequest);
        
        // execute blocks the calling thread until the response headers arrive; the body is not
        // read here but streamed later through the entity.
        com.squareup.okhttp.Response okHttpResponse = okHttpCall.execute();
        
        int responseCode = okHttpResponse.code();

        // A code of -1 is treated as a missing status and turned into an IOException instead of a
        // response.
        if (responseCode == -1) {

            throw new IOException("Could not retrieve response code from HttpUrlConnection.");
        }

        // The protocol comes from parseProtocol, so an unmapped protocol throws
        // IllegalArgumentException here and no response is returned.
        StatusLine responseStatus = new BasicStatusLine(parseProtocol(okHttpResponse.protocol()), 
                okHttpResponse.code(), okHttpResponse.message());
        
        BasicHttpResponse response = new BasicHttpResponse(responseStatus);
        
        response.setEntity(entityFromResponse(okHttpResponse));

       	Headers responseHeaders = okHttpResponse.headers();
       	
        // Headers are copied by index, so a repeated name such as several Set-Cookie lines becomes
        // one Apache header per value.
        for (int i = 0, len = responseHeaders.size(); i < len; i++) {
            final String name = responseHeaders.name(i);
            final String value = responseHeaders.value(i);
            final Header h = new BasicHeader(name, value);
            response.addHeader(h);
        }
        
        return response;
    }
    
    /**
     * Wraps the OkHttp body as an Apache entity without reading it; the caller consumes the stream
     * once. contentLength is -1 when the length is unknown, and a missing Content-Encoding header
     * leaves the encoding null.
     */
    private static HttpEntity entityFromResponse(com.squareup.okhttp.Response response) throws IOException {
        
    	BasicHttpEntity entity = new BasicHttpEntity();
        
        ResponseBody body = response.body();
        
        entity.setContent(body.byteStream());
        
        entity.setContentLength(body.contentLength());
        
        entity.setContentEncoding(response.header("Content-Encoding"));
        
        // responses without a Content-Type header have no media type
        MediaType contentType = body.contentType();
        if (contentType != null) {
            // Only the major type is kept: for text/html; charset=utf-8 this stores text, dropping
            // the subtype and charset.
            entity.setContentType(contentType.type());
        }
        
        return entity;
    }

    /**
     * Maps Volley's method constant onto the builder. POST, PUT, PATCH and the deprecated
     * GET-or-POST take a body from createRequestBody. GET, DELETE and HEAD use the builder's
     * shortcuts, and OPTIONS and TRACE are named with no body. Any other constant throws
     * IllegalStateException, which is unchecked rather than an IOException.
     */
    static void setConnectionParametersForRequest(com.squareup.okhttp.Request.Builder builder, 
            Request<?> request) throws IOException, AuthFailureError {
        
    	RequestBody body;
    	
    	switch (request.getMethod()) {
            // The deprecated constant is always sent as POST here, whatever createRequestBody
            // returns.
            case Method.DEPRECATED_GET_OR_POST:
                body = createRequestBody(request);
                builder.post(body);
                break;
            case Method.GET:
                builder.get();
                break;
            case Method.DELETE:
                builder.delete();
                break;
            case Method.POST:
                body = createRequestBody(request);
                builder.post(body);
                break;
            case Method.PUT:
            	body = createRequestBody(request);
                builder.put(body);
                break;
            case Method.HEAD:
            	builder.head();
            	break;
            case Method.OPTIONS:
            	builder.method("OPTIONS", null);
            	break;
            case Method.TRACE:
            	builder.method("TRACE", null);
            	break;
            case Method.PATCH:
            	body = createRequestBody(request);
            	builder.patch(body);
            	break;
            default:
                throw new IllegalStateException("Unknown method type.");
        }
    }
    
    /**
     * Builds the body for methods that carry one. A MultiPartRequest becomes a multipart/form-data
     * body; any other request uses getBody with getBodyContentType and yields null when getBody
     * returns null.
     */
    static RequestBody createRequestBody(Request<?> request) throws AuthFailureError {
    	
    		RequestBody result = null;
    		
    		byte[] requestBody = null;
    		
            if (request instanceof MultiPartRequest) {
                
            	List<VolleyEntry<String, File> > fileUpload = ((MultiPartRequest) request).getFileUploads();
            	
            	MultipartBuilder builder = new MultipartBuilder();
            	
            	builder.type(MultipartBuilder.FORM);
            	
            	Headers partHeader;
            	
            	RequestBody partBody;
            	
            	for(VolleyEntry<String, File> entry : fileUpload){
            		partHeader = Headers.of("Content-Disposition", 
            				"form-data; name=\"" + entry.getKey() +"\"; filename=\"default.png\"");
            		// A file-backed body reads the file when the request is written, not at this
            		// point.
            		partBody = RequestBody.create(MediaType.parse("image/*"), entry.getValue());
            		builder.addPart(partHeader, partBody);
            	}
            	
            	List<VolleyEntry<String, String> > stringUpload = ((MultiPartRequest) request).getStringUploads();
            	
            	// String parts follow the files in list order, with no media type of their own.
            	for(VolleyEntry<String, String> entry : stringUpload){
            		partHeader = Headers.of("Content-Disposition", 
            				"form-data; name=\"" + entry.getKey() +"\"");
            		partBody = RequestBody.create(null, entry.getValue());
            		builder.addPart(partHeader, partBody);
            	}
            	
                // OkHttp's MultipartBuilder.build throws IllegalStateException when both lists are
                // empty, since a multipart body needs at least one part.
                result = builder.build();
                
            } else {
            	
            	requestBody = request.getBody();
            	
            	if(requestBody != null){
            		
            		// MediaType.parse returns null for a content type it cannot parse, and the
            		// body is then sent without a type.
            		result = RequestBody.create(MediaType.parse(request.getBodyContentType()), requestBody);
            	}
            }
            
            return result;
    }

    /**
     * Maps OkHttp's protocol onto an Apache ProtocolVersion for the status line: SPDY_3 is
     * reported as SPDY 3.1, and any protocol not listed throws IllegalArgumentException.
     */
    @SuppressWarnings("deprecation")
	ProtocolVersion parseProtocol(final Protocol p) {
        if (Protocol.HTTP_1_0.equals(p)) {
            return new ProtocolVersion("HTTP", 1, 0);
        } else if (Protocol.HTTP_1_1.equals(p)) {
            return new ProtocolVersion("HTTP", 1, 1);
        } else if (Protocol.HTTP_2.equals(p)) {
            return new ProtocolVersion("HTTP", 2, 0);
        } else if (Protocol.SPDY_3.equals(p)) {
            return new ProtocolVersion("SPDY", 3, 1);
        } else{
        	throw new IllegalArgumentException("Unknow protocol");
        } 
    }

}
