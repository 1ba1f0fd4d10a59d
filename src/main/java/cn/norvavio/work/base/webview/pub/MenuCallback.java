/*
 * Receives menu entries as label/id pairs parsed from page JavaScript.
 */
package cn.norvavio.work.base.webview.pub;

import android.support.v4.util.Pair;

import java.util.List;

public interface MenuCallback {
    void onMenusReceived(List<Pair<String, String>> menus);
}
