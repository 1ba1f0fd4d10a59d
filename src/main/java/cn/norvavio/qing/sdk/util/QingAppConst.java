package cn.norvavio.qing.sdk.util;

import cn.norvavio.work.BuildConfig;

/**
 * The build flavor of the app that hosts the SDK.
 */
public class QingAppConst {

    public static String getBuildFlavor() {
        return BuildConfig.FLAVOR;
    }

    /**
     * Privatisation builds ("privatisation_dev", "privatisation_icbc", ...) store on KS3.
     */
    public static boolean isPrivatisation() {
        return getBuildFlavor().startsWith("privatisation");
    }
}
