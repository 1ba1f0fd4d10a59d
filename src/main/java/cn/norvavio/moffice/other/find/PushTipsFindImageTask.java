/*
 * Downloads the icon image of a pending push into a cache directory and reports through a
 * Listener. addPush replaces the single pending push; run2 and scheduleNext both enter process,
 * which checks the network condition, a pending item, the daily cap and the icon URL before
 * downloading. A push succeeds only when the file lands and onDownloaded returns true. Failures
 * raise a per-day counter kept in memory, and once it reaches dailyLimit on the same day, process
 * stops downloading until the date changes.
 */
package cn.norvavio.moffice.other.find;

import android.text.TextUtils;

import cn.norvavio.moffice.other.NetworkUtils;
import cn.norvavio.moffice.other.OfficeApplication;
import cn.norvavio.moffice.other.common.PushBean;
import cn.norvavio.moffice.other.common.TaskExecutor.Task;
import cn.norvavio.moffice.other.common.ThemeUtils;
import cn.norvavio.moffice.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PushTipsFindImageTask implements Task {

	private static final String TAG = null;

	public static enum CONDITION {
	    /**
	     * 总是允许
	     */
		ALWAYS,
		/**
		 * 仅在 WiFi 下
		 */
		ONLY_WIFI,
		/**
		 * 排除 2G 网络
		 */
		EXCEPT_2G
	}
	
	public static interface Listener {
		void onStart(PushBean bean);
		boolean onDownloaded(PushBean bean);
		void onFailed(PushBean bean);
	}

	private Listener listener;
	/**
	 * Holds at most one push, since addPush clears the list before adding.
	 */
	private List<PushBean> pushes = new ArrayList<PushBean>();
	private String dir;
	private CONDITION condition;
	
	/**
	 * 每天的限额上限
	 */
	private int dailyLimit;
	
	/**
	 * 今天的日期的字符串表示
	 */
	private String lastDate = "";
	
	/**
	 * 日下载次数
	 */
	private int dailyCount;

	/**
	 * @param dir 下载到的路径
	 * @param condition 允许下载的网络条件
	 * @param dailyLimit 每天的限额上限
	 */
	public PushTipsFindImageTask(String dir, CONDITION condition, int dailyLimit) {
		this.dir = dir;
		this.condition = condition;
		this.dailyLimit = dailyLimit;
	}

	/**
	 * @param url 下载地址
	 * @param filename 下载到的文件名
	 * @return 是否下载成功
	 */
	private boolean downloadFile(String url, String filename) {
		FileOutputStream outStream = null;
		InputStream inputStream = null;
		try {
			// process passes the bean's serverType as the file name; ThemeUtils.buildCachePath
			// turns it into the full path.
			String fullPath = ThemeUtils.buildCachePath(url, dir, filename);
			// Bytes go to a ".tmp" sibling and are renamed into place only after the stream ends,
			// so an interrupted download never appears under the final name.
			File tempFile = new File(fullPath + ".tmp");
			File file = new File(fullPath);
			LogUtil.logWarn(TAG,"begin download file:"+tempFile.getPath());
			if (!tempFile.getParentFile().exists()) {
				tempFile.getParentFile().mkdirs();
			}
			tempFile.createNewFile();
			
			inputStream = NetworkUtils.openGetStream(url, null);
			outStream = new FileOutputStream(tempFile);
			byte[] b = new byte[1024];
			int n;
			while ((n = inputStream.read(b)) != -1) {
				outStream.write(b, 0, n);
			}
			outStream.flush();
			
			//重命名文件
			return tempFile.renameTo(file);
		} catch (IOException e) {
			e.printStackTrace();
			LogUtil.logWarnWithThrowable(TAG,"download error:",e);
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (outStream != null) {
					outStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Reached only after an IOException; other exceptions propagate to process, which counts
		// them as failures.
		return false;
	}

	private boolean isNetworkAllowed() {
		if (condition == CONDITION.ONLY_WIFI) {
			return NetworkUtils.isWifiConnected(OfficeApplication.getInstanceFromBase());
		} else if (condition == CONDITION.EXCEPT_2G) {
			return NetworkUtils.isCellularAvailable(OfficeApplication.getInstanceFromBase());
		}
		return true;
	}
	
	/**
	 * 增加一次每日下载次数计数，自动判断是否换天
	 */
	private void updateDailyCount() {
		String today = todayKey();
		// The first failure of a new day restarts the count at 1 and remembers the day; later ones
		// that day increment it.
		if (today.equals(lastDate)) {
			dailyCount++;
		} else {
			dailyCount = 1;
			lastDate = today;
		}
	}
	
	/**
	 * 获得今天日期的字符串表示
	 * @return 今天日期的字符串表示
	 */
	@SuppressWarnings("deprecation")
    private String todayKey() {
		Date today = new Date();
		// Truncates the current time to local midnight, so every call within one day yields the
		// same string.
		return new Date(today.getYear(), today.getMonth(), today.getDate()).toString();
	}
	
	/**
	 * @return 是否到了每日上限
	 */
	private boolean reachedDailyLimit() {
		// With a limit of 20, the 20th failure today blocks further downloads; once the date
		// changes lastDate no longer matches and downloads resume.
		return todayKey().equals(lastDate) && dailyCount >= dailyLimit;
	}

	private void scheduleNext() {
		process();
	}

	/**
	 * 增加一个待下载任务
	 */
	public PushTipsFindImageTask addPush(PushBean bean) {
		// A push without an icon URL is ignored and leaves any pending one in place.
		if(!TextUtils.isEmpty(bean.remark.icon_url)){
			pushes.clear();
			pushes.add(bean);
		}
		return this;
	}

	/**
	 * 查找并处理第一个待下载项
	 */
	public void process() {
		// Early returns keep the pending push in the list, so a later run2 can retry it.
		if (!isNetworkAllowed()) {
			// 条件不满足时，直接推到下次再说
			return;
		}
		if (pushes.size() == 0) {
			// 没有待下载项时，什么也做不了
			return;
		}
		if (reachedDailyLimit()) {
			// 达到每日限额时，也不要再下了
			return;
		}
		
		PushBean bean = pushes.get(0);
		if (TextUtils.isEmpty(bean.remark.icon_url)) {
			// 没有下载链接时，无法下载
			return;
		}

		if(listener!=null){
			listener.onStart(bean);
		}
		boolean result = false;
		try {
			boolean downloaded = downloadFile(bean.remark.icon_url, bean.serverType);
			// Success needs both a written file and a listener returning true; with no listener a
			// finished download still counts as a failure.
			result = listener != null && downloaded ? listener.onDownloaded(bean) : false;
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.logWarnWithThrowable(TAG, "download error:", e);
		} finally {
			// The push is dropped whether it succeeded or not, then process runs again; with the
			// single item gone it returns at the empty check.
			pushes.remove(bean);
			if (!result) {
				updateDailyCount();
				if (listener != null) {
					listener.onFailed(bean);
				}
			}
			scheduleNext();
		}
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}
	
	@Override
	public void run2() {
		scheduleNext();
	}

	@Override
	public boolean isDelayed() {
		return false;
	}
}
