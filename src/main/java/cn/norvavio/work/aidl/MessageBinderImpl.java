/*
 * Takes messages and count-reset requests from other processes, checks the caller's sid, stores
 * the data through the message DAO and updates notifications. sendMessage queues its work on the
 * main thread through EventBus2 and returns at once, while sendString runs in the calling thread.
 * Both end by sending MESSAGE_UPDATE so listeners refresh. Both do nothing when the account check
 * fails or no DaoFactory instance exists.
 */
package cn.norvavio.work.aidl;

import android.os.RemoteException;
import android.text.TextUtils;

import cn.norvavio.work.appmarket.applist.AppListItem;
import cn.norvavio.work.appmarket.applist.AppListLoader;
import cn.norvavio.work.base.BaseGlobals;
import cn.norvavio.work.base.datastorage.SessionStorage;
import cn.norvavio.work.base.datastorage.common.message.DaoFactory;
import cn.norvavio.work.base.datastorage.common.message.MessageDao;
import cn.norvavio.work.base.eventcenter.EventBus2;
import cn.norvavio.work.base.eventcenter.EventName;
import cn.norvavio.work.base.message.IMessage;
import cn.norvavio.work.base.message.Message2;
import cn.norvavio.work.base.message.MessageNotifier;
import cn.norvavio.work.base.notify.NotifyBean;

import java.util.List;

public class MessageBinderImpl extends IMessage.Stub {

    /**
     * Linear search of the loaded app list for the first item whose app key equals the message's
     * ext; returns null when none matches.
     */
    private AppListItem findAppByMessage(Message2 msg) {
        AppListItem appItem = null;
        List<AppListItem> appItemList = AppListLoader.loadAppList();
        for (int i = 0; i < appItemList.size(); i++) {
            if (appItemList.get(i).getAppKey().equals(msg.getExt())) {
                appItem = appItemList.get(i);
                break;
            }
        }

        return appItem;
    }

    /**
     * Fails whenever no access token is held globally and otherwise defers to SessionStorage's
     * check of the sid, so a sid is accepted only while an access token is present.
     */
    private boolean isAccountValid(String sid) {
        String cid = BaseGlobals.getAccessToken();
        if(TextUtils.isEmpty(cid)) {
            return false;
        }

        // check sid
        boolean local = SessionStorage.isValidToken(sid);

        return local;
    }

    @Override
    public void sendMessage(String sid, final Message2 message) throws RemoteException {
        // Rejected callers are dropped silently, and the remote side gets no error.
        if(!isAccountValid(sid))
            return;

        // postOnMain runs the body later on the main thread, so the binder call returns before the
        // message is saved or any notification changes.
        EventBus2.getInstance().postOnMain(new Runnable(){

            @Override
            public void run() {

                                DaoFactory daoFactory = DaoFactory.getInstance();
                                if (daoFactory != null) {
                                    MessageDao messageDao = (MessageDao) daoFactory.getDao("MESSAGE_DAO");
                                    // Saved first, so the INNER_IM count below already includes
                                    // this message.
                                    messageDao.saveMessage(message);

                                    // INNER_IM messages drive one chat notification: a count above
                                    // zero shows it with that count and a count of zero cancels
                                    // it. The body serves as the notify bean's extend key.
                                    if("INNER_IM".equalsIgnoreCase(message.getExt())){
                                        NotifyBean notifyBean = new NotifyBean();
                                        notifyBean.setAppid(message.getExt());
                                        notifyBean.setExtend(message.getBody());
                                        int count = messageDao.getMessageCount(notifyBean);
                                        if(count >0)
                                            MessageNotifier.getInstance().notifyChat(count, false);
                                        if(count == 0)
                                            MessageNotifier.getInstance().cancelTalk();

                                    }else{
                                        // The stored message with the same ext and body, or null,
                                        // whose type decides below whether the notification is
                                        // raised, cancelled or kept.
                                        Message2 m = messageDao.findMessage(message.getExt(), message.getBody());
                                        AppListItem appItem = findAppByMessage(message);

                                        // Messages whose ext matches no app in the list change no
                                        // notification, but they are still saved and the update
                                        // event is still sent.
                                        if (appItem != null) {
                                            // Type 0 always cancels the notification keyed by ext
                                            // and body, whatever is stored.
                                            if (message.getType() == 0) {
                                                MessageNotifier.getInstance().cancelByKey(message.getExt(), message.getBody());
                                            } else {
                                                if (m == null) {
                                                    MessageNotifier.getInstance().notifyClassIntent(message.getExt(), message.getBody(), appItem.getTitle(),
                                                            message.getTag(), message.getType());
                                                } else {
                                                    // A higher type than the stored one notifies again
                                                    // and a lower one cancels; an equal type leaves the
                                                    // notification alone. With stored type 1, incoming 2
                                                    // notifies and incoming 1 does nothing.
                                                    if (message.getType() > m.getType()) {
                                                        MessageNotifier.getInstance().notifyClassIntent(message.getExt(), message.getBody(), appItem.getTitle(),
                                                                message.getTag(), message.getType());
                                                    } else if (message.getType() < m.getType()) {
                                                        MessageNotifier.getInstance().cancelByKey(message.getExt(), message.getBody());
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    // Sent after every saved message, whichever branch ran, so
                                    // listeners can reload.
                                    EventBus2.getInstance().sendEvent(EventName.MESSAGE_UPDATE, new Object());
                                }
                            }
                });
    }

    @Override
    public void sendString(String sid, String appKey) throws RemoteException {
        if (!isAccountValid(sid))
            return;

        // Unlike sendMessage, this runs in the caller's thread, resetting the count for appKey
        // before announcing the update.
        DaoFactory daoFactory = DaoFactory.getInstance();
        if (daoFactory != null) {
            MessageDao messageDao = (MessageDao) daoFactory.getDao("MESSAGE_DAO");
            messageDao.clearMessageCount(appKey);
            EventBus2.getInstance().sendEvent(EventName.MESSAGE_UPDATE, new Object());
        }
    }
}
