/*
 * Mutable progress record for one upload: a state code from the constants below and the
 * transferred and total byte counts, held in public fields that callers set directly.
 */
package cn.norvavio.qing.sdk.cloud.task;

public class UploadState {
  public static final int NONE = 0;
  public static final int WAITING = 1;
  public static final int UPLOADING = 2;
  public static final int SUCCESS = 3;
  public static final int FAIL = 4;
  public static final int CANCEL = 5;
  public static final int FILE_CHANGE = 6;

  //upload state
  public int state;

  //transferred bytes
  public long bytes;

  //total bytes
  public long total;

  public UploadState(int state, long bytes, long total) {
    this.state = state;
    this.bytes = bytes;
    this.total = total;
  }
}
