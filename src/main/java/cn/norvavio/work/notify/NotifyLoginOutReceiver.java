package cn.norvavio.work.notify;

import android.content.Context;

import cn.norvavio.work.base.PermissionUtil.WorkReceiver;
import cn.norvavio.work.base.datastorage.common.PublicPersistentKeys;
import cn.norvavio.work.base.datastorage.common.PublicStorage;
import cn.norvavio.work.base.message.MessageNotifier;

/**
 * Login, logout, sync and refresh all dismiss every message notification and remove the stored
 * default-message key. A new token leaves both untouched.
 */
public class NotifyLoginOutReceiver extends WorkReceiver {

    private void clearLoginData() {
        MessageNotifier.getInstance().dismissAll();
        PublicStorage.getInstance().removeKey(PublicPersistentKeys.KEY_INIT_DEF_MESSAGE);
    }

    @Override
    protected void onLogin(Context context) {
        // Base handling runs first, then the local data is cleared.
        super.onLogin(context);
        clearLoginData();
    }

    @Override
    protected void onTokenReceived(Context context, String new_token) {
        super.onTokenReceived(context, new_token);
    }

    @Override
    protected void onLogout(Context context) {
        super.onLogout(context);
        clearLoginData();
    }

    @Override
    protected void onSync(Context context) {
        super.onSync(context);
        clearLoginData();
    }

    @Override
    protected void onRefresh(Context context) {
        super.onRefresh(context);
        clearLoginData();
    }
}
