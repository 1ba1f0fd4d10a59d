/*
 * Fetches the Discover push description from the server, with device and app query parameters, and
 * keeps the latest one in PersistentsMgr under a store chosen by language suffix. When the server
 * URL is empty or the request or parse throws, getServerUrl falls back to an empty bean with an
 * empty remark. savePush, getSavedPush and resetPush share the same store and key naming. Two
 * PersistentPublicKeys timestamps, last request and last show, are what FindTipsManager reads to
 * throttle fetches and judge staleness.
 */
package cn.norvavio.moffice.other.find;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import cn.norvavio.moffice.main.common.PersistentPublicKeys;
import cn.norvavio.moffice.main.framework.datastorage.PersistentsMgr;
import cn.norvavio.moffice.other.OfficeApplication;
import cn.norvavio.moffice.other.common.HttpUtil;
import cn.norvavio.moffice.other.common.PushBean;
import cn.norvavio.moffice.other.common.PushDownloadFetcher;
import cn.norvavio.moffice.other.common.ThemeUtils;
import cn.norvavio.work.base.GsonUtil;
import cn.norvavio.moffice.util.LogUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class ExplorePushStore extends PushDownloadFetcher {

    public PushBean getServerUrl(boolean cn) throws Exception {
        LogUtil.logWarn(TAG,"thread id" + Thread.currentThread().getId());
        PushBean findBean=null;
        String server=FindServerParams.getUrl();
        if(!TextUtils.isEmpty(server)){
            String key = "pre_downloads";
            try {
                // buildUrl fills a new DeviceInfo on each call, so this request and the list URL
                // below each gather device data afresh.
                String testServer=buildUrl(server);
                LogUtil.logWarn(TAG,"request for:"+testServer);
                String ret = HttpUtil.fetch(testServer);

                LogUtil.logWarn(TAG,"response:"+ret);
                JSONObject json = new JSONObject(ret);
                // getString returns the nested "pre_downloads" object as JSON text, which the
                // expose-only Gson decodes into PushBean; a missing key throws and lands in the
                // catch below.
                findBean = GsonUtil.getExposeGson().fromJson(json.getString(key), PushBean.class);
            } catch (Exception e) {
                findBean=new PushBean();
                findBean.remark=new PushBean.RemarkBean();
            }
        }else{
            findBean=new PushBean();
            findBean.remark=new PushBean.RemarkBean();
        }

        if(findBean!=null) {
            // This language suffix later picks the persistence store in savePush and resetPush and
            // is the icon file name in PushTipsFindImageTask.
            findBean.serverType=ThemeUtils.getLanguageSuffix(cn);
            findBean.locale = getLocale();
            findBean.platform = getPlatform();
            String listUrl=FindServerParams.getListUrl();
            if(TextUtils.isEmpty(listUrl)){
                listUrl="http://list.example/";
            }
            // The list URL gets the same device and app query parameters as the request URL.
            findBean.remark.netUrl= buildUrl(listUrl);
        }
        return findBean;
    }

    public String buildUrl(String url) {
        Uri.Builder urlBuilder;
        DeviceInfo device = new DeviceInfo();
        device.fillAll(OfficeApplication.getInstanceFromBase());
        Uri uri = Uri.parse(url);
        urlBuilder = uri.buildUpon();
        urlBuilder.appendQueryParameter("dist", getDist());
        urlBuilder.appendQueryParameter("locale", getLocale());
        urlBuilder.appendQueryParameter("platform", getPlatform());
        urlBuilder.appendQueryParameter("wpsver", getAppVersion());
        urlBuilder.appendQueryParameter("uid", getUid());
        urlBuilder.appendQueryParameter("packagename", OfficeApplication.getInstanceFromBase().getPackageName());
        urlBuilder.appendQueryParameter("osversion", String.valueOf(Build.VERSION.SDK_INT));
        urlBuilder.appendQueryParameter("dpi", String.valueOf(device.dpi));
        urlBuilder.appendQueryParameter("dip", String.valueOf(device.dip));
        urlBuilder.appendQueryParameter("aid", device.androidId);
        urlBuilder.appendQueryParameter("md5aid", device.androidIdMd5);
        urlBuilder.appendQueryParameter("tzone", device.timeZone);
        urlBuilder.appendQueryParameter("nt", device.networkType);
        urlBuilder.appendQueryParameter("model", device.model);
        urlBuilder.appendQueryParameter("device_type", device.deviceType);
        urlBuilder.appendQueryParameter("device_screen_size", String.valueOf(device.deviceScreenSize));
        urlBuilder.appendQueryParameter("brand", device.brand);
        urlBuilder.appendQueryParameter("imei", device.imei);
        urlBuilder.appendQueryParameter("mnc", device.mnc);
        urlBuilder.appendQueryParameter("mcc", device.mcc);
        urlBuilder.appendQueryParameter("ip", device.ip);
        urlBuilder.appendQueryParameter("make", device.manufacturer);
        return urlBuilder.toString();
    }

    @Override
    public void saveLastCheckTime(long time) {
        PersistentsMgr.getDefault().putLong(PersistentPublicKeys.PUSH_EXPLORE_LAST_REQUEST_TIME, time);
    }

    public long getLastRequestTime() {
        // 0 when never saved, so the first interval check measures the whole epoch time as
        // elapsed.
        return PersistentsMgr.getDefault().getLong(PersistentPublicKeys.PUSH_EXPLORE_LAST_REQUEST_TIME, 0l);
    }

    @Override
    public ArrayList<PushBean> parseResponse(String response) {
        return null;
    }

    @Override
    public void saveVersion(int version, boolean isCn) {

    }
    @Override
    public int getLocalVersion(boolean isCn) {
        return 0;
    }


    @Override
    public void savePushBeans(ArrayList<PushBean> beans, String isCn) {


    }

    @Override
    public String getType2(){
        return "explore";
    }

    @Override
    public long getRetryInterval() {
        // Returns the timestamp saved by onTimeUpdated, 0 if none; FindTipsManager.resetIfStale
        // subtracts it from the current time to get the time since the last show.
        return PersistentsMgr.getDefault().getLong(PersistentPublicKeys.PUSH_EXPLORE_LAST_SHOW_TIME,0L);
    }

    @Override
    public void onTimeUpdated(long time) {
        PersistentsMgr.getDefault().putLong(PersistentPublicKeys.PUSH_EXPLORE_LAST_SHOW_TIME,time);
    }


    /**
     * 获取推送存储的对象
     * @return 已保存的推送
     */
    public PushBean getSavedPush(){
        // The store is the base name plus ThemeUtils.getLanguageSuffix, and the key is the CN or
        // EN variant, both by current language.
        boolean cn= ThemeUtils.isChinese();
        String KeyName=(cn ? "LAST_DOWNLOAD_EXPLORE_KEY_CN" : "LAST_DOWNLOAD_EXPLORE_KEY_EN");
        String shareName= "wps_push_info".concat(ThemeUtils.getLanguageSuffix(cn));
        return (PushBean) PersistentsMgr.getDefault().getObject(shareName, KeyName);
    }

    /**
     * 保存到文件
     * @return 是否保存成功
     */
    public boolean savePush(PushBean pushBean){
        boolean cn= ThemeUtils.isChinese();
        String KeyName=(cn ? "LAST_DOWNLOAD_EXPLORE_KEY_CN" : "LAST_DOWNLOAD_EXPLORE_KEY_EN");
        // The store suffix comes from the bean's serverType while the key follows the current
        // language, so reads in getSavedPush match only when both agree.
        String shareName= "wps_push_info".concat(pushBean.serverType);
        boolean result= PersistentsMgr.getDefault().putObject(shareName, KeyName,pushBean);
        return result;
    }

    /**
     * 已保存时，将推送 id 置为 -1 并删除其本地化图片
     * @param bean
     */
    public void resetPush(PushBean bean){
        try{
            boolean cn= ThemeUtils.isChinese();
            String KeyName=(cn ? "LAST_DOWNLOAD_EXPLORE_KEY_CN" : "LAST_DOWNLOAD_EXPLORE_KEY_EN");
            String shareName= "wps_push_info".concat(bean.serverType);
            // When no saved entry exists for this store and key, nothing is changed and the icon
            // is kept.
            if(! PersistentsMgr.getDefault().contains(shareName, KeyName)) {
                return;
            }
            // An id of -1 marks the push as shown; FindTipsManager.resetIfStale treats any other
            // id as new.
            bean.remark.id=-1;
            savePush(bean);
            //清空其本地化图片
            ThemeUtils.deleteIcon(bean, "explore");
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
