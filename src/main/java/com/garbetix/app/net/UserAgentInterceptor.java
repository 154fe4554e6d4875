/*
 * Rewrites every request passing through the OkHttp chain so it carries exactly one User-Agent
 * header with the configured value.
 */
package com.garbetix.app.net;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class UserAgentInterceptor implements Interceptor {

  private final String userAgent;

  public UserAgentInterceptor(String userAgent) {
    this.userAgent = userAgent;
  }

  @Override
  public Response intercept(Chain chain) throws IOException {
  	com.squareup.okhttp.Request  originalRequest  = chain.request();
    // Removing before adding replaces any existing values instead of appending a second header.
    com.squareup.okhttp.Request requestWithUserAgent = originalRequest.newBuilder().removeHeader("User-Agent").addHeader("User-Agent", userAgent).build();
    return chain.proceed(requestWithUserAgent);
  }
}
