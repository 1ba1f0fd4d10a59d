/*
 * Builds the latest-version request URL from the company's main document server URL plus a fixed
 * query path, and keeps the running app's version string for comparisons.
 */
package cn.norvavio.work.base.upgrade;

import cn.norvavio.work.base.util.CompanySettingsUtils;

public class UpgradeConfig {

    private static String versionPath = "/latestversion?type=wpswork_android";
    public static String firstCustomerUrl = "http://upgrade.customer-one.example" + versionPath;
    public static String secondCustomerUrl = "http://upgrade.customer-two.example" + versionPath;
    public static String thirdCustomerUrl = "http://upgrade.customer-three.example" + versionPath;
    /**
     * Stays empty until UpgradeManager.setCurrentVersion runs; while it is empty, isOlderVersion
     * returns false for every remote version.
     */
    public static String currentVersion = "";
    private static String testUrl = "https://test.customer-four.example/latestversion?type=wpswork_android";


    public static final String getLatestVersionUrl() {
        return "" + CompanySettingsUtils.getInstance().getDocServerUrlMain() + versionPath;
    }

}
