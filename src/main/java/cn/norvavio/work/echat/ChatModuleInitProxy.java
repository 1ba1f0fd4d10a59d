/*
 * Wires the chat module into the IM layer when init is called. It sets RongIM's context, then
 * registers launch builders, session listeners, a conversation-list factory, the login/logout
 * handler, the message sender, cache and public-service observers, and a team-event bridge. After
 * that the work happens in callbacks: user-session events log in or out through IMManager's
 * listener registry, the session context event starts the Rong connection when server URLs are
 * configured, and cache or subscription changes are passed on to Rong's caches and event bus. Both
 * listener fields are built with the instance, so they exist before init registers them.
 */
package cn.norvavio.work.echat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.norvavio.cryptio.exception.UnsupportedException;
import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.NeededForReflection;
import cn.norvavio.work.base.contacts.common.beans.UserInfo;
import cn.norvavio.work.base.contacts.launcher.ILauncher;
import cn.norvavio.work.base.contacts.launcher.UILauncher;
import cn.norvavio.work.base.contacts.util.DebugLog;
import cn.norvavio.work.base.contacts.session.SessionContextListener;
import cn.norvavio.work.base.contacts.session.SessionListenerRegistry;
import cn.norvavio.work.base.contacts.session.UserSessionListener;
import cn.norvavio.work.base.publicservice.PublicServiceManager;
import cn.norvavio.work.base.util.CompanySettingsUtils;
import cn.norvavio.work.base.util.FileWatcher;
import cn.norvavio.work.echat.holder.TextHolder;
import cn.norvavio.work.echat.widgets.EChatConversationListFragment;
import cn.norvavio.work.impub.ComponentRegistry;
import cn.norvavio.work.impub.IMInitBase;
import cn.norvavio.work.impub.IMManager;
import cn.norvavio.work.impub.chat.cache.GroupInfoCache;
import cn.norvavio.work.impub.chat.chatroom.ChatroomInfo2;
import cn.norvavio.work.impub.session.SessionHandler;
import cn.norvavio.work.impub.team.message.TeamAction;
import cn.norvavio.work.impub.team.message.TeamCallback;
import cn.norvavio.work.impub.team.message.TeamEvent;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;

@NeededForReflection
public class ChatModuleInitProxy implements IMInitBase {

    /**
     * On a session context event, encrypts the voice cache and cleans the cache, then starts Rong
     * only when both the IM and the document server URLs are non-empty; if either is empty, no
     * connection is started here.
     */
    private SessionContextListener mSecurityKeyListener = new SessionContextListener() {
        @Override
        public void onSessionEvent(Context context) {
            EChatEventSetup.getInstance().encryptVoiceCache();
            EChatEventSetup.getInstance().cleanupCache();
            DebugLog.logIf(true ,"onGetSecurityKeySuccess");
            if (!TextUtils.isEmpty(CompanySettingsUtils.getInstance().getImServerUrl())
                    && !TextUtils.isEmpty(CompanySettingsUtils.getInstance().getDocServerUrl())) {
                RongSessionManager.initOnStart(context);
            }
        }
    };

    @Override
    public void init(Context context) {

        DebugLog.logIf(true ,"init ChatModuleInitProxy");
        // Uses the application instance rather than the context passed in.
        RongIM.initContext(BaseApplication.getInstance());
        addLaunchUIHandlers();
        addSessionListeners();
        addViewProvider(context);
        setChatSessionHandler();
        initMessageEngine();
        addChatInfoCacheUpdateObserver();
        addPublicServiceLoadObserver();
        initNotice();
    }

    private void initNotice() {
        // Forwards team events and actions to EventBus's default bus; onSuccess and onFailure
        // register and unregister the given subscriber on that same bus, so this callback decides
        // who listens.
        IMManager.getInstance().setTeamListener(new TeamCallback() {
            @Override
            public void onTeamEvent(TeamEvent e) {
                EventBus.getDefault().post(e);
            }

            @Override
            public void onTeamAction(TeamAction a) {
                EventBus.getDefault().post(a);
            }

            @Override
            public void onSuccess(Object subscriber) {
                EventBus.getDefault().register(subscriber);
            }

            @Override
            public void onFailure(Object subscriber) {
                EventBus.getDefault().unregister(subscriber);
            }
        });
    }

    private void addSessionListeners() {
        SessionListenerRegistry.getInstance().addContextListener(mSecurityKeyListener);
        SessionListenerRegistry.getInstance().addUserSessionListener(mUserSessionListener);
    }

