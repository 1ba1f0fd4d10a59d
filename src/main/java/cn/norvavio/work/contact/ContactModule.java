/*
 * Connects the contact feature to the app's shared session and launcher registries. A call to init
 * adds one static session listener and registers an intent builder for the user detail screen
 * type. The listener resets the web view cache on every token or logout event except login. When
 * the token is erased, it also removes the stored last login name. On logout, it first cancels
 * requests under the loader's current tag and clears the contact request handler.
 */
package cn.norvavio.work.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.norvavio.work.base.contacts.dataloader.RequestLoader2;
import cn.norvavio.work.base.contacts.launcher.ILauncher;
import cn.norvavio.work.base.contacts.launcher.UILauncher;
import cn.norvavio.work.base.contacts.session.SessionListenerRegistry;
import cn.norvavio.work.base.contacts.session.UserSessionListener;
import cn.norvavio.work.base.datastorage.common.PublicPersistentKeys;
import cn.norvavio.work.base.datastorage.common.UserStorage;
import cn.norvavio.work.base.util.WebViewUtils;
import cn.norvavio.work.contact.loaders.request.ContactRequest;

public class ContactModule {

    /**
     * Held statically, so every init call passes this same instance to the registry. onLogin
     * leaves all state as it is.
     */
    private static UserSessionListener sessionListener = new UserSessionListener() {

        @Override
        public void onTokenInvalid(Context context) {
            WebViewUtils.initWebViewCache(context);
        }

        @Override
        public void onTokenExpired(Context context) {
            WebViewUtils.initWebViewCache(context);
        }

        @Override
        public void onTokenErased(Context context) {
            // The saved login name is dropped only when the token is erased, not when it is
            // invalid or expired.
            UserStorage.getInstance().removeKey(PublicPersistentKeys.KEY_LAST_LOGIN_NAME);
            WebViewUtils.initWebViewCache(context);
        }

        @Override
        public void onLogout(Context context) {
            // The cancel runs before the handler is cleared, so requests still queued under the
            // loader's current tag are stopped while the handler they may post to still exists.
            RequestLoader2.getInstance().cancelByTag(RequestLoader2.getInstance().getTag());
            ContactRequest.clearMainHandler();
            WebViewUtils.initWebViewCache(context);
        }

        @Override
        public void onLogin(Context context, String token) {
            // nothing to do
        }
    };

    private static void registerLaunchers() {
        // Registered at 65 for the user detail screen type, so a launch of that type reaches
        // ContactDetailActivity through this builder.
        ILauncher.LaunchIntentBuilder intentBuilder = new ILauncher.LaunchIntentBuilder() {

            @Override
            public Intent buildIntent(Context context, Bundle bundle) throws Exception {
                // A null bundle, an empty bundle or a bundle without "server_id" throws, so the
                // launcher never gets an intent without the id.
                if (bundle == null || bundle.isEmpty() || !bundle.containsKey("server_id")) {
                    throw new Exception("Show user's detail info ui must have the UserID");
                }
                Intent intent = new Intent();
                // Every extra in the bundle is copied, so the detail screen receives "server_id"
                // and anything else the caller added.
                intent.putExtras(bundle);
                intent.setClass(context, ContactDetailActivity.class);
                return intent;
            }
        };
        UILauncher.getInstance().registerLaunchHandler(ILauncher.UIType.UserDetailInfoUI, intentBuilder);
    }

    /**
     * Steps run in order: session listener, then launchers, then initReserved, which is empty.
     */
    public static synchronized void init(Context context) {
        registerSessionListener(context);
        registerLaunchers();
        initReserved();
    }

    private static void initReserved() {
    }

    private static void registerSessionListener(Context context) {
        SessionListenerRegistry.getInstance().addUserSessionListener(sessionListener);
    }
}
