/*
 * OkHttp interceptor that lets an AuthHandler sign each request before it is sent, then optionally
 * replace it with a refreshed request based on the response. With no handler, requests pass
 * through unchanged.
 */
package cn.norvavio.work.yunsdk.network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class AuthInterceptor implements Interceptor {
  private AuthHandler authHandler;

  public AuthInterceptor(final AuthHandler authHandler) {
    this.authHandler = authHandler;
  }

  private Request signRequest(final Request original) throws IOException {
    return (authHandler == null) ? null : authHandler.signRequest(original);
  }

  private Request refreshRequest(final Request original, final Response originalResponse)
      throws IOException {
    return (authHandler == null) ? null : authHandler
        .refreshRequest(original, originalResponse);
  }

  @Override
  public Response intercept(final Interceptor.Chain chain) throws IOException {
    Request original = chain.request();
    Request modifiedRequest = signRequest(original);
    // A null handler, or a handler returning null, keeps the original request.
    if (modifiedRequest == null) {
      modifiedRequest = original;
    }
    Response originalResponse = chain.proceed(modifiedRequest);

    // The handler sees a rebuilt copy of the response; a non-null return triggers a second send,
    // and that second response replaces the first.
    modifiedRequest = refreshRequest(modifiedRequest,
        originalResponse.newBuilder().build());

    if (modifiedRequest != null) {
      return chain.proceed(modifiedRequest);
    }

    return originalResponse;
  }
}
