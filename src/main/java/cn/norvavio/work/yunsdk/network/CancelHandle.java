/*
 * Cancellation flag shared across threads; cancel() also aborts the current OkHttp call if setCall
 * has already registered one.
 */
package cn.norvavio.work.yunsdk.network;

import okhttp3.Call;

public class CancelHandle {
  private volatile boolean canceled;
  private volatile Call call;

  public void cancel() {
    if (call != null) {
      call.cancel();
    }
    canceled = true;
  }

  public void setCall(Call call) {
    this.call = call;
  }

  public boolean isCanceled() {
    return canceled;
  }
}
