/*
 * Static helpers over the message store and public storage. They count stored messages, save
 * synthetic update and unread-chat entries through the MessageDao, append install records and
 * compare notify id lists. Each DAO helper first asks DaoFactory for its instance. When none
 * exists, it does nothing or returns an empty map or false.
 */
package cn.norvavio.work.base.message;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import cn.norvavio.work.base.R;
import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.data.AppRecordInfo;
import cn.norvavio.work.base.datastorage.common.PublicPersistentKeys;
import cn.norvavio.work.base.datastorage.common.PublicStorage;
import cn.norvavio.work.base.datastorage.common.message.DaoFactory;
import cn.norvavio.work.base.datastorage.common.message.MessageDao;
import cn.norvavio.work.base.notify.NotifyBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MessageUtils {
    public static ArrayMap<String, Integer> toIntegerMap(ArrayMap<String, NotifyBean> notifyBeanMap) {
        // The result has the same keys as the input, each mapped to the DAO's count for that
        // NotifyBean; with no factory it stays empty.
        ArrayMap<String, Integer> intMap = new ArrayMap<>(notifyBeanMap.size());
        DaoFactory factory = DaoFactory.getInstance();
        if (factory != null) {
            MessageDao messageDao = (MessageDao) factory.getDao("MESSAGE_DAO");
            for (Map.Entry<String, NotifyBean> entry : notifyBeanMap.entrySet()) {
                intMap.put(entry.getKey(), messageDao.getMessageCount(entry.getValue()));
            }
        }
        return intMap;
    }

    public static void postUpdateMessage(int newVersionSize) {
        DaoFactory factory = DaoFactory.getInstance();
        if (factory != null) {
            MessageDao messageDao = (MessageDao) factory.getDao("MESSAGE_DAO");
            Message2 msg = new Message2();
            // The tag holds the formatted update text, and type carries the version count, with
            // zero or negative counts stored as 0.
            msg.setTag(String.format(BaseApplication.getInstance().getResources().getString(R.string.app_update_body), Integer.valueOf(newVersionSize)));
            if (newVersionSize <= 0) {
                msg.setType(0);
            } else {
                msg.setType(newVersionSize);
            }
            // A fixed ext value, different from the INNER_IM value that postUnreadMessages sets.
            msg.setExt("MqgQiM7np7lcPFeXTVqEtw");
            msg.setTimestamp(System.currentTimeMillis());
            messageDao.saveMessage(msg);
        }
    }

    public static void addInstallRecord(AppRecordInfo appRecordInfo) {
        // Read-modify-write of the whole stored list: a missing list starts empty, the record is
        // appended, and the full list is written back.
        ArrayList<AppRecordInfo> list = PublicStorage.getInstance().getModelList(PublicPersistentKeys.APP_INSTALL_AND_REMOVE_KEY.name());
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(appRecordInfo);
        PublicStorage.getInstance().putModelList(PublicPersistentKeys.APP_INSTALL_AND_REMOVE_KEY.name(), list);
    }

    public static void addInstallRecord(String appId, int type, int operation) {
        // Convenience form that leaves the second AppRecordInfo argument null.
        addInstallRecord(new AppRecordInfo(appId, null, type, operation));
    }

    // Stores the ids as a comma-separated list; returns true when they differ from the stored ones.
    public static boolean saveLastNotifyList(List<String> list) {
        boolean changed;
        if (list == null) {
            changed = false;
        } else {
            try {
                // An empty list clears the stored value and reports no change, so the next
                // non-empty list compares against nothing and counts as changed.
                if (list.size() == 0) {
                    PublicStorage.getInstance().removeKey(PublicPersistentKeys.KEY_MARKET_LAST_NOTIFY_CACHE);
                    changed = false;
                } else {
                    String lastList = PublicStorage.getInstance().getEncryptedString(PublicPersistentKeys.KEY_MARKET_LAST_NOTIFY_CACHE, null);
                    Iterator<String> iterator = list.iterator();
                    int index = 0;
                    // Example: ["a", "b", "c"] joins to "a,b,c"; the comma is skipped after the
                    // last item by comparing the running index with the size.
                    String joined = "";
                    while (iterator.hasNext()) {
                        joined = joined + iterator.next();
                        index++;
                        if (index != list.size()) {
                            joined = joined + ",";
                        }
                    }
                    // Nothing stored yet, whether null or empty, counts as a change.
                    if (TextUtils.isEmpty(lastList)) {
                        PublicStorage.getInstance().putEncryptedString(PublicPersistentKeys.KEY_MARKET_LAST_NOTIFY_CACHE, joined);
                        changed = true;
                    } else {
                        String[] lastItems = lastList.split(",");
                        // A different item count is a change, with no need to compare items.
                        if (lastItems.length != list.size()) {
                            PublicStorage.getInstance().putEncryptedString(PublicPersistentKeys.KEY_MARKET_LAST_NOTIFY_CACHE, joined);
                            changed = true;
                        } else {
                            // Counts the stored ids found anywhere in the new list, so order does
                            // not matter. Stored "a,b" with [b, a] gives 2 matches and no change;
                            // with [a, c] it gives 1 match, so "a,c" is stored and true is
                            // returned.
                            int matched = 0;
                            for (String lastItem : lastItems) {
                                for (String item : list) {
                                    if (lastItem.equals(item)) {
                                        matched++;
                                        break;
                                    }
                                }
                            }
                            if (matched != lastItems.length) {
                                PublicStorage.getInstance().putEncryptedString(PublicPersistentKeys.KEY_MARKET_LAST_NOTIFY_CACHE, joined);
                                changed = true;
                            } else {
                                changed = false;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception makes the method report no change.
                e.printStackTrace();
                changed = false;
            }
        }
        return changed;
    }

    public static boolean hasMessagesAbove(int count) {
        DaoFactory factory = DaoFactory.getInstance();
        if (factory != null) {
            // The comparison is strictly greater: with 5 stored messages, hasMessagesAbove(5) is
            // false and hasMessagesAbove(4) is true.
            return ((MessageDao) factory.getDao("MESSAGE_DAO")).getTotalMessageCount() > count;
        }
        return false;
    }

    public static void postUnreadMessages(int chatCount) {
        DaoFactory factory = DaoFactory.getInstance();
        if (factory != null) {
            MessageDao messageDao = (MessageDao) factory.getDao("MESSAGE_DAO");
            Message2 msg = new Message2();
            msg.setTimestamp(System.currentTimeMillis());
            // type carries the unread chat count, and the tag text below is built from the same
            // count.
            msg.setType(chatCount);
            msg.setExt("INNER_IM");
            msg.setTag("有" + chatCount + "条未读消息");
            messageDao.saveMessage(msg);
        }
    }
}
