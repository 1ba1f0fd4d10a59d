/*
 * Callbacks reporting a cloud operation's error, progress (current of total) or result, each
 * tagged with its id.
 */
package cn.norvavio.cloud;

public abstract interface CloudOperationListener
{
  public abstract void onError(String id, String message);
  
  public abstract void onProgress(String id, long current, long total);
  
  public abstract void onResult(String id, String result);
}
