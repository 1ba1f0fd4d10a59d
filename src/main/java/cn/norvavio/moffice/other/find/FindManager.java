/*
 * Owns one lazily built FindWebView for the host activity and keeps the PushBean the activity
 * hands it. The page's page-finished callback checks that stored bean. Every later getView call
 * returns the same instance, so setPushBean and getView work in either order.
 */
package cn.norvavio.moffice.other.find;

import android.app.Activity;
import android.content.res.Configuration;

import cn.norvavio.moffice.other.common.PushBean;

public class FindManager {
    private Activity activity;
    private FindWebView view;
    private PushBean pushBean;

    public FindManager(Activity activity) {
        this.activity = activity;
    }

    private void checkPushBean() {
        if (pushBean == null) {
        }
    }

    public FindWebView getView() {
        if (view == null) {
            view = new FindWebView(activity);
            view.setListener(new FindWebView.Listener() {
                @Override
                public void onPageStart() {
                }

                @Override
                public void onPageFinish() {
                    checkPushBean();
                }
            });
        }
        return view;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // Goes through getView, so a configuration change before any other call still builds the
        // page first.
        getView().switchSize2(newConfig.orientation);
    }

    public void setPushBean(PushBean pushBean) {
        this.pushBean = pushBean;
    }

}
