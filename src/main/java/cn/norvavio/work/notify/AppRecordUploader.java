package cn.norvavio.work.notify;

import cn.norvavio.work.base.data.AppRecordInfo;
import cn.norvavio.work.base.datastorage.common.PublicPersistentKeys;
import cn.norvavio.work.base.datastorage.common.PublicStorage;
import cn.norvavio.work.base.http.DefaultResponseCallback;
import cn.norvavio.work.base.http.PortalDealErrorType;
import cn.norvavio.work.base.http.PortalRequest;
import cn.norvavio.work.base.notify.NotifyBean;
import cn.norvavio.work.base.util.CompanySettingsUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AppRecordUploader {
    /**
     * Paths on the login server, whose address is read at each request (the server setting may
     * change while the app runs).
     */
    private static final String NOTIFY_LIST_PATH = "/portal/notifications/get";
    private static final String APP_RECORD_PATH = "/portal/personal-app/record";

    private List<NotifyBean> notifyBeans = null;

    public AppRecordUploader() {

    }

    /**
     * 上传指定类型的应用记录，成功后只移除已上传的记录
     *
     * @param callback 上传失败的处理
     */
    public void uploadAppRecords(String mToken, final int type, final Runnable callback) {
        ArrayList<AppRecordInfo> records = PublicStorage.getInstance().getModelList(PublicPersistentKeys.APP_INSTALL_AND_REMOVE_KEY.name());
        // With no stored records, no request is sent and the callback is not run.
        if (records == null || records.size() == 0) return;

        // Only records of the given type are sent.
        final ArrayList<AppRecordInfo> typeRecords = new ArrayList<>();
        StringBuffer appids = new StringBuffer();
        StringBuffer versions = new StringBuffer();
        StringBuffer appTypes = new StringBuffer();
        //获取指定的类型的appid等信息
        for (AppRecordInfo info : records) {
            if (info.getType() == type) {
                typeRecords.add(info);
            }
        }
        // The three fields are parallel comma lists in record order: records with app ids a and b
        // give appid "a,b".
        int index = 0;
        for (AppRecordInfo info : typeRecords) {
            appids.append(info.getAppId());
            versions.append(info.getVersion());
            appTypes.append(info.getAppType());
            if (index != typeRecords.size() - 1) {
                appids.append(",");
                versions.append(",");
                appTypes.append(",");
            }
            index++;
        }
        // If no record has the requested type, the buffers stay empty and nothing is sent.
        if (appids.length() == 0 || versions.length() == 0 || appTypes.length() == 0) return;

        PortalRequest request = new PortalRequest();
        request.addParam("token", mToken)
                .addParam("platform", "1")
                .addParam("type", String.valueOf(type))
                .addParam("version", versions.toString())
                .addParam("appid", appids.toString())
                .addParam("appType", appTypes.toString())
                .setUrl(CompanySettingsUtils.getInstance().getLoginServerUrl() + APP_RECORD_PATH).postWithRetry(new DefaultResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                // Re-reads the stored list and drops only the uploaded records, keeping any
                // records stored since the request was made.
                ArrayList<AppRecordInfo> current = PublicStorage.getInstance().getModelList(PublicPersistentKeys.APP_INSTALL_AND_REMOVE_KEY.name());
                ArrayList<AppRecordInfo> remaining = new ArrayList<>();
                List<AppRecordInfo> sent = new ArrayList<>(typeRecords);
                if (current != null) {
                    for (AppRecordInfo info : current) {
                        if (!removeSent(sent, info)) remaining.add(info);
                    }
                }
                PublicStorage.getInstance().putModelList(PublicPersistentKeys.APP_INSTALL_AND_REMOVE_KEY.name(), remaining);
            }

            @Override
            public void onDealError(PortalDealErrorType errorType) {
                // On failure the stored list stays as it was, so the same records go out again
                // next time.
                if (callback != null) callback.run();
            }
        });
    }

    private static boolean removeSent(List<AppRecordInfo> sent, AppRecordInfo info) {
        for (int i = 0; i < sent.size(); i++) {
            AppRecordInfo s = sent.get(i);
            if (s.getType() == info.getType() && s.getAppType() == info.getAppType()
                    && String.valueOf(s.getAppId()).equals(String.valueOf(info.getAppId()))
                    && String.valueOf(s.getVersion()).equals(String.valueOf(info.getVersion()))) {
                sent.remove(i);
                return true;
            }
        }
        return false;
    }

}
