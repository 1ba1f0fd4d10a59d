/*
 * Models server parameter entries as Gson-annotated DataModel classes and returns a stored entry
 * only while it is within its validity window. getValidParams loads the entry through
 * PersistentsMgr and checks its expireTime and effectiveDate extras with parseTimeMillis; logDebug
 * shows toasts only when debugLog is set.
 */
package cn.norvavio.moffice.other.common;

import cn.norvavio.work.base.datastorage.DataModel;
import cn.norvavio.moffice.main.framework.datastorage.PersistentsMgr;
import cn.norvavio.moffice.other.OfficeApplication;
import cn.norvavio.moffice.other.util.DateUtil;
import cn.norvavio.work.base.ToastUtil;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class ServerParamsUtil {
    /**
     * Off by default, so neither the parsed expiry nor any toast is produced.
     */
    private static boolean debugLog = false;

    public static class Params implements DataModel {
        private static final long serialVersionUID = -3931044368022756006L;
        @Expose
        @SerializedName("extras")
        public List<Extras> extras;
        @Expose
        @SerializedName("funcName")
        public String funcName;
        @Expose
        @SerializedName("result")
        public int result;
        @Expose
        @SerializedName("status")
        public String status;
    }

    public static class Extras implements DataModel {
        private static final long serialVersionUID = 2990071590866599544L;
        @Expose
        @SerializedName("key")
        public String key;
        @Expose
        @SerializedName("value")
        public String value;
    }

    public static long parseTimeMillis(String str) {
        // Returns 0 when the text does not match the yyyy-MM-dd HH:mm pattern or parsing throws,
        // and the exception is discarded.
        long time = 0;
        try {
            time = DateUtil.parseWithPattern(str, "yyyy-MM-dd HH:mm").getTime();
            if (debugLog) {
                logDebug("expireTime:" + DateUtil.formatDefault(new Date(time)));
            }
        } catch (Exception e) {
        }
        return time;
    }

    private static void logDebug(String str) {
        if (debugLog) {
            ToastUtil.showToastText(OfficeApplication.getInstanceFromBase(), str, 1);
        }
    }

    public static Params getValidParams(String str) {
        try {
            Params params = (Params) PersistentsMgr.getDefault().getDataModel("ServerData", str);
            if (params != null) {
                long currentTimeMillis = System.currentTimeMillis();
                // A null extras list throws here and, like a stored object that is not a Params,
                // ends in the catch with null. An unparseable expireTime parses to 0 and so counts
                // as expired, while an unparseable effectiveDate parses to 0 and never blocks.
                for (Extras extras : params.extras) {
                    if ("expireTime".equals(extras.key) && currentTimeMillis >= parseTimeMillis(extras.value)) {
                        return null;
                    }
                    if ("effectiveDate".equals(extras.key) && currentTimeMillis < parseTimeMillis(extras.value)) {
                        return null;
                    }
                }
            }
            // When nothing is stored under the key in the ServerData group, the method returns
            // null.
            return params;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
