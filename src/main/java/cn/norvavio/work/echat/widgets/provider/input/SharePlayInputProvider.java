/*
 * Adds a chat extension button that lets the user pick a document through an office app and share
 * it for joint playback. onPluginClick asks SharePlayHelper for a package and starts a content
 * picker limited to that package. onActivityResult turns the returned data into a local path.
 * handlePickedPath hands an existing file to the helper, whose callback supplies the URL that
 * sendSharePlayMessage posts to the current conversation.
 */
package cn.norvavio.work.echat.widgets.provider.input;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.util.LauncherUtil;
import cn.norvavio.work.echat.R;
import cn.norvavio.work.echat.message.SharePlayMessage;
import cn.norvavio.work.impub.util.UriFileUtil;
import cn.norvavio.work.echat.shareplay.SharePlayHelper;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.io.File;

public class SharePlayInputProvider extends InputProvider.ExtendProvider {
    private static final String TAG = SharePlayInputProvider.class.getSimpleName();
    private Context context;

    private SharePlayHelper fileManager;

    public SharePlayInputProvider(RongContext context,
                                  SharePlayHelper fileManager) {
        super(context);

        this.context = context;
        this.fileManager = fileManager;
    }

    /**
     * Empty paths are ignored silently; a path that does not exist on disk shows a permission
     * toast instead of playing.
     */
    private void handlePickedPath(String path) {
        if (TextUtils.isEmpty(path)) return;
        final File file = new File(path);
        if (file.exists()) {
            fileManager.playFile(file, new SharePlayHelper.PlayCallback() {
                @Override
                public void onPlayed(String url) {
                    // The message carries the URL from the helper and only the file's base name.
                    sendSharePlayMessage(url, file.getName());
                }
            });
        } else {
            ToastUtil.showToastRes(context, R.string.echat_file_no_permission_access);
        }
    }

    private void sendSharePlayMessage(String url,
                                      String name) {
        Conversation conversation = getCurrentConversation();
        SharePlayMessage sharePlayMessage = SharePlayMessage.obtain(url, name);
        Message shareMessage = Message.obtain(conversation.getTargetId(),
                conversation.getConversationType(),
                sharePlayMessage);

        String uri = context.getResources().getString(
                R.string.echat_shareplay_message_push_content);
        // Sent with the push text resource and no callback, so the send result is not observed
        // here.
        RongIM.getInstance().sendMessage(shareMessage, uri, null, (IRongCallback.ISendMessageCallback) null);
    }

    @Override
    public Drawable obtainPluginDrawable(Context context) {
        return context.getResources().getDrawable(
                R.drawable.echat_ic_shareplay);
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return RongContext.getInstance().getString(R.string.echat_share_play);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On API 24 and above the picked uri is resolved through UriFileUtil without checking
        // resultCode; below that only RESULT_OK is handled and the uri's raw path is used
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Resolve the returned content uri to a local file path
            Intent intent = data;
            if (intent != null && intent.getData() != null) {
                String resolvedPath = UriFileUtil.getRealPath(
                        getContext(), intent.getData());
                handlePickedPath(resolvedPath);
            }
        } else {
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = data.getData();
                if (uri != null && !TextUtils.isEmpty(uri.getPath())) {
                    handlePickedPath(uri.getPath());
                }
            }
        }
    }

    @Override
    public void onPluginClick(View view) {
        // The picker starts only when fetchPath reports a package, and it uses request code 1.
        fileManager.fetchPath(view.getContext(), new LauncherUtil.OfficeAppCallback() {
            @Override
            public void onPackageFound(String packageName) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("application/wps");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setPackage(packageName);
                startActivityForResult(intent, 1);
            }
        });
    }
}
