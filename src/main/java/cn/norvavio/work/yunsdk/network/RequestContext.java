/*
 * Per-request bundle holding the OkHttp client, the request model, an optional callback, an
 * optional progress listener and a cancel handle. RequestTask reads all of them while it executes.
 */
package cn.norvavio.work.yunsdk.network;

import cn.norvavio.work.yunsdk.callback.ProgressListener;
import cn.norvavio.work.yunsdk.callback.RequestCallback;
import cn.norvavio.work.yunsdk.model.YunBaseRequest;

import okhttp3.OkHttpClient;

public class RequestContext<T extends YunBaseRequest> {
  private OkHttpClient client;
  private T request;
  private RequestCallback callback;
  private ProgressListener progressListener;
  /**
   * A fresh handle exists by default, so cancelling works without any setup; setCancelHandle
   * replaces it, for example with a handle the caller keeps.
   */
  private CancelHandle cancelHandle = new CancelHandle();

  public RequestContext(OkHttpClient client, T request) {
    this.client = client;
    this.request = request;
  }

  public T getRequest() {
    return request;
  }

  public void setCallback(RequestCallback callback) {
    this.callback = callback;
  }

  public void setProgressListener(ProgressListener progressListener) {
    this.progressListener = progressListener;
  }

  public void setCancelHandle(CancelHandle cancelHandle) {
    this.cancelHandle = cancelHandle;
  }

  public OkHttpClient getClient() {
    return client;
  }

  public CancelHandle getCancelHandle() {
    return cancelHandle;
  }

  public RequestCallback getCallback() {
    return callback;
  }

  public ProgressListener getProgressListener() {
    return progressListener;
  }
}