    private void setChatSessionHandler() {
        // login hands the token to RongSessionManager.ensureConnected, while logout does not use
        // its token.
        IMManager.getInstance().getListenerRegistry().setHandler(new SessionHandler() {
            @Override
            public void login(String token, SessionHandler.LoginCallback callback) {

                RongSessionManager.ensureConnected(token, callback);
            }

            @Override
            public void logout(String token, SessionHandler.LogoutCallback callback) {
                RongSessionManager.logoutRong(callback);
            }
        });
    }

    private void initMessageEngine() {
        IMManager.getInstance().getMessageProcessor().setHandler(new RongMessageSender());
    }

    private void addChatInfoCacheUpdateObserver() {
        GroupInfoCache.getInstance().setListener(new GroupInfoCache.CacheListener() {
            @Override
            public void onUserInfoUpdated(UserInfo userInfo) {
                // Skips a null user or one without a contact id, since the Rong user entry is
                // keyed by that id.
                if (userInfo == null || userInfo.getContactId() == null) {
                    return;
                }
                String portrait = userInfo.getPortrait();
                String nickname = userInfo.getNickname();
                // The display name is the nickname, or the name when the nickname is null or
                // empty; a null portrait becomes a null Uri.
                String username = TextUtils.isEmpty(nickname)?
                        userInfo.getName() : nickname;
                io.rong.imlib.model.UserInfo info = new io.rong.imlib.model.UserInfo(userInfo.getContactId(), username,
                        portrait == null ? null : Uri.parse(portrait));
                RongIM.getInstance().refreshUserInfoCache(info);
            }

            @Override
            public void onChatroomUpdated(ChatroomInfo2 roomInfo2) {
                if (roomInfo2 != null) {
                    // Chatroom changes are posted as a Group on Rong's own event bus, not on
                    // EventBus.getDefault.
                    RongContext.getInstance().getEventBus().post(
                            new Group(roomInfo2.getGroupId(),
                                    roomInfo2.getDisplayName(),
                                    roomInfo2.getAvatar(),
                                    roomInfo2.getUserCount(),
                                    roomInfo2.getChatRoomType()));
                }
            }
        });
    }

    private void addPublicServiceLoadObserver() {
        PublicServiceManager.getInstance().addListener(new PublicServiceManager.PublicServiceListener() {
            @Override
            public void onSubscribed(String serviceId) {
                // A subscription posts a TextHolder carrying the service id; an unsubscription
                // deletes the private conversation whose target id is that service id.
                RongContext.getInstance().getEventBus().post(new TextHolder(serviceId));
            }

            @Override
            public void onUnsubscribed(String serviceId) {
                RongIM.getInstance().removeConversation(Conversation.ConversationType.PRIVATE, serviceId);
            }
        });
    }

    
    /**
     * Registers a factory for the conversation list slot; it ignores both the context and the
     * bundle and returns whatever EChatConversationListFragment.getInstance gives.
     */
    private void addViewProvider(Context context) {
        IMManager.getInstance().getComponentRegistry().register(R.id.im_conversation_list_fragment,
                new ComponentRegistry.Factory() {
                    @Override
                    public Object create(Context context, Bundle bundle) {
                        return createConversationListFragment(context, bundle);
                    }

                    public EChatConversationListFragment createConversationListFragment(Context context, Bundle bundle) {
                        return EChatConversationListFragment.getInstance();
                    }
                });
    }


    private void startDBFileObserverIfNeeded(Context context, String userId){
    }

    private void stopDBFileObserverIfNeeded(Context context){
    }

    private FileWatcher mFileObserver;
    /**
     * Login starts a chat session, while logout and an invalid, expired or erased token all clear
     * it.
     */
    private UserSessionListener mUserSessionListener = new UserSessionListener() {
        @Override
        public void onLogout(Context context) {

            clearChatSession();
        }

        @Override
        public void onLogin(Context context, String userId) {

            startChatSession(context, userId);
        }

        @Override
        public void onTokenInvalid(Context context) {
            clearChatSession();
        }

        @Override
        public void onTokenExpired(Context context) {
            clearChatSession();
        }

        @Override
        public void onTokenErased(Context context) {
            clearChatSession();
        }

        private void startChatSession(Context context, String userId) {
            try {
                // The user id is passed as the login argument; an UnsupportedException is only
                // printed, so the login event still completes.
                IMManager.getInstance().getListenerRegistry().login(userId, null);
            } catch (UnsupportedException e) {
                e.printStackTrace();
            }
            startDBFileObserverIfNeeded(context, userId);
        }

        private void clearChatSession() {

            // 当收到 token 失效通知时清掉所有会话
            try {
                // Called with both arguments null; a failure is printed and not rethrown.
                IMManager.getInstance().getListenerRegistry().logout(null, null);
            } catch (UnsupportedException e) {
                e.printStackTrace();
            }
            stopDBFileObserverIfNeeded(null);
        }
    };

