/*
 * Builds default group names from a map of user ids to nicknames by joining nicknames with the 、
 * separator and capping the length. buildNameExcluding starts from a given nickname and appends
 * names through joinNames while the total stays under 24 characters, then applies formatGroupName.
 * buildDefaultName starts from the session user's nickname, appends every other non-empty
 * nickname, and then cuts the result by display width with TextWidthUtil.
 */
package cn.norvavio.work.impub.chat.chatroom;

import android.text.TextUtils;
import android.util.Pair;

import cn.norvavio.work.base.data.UserInfo;
import cn.norvavio.work.base.datastorage.SessionStorage;
import cn.norvavio.work.base.util.TextWidthUtil;
import cn.norvavio.work.impub.utils.ChatroomTextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class builds chat room names
 */
public class ChatroomNameUtil {
    public static Pair<Boolean, String> joinNames(String preName, String name) {
        Pair<Boolean, String> result;
        // The +1 counts the separator. A join is refused once the total would reach 24; for
        // example, "Alice" (5) plus a 20-character name gives 26, so "Alice" is returned with the
        // flag set to true.
        if ((preName.length() + name.length() + 1) >= 24) {
            result = new Pair(true, preName);
        } else {
            String newName = preName + "、" + name;
            result = new Pair(false, newName);
        }
        return result;
    }

    public static String formatGroupName(String name) {
        // Names accepted by isFormatted are returned unchanged. Any other name is cut to its first
        // 24 characters and passed through prependSpace.
        return !isFormatted(name) ? ChatroomTextUtils.prependSpace(name.substring(0, Math.min(24, name.length()))) : name;
    }

    public static String buildDefaultName(HashMap<String, String> users) {
        String groupName;
        StringBuffer displayNames = new StringBuffer();
        Iterator iterator = users.entrySet().iterator();
        UserInfo userInfo = SessionStorage.getSession().userInfo;
        cn.norvavio.work.base.contacts.common.beans.UserInfo session = new cn.norvavio.work.base.contacts.common.beans.UserInfo(userInfo.userid, userInfo.nickname, userInfo.pic);
        displayNames.append(session.getNickname());

        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String nickname = (String) entry.getValue();
            // Skips empty nicknames and the session user's own id, whose nickname was already
            // appended first.
            if (!TextUtils.isEmpty(nickname) && !session.getContactId().equals(entry.getKey())) {
                displayNames.append("、").append(nickname);
            }
        }
        groupName = displayNames.toString();

        int maxLen = 48;
        // Width comes from TextWidthUtil, not the character count. Past 48 the name is truncated
        // to that width and "..." is appended, so the result can end up wider than 48.
        if (TextWidthUtil.widthOf(groupName) > maxLen) {
            groupName = TextWidthUtil.truncateToWidth(groupName, maxLen).concat("...");
        }
        return groupName;
    }

    public static String buildNameExcluding(HashMap<String, String> users, String excludeId, String nickname) {
        Iterator iterator = users.entrySet().iterator();
        String groupName = nickname;
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            if (TextUtils.equals(excludeId, (String) entry.getKey())) {
                continue;
            }
            String name = (String) entry.getValue();
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            Pair<Boolean, String> pair = joinNames(groupName, name);
            // Stops at the first name that does not fit, so later, shorter names are never tried.
            if (pair.first) {
                break;
            } else {
                groupName = pair.second;
            }
        }

        groupName = formatGroupName(groupName);
        return groupName;
    }

    public static boolean isFormatted(String groupName) {
        return ChatroomTextUtils.isInvalidSubject(groupName);
    }
}
