package cn.norvavio.work.base.contacts.session;

import android.content.Context;

/**
 * Callback that receives only a Context, invoked by
 * SessionListenerRegistry.notifyContextListeners.
 */
public interface SessionContextListener {
   public void onSessionEvent(Context context);
}
