/*
 * Holds two optional web views. releaseWebViews removes each one's child views and clears its
 * reference, so a repeat call does nothing.
 */
package cn.norvavio.moffice.main.local.home.newui.theme;

import android.webkit.WebView;

public class ThemeWebViewHolder {
	private WebView primaryWebView;
	private WebView secondaryWebView;

	public void releaseWebViews() {
		if (primaryWebView != null) {
			primaryWebView.removeAllViews();
			primaryWebView = null;
		}

		if (secondaryWebView != null) {
			secondaryWebView.removeAllViews();
			secondaryWebView = null;
		}
	}

}
