/*
 * Base for tasks that need the server and session of their queue. execute reaches onExecute, which
 * reads both and fails with IllegalStateException if either is unset or empty.
 */
package cn.norvavio.qing.sdk.cloud.task;

import android.text.TextUtils;

import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.session.Session;

public abstract class UserTask extends Task {

  public String getServer() {
    String server = getUserTaskQueue().getServer();
    if (TextUtils.isEmpty(server)) {
      throw new IllegalStateException("task queue's server is empty.");
    }
    return server;
  }

  public Session getSession() {
    Session session = getUserTaskQueue().getSession();
    if (session == null) {
      throw new IllegalStateException("task queue's session is null.");
    }
    return session;
  }

  protected UserTaskQueue getUserTaskQueue() {
    // Throws ClassCastException when the task belongs to a queue that is not a UserTaskQueue.
    return (UserTaskQueue) getTaskQueue();
  }

  @Override
  protected void onExecute() throws QingException {
    onExecute(getServer(), getSession());
  }

  protected abstract void onExecute(String server, Session session) throws QingException;

}
