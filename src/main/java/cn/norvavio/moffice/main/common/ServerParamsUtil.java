/*
 * Reads server-sent feature parameters from persistent storage and filters them by an activity
 * window. getParams loads the Params stored for a function name and returns null when its
 * expireTime has passed or its effectiveDate has not yet come. getServerValue then looks up one
 * extra within that result. Both times are parsed by parseExpireTime with the pattern yyyy-MM-dd
 * HH:mm.
 */
package cn.norvavio.moffice.main.common;

import android.text.TextUtils;
import android.widget.Toast;

import cn.norvavio.work.base.datastorage.DataModel;
import cn.norvavio.moffice.main.framework.datastorage.PersistentsMgr;
import cn.norvavio.moffice.other.OfficeApplication;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.moffice.other.util.DateUtil;

import java.util.Date;
import java.util.List;

public class ServerParamsUtil {
    private static boolean debugEnabled = false;
    
    /**
     * One function's stored settings. Its extras hold free-form key/value pairs, among them the
     * expireTime and effectiveDate that getParams checks.
     */
    public static class Params implements DataModel {
        private static final long serialVersionUID = -3931044368022756006L;
        public List<Extras> extras;
        public String funcName;
        public int result;
        public String status;
    }

    public static class Extras implements DataModel {
        private static final long serialVersionUID = 2990071590866599544L;

        public String key;
        public String value;
    }

    public static Params getParams(String funcName) {
        Params params = null;
        try {
            // Entries are stored in the ServerData group, keyed by function name. Any exception,
            // including a null extras list or a stored object of another type, is caught and
            // yields null.
            params = (Params) PersistentsMgr.getDefault().getObject("ServerData", funcName);
            if (params == null) {
                return null;
            }
            long currentTime = System.currentTimeMillis();
            for (Extras extras : params.extras) {
                // An unparsable expireTime parses to 0, which every current time meets or exceeds,
                // so it counts as expired and the params are withheld.
                if ("expireTime".equals(extras.key) && currentTime >= parseExpireTime(extras.value)) {
                    // 活动已经停止
                    return null;    
                } 
                
                // An unparsable effectiveDate also parses to 0, and no current time is below 0, so
                // a bad start date never blocks.
                if ("effectiveDate".equals(extras.key) && currentTime < parseExpireTime(extras.value)) {
                    // 活动暂未开始
                    return null;
                }
            }   
        } catch (Exception e) {
            e.printStackTrace();
            params = null;
        }
        return params;
    }

    public static String getServerValue(String funcName, String key) {
        if (!TextUtils.isEmpty(funcName) && !TextUtils.isEmpty(key)) {
            Params params = getParams(funcName);
            if (params != null) {
                for (Extras extras : params.extras) {
                    // Extras with an empty key or empty value are skipped, and the first match in
                    // list order wins. An empty first entry for a key therefore falls through to a
                    // later non-empty one.
                    if (!TextUtils.isEmpty(extras.key) && !TextUtils.isEmpty(extras.value)
                            && key.equals(extras.key)) {
                        return extras.value;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns epoch milliseconds for a time written as yyyy-MM-dd HH:mm, or 0 when parsing throws.
     */
    public static long parseExpireTime(String dateStr) {
        long time = 0;
        try {
            time = DateUtil.parseWithPattern(dateStr, "yyyy-MM-dd HH:mm").getTime();
            if (debugEnabled) {
                logDebug("expireTime:" + DateUtil.formatDefault(new Date(time)));
            }
        } catch (Exception e) {
            
        }
        return time;
    }

    /**
     * Shows the text as a long toast; nothing appears while debugEnabled is false.
     */
    private static void logDebug(String msg) {
        if (debugEnabled) {
            ToastUtil.showToastText(OfficeApplication.getInstanceFromBase(), msg, Toast.LENGTH_LONG);
        }
    }
}
