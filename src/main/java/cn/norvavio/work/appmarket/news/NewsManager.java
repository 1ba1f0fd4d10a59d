/*
 * Process-wide singleton that fetches the news list on a background thread, passes the result to
 * registered listeners, and records the newest news time per user. refresh starts a FetchNewsTask
 * only when none is running; the task posts the session token to the portal news address, parses
 * announcementList into NewsItems, and on the main thread calls each listener's onNewsLoaded then
 * onLoadFinished. saveNewsNotification merges a user-id-to-timestamp entry into an encrypted JSON
 * string in PublicStorage and saves a Message2 through the message DAO.
 */
package cn.norvavio.work.appmarket.news;

import android.os.AsyncTask;
import android.text.TextUtils;

import cn.norvavio.work.appmarket.R;
import cn.norvavio.work.appmarket.news.model.NewsItem;
import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.GsonUtil;
import cn.norvavio.work.base.data.Session;
import cn.norvavio.work.base.datastorage.SessionStorage;
import cn.norvavio.work.base.datastorage.common.PublicPersistentKeys;
import cn.norvavio.work.base.datastorage.common.PublicStorage;
import cn.norvavio.work.base.datastorage.common.message.DaoFactory;
import cn.norvavio.work.base.datastorage.common.message.MessageDao;
import cn.norvavio.work.base.http.DefaultResponseCallback;
import cn.norvavio.work.base.http.PortalRequest;
import cn.norvavio.work.base.message.Message2;
import cn.norvavio.work.base.util.CompanySettingsUtils;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsManager {
	private static NewsManager instance;
	/**
	 * Guards lazy creation so concurrent first calls get the same instance.
	 */
	private static Object lock = new Object();

	private List<NewsListener> listeners = new ArrayList<NewsListener>();
	private FetchNewsTask fetchTask; // 拉取资讯的异步任务

	private NewsManager() {
	}

	public static NewsManager getInstance() {
		synchronized (lock) {
			if (instance == null) {
				instance = new NewsManager();
			}
			return instance;
		}
	}

	/**
	 * Returns the stored JSON object text keyed by user id, or an empty string when nothing is
	 * stored.
	 */
	private String readModifyDate() {
		String dateStr = PublicStorage.getInstance().getEncryptedString(
				PublicPersistentKeys.NEWEST_NEWS_MODIFY_DATE, "");
		return dateStr;
	}

	public void addListener(NewsListener listener) {
		// Keeps a listener from being added, and so notified, twice.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void refresh(Runnable errorCallback) {
		// A task starts only when there is none yet or the last one is PENDING or FINISHED; while
		// one is RUNNING the call is dropped along with its errorCallback.
		if (fetchTask == null || fetchTask.getStatus() != AsyncTask.Status.RUNNING) {
			fetchTask = new FetchNewsTask(errorCallback);
			fetchTask.execute();
		}
	}

	public void saveNewsNotification(String userId, long timeStamp) {
		if (TextUtils.isEmpty(userId)) return;
		String dateStr = readModifyDate();
		JSONObject modifyDateJson;

		// A missing or unparsable stored value starts a new object, so a corrupt value loses all
		// other users' entries.
		if (TextUtils.isEmpty(dateStr)) {
			modifyDateJson = new JSONObject();
		} else {
			try {
				modifyDateJson = new JSONObject(dateStr);
			} catch (JSONException e) {
				e.printStackTrace();
				modifyDateJson = new JSONObject();
			}
		}

		try {
			DaoFactory factory = DaoFactory.getInstance();
			if (factory != null) {
				// put overwrites this user's entry, e.g. {"u1":100} with ("u1", 200) becomes
				// {"u1":200}; entries for other users stay.
				modifyDateJson.put(userId, timeStamp);
				PublicStorage.getInstance().putEncryptedString(PublicPersistentKeys.NEWEST_NEWS_MODIFY_DATE,
						modifyDateJson.toString());

				Message2 message2 = new Message2();
				message2.setTag(String.format(BaseApplication.getInstance().getString(
						R.string.market_news_notify_update_body), 0));
				message2.setType(0);
				message2.setExt("oeRIylkMmxb67rVp3Phlnw");
				message2.setTimestamp(timeStamp);
				// The DAO name string must match the one the factory registers the message DAO
				// under.
				MessageDao messageDao = (MessageDao) factory.getDao("MESSAGE_DAO");
				messageDao.saveMessage(message2);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void removeListener(NewsListener listener) {
		listeners.remove(listener);
	}

	public interface NewsListener {
		void onNewsLoaded(List<NewsItem> items);
		void onLoadFinished();
	}

	private class FetchNewsTask extends AsyncTask<Void, Void, List<NewsItem>> {

		/**
		 * Filled by the request callback and read after postWithRetry returns, so it holds data
		 * only if onSuccess has run by then.
		 */
		private List<NewsItem> result = null;
		private Runnable errorCallback;

		public FetchNewsTask(Runnable errorCallback) {
			this.errorCallback = errorCallback;
		}

		@Override
		protected List<NewsItem> doInBackground(Void... params) {
			List<NewsItem> list = new ArrayList<NewsItem>();
			Session session = SessionStorage.getSession();
			// Without a session the task skips the request and listeners still get an empty list.
			if (session == null) {
				return list;
			}

			new PortalRequest()
					.addParam("token", session.token)
					.setUrl(CompanySettingsUtils.getInstance().getLoginServerUrl() + "/portal/news/get") // 资讯请求的地址
					.postWithRetry(new DefaultResponseCallback() {
						@Override
						public void onSuccess(JSONObject response) {
							String str = response.optString("announcementList", "");
							result = GsonUtil.fromJsonList(str, new TypeToken<ArrayList<NewsItem>>(){});
						}

						@Override
						public void onComplete() {
							// The errorCallback given to refresh is run from this onComplete
							// callback.
							if (errorCallback != null) {
								errorCallback.run();
							}
						}
					});

			// A missing or failed result becomes an empty list, so listeners never receive null
			// from this task.
			if (result != null) {
				list.addAll(result);
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<NewsItem> items) {
			// onPostExecute runs on the main thread, so listeners may update views.
			notifyListeners(items);
		}

		protected void notifyListeners(List<NewsItem> items) {
			// The list is iterated directly, so a listener must not add or remove listeners from
			// inside these callbacks.
			for(NewsListener listener: listeners) {
				listener.onNewsLoaded(items);
				listener.onLoadFinished();
			}
		}
	}
}
