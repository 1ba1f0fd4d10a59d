/*
 * A process-wide singleton that holds the IM layer's shared helpers and listeners, and loads
 * optional modules by reflection. initModules checks for the chat and VoIP module classes, creates
 * each one and calls its init(Context). Only the chat module's result sets the initialized flag.
 * If both the security key and the doc server URL are non-empty, it then notifies the session
 * context listeners. Other code stores listeners and services through the setters and reads them
 * through the getters, and onMessage passes each message event to every listener in callbacks.
 */
package cn.norvavio.work.impub;

import android.content.Context;
import android.text.TextUtils;

import cn.norvavio.work.base.contacts.session.SessionListenerRegistry;
import cn.norvavio.work.base.contentprovider.cryptio.CryptIOClient;
import cn.norvavio.work.base.util.CompanySettingsUtils;
import cn.norvavio.work.impub.chat.chatroom.ChatroomCreator;
import cn.norvavio.work.impub.chat.message.IMChatType;
import cn.norvavio.work.impub.chat.message.MessageRecipients;
import cn.norvavio.work.impub.chat.message.MessageListener;
import cn.norvavio.work.impub.chat.message.MessageSender;
import cn.norvavio.work.impub.chat.message.MessageType;
import cn.norvavio.work.impub.utils.ChatEntryNavigator;
import cn.norvavio.work.impub.model.ImpubMatcher;
import cn.norvavio.work.impub.model.call.VoipService;
import cn.norvavio.work.impub.session.ImSessionController;
import cn.norvavio.work.impub.team.message.TeamCallback;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 *  管理即时通信模块用到的所有成员和变量：
 *   1、各种listener的监听器和缓存
 *   2、各种建群，拉人，创建会话，创建会话进入器的工厂
 *   3、即时通信模块加载状态
 *   4、初始化模块
 */
public class IMManager implements MessageListener {
    // 可插拔模块构造器、即时通信模块初始化状态
    private ComponentRegistry componentRegistry;
    /**
     * Changed only through setInitialized; initModules sets it from the chat module's init result.
     */
    private boolean              initialized;

    /** 消息级别的listener */
    private List<MessageListener> callbacks = Collections.synchronizedList(new LinkedList<MessageListener>());
    // 会话列表监听器
    private ImpubMatcher sessionListener;
    // 会话窗口消息接收listener
    private MessageRecipients chatMessageListener;
    private TeamCallback teamListener;
    // 每个会话对应的同步器
    private ImSessionController listenerRegistry;
    // 缓存级别的listener
    private ChatEntryNavigator messageCache;

    // 发送消息监听器
    private MessageSender messageProcessor;
    // 建群和拉人的功能监听器
    private ChatroomCreator chatRoomManager;
    // 音视频通话的信令
    private VoipService voipService;

    /** 单例持有者 */
    private static class Holder {
        /**
         * Built when getInstance first loads Holder, so creation is lazy and happens once under
         * the JVM's class-init lock.
         */
        static IMManager instance = new IMManager();
    }

    /**
     * Creates five helpers. The session, chat-message and team listeners and voipService stay null
     * until their setters are called.
     */
    private IMManager() {
        initialized = false;
        messageCache = new ChatEntryNavigator();
        componentRegistry = new ComponentRegistry();
        listenerRegistry = new ImSessionController();
        messageProcessor = new MessageSender();
        chatRoomManager = new ChatroomCreator();
    }

    /**
     * 反射加载对应的可插拔模块，并调用其 init(Context) 方法
     */
    public static boolean initModule(Context context, String moduleName) {
        // The class needs a public no-arg constructor and a public init(Context). A missing class
        // or method, a failed construction or access, or an exception thrown by init is logged and
        // gives false. The class is not checked against IMInitBase here; hasModule does that
        // check.
        try {
            Class<?> clazz = Class.forName(moduleName);
            Object clazzInstance = clazz.newInstance();
            clazz.getMethod("init", Context.class).invoke(clazzInstance, context);
            return true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean hasModule(String moduleName) {
        Class<?> clazz;
        try {
            // Returns true only when the class loads and implements IMInitBase; a missing class is
            // logged and gives false.
            clazz = Class.forName(moduleName);
            // 判断该类是否实现了 IMInitBase
             if (clazz != null && IMInitBase.class.isAssignableFrom(clazz)) {
                return true;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static IMManager getInstance() {
        return Holder.instance;
    }

    public TeamCallback getTeamListener() { return teamListener; }

    public void initModules(Context context) {
        // 如果有即时通信模块，则直接初始化
        if (hasModule("cn.norvavio.work.echat.ChatModuleInitProxy")) {
            // When the chat module class is absent, initialized keeps whatever value it already
            // had.
            setInitialized(initModule(context, "cn.norvavio.work.echat.ChatModuleInitProxy"));
        }
        // 音视频通话模块
        if (hasModule("cn.norvavio.work.eagora.VoipChatInitProxy")) {
            // The VoIP module's success or failure is not recorded.
            initModule(context, "cn.norvavio.work.eagora.VoipChatInitProxy");
        }
        // 如果登陆ok了，则初始化 Session模块
        if (!TextUtils.isEmpty(CryptIOClient.getSecurityKey()) && !TextUtils.isEmpty(CompanySettingsUtils.getInstance().getDocServerUrl())) {
            SessionListenerRegistry.getInstance().notifyContextListeners(context);
        }
    }

    /** 会话列表模块的监听器 */
    public void setSessionListener(ImpubMatcher listener) {
        sessionListener = listener;
    }

    /** 会话窗口消息接收listener */
    public void setChatMessageListener(MessageRecipients listener) {
        chatMessageListener = listener;
    }

    public void setTeamListener(TeamCallback listener) {
        teamListener = listener;
    }

    /*
     * 消息级的监听器可能有多个注册进来，循环分发给所有非空的监听器
     */
    @Override
    public void onMessage(String pNewMessageId, String pTargetId, IMChatType pChatType,
                          MessageType pContentType) {
        // The size check is done outside the lock. Iteration happens inside
        // synchronized(callbacks), as synchronizedList requires, so adds or removes from other
        // threads wait until dispatch ends.
        if (callbacks.size() > 0) {
            synchronized (callbacks) {
                for (MessageListener listener : callbacks) {
                    if (listener != null) {
                        listener.onMessage(pNewMessageId, pTargetId, pChatType, pContentType);
                    }
                }
            }
        }
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public ChatEntryNavigator getMessageCache() { return messageCache; }

    public ComponentRegistry getComponentRegistry() {
        return componentRegistry;
    }

    public ImSessionController getListenerRegistry() {
        return listenerRegistry;
    }

    public MessageSender getMessageProcessor() { return messageProcessor;}

    public ChatroomCreator getChatRoomManager() { return chatRoomManager; }

    public ImpubMatcher getSessionListener() { return sessionListener; }

    public MessageRecipients getChatMessageListener() { return chatMessageListener; }

    public VoipService getVoipService() { return voipService; }

    public void setVoipService(VoipService service) { voipService = service; }
}
