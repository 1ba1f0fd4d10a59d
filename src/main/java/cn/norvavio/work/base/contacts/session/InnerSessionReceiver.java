/*
 * Turns session broadcasts into state changes and listener calls: each handler first updates
 * SessionHolder, then passes the matching UserSessionListener.SessionOpt to
 * SessionListenerRegistry, which fans it out to the registered listeners. getReceiverPair lazily
 * builds one receiver and one filter for actionName, and
 * SessionListenerRegistry.registerInnerReceiver registers that pair with a Context.
 */
package cn.norvavio.work.base.contacts.session;

import android.content.Context;
import android.content.IntentFilter;
import android.util.Pair;

import cn.norvavio.work.base.datastorage.SessionStorage;
import cn.norvavio.work.base.PermissionUtil.WorkReceiver;

public class InnerSessionReceiver extends WorkReceiver{
    public static String actionName = "cn.norvavio.work.INNER_RECEIVER";
    private static Pair<InnerSessionReceiver, IntentFilter> receiverPair;

    /**
     * Created on the first call and reused afterwards, so every registration uses the same
     * receiver instance; the only caller shown is a static synchronized method.
     */
    static Pair<InnerSessionReceiver, IntentFilter> getReceiverPair() {
        if (receiverPair == null) {
            InnerSessionReceiver receiver = new InnerSessionReceiver();
            IntentFilter filter = new IntentFilter(actionName);
            receiverPair = new Pair<>(receiver, filter);
        }
        return receiverPair;
    }

    @Override
    protected void onLogout(Context context) {
        SessionHolder.setLoggedIn(false);
        SessionListenerRegistry.getInstance().dispatchUserSessionEvent(context, null, UserSessionListener.SessionOpt.logout);
    }

    @Override
    protected void onTokenReceived(Context context, String token) {
        // Reloads the session from SessionStorage rather than using the token argument; if storage
        // returns null, SessionHolder.setSession leaves loggedIn as it was.
        SessionHolder.setSession(SessionStorage.getSession());
        SessionListenerRegistry.getInstance().dispatchUserSessionEvent(context, token, UserSessionListener.SessionOpt.login);
    }

    protected void onTokenInvalid(Context context) {
        SessionHolder.setLoggedIn(false);
        SessionListenerRegistry.getInstance().dispatchUserSessionEvent(context, null, UserSessionListener.SessionOpt.tokenInvalid);
    }

    protected void onTokenExpired(Context context) {
        SessionHolder.setLoggedIn(false);
        SessionListenerRegistry.getInstance().dispatchUserSessionEvent(context, null, UserSessionListener.SessionOpt.tokenExpires);

    }

    protected void onTokenErased(Context context) {
        SessionHolder.setLoggedIn(false);
        SessionListenerRegistry.getInstance().dispatchUserSessionEvent(context, null, UserSessionListener.SessionOpt.tokenErased);
    }
}
