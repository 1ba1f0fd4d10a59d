/*
 * Hook that signs an outgoing OkHttp request and can produce a follow-up request after seeing its
 * response.
 */
package cn.norvavio.work.yunsdk.network;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

public interface AuthHandler {
  Request signRequest(final Request original) throws IOException;

  Request refreshRequest(final Request original, final Response originalResponse)
      throws IOException;

}
