/*
 * Content URI for CryptIOProvider, built once from the application package name when the class
 * loads.
 */
package cn.norvavio.work.base.contentprovider.cryptio;

import android.net.Uri;

import cn.norvavio.work.base.BaseApplication;

public class CryptIOUris {

    public static final Uri contentUri = Uri.parse("content://" + CryptIOProvider.getAuthority(BaseApplication.getInstance()) + "/cryptio");
}