    /**
     * Builds an intent for each UI type. Most target MainActivity and tag the bundle with
     * emm_action_type: 0 for the chat list, 1 for a private chat, 2 for a group chat and 4 for a
     * discussion. The value is written into the caller's Bundle itself, so the caller sees that
     * bundle changed.
     */
    private void addLaunchUIHandlers() {

        UILauncher.getInstance().registerLaunchHandler(ILauncher.UIType.PrivateChatUI, new ILauncher.LaunchIntentBuilder() {
            @Override
            public Intent buildIntent(Context context, Bundle bundle) throws Exception {
                // A private chat needs an emm_id entry; a null, empty or id-less bundle throws
                // instead of returning an intent.
                if (bundle == null || bundle.isEmpty() || !bundle.containsKey("emm_id")) {
                    throw new Exception("PrivateChatUI must have a chat id parameter!");
                }

                Intent intent = new Intent();
                bundle.putInt("emm_action_type", 1);
                intent.putExtras(bundle);
                intent.setClass(context, MainActivity.class);
                return intent;
            }
        });

        UILauncher.getInstance().registerLaunchHandler(ILauncher.UIType.GroupChatUI,
                new ILauncher.LaunchIntentBuilder() {
            @Override
            public Intent buildIntent(Context context, Bundle bundle) throws Exception {

                // A null bundle is replaced with a new one so the action type can still be added.
                if (bundle == null) {
                    bundle = new Bundle();
                }

                Intent intent = new Intent();
                bundle.putInt("emm_action_type", 2);
                intent.putExtras(bundle);
                intent.setClass(context, MainActivity.class);
                return intent;
            }
        });

        // Registers a second builder for GroupChatUI that gives the same output as the one above.
        UILauncher.getInstance().registerLaunchHandler(ILauncher.UIType.GroupChatUI,
                new ILauncher.LaunchIntentBuilder() {
                    @Override
                    public Intent buildIntent(Context context, Bundle bundle) throws Exception {

                        if (bundle == null) {
                            bundle = new Bundle();
                        }

                        Intent intent = new Intent();
                        bundle.putInt("emm_action_type", 2);
                        intent.putExtras(bundle);
                        intent.setClass(context, MainActivity.class);
                        return intent;
                    }
                });

        UILauncher.getInstance().registerLaunchHandler(ILauncher.UIType.Discussion,
                new ILauncher.LaunchIntentBuilder() {
                    @Override
                    public Intent buildIntent(Context context, Bundle bundle) throws Exception {

                        if (bundle == null) {
                            bundle = new Bundle();
                        }
                        Intent intent = new Intent();
                        bundle.putInt("emm_action_type", 4);
                        intent.putExtras(bundle);
                        intent.setClass(context, MainActivity.class);
                        return intent;
                    }
                });

        // Opens EChatroomCreateActivity with FROM set to 3; the bundle, even when one is given, is
        // not put into this intent.
        UILauncher.getInstance().registerLaunchHandler(ILauncher.UIType.GroupChatUITWO,
                new ILauncher.LaunchIntentBuilder() {
            @Override
            public Intent buildIntent(Context context, Bundle bundle) throws Exception {

                if (bundle == null) {
                    bundle = new Bundle();
                }

                Intent intent = new Intent();
                intent.putExtra("FROM", 3);
                intent.setClass(context, EChatroomCreateActivity.class);

                return intent;
            }
        });

        UILauncher.getInstance().registerLaunchHandler(ILauncher.UIType.ChatListUI,
                new ILauncher.LaunchIntentBuilder() {
                    @Override
                    public Intent buildIntent(Context context, Bundle bundle) throws Exception {

                        Intent intent = new Intent();
                        if (bundle == null) {
                            bundle = new Bundle();
                        }
                        bundle.putInt("emm_action_type", 0);
                        intent.putExtras(bundle);
                        intent.setClass(context, MainActivity.class);
                        return intent;
                    }
                });

        // Returns null when no bundle is given, so callers must handle a missing intent.
        UILauncher.getInstance().registerLaunchHandler(ILauncher.UIType.ChatroomSelectUsersUI,
                new ILauncher.LaunchIntentBuilder() {
                    @Override
                    public Intent buildIntent(Context context, Bundle bundle) throws Exception {

                        Intent intent = null;
                        if(bundle != null) {
                            intent = new Intent();
                            intent.putExtras(bundle);
                            intent.setClass(context, EChatUsersActivity.class);
                        }
                        return intent;

                    }
                });
    }
}
