/*
 * Holds the per-company settings that Gson fills from JSON by the keys in the SerializedName
 * annotations, and exposes them read-only through getters. Gson builds the object through the
 * public no-arg constructor, so the field initializers survive. That means allow_organization,
 * allow_yiqixie, allow_screenshot, allow_chat and allow_securitydoc stay true when their keys are
 * absent, while verify_real_name stays false. isConfigIncomplete lets callers reject settings that
 * lack any of the four values it tests.
 */
package cn.norvavio.work.base.setttings;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CompanySettings implements Serializable {

  @SerializedName("allow_organization")
  private boolean allowOrganization = true;
  @SerializedName("allow_yiqixie")
  private boolean allowYiqixie = true;
  @SerializedName("allow_screenshot")
  private boolean allowScreenshot = true;
  @SerializedName("contacts_host")
  private String contactHost;
  @SerializedName("yun_host")
  private String yunHost;
  @SerializedName("domain")
  private String domain;
  @SerializedName("ddpush_ip")
  private String ddPushIp;
  @SerializedName("ddpush_port")
  private int ddpushPort;
  @SerializedName("rongcloud_nav_host")
  private String rongCloudNavHost;
  @SerializedName("rongcloud_appkey")
  private String rongCloudAppKey;
  @SerializedName("kmo_host")
  private String kmoHost;
  @SerializedName("drive_host")
  private String fileServer;
  @SerializedName("account_host")
  private String accountServer;
  @SerializedName("securitydoc_host")
  private String securityDocHost;
  @SerializedName("share_link_replace_source_pattern")
  private String shareLinkSrcPattern;
  @SerializedName("share_link_replace_dest_pattern")
  private String shareLinkDesPattern;

  @SerializedName("verify_real_name")
  private boolean verifyRealName;

  @SerializedName("allow_chat")
  private boolean allow_chat = true;
  @SerializedName("allow_securitydoc")
  private boolean allow_securitydoc = true;

  @SerializedName("account_display")
  private JsonArray accountDisplay;

  public CompanySettings() {
  }

  public boolean isConfigIncomplete() {
    // True when any one of the account server, drive host, RongCloud nav host or app key is null
    // or empty; for example, settings that have every host but an empty rongcloud_appkey count as
    // incomplete.
    return TextUtils.isEmpty(accountServer)
            || TextUtils.isEmpty(fileServer)
            || TextUtils.isEmpty(rongCloudNavHost)
            || TextUtils.isEmpty(rongCloudAppKey);
  }

  public boolean isAllowOrganization() {
    return allowOrganization;
  }

  public boolean isAllowYiqixie() {
    return allowYiqixie;
  }

  public boolean isAllowScreenshot() {
    return allowScreenshot;
  }

  public String getContactHost() {
    return contactHost;
  }

  public String getYunHost() {
    return yunHost;
  }

  public String getDomain() {
    return domain;
  }

  public String getDdPushIp() {
    return ddPushIp;
  }

  public String getRongCloudNavHost() {
    return rongCloudNavHost;
  }

  public String getRongCloudAppKey() {
    return rongCloudAppKey;
  }

  public String getKmoHost() {
    return kmoHost;
  }

  public String getFileServer() {
    return fileServer;
  }

  public String getAccountServer() {
    return accountServer;
  }

  public String getSecurityDocHost() {
    return securityDocHost;
  }

  public String getShareLinkSrcPattern() {
    return shareLinkSrcPattern;
  }

  public String getShareLinkDesPattern() {
    return shareLinkDesPattern;
  }

  public boolean isRealNameCheckEnabled() {
    return verifyRealName;
  }

  public boolean isAllowChat() {
    return allow_chat;
  }

  public boolean isAllowSecuritydoc() {
    return allow_securitydoc;
  }

  /**
   * Returns the account_display array unparsed, or null when the key is absent;
   * ContactFieldFilter's JsonArray constructor reads this shape and treats null as "keep the
   * defaults".
   */
  public JsonArray getContactFields() { return accountDisplay; }
}
