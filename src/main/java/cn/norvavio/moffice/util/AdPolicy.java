/*
 * Decides whether a server-configured feature may show ads. isAdEnabled fetches the feature's
 * ServerParamsUtil params and requires a zero result and status "on". It then lets "premium" and
 * "ad_crowd" extras veto the answer through isPremiumAllowed and isInAdCrowd, and the latter
 * compares against getAdCrowdId. Any exception along the way yields false.
 */
package cn.norvavio.moffice.util;

import android.text.TextUtils;

import cn.norvavio.moffice.main.common.ServerParamsUtil;
import cn.norvavio.moffice.other.RoamingManager;

public class AdPolicy {
    /**
     * Calls RoamingManager.isLoggedIn, discards its result and returns 0 in every case, so crowd
     * lists are matched against the string "0".
     */
    public static long getAdCrowdId() {
        try {
            RoamingManager.isLoggedIn();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static boolean isAdEnabled(String featureName) {
        try {
            ServerParamsUtil.Params params = ServerParamsUtil.getParams(featureName);
            if (params != null) {
                // For "thirdad" and "splashads" the status is forced to "on", so only a null
                // params or a nonzero result can disable them here.
                if ("thirdad".equals(featureName) || "splashads".equals(featureName)) {
                    params.status = "on";
                }
            }
            if (params == null || params.result != 0 || !"on".equals(params.status)) {
                return false;
            }

            boolean isPremiumBlocked = false;
            boolean isAdCrowdBlocked = false;
            // Entries with an empty key or value are skipped, and a repeated key is decided by its
            // last occurrence. A null extras list throws, and the catch returns false.
            for (ServerParamsUtil.Extras ext : params.extras) {
                if (!TextUtils.isEmpty(ext.key) && !TextUtils.isEmpty(ext.value)) {
                    if ("premium".equals(ext.key)) {
                        isPremiumBlocked = !isPremiumAllowed(ext.value);
                    } else if ("ad_crowd".equals(ext.key)) {
                        isAdCrowdBlocked = !isInAdCrowd(ext.value);
                    }
                }
            }
            return !isPremiumBlocked && !isAdCrowdBlocked;

        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isPremiumAllowed(String allowedStat) {
        try {
            boolean isPremium = false;
            // Only an empty value or "all" counts as allowed; e.g. "vip" returns false, which
            // makes isAdEnabled block the feature.
            if (TextUtils.isEmpty(allowedStat) || "all".equals(allowedStat)) {
                isPremium = true;
            }
            return isPremium;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isInAdCrowd(String adCrowd) {
        try {
            boolean isInAdCrowd = false;
            if (TextUtils.isEmpty(adCrowd) || "all".equals(adCrowd)) {
                isInAdCrowd = true;
            } else {
                final String crowdId = String.valueOf(getAdCrowdId());
                // Entries are compared exactly, without trimming: with crowd id 0, "3,0" matches
                // but "3, 0" does not.
                final String[] strings = adCrowd.split(",");
                for (String str : strings) {
                    if (str.equals(crowdId)) {
                        isInAdCrowd = true;
                        break;
                    }
                }
            }
            return isInAdCrowd;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
