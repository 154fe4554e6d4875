/*
 * Adapts Volley's HttpStack contract to an OkHttp client. performRequest copies the Volley headers
 * and the extra headers into an OkHttp request builder, and applyRequestMethod picks the verb and
 * body. For body-carrying verbs it calls buildRequestBody, which turns multipart requests into
 * form-data parts. The call then runs synchronously and the result is rebuilt as an Apache
 * HttpResponse with status line, entity and headers. One OkHttpClient lives as long as the stack,
 * and performRequest overwrites its timeouts on every request. The String constructor adds an
 * interceptor that sets the User-Agent on each outgoing call.
 */
package com.garbetix.app.net;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpStack;
import com.garbetix.app.volley.MultiPartRequest;
import com.garbetix.app.volley.VolleyEntry;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

public class OkHttpStack implements HttpStack {

    /**
     * Every call made through this stack uses this client; performRequest resets its read and
     * connect timeouts before each call.
     */
    private final OkHttpClient client;

    public OkHttpStack() {
        client = new OkHttpClient();
    }

    /**
     * Calls the no-argument constructor first so the client exists before the interceptor is added
     * to its list.
     */
    public OkHttpStack(String userAgent) {
        this();
        client.interceptors().add(new UserAgentInterceptor(userAgent));
    }

    /**
     * A non-multipart request with no body gets an empty one, since callers pass it to
     * post/put/patch.
     */
    static RequestBody buildRequestBody(Request<?> request) throws AuthFailureError {
        RequestBody body = null;
        // Multipart requests become a FORM multipart body, with all file parts first and then all
        // string parts, each group in list order.
        if (request instanceof MultiPartRequest) {
            List fileParams = ((MultiPartRequest) request).getFileUploads();
            MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
            for (VolleyEntry item : (List<VolleyEntry>) fileParams) {
                builder.addPart(
                        Headers.of("Content-Disposition", "form-data; name=\"" + item.getKey() + "\"; filename=\"default.png\""),
                        RequestBody.create(MediaType.parse("image/*"), (File) item.getValue()));
            }
            List stringParams = ((MultiPartRequest) request).getStringUploads();
            // String parts are created with a null media type, and each value must be a String for
            // the cast to succeed.
            for (VolleyEntry item : (List<VolleyEntry>) stringParams) {
                builder.addPart(
                        Headers.of("Content-Disposition", "form-data; name=\"" + item.getKey() + "\""),
                        RequestBody.create(null, (String) item.getValue()));
            }
            body = builder.build();
        } else {
            // When getBody returns null the media type is dropped as well, so the zero-length body
            // carries no content type; otherwise getBodyContentType is parsed and paired with the
            // bytes.
            byte[] body2 = request.getBody();
            // A request with no parameters gives no body; OkHttp still needs an empty one for POST.
            body = RequestBody.create(body2 == null ? null : MediaType.parse(request.getBodyContentType()),
                    body2 == null ? new byte[0] : body2);
        }


        return body;
    }

    /**
     * Exposes the OkHttp body's byte stream without reading it here, so the content is consumed
     * later by whoever reads the entity; contentLength is -1 when the length is unknown.
     */
    private static HttpEntity toHttpEntity(Response response) throws IOException {
        BasicHttpEntity entity = new BasicHttpEntity();

        ResponseBody body = response.body();
        entity.setContent(body.byteStream());
        entity.setContentLength(body.contentLength());
        // Null when the response has no Content-Encoding header.
        entity.setContentEncoding(response.header("Content-Encoding"));

        com.squareup.okhttp.MediaType mediaType = body.contentType();
        // A body without a declared media type leaves the entity's content type unset.
        if (mediaType != null) {
            entity.setContentType(mediaType.type());
        }

        return entity;
    }

    /**
     * Maps each Volley method constant onto the matching OkHttp builder call; only POST, PUT,
     * PATCH and DEPRECATED_GET_OR_POST call buildRequestBody, so getBody is never read for the
     * other verbs.
     */
    static void applyRequestMethod(com.squareup.okhttp.Request.Builder builder, Request<?> request) throws AuthFailureError {
        switch (request.getMethod()) {
            // The legacy combined constant is always sent as POST here, even when the body is
            // empty.
            case Request.Method.DEPRECATED_GET_OR_POST:
                builder.post(OkHttpStack.buildRequestBody(request));
                break;
            case Request.Method.GET:
                // Not necessary to set the request method because connection defaults to GET but
                // being explicit here.
                builder.get();
                break;
            case Request.Method.DELETE:
                builder.delete();
                break;
            case Request.Method.POST:
                builder.post(OkHttpStack.buildRequestBody(request));
                break;
            case Request.Method.PUT:
                builder.put(OkHttpStack.buildRequestBody(request));
                break;
            case Request.Method.HEAD:
                builder.head();
                break;
            case Request.Method.OPTIONS:
                // OPTIONS and TRACE go through the generic method call with a null body.
                builder.method("OPTIONS", null);
                break;
            case Request.Method.TRACE:
                builder.method("TRACE", null);
                break;
            case Request.Method.PATCH:
                builder.patch(buildRequestBody(request));
                break;
            // Any value outside these nine constants throws IllegalStateException before anything
            // is sent.
            default:
                throw new IllegalStateException("Unknown method type.");
        }
    }

