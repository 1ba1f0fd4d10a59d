package cn.norvavio.work.base;

/**
 * The qing SDK's server addresses: m the cloud (drive) server, q the account server. Set from the
 * company settings when the SDK starts (QingServiceManager); when set, they win over the build
 * flavor's defaults.
 */
public class b_2 {
    public static String m = "";
    public static String q = "";
}
