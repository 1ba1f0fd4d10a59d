/*
 * Tag attached to each built OkHttp request so the originating YunRequest can be recovered.
 */
package cn.norvavio.work.yunsdk.network;

import cn.norvavio.work.yunsdk.internal.YunRequest;

public final class RequestTag {
  public final YunRequest request;

  public RequestTag(final YunRequest request) {
    this.request = request;
  }
}
