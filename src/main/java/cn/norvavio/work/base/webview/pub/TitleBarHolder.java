/*
 * Wraps a title TextView and an action ImageView so web view clients can set the page title and
 * show or hide the action.
 */
package cn.norvavio.work.base.webview.pub;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class TitleBarHolder {
    private TextView titleView;
    private ImageView actionView;

    public TitleBarHolder(TextView titleView, ImageView actionView) {
        this.titleView = titleView;
        this.actionView = actionView;
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
    }

    public void setActionVisible(boolean visible) {
        // GONE takes the action out of the layout instead of leaving an empty space.
        this.actionView.setVisibility(visible?View.VISIBLE:View.GONE);
    }
}
