package cn.norvavio.moffice.other.common;

import android.text.TextUtils;

import cn.norvavio.moffice.main.common.PersistentPublicKeys;
import cn.norvavio.moffice.main.common.ServerParamsUtil;
import cn.norvavio.moffice.main.framework.datastorage.PersistentsMgr;
import cn.norvavio.moffice.main.framework.eventcenter.EventCenter;
import cn.norvavio.moffice.main.framework.eventcenter.EventName;
import cn.norvavio.moffice.util.LogUtil;
import cn.norvavio.work.base.GsonUtil;
import cn.norvavio.work.base.util.CompanySettingsUtils;

import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.List;

/**
 * Fetches the office's server params (the switches and URLs of the home toolbar, banners,
 * Discover page, member centre, ads) from the company's server and keeps each under its name in
 * the "ServerData" group, where ServerParamsUtil reads them.
 */
public class ServerParamsLoader {

    /**
     * False when no server is set, the request fails or the reply has no params.
     */
    public static boolean load() {
        String server = CompanySettingsUtils.getInstance().getLoginServerUrl();
        if (TextUtils.isEmpty(server)) {
            return false;
        }
        try {
            JSONObject reply = new JSONObject(HttpUtil.fetch(server + "/office/server-params"));
            List<ServerParamsUtil.Params> all = GsonUtil.getPlainGson().fromJson(reply.getJSONArray("params").toString(),
                    new TypeToken<List<ServerParamsUtil.Params>>() {
                    }.getType());
            for (ServerParamsUtil.Params params : all) {
                PersistentsMgr.getDefault().putObject("ServerData", params.funcName, params);
            }
            PersistentsMgr.getDefault().putLong(PersistentPublicKeys.LAST_REQUEST_SERVER_PARAMS_TIME, System.currentTimeMillis());
            // They arrive while the office home may already be built without them: it refreshes.
            EventCenter.getInstance().postEvent(EventName.homepage_refresh);
            return true;
        } catch (Exception e) {
            LogUtil.logWarn("ServerParamsLoader", String.valueOf(e));
            return false;
        }
    }
}
