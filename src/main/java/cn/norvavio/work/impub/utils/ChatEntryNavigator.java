/*
 * Opens the chat module's screens from other parts of the app, mostly by passing a conversation
 * id, a name and an integer flag to LauncherUtil. openStreamAuto picks flag 4 for group chats and
 * 2 otherwise, openStreamByFlag picks 2 or 1 by friendship, the message list uses 0, and the IM
 * home uses 3. The two details paths add a bundle extra and go through openChatOrInstall.
 * checkImAvailable reports whether IM can be used, asking the app market when IMManager is not yet
 * initialised.
 */
package cn.norvavio.work.impub.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.contacts.launcher.ILauncher;
import cn.norvavio.work.base.contacts.launcher.UILauncher;
import cn.norvavio.work.base.util.LauncherUtil;
import cn.norvavio.work.baseshare.service.appmarket.AppContType;
import cn.norvavio.work.baseshare.service.appmarket.AppInfo;
import cn.norvavio.work.baseshare.service.appmarket.AppInfoCallback;
import cn.norvavio.work.baseshare.service.appmarket.AppMarketManager;
import cn.norvavio.work.baseshare.service.appmarket.AppStatus;
import cn.norvavio.work.impub.IMManager;
import cn.norvavio.work.impub.ResultCallback;

public class ChatEntryNavigator {

    /**
     * Adds the boolean extra key_enter_tream_details_activity and launches through
     * openChatOrInstall, unlike the plain openChat calls; each caller supplies the flag.
     */
    private void openDetailsWithExtras(Context context, String conversationId, String conversationName, int flag) {

        Bundle bundle = new Bundle();
        bundle.putBoolean("key_enter_tream_details_activity", true);
        LauncherUtil.openChatOrInstall(context, conversationId, conversationName, flag, bundle);
    }

    public void openImHome(Context context) {
        // Does nothing until IMManager reports it is initialised.
        if (IMManager.getInstance().isInitialized()) {
            LauncherUtil.openChat(context, null, null, 3);
        }
    }

    public void checkImAvailable(final Context context, final ResultCallback callback) {
        if (IMManager.getInstance().isInitialized()) {
            // When already initialised, it answers at once on the caller's thread with the app's
            // own EMM app id.
            callback.onResult(true, BaseApplication.getInstance().getEmmAppId());
        }
       else {

            // Otherwise it answers later on the UI thread; context must be an Activity, or the
            // cast below throws ClassCastException.
            AppMarketManager.getInstance(context).queryAppInfo(AppContType.IM, new AppInfoCallback() {
                @Override
                public void onResult(final AppInfo appInfo) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only status app_usable counts as available, and a null info reports
                            // false with a null id.
                            if (appInfo != null && appInfo.status == AppStatus.app_usable)
                                callback.onResult(true, appInfo.appId);
                            else
                            callback.onResult(false, appInfo != null ? appInfo.appId : null);
                        }
                    });
                }
            });
        }
    }

    public void openStream(Context context, String conversationId, String conversationName) {
        openDetailsWithExtras(context, conversationId, conversationName, 2);
    }

    public void openStreamByFlag(Context context, String conversationId, String conversationName, boolean isBothWayFriend) {
        // Two-way friends open with flag 2, others with 1.
        int flag = isBothWayFriend ? 2 : 1;
        LauncherUtil.openChat(context, conversationId, conversationName, flag);
    }

    public void openMessageList(Context context) {
        // Flag 0 with no conversation id or name.
        LauncherUtil.openChat(context, null, null, 0);
    }

    /**
     * 打开讨论组（会议群，普通讨论组）通用入口
     */
    public void openStreamExtra(Context context, String chatroomId, String chatroomSubject) {
        openDetailsWithExtras(context, chatroomId, chatroomSubject, 4);
    }

    public void openStreamAuto(Context context, String conversationId, String conversationName, boolean isGroupChat) {
        // Group chats take the flag 4 details path, others the flag 2 one.
        if (isGroupChat) {
            openStreamExtra(context, conversationId, conversationName);
        } else {
            openStream(context, conversationId, conversationName);
        }
    }

    /**
     * Opens the group creation screen, which the chat module registers under GroupChatUITWO.
     */
    public void createTeam(Context context) {
        try {
            // Any exception from the launch is printed and swallowed, so the caller sees nothing
            // happen.
            UILauncher.getInstance().launch(ILauncher.UIType.GroupChatUITWO, null, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
