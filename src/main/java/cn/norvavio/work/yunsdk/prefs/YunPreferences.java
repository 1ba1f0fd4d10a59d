/*
 * Process-wide store for the SDK's server URLs and access credentials, backed by a private
 * SharedPreferences file and an in-memory cache. Getters read preferences only when the cached
 * value is empty. The two server getters fall back to company settings defaults when nothing was
 * saved. Saves and clear() update the cache at once and write to disk asynchronously through
 * apply().
 */
package cn.norvavio.work.yunsdk.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.support.v4.content.SharedPreferencesCompat;
import android.text.TextUtils;
import android.util.Log;

import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.contacts.session.SessionHolder;
import cn.norvavio.work.base.util.CompanySettingsUtils;

public final class YunPreferences {
  private SharedPreferences preferences;
  private String accountServer;
  private String fileServer;
  private String accessId;
  private String secretKey;

  /**
   * Holder idiom: the instance is created on the first getInstance() call, which needs
   * BaseApplication to be initialized by then.
   */
  private static class SingletonHolder {
    static YunPreferences instance = new YunPreferences();
  }

  private YunPreferences() {
    preferences = BaseApplication.getInstance().getSharedPreferences("YunSdk",
        Context.MODE_PRIVATE);
  }

  public static YunPreferences getInstance() {
    return SingletonHolder.instance;
  }

  public void saveServers(String accountServer, String fileServer) {
    Editor editor = preferences.edit();
    // The cache is set before apply() finishes, so later getters see the new values immediately.
    this.accountServer = accountServer; this.fileServer = fileServer;
    editor.putString("account_server", accountServer);
    editor.putString("file_server", fileServer);
    SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
  }

  public String getAccountServer() {
    if (TextUtils.isEmpty(accountServer)) {
      String defaultAccountServer = CompanySettingsUtils.getInstance().getDocServerAccountUrl();
      if (TextUtils.isEmpty(defaultAccountServer)) {
        Log.e("YUNPreferences", "default account_server is null");
      }
      // A saved value wins over the default; if neither exists, the empty default is cached and
      // the lookup repeats on the next call.
      accountServer = preferences.getString("account_server", defaultAccountServer);
    }
    return accountServer;
  }

  public void saveCredentials(String accessId, String secretKey) {
    Editor editor = preferences.edit();
    this.accessId = accessId; this.secretKey = secretKey;
    editor.putString("accessId", accessId);
    editor.putString("secretKey", secretKey);
    SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
  }

  public String getFileServer() {
    if (TextUtils.isEmpty(fileServer)) {
      String defaultFileServer = CompanySettingsUtils.getInstance().getDocServerUrlMain();
      if (TextUtils.isEmpty(defaultFileServer)) {
        Log.e("YUNPreferences", "default fileServer is null");
      }
      fileServer = preferences.getString("file_server", defaultFileServer);
    }
    return fileServer;
  }

  public String getAccessId() {
    if (TextUtils.isEmpty(accessId)) {
      // A missing value reads as an empty string, which isCredentialMissing treats as absent.
      accessId = preferences.getString("accessId", "");
    }
    return accessId;
  }

  public String getSecretKey() {
    if (TextUtils.isEmpty(secretKey)) {
      secretKey = preferences.getString("secretKey", "");
    }
    return secretKey;
  }

  public String getUserId() {
    // The user id is the session token from SessionHolder and is not stored here.
    return SessionHolder.getToken();
  }

  public boolean isCredentialMissing() {
    return TextUtils.isEmpty(getAccessId()) || TextUtils.isEmpty(getSecretKey());
  }


  /**
   * Clears the whole preferences file, so on the next read the servers fall back to their defaults
   * and the credentials read as empty.
   */
  public void clear() {
    accessId = null;
    secretKey = null;
    accountServer = null;
    fileServer = null;
    Editor editor = preferences.edit();
    editor.clear();
    SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
  }

}
