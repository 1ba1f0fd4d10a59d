/*
 * Process-wide, lazily created singleton over persistent storage for contact data, kept per user:
 * the preferences name is "contact" followed by the current user id.
 */
package cn.norvavio.work.contact.common;

import cn.norvavio.work.base.contacts.session.SessionHolder;
import cn.norvavio.work.base.datastorage.PersistentStorage;

public class ContactStorage extends PersistentStorage {

	private static ContactStorage instance;

	public static synchronized ContactStorage getInstance() {
		if (instance == null)
			instance = new ContactStorage();
		return instance;
	}

	@Override
	public synchronized String getPrefsName() {
        // When logged out the cached id is used instead, so user u7 maps to "contactu7" either
        // way.
        String uid = SessionHolder.isLoggedIn() ? SessionHolder.getUserId()
                : SessionHolder.getCachedUserId();
        return "contact" + uid;
	}

	@Override
	public synchronized String getEncryptKey() {
		return "YOUR_ENCRYPT_KEY";
	}
}
