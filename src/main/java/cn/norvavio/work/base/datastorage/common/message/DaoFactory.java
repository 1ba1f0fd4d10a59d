/*
 * Hands out DAOs for the current session user's message database. getInstance returns null when
 * there is no session. When the session's userid differs from the user of the static dbHelper,
 * getInstance builds a new factory, which replaces dbHelper and starts with an empty DAO cache.
 * DAOs are created lazily by name and cached per factory.
 */
package cn.norvavio.work.base.datastorage.common.message;

import android.text.TextUtils;

import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.data.Session;
import cn.norvavio.work.base.datastorage.SessionStorage;

import java.util.HashMap;
import java.util.Map;

public class DaoFactory {
	private static MessageDbHelper dbHelper;
	private static DaoFactory instance;
	private Map<String, Object> daoCache = new HashMap<String, Object>();

	private DaoFactory(String userId) {
		dbHelper = new MessageDbHelper(BaseApplication.getInstance(), userId);
	}

	public static synchronized DaoFactory getInstance() {
		Session session = SessionStorage.getSession();
		if(session == null) {
			return null;
		}
		// The first call, or a switch of user, creates a new factory. Otherwise the existing
		// instance and its cached DAOs are reused.
		if (dbHelper== null || !session.userid.equals(dbHelper.getUserId())) {
			instance = new DaoFactory(session.userid);
		}
		return instance;
	}

	private Object createDao(String daoName) {
		// Only "MESSAGE_DAO" is recognised. Any other name yields null.
		if (daoName.equals("MESSAGE_DAO")) {
			return new MessageDao(dbHelper);
		}

		return null;
	}

	@SuppressWarnings("unchecked")
	public <T> T getDao(String daoName) {
		if(TextUtils.isEmpty(daoName)){
			throw new IllegalArgumentException("name is null");
		}
		Object dao = daoCache.get(daoName);
		if(dao == null){
			dao = createDao(daoName);
			// A null result is cached too, but get then returns null again, so createDao runs on
			// every such call.
			daoCache.put(daoName, dao);
		}
		return (T)dao;
	}

}
