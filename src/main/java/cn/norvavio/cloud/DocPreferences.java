/*
 * A lazily created singleton that stores int values in the private doc_pref SharedPreferences
 * file, which is opened on the first getInt or putInt. getInstance refreshes the application
 * context on every call. Missing keys read as 0, and putInt writes with apply, so the disk write
 * happens asynchronously.
 */
package cn.norvavio.cloud;

import android.content.Context;
import android.content.SharedPreferences;

import cn.norvavio.work.base.BaseGlobals;

public class DocPreferences
{
  private static DocPreferences instance;
  private static Context mContext;
  private SharedPreferences mDocSp;
  
  private DocPreferences() {}
  
  public static DocPreferences getInstance()
  {
    if (instance == null) {
      instance = new DocPreferences();
    }
    mContext = BaseGlobals.getAppContext();
    return instance;
  }
  
  public int getInt(String key)
  {
    if (this.mDocSp == null) {
      this.mDocSp = mContext.getSharedPreferences("doc_pref", 0);
    }
    return this.mDocSp.getInt(key, 0);
  }
  
  public void putInt(String key, int value)
  {
    if (this.mDocSp == null) {
      this.mDocSp = mContext.getSharedPreferences("doc_pref", 0);
    }
    SharedPreferences.Editor editor = this.mDocSp.edit();
    editor.putInt(key, value);
    editor.apply();
  }
}
