/*
 * Keeps the current login Session as one serialized model in UserStorage under KEY_SESSION. Each
 * check reads that model back from storage rather than caching it. Saving null ends the session
 * and also deletes the security key held by CryptIOClient.
 */
package cn.norvavio.work.base.datastorage;

import cn.norvavio.work.base.contentprovider.cryptio.CryptIOClient;
import cn.norvavio.work.base.data.Session;
import cn.norvavio.work.base.datastorage.common.PublicPersistentKeys;
import cn.norvavio.work.base.datastorage.common.UserStorage;

public class SessionStorage {

    public static Session getSession() {
        return (Session) UserStorage.getInstance().getModel(PublicPersistentKeys.KEY_SESSION.toString());
    }

    /**
     * 保存会话
     */
    public static void saveSession(Session session) {
        // Saving null stores a serialized null, so getSession returns null afterwards. After that,
        // the security key is deleted as well.
        UserStorage.getInstance().putModel(PublicPersistentKeys.KEY_SESSION.toString(), session);
        if (session == null) {
            CryptIOClient.deleteSecurityKey();
        }
    }

    /**
     * 验证是否是当前登录用户token
     *
     * @return true：是当前用户,false:token不存在或不是当前用户
     */
    public static boolean isValidToken(String token) {
        // A null token returns false. Otherwise the token matches the session token first, then
        // any value in thirdTokenMap. For example, with session token "a" and third tokens {x:
        // "b"}, "b" returns true and "c" returns false.
        if (null != token) {
            Session currentSession = SessionStorage.getSession();
            if (null != currentSession) {
                if (token.equals(currentSession.token))
                    return true;
                else if (currentSession.thirdTokenMap != null) {
                    return currentSession.thirdTokenMap.containsValue(token);
                }
                else
                    return false;
            }
            return false;
        }
        return false;
    }

    /**
     * 是否是当前登录用户
     */
    public static boolean isCurrentUser(String userId) {
        // A saved session is required here; the comparison uses equals on the session's userid, so
        // a null userId returns false.
        Session currentSession = SessionStorage.getSession();
        return currentSession.userid.equals(userId);
    }
}