    /**
     * Builds the Apache ProtocolVersion that the status line needs from OkHttp's negotiated
     * protocol; SPDY_3 is reported as SPDY/3.1. Any other protocol throws
     * IllegalArgumentException, which surfaces from performRequest after the call has already run.
     */
    ProtocolVersion toProtocolVersion(Protocol transportProtocol) {
        ProtocolVersion protocolVersion;
        if (Protocol.HTTP_1_0.equals(transportProtocol)) {
            protocolVersion = new ProtocolVersion("HTTP", 1, 0);
        } else if (Protocol.HTTP_1_1.equals(transportProtocol)) {
            protocolVersion = new ProtocolVersion("HTTP", 1, 1);
        } else if (Protocol.HTTP_2.equals(transportProtocol)) {
            protocolVersion = new ProtocolVersion("HTTP", 2, 0);
        } else if (Protocol.SPDY_3.equals(transportProtocol)) {
            protocolVersion = new ProtocolVersion("SPDY", 3, 1);
        } else {
            throw new IllegalArgumentException("Unknow protocol");
        }
        return protocolVersion;
    }

    @Override
    public HttpResponse performRequest(Request<?> volleyRequest, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        com.squareup.okhttp.Request.Builder request = new com.squareup.okhttp.Request.Builder();
        for (Map.Entry<String, String> entry : volleyRequest.getHeaders().entrySet()) {
            request.addHeader(entry.getKey(), entry.getValue());
        }
        // addHeader appends, so a name present in both maps is sent twice instead of being
        // replaced.
        for (Map.Entry<String, String> entry : additionalHeaders.entrySet()) {
            request.addHeader(entry.getKey(), entry.getValue());
        }
        applyRequestMethod(request, volleyRequest);
        String url = volleyRequest.getUrl();
        // A malformed address makes new URL throw MalformedURLException, which is an IOException.
        request.url(new URL(url));
        com.squareup.okhttp.Request okHttpRequest = request.build();

        // The request's timeout, for example 2500 ms, becomes both the read and the connect
        // timeout; because the client is shared, the values also hold for calls started on it
        // afterwards.
        int timeoutMs = volleyRequest.getTimeoutMs();
        client.setReadTimeout((long) timeoutMs, TimeUnit.MILLISECONDS);
        client.setConnectTimeout((long) timeoutMs, TimeUnit.MILLISECONDS);
        com.squareup.okhttp.Call okCall = client.newCall(okHttpRequest);
        // Blocks the calling thread until the response headers are read; the body is streamed
        // later through the entity.
        Response okHttpResponse = okCall.execute();
        int responseCode = okHttpResponse.code();
        if (responseCode == -1) {
            // -1 means the response code could not be retrieved.
            // Signal to the caller that something was wrong with the connection.
            throw new IOException("Could not retrieve response code from HttpUrlConnection.");
        }
        ProtocolVersion protocolVersion = toProtocolVersion(okHttpResponse.protocol());
        String responseMessage = okHttpResponse.message();
        // Combines the mapped protocol, the code and OkHttp's reason phrase, for example HTTP/1.1
        // 200 OK.
        BasicStatusLine responseStatus = new BasicStatusLine(protocolVersion, responseCode, responseMessage);
        BasicHttpResponse response = new BasicHttpResponse(responseStatus);
        response.setEntity(toHttpEntity(okHttpResponse));
        Headers responseHeaders = okHttpResponse.headers();
        // Copying by index keeps repeated names, such as several Set-Cookie lines, as separate
        // headers.
        for (int i = 0, len = responseHeaders.size(); i < len; i++) {
            final String name = responseHeaders.name(i), value = responseHeaders.value(i);
            response.addHeader(new BasicHeader(name, value));
        }
        return response;
    }

}
