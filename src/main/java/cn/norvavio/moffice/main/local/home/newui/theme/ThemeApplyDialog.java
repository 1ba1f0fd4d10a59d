/*
 * Checks a theme image path, then hands the file to WeChat through the panel's listener.
 * resolveHost sends it to a friend chat and initialize sends it to Moments. setPath has to be
 * called before either one; an empty path or a missing file shows a load-error toast and shares
 * nothing.
 */
package cn.norvavio.moffice.main.local.home.newui.theme;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import cn.norvavio.moffice.main.local.home.share.ShareCallback;
import cn.norvavio.moffice.main.local.home.share.WechatSharePanel;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.moffice.res.R;

import java.io.File;

public class ThemeApplyDialog extends WechatSharePanel {

    private String path;

    public ThemeApplyDialog(Context context, ShareCallback host) {
        super(context, host);
    }

    /**
     * Returns this so a caller can chain straight into show(), as ThemeGridController does.
     */
    public ThemeApplyDialog setPath(String path) {
        this.path = path;
        return this;
    }

    @Override
    protected void resolveHost() {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            ToastUtil.showToastResWithDuration(getContext(), R.string.home_theme_load_error, Toast.LENGTH_SHORT);
            return;
        }
        listener.shareFileToWechatFriend(path);
    }

    @Override
    protected void initialize() {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            ToastUtil.showToastResWithDuration(getContext(), R.string.home_theme_load_error, Toast.LENGTH_SHORT);
            return;
        }
        listener.shareFileToWechatMoments(path);
    }

}
