/*
 * Passes upload progress from the HTTP request body to an optional ProgressListener, forwarding
 * current and total unchanged; when the listener is null, each callback does nothing.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.work.base.http.ProgressRequestBody;

final class QingAPI$16
  implements ProgressRequestBody.ProgressCallback
{
  final ProgressListener listener;

  QingAPI$16(ProgressListener listener) {
    this.listener = listener;
  }
  
  @Override
  public void onProgress(long current, long total)
  {
    if (this.listener != null) {
      this.listener.onProgress(current, total);
    }
  }
}
