package cn.norvavio.work.base;

/**
 * The qing SDK's server addresses: the cloud (drive) server and the account server. Set from the
 * company settings when the SDK starts (QingServiceManager); when set, they win over the build
 * flavor's defaults.
 */
public class QingServerHosts {
    public static String cloudServer = "";
    public static String accountServer = "";
}
