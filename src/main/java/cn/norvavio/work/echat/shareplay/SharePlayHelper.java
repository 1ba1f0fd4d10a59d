/*
 * Drives office-app share play sessions, either presenting a local presentation file or joining a
 * remote session by access code. fetchPath must resolve the office app path before playFile is
 * called, because playFile hands that stored path to the player. The listener forwards a received
 * access code to the caller's PlayCallback. localPlaying is set by whichever play method ran last
 * and decides whether a finished-state toast is shown.
 */
package cn.norvavio.work.echat.shareplay;

import android.content.Context;
import android.text.TextUtils;

import cn.norvavio.moffice.shareplay.ShareplayManager;
import cn.norvavio.moffice.shareplay.exception.ShareplayException;
import cn.norvavio.moffice.shareplay.intent.ShareplayManagerImpl;
import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.util.LauncherUtil;
import cn.norvavio.work.echat.R;

import io.rong.imkit.RongContext;

import java.io.File;
import java.util.Locale;

public class SharePlayHelper {

    /**
     * Static and loaded lazily from resources on the first check, then shared by all instances.
     */
    public static String[] pptExtensions;
    private ShareplayManager player = null;
    private String sourcePath;
    private boolean localPlaying = false;
    private PlayCallback callback;

    public SharePlayHelper() {
        // The listener field is initialized before this constructor body runs, even though it is
        // declared below, so the player receives a non-null listener.
        player = new ShareplayManagerImpl(RongContext.getInstance(), listener);
    }

    ShareplayManager.ShareplayListener listener = new ShareplayManager.ShareplayListener() {
        @Override
        public void onConnectCode(int i) {

        }

        @Override
        public void onAccessCodeReceived(String filePath, String accessCode) {
            if (callback != null) {
                callback.onPlayed(filePath);
            }
        }

        @Override
        public void onStateChanged(int i) {
            // The condition reduces to state 1 or 2. The toast appears only for sessions joined
            // remotely, not for ones this device started.
            if (i != 3 && (i == 2 || i == 1)) {
                if (!localPlaying) {
                    ToastUtil.showToastRes(RongContext.getInstance(), R.string.echat_share_play_has_finished);
                }
            }
        }
    };

    private String getExtension(String filePath) {
        String ext;
        int i = filePath.lastIndexOf(".");
        if (i == -1) {
            ext = "";
        } else {
            // Takes the text after the last dot in lower case: Deck.PPTX gives pptx, and a name
            // with no dot gives an empty string.
            ext = filePath.substring(i + 1, filePath.length()).toLowerCase(Locale.getDefault());
        }
        return ext;
    }

    private boolean isPptFile(File resource) {
        if (resource != null) {
            if (pptExtensions == null) {
                pptExtensions = RongContext.getInstance().getResources().getStringArray(R.array.echat_array_ppt);
            }
            String filePath = resource.getName();
            if (!TextUtils.isEmpty(filePath)) {
                String extension = getExtension(filePath);
                // The comparison ignores case, and the whole extension must match an array entry.
                return containsIgnoreCase(pptExtensions, extension);
            }
        }
        return false;
    }

    private boolean containsIgnoreCase(String[] ar, String str) {
        if (ar != null) {
            for (String item : ar) {
                if (str.equalsIgnoreCase(item))
                    return true;
            }
        }
        return false;
    }

    // Resolves the office app path and keeps it for later playback.
    public void fetchPath(final Context context, final LauncherUtil.OfficeAppCallback appCallback) {
        LauncherUtil.withOfficeAppOrToast(context, new LauncherUtil.OfficeAppCallback() {
            @Override
            public void onPackageFound(String path) {
                sourcePath = path;
                // The path is stored before it is forwarded, so code run by appCallback already
                // sees the new sourcePath.
                appCallback.onPackageFound(sourcePath);
            }
        });
    }

    public void playRemote(final Context context, final String accessCode) {
        fetchPath(context, new LauncherUtil.OfficeAppCallback() {
            @Override
            public void onPackageFound(String path) {
                try {
                    localPlaying = false;
                    player.connectShareplay(path, accessCode, null);
                } catch (ShareplayException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void playFile(File file, PlayCallback callback) {
        if (!isPptFile(file)) {
            ToastUtil.showToastRes(BaseApplication.getInstance(), R.string.echat_share_play_un_support_file_type);
            return;
        }
        // The callback is stored only after the file type check passes, so an unsupported file
        // keeps any earlier callback.
        this.callback = callback;
        try {
            localPlaying = true;
            player.startShareplay(sourcePath, file.getPath(), null);
        } catch (ShareplayException e) {
            e.printStackTrace();
        }
    }

    public interface PlayCallback {
        void onPlayed(String filepath);
    }
}
