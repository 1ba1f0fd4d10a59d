package cn.norvavio.work.base.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import cn.norvavio.work.base.BaseApplication;

/**
 * The distribution channel of this build, the manifest's "CHANNEL" meta-data: "pub_dev",
 * "pub_release" and "pub_wpsplus" are the public builds, "privatisation_*" the builds for a
 * company's own servers, "park" and "partner" the campus and partner builds, "custom_*" the builds
 * under a customer's own name.
 */
public class ChannelUtils {

    private static String channel;

    public static String getChannel() {
        if (channel == null) {
            BaseApplication app = BaseApplication.getInstance();
            try {
                ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(),
                        PackageManager.GET_META_DATA);
                Bundle meta = info.metaData;
                channel = meta != null && meta.getString("CHANNEL") != null ? meta.getString("CHANNEL") : "";
            } catch (PackageManager.NameNotFoundException e) {
                channel = "";
            }
        }
        return channel;
    }

    public static String getAppName() {
        BaseApplication app = BaseApplication.getInstance();
        return app.getApplicationInfo().loadLabel(app.getPackageManager()).toString();
    }

    public static boolean isDevChannel() {
        return "pub_dev".equals(getChannel());
    }

    public static boolean isReleaseChannel() {
        return "pub_release".equals(getChannel());
    }

    public static boolean isPlusChannel() {
        return "pub_wpsplus".equals(getChannel());
    }

    public static boolean isPrivatisationChannel() {
        return getChannel().startsWith("privatisation");
    }

    public static boolean isNotPrivatisationChannel() {
        return !isPrivatisationChannel();
    }

    public static boolean isParkChannel() {
        return "park".equals(getChannel());
    }

    public static boolean isPartnerChannel() {
        return "partner".equals(getChannel());
    }

    public static boolean isCustomizedChannel() {
        return getChannel().startsWith("custom_");
    }

    public static boolean isCustomChannel() {
        return isCustomizedChannel();
    }
}
