/*
 * Base class for loaders of server-pushed downloadable resources. fetchPreDownloads builds a
 * signed pre_download request from the overridable getters, downloads the JSON and turns its
 * pre_downloads array into PushBean objects tagged with the language suffix. Subclasses supply the
 * resource type and local version and persist versions, bean lists and check times, with
 * PushManager calling them in sequence.
 */
package cn.norvavio.moffice.other.common;

import android.net.Uri;

import cn.norvavio.moffice.other.Define;
import cn.norvavio.work.base.Md5Utils;
import cn.norvavio.moffice.other.OfficeApplication;
import cn.norvavio.work.base.GsonUtil;
import cn.norvavio.moffice.res.R;
import cn.norvavio.moffice.util.LogUtil;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public abstract class PushDownloadFetcher {
	public static String TAG = PushDownloadFetcher.class.getName();
	/**
	 * Performs blocking network I/O, so on Android it must not be called from the main thread.
	 */
	public List<PushBean> fetchPreDownloads(boolean isCN) throws Exception {
		LogUtil.logWarn(TAG +"","thread id"+Thread.currentThread().getId());

		Uri.Builder uriBuilder = Uri.parse(getServerUrl(isCN)).buildUpon();
		uriBuilder.appendPath("pre_download");
		uriBuilder.appendQueryParameter("dist", getDist());
		uriBuilder.appendQueryParameter("locale", getLocale());
		uriBuilder.appendQueryParameter("platform", getPlatform());
		uriBuilder.appendQueryParameter("type", getType2());
		uriBuilder.appendQueryParameter("uid", getUid());
		uriBuilder.appendQueryParameter("v", String.valueOf(getLocalVersion(isCN)));
		uriBuilder.appendQueryParameter("wpsver", getAppVersion());
		// The check value is computed from the same values, in the same order, as the query
		// parameters above, so both must change together.
		uriBuilder.appendQueryParameter("check", buildSignature(isCN));
		LogUtil.logWarn(TAG +"","request for:"+uriBuilder.toString());

        String nullHttpUrl = uriBuilder.toString();
		String responseString = HttpUtil.fetch(nullHttpUrl);

		LogUtil.logWarn(TAG +"","response:"+responseString);
		JSONObject jsonObject = new JSONObject(responseString);
		// getString throws if the key is absent, and this method passes that, and any HTTP or
		// parse failure, on to the caller.
		String preDownloadString = jsonObject.getString("pre_downloads");
		List<PushBean> beanList = GsonUtil.getExposeGson().fromJson(preDownloadString, new TypeToken<List<PushBean>>() {
		}.getType());
		String serverType = ThemeUtils.getLanguageSuffix(isCN);
		// Each bean records the language suffix of the server queried, the same form used as
		// serverType when cached lists are saved and loaded.
		for (PushBean b : beanList) {
			b.serverType = serverType;
		}
		return beanList;
	}

	private String getServerUrl(boolean isCN) {

		return isCN ? OfficeApplication.getInstanceFromBase().getString(R.string.push_server_url_cn) : OfficeApplication.getInstanceFromBase().getString(R.string.push_server_url_en);
	}
	protected String getDist() {
		return OfficeApplication.getInstanceFromBase().getChannel();
	}

	protected String buildSignature(boolean isCN ) {
		// Joins the pairs as key=value separated by ampersands, appends a fixed suffix directly
		// after the last value and returns the MD5 of the result.
		StringBuffer sb = new StringBuffer();
		sb.append("dist").append("=").append(getDist()).append("&")
				  .append("locale").append("=").append(getLocale()).append("&")
				  .append("platform").append("=").append(getPlatform()).append("&")
				  .append("type").append("=").append(getType2()).append("&")
				  .append("uid").append("=").append(getUid()).append("&")
				  .append("v").append("=").append(getLocalVersion(isCN)).append("&")
				  .append("wpsver").append("=").append(getAppVersion()).append("cgnxaw5n");
		return Md5Utils.md5OfString(sb.toString());
	}

	protected String getUid() {
		return Define.versionName;
	}
	protected String getLocale() {
		return Locale.getDefault().toString();
	}
	protected String getPlatform() {
		return "android";
	}

	/**
	 * 资源分类的类型字符串，用作请求参数 type。
	 * 
	 * @return 文件类型Code.
	 */
	public abstract String getType2();

	protected String getAppVersion() {
		return OfficeApplication.getInstanceFromBase().getString(R.string.app_version);
	}

	/**
	 * 获取本地文件当前版本号。
	 * 
	 * @return 当前版本号。
	 */
	public abstract int getLocalVersion(boolean isCN);

	/**
	 * 保存现在最新的版本号。
	 * 
	 * @param version
	 *            服务端返回的资源中最大的版本号。
	 */
	public abstract void saveVersion(int version, boolean isCN);

	public abstract ArrayList<PushBean> parseResponse(String response);

	public abstract void savePushBeans(ArrayList<PushBean> arrayList, String serverType);

	public abstract void saveLastCheckTime(long current);

	public void onTimeUpdated(long arg0) {

	}

    /**
     * Defaults to zero; subclasses can override it to supply another interval.
     */
    public long getRetryInterval() {
        return 0l;
    }

}
