package cn.norvavio.moffice.main.local.home.share;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import cn.norvavio.moffice.other.FileUtil;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.moffice.res.R;

import java.io.File;

/**
 * The share panel's targets as WeChat's own share screens: a send intent for the chat (friend) or
 * the moments screen, with the file, or with a line about the app when there is no file. There is
 * no WeChat SDK in the tree, so the intent is the whole share.
 */
public class WechatShareLauncher implements ShareCallback {
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    public static final String FRIEND_SCREEN = "com.tencent.mm.ui.tools.ShareImgUI";
    public static final String MOMENTS_SCREEN = "com.tencent.mm.ui.tools.ShareToTimeLineUI";

    private final Context context;

    public WechatShareLauncher(Context context) {
        this.context = context;
    }

    @Override
    public void shareFileToWechatFriend(String path) {
        start(fileIntent(FRIEND_SCREEN, path));
    }

    @Override
    public void shareFileToWechatMoments(String path) {
        start(fileIntent(MOMENTS_SCREEN, path));
    }

    @Override
    public void shareToWechatFriend() {
        start(textIntent(FRIEND_SCREEN));
    }

    @Override
    public void shareToWechatMoments() {
        start(textIntent(MOMENTS_SCREEN));
    }

    private Intent fileIntent(String screen, String path) {
        File file = new File(path);
        String type = FileUtil.getMimeType(file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setComponent(new ComponentName(WECHAT_PACKAGE, screen));
        intent.setType(type != null ? type : "*/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        return intent;
    }

    private Intent textIntent(String screen) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setComponent(new ComponentName(WECHAT_PACKAGE, screen));
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name));
        return intent;
    }

    /** Without WeChat on the device the user is told the share could not start. */
    private void start(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToastResWithDuration(context, R.string.public_share_wechat_missing, Toast.LENGTH_SHORT);
        }
    }
}
