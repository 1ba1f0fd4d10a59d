/*
 * Computes ad view heights from the screen height and loads ad data, with hasAllDocAd deferring to
 * AdPolicy for the "all_doc_ad" feature.
 */
package cn.norvavio.moffice.util;

import android.content.Context;

import cn.norvavio.moffice.other.DeviceUtil;

public class AdSizeHelper {

    public static int getHomepageAdHeight(Context context) {
        return DeviceUtil.getScreenHeight(context) - ViewUtils2.dpToPx(context, 35);
    }

    public static int getAdHeight(Context context, boolean isHomepage) {
        return isHomepage ? getHomepageAdHeight(context) : getDocAdHeight(context);
    }

    public static AdInfo getHomepageAd() {
        return loadAd("homepage_ad", true);
    }

    private static AdInfo loadAd(String tag, boolean remote) {
        return null;
    }

    public static int getDocAdHeight(Context context) {
        // Document ads leave out 25% of the screen on tablets and 38% elsewhere, plus 43dp; e.g. a
        // 2000px phone screen gives 2000 - 760 - dpToPx(43).
        float ratio = DeviceUtil.getScreenHeight(context) * (DeviceUtil.isTablet(context) ? 0.25f : 0.38f);
        return DeviceUtil.getScreenHeight(context) - (int) ratio - ViewUtils2.dpToPx(context, 43);
    }

    public static AdInfo getAllDocAd() {
        return loadAd("all_doc_ad", false);
    }

    public static boolean hasAllDocAd() {
        return AdPolicy.isAdEnabled("all_doc_ad");
    }

}
