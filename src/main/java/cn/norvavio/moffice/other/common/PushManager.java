/*
 * Keeps the list of pushed theme resources current and reports it to one listener. register queues
 * the singleton as a TaskExecutor task; its run2 calls checkUpdate to fetch new beans, merge them
 * into the cached list for the current language, save the top version and the list, and post
 * message 17. getPushBeans, used by that message, combines the cached list with the current image
 * theme's bean. Storage goes through a lazily created PushThemePersistence.
 */
package cn.norvavio.moffice.other.common;

import android.os.Handler;
import android.os.Message;

import cn.norvavio.moffice.main.local.home.theme.ImageTheme;
import cn.norvavio.moffice.main.local.home.theme.Theme;
import cn.norvavio.moffice.main.local.home.theme.ThemeManager;
import cn.norvavio.moffice.other.VersionManager;

import java.util.ArrayList;
import java.util.List;

public class PushManager implements TaskExecutor.Task {

    /**
     * Bound to the looper of the thread that first creates the singleton; for message 17 it
     * ignores the attached list and reloads one through getPushBeans(false).
     */
    private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 17:
				if (listener != null) {
						listener.onDataLoaded(getPushBeans(false));
				}
				break;
			}
		}
	};

	private PushBeanListener listener;
	private PushDownloadFetcher dataSource;
	private static PushManager instance;

	private PushManager() {
	}

	public static final synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}
	// 预下载文件cache

	private ArrayList<PushBean> loadCachedBeans(String serverType) {
		ArrayList<PushBean> arrayList = getDataSource().parseResponse(serverType);
		return arrayList == null ? new ArrayList<PushBean>() : arrayList;
	}

	/**
	 * Drops invalid cached beans and, when checkAvaliable is true, those failing the file check;
	 * existBean, if not invalid, is always included, in the place of an equal cached bean or first
	 * when none passes. Example: cached [A, B] with existBean C gives [C, A, B].
	 */
	private List<PushBean> mergeBeans(PushBean existBean, boolean checkAvaliable) {
		if (existBean != null && ThemeUtils.isInvalid(existBean)) {
			existBean = null;
		}
		List<PushBean> curList = loadCachedBeans(ThemeUtils.getLanguageSuffix(ThemeUtils.isChinese()));
		List<PushBean> result = new ArrayList<PushBean>();
		boolean beanExist = false;
		for (int i = 0; i < curList.size(); i++) {
			PushBean b = curList.get(i);
			if (ThemeUtils.isInvalid(b)) {
				continue;
			}

			if (!checkAvaliable || isValid(b)) {
				if (b.equals(existBean)) {
					result.add(existBean);
					beanExist = true;
				} else {
					result.add(b);
				}
			}
		}
		if (!beanExist && existBean != null) {
			result.add(0,existBean);
		}
		return result;
	}

	public List<PushBean> getPushBeans(boolean checkAvaliable) {
		Theme currentTheme = ThemeManager.getCurrentTheme();
		ImageTheme imageTheme = null;
		// Only an image theme whose image still exists contributes its bean, so the current theme
		// stays listed even after its entry leaves the cache.
		if (currentTheme != null && currentTheme instanceof ImageTheme) {
			imageTheme = (ImageTheme) currentTheme;
			if (!imageTheme.imageExists()) {
				imageTheme = null;
			}
		}
		PushBean existBean = imageTheme == null ? null : imageTheme.getPushBean();
		return mergeBeans(existBean, checkAvaliable);
	}

	private void saveVersion(int version, boolean isCN) {
		getDataSource().saveVersion(version, isCN);
	}

	private void saveBeans(ArrayList<PushBean> arrayList, String serverType) {
		getDataSource().savePushBeans(arrayList, serverType);
	}

	/**
	 * Filters the list in place with removeAll; a null or empty list, or any exception, leaves it
	 * as is.
	 */
	private void removeInvalid(List<PushBean> c, boolean isCn) {
		try {
			if (c == null || c.size() == 0) {
				return;
			}
			List<PushBean> toRemove = new ArrayList<PushBean>();
			for (PushBean b : c) {
				if (ThemeUtils.isInvalid(b)) {
					toRemove.add(b);
				}
			}
			if (toRemove.size() != 0) {
				c.removeAll(toRemove);
			}
		} catch (Exception e) {
		}

	}

	private int getVersion(boolean isCN) {
		return getDataSource().getLocalVersion(isCN);
	}

	private void checkUpdate() {
		try {
			// A fetch failure jumps to the catch before the check time or anything else is saved.
			List<PushBean> preDownload = getDataSource().fetchPreDownloads(ThemeUtils.isChinese());
			ThemeUtils.removeInvalid(preDownload);
			getDataSource().saveLastCheckTime(System.currentTimeMillis());
			ArrayList<PushBean> cachedBeans = loadCachedBeans(ThemeUtils.getLanguageSuffix(ThemeUtils.isChinese()));
			// The version becomes the largest among fetched beans, starting from 0, so versions 3
			// and 5 give 5; it is saved only when above the stored one.
			int version = 0;
			if (preDownload != null) {
				for (PushBean b : preDownload) {
					version = Math.max(version, b.version);
					// Duplicates are detected with equals, so a fetched bean equal to a cached one
					// keeps the cached instance unless the fetched one has a newer version.
					int idx = cachedBeans.indexOf(b);
					if (idx < 0) {
						cachedBeans.add(b);
					} else if (cachedBeans.get(idx).version < b.version) {
						cachedBeans.set(idx, b);
					}
				}
			}
			if (getVersion(ThemeUtils.isChinese()) < version) {
				saveVersion(version, ThemeUtils.isChinese());
			}
			removeInvalid(cachedBeans, ThemeUtils.isChinese());
			saveBeans(cachedBeans, ThemeUtils.getLanguageSuffix(ThemeUtils.isChinese()));
			handler.obtainMessage(17, cachedBeans).sendToTarget();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isValid(PushBean bean) {
		return ThemeUtils.isFileValid(bean, getDataSource().getType2(), false);
	}

	private PushDownloadFetcher getDataSource() {
		if (dataSource == null) {
			dataSource = new PushThemePersistence();
		}
		return dataSource;
	}

	/**
	 * Skips queuing entirely when VersionManager reports no-network mode, so no update check runs.
	 */
	public void register() {
	    if(!VersionManager.isNoNetwork())
	        TaskExecutor.getInstance().addTask(this);
	}

	public void removePushBeanListener(PushBeanListener requester) {
		this.listener = null;
	}

	public void setPushBeanListener(PushBeanListener requester) {
		this.listener = requester;
	}

	public static interface PushBeanListener {
		void onDataLoaded(List<PushBean> list);
	}
    @Override
    public boolean isDelayed() {
        return false;
    }
    @Override
    public void run2() {
        checkUpdate();
    }
}
