/*
 * Drives the image-pattern cells of the theme grid, one per PushBean. It binds each cell's
 * thumbnail, download progress, selection tick and version lock. A tap either applies an image
 * that is already present or asks the shared PushThemeDownloader to fetch it. Download callbacks
 * find their cell through the tag the adapter set on it, and when the download queue drains the
 * downloaded theme is applied unless it is already current. A selection change is animated only
 * within one second of the last tap, and ThemeHost receives both theme changes and the title share
 * action.
 */
package cn.norvavio.moffice.main.local.home.newui.theme;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.norvavio.moffice.main.common.ActivityLauncher;
import cn.norvavio.moffice.main.local.home.newui.theme.bean.PushItem;
import cn.norvavio.moffice.main.local.home.newui.theme.bean.ThemeItem;
import cn.norvavio.moffice.main.local.home.share.ShareCallback;
import cn.norvavio.moffice.main.local.home.share.WechatShareLauncher;
import cn.norvavio.moffice.main.local.home.theme.ImageTheme;
import cn.norvavio.moffice.main.local.home.theme.Theme;
import cn.norvavio.moffice.main.local.home.theme.ThemeCache;
import cn.norvavio.moffice.main.local.home.theme.ThemeManager;
import cn.norvavio.moffice.other.NetworkUtils;
import cn.norvavio.moffice.other.CustomDialog2;
import cn.norvavio.moffice.other.common.PushBean;
import cn.norvavio.moffice.other.common.PushManager;
import cn.norvavio.moffice.other.common.PushThemeDownloadKeeping;
import cn.norvavio.moffice.other.common.PushThemeDownloader;
import cn.norvavio.moffice.other.common.ThemeUtils;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.moffice.res.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 皮肤列表背景图功能的视图控制器
 */

public class ThemeGridController {

    private Context context;
    private GridView gridView;
    private ThemeHost callback;

    /**
     * Set by onThemeClicked only after its early returns. bindSelectedState compares against it to
     * choose between animating and setting alpha at once.
     */
    private long lastClickTime;

    public ThemeGridController(Context context, GridView gridView, ThemeHost callback) {
        this.context = context;
        this.gridView = gridView;
        this.callback = callback;
    }

    /**
     * Rebuilds the progress bar from the downloader's record each time a cell is bound. The
     * adapter reuses cell views, so without this a cell could keep another item's progress.
     */
    private void bindProgress(View view, PushBean data) {
        Object key = PushThemeDownloader.INSTANCE.keyOf(data);
        PushThemeDownloadKeeping.DownloadRecord rec = PushThemeDownloader.INSTANCE.getStatus(key);

        ProgressBar progress = (ProgressBar) view.findViewById(R.id.grid_item_progress);
        if (rec == null) {
            progress.setVisibility(View.GONE);
        } else {
            switch (rec.status) {
                // ready shows the bar but leaves its max and progress as they were; only progress
                // copies total and downloaded from the record.
                case ready:
                    progress.setVisibility(View.VISIBLE);
                    break;
                case progress:
                    progress.setMax(rec.total);
                    progress.setProgress(rec.downloaded);
                    progress.setVisibility(View.VISIBLE);
                    break;
                case success:
                case fail:
                    progress.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Compares version strings by String.compareTo, not by number. For example, a resourceVersion
     * of "10" against a local "9" gives a negative result, because '1' sorts before '9', so the
     * item counts as current. An empty version also counts as current. A null item or remark, or
     * any exception, gives false, which locks the cell.
     */
    private boolean isLocalVersionCurrent(PushBean item) {
        boolean result = true;
        if (null != item && item.remark != null) {
            try {
                String verStr = item.remark.resourceVersion;
                if (!TextUtils.isEmpty(verStr)) {
                    String lastVer = context.getString(R.string.home_theme_local_version);
                    int ret = verStr.compareTo(lastVer);
                    result = ret <= 0;
                }
            } catch (Exception e) {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    @SuppressLint("NewApi")
    private void bindSelectedState(View view, PushBean data) {
        ImageView selectedImg = (ImageView) view.findViewById(R.id.grid_item_image_selected);

        Theme theme = ThemeManager.getCurrentTheme();
        boolean selected = false;
        if (theme instanceof ImageTheme) {
            final ImageTheme imageTheme = (ImageTheme) theme;
            selected = imageTheme.matchesPush(data);
            if (selected) {
                callback.setTitleAction(true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new ThemeApplyDialog(v.getContext(), getMenuHost()).setPath(imageTheme.getFilePath("share")).show();
                    }
                });
            }
        }

        // Alpha 1 shows the tick and 0 hides it. It is only changed when it differs, so rebinding
        // a cell in the same state never restarts the animation.
        float alphaVal = selected ? 1 : 0;
        if (selectedImg.getAlpha() != alphaVal) {
            // 有过动画，认为被点击后刷新界面的，加动画
            long durationFromClick = System.currentTimeMillis() - lastClickTime;
            // Example: a tap followed by a rebind 400 ms later fades the tick in. A rebind caused
            // by scrolling long after the last tap sets the alpha at once.
            if (durationFromClick < 1000) {
                ViewPropertyAnimator animate = selectedImg.animate();
                animate.alpha(alphaVal).start();
            } else {
                selectedImg.setAlpha(alphaVal);
            }
        }
    }

    /**
     * Runs its checks in order. A version that is too new opens the update dialog, and tapping the
     * theme that is already applied does nothing. Otherwise it applies a cached image, starts a
     * download when online, or shows a toast when offline.
     */
    public void onThemeClicked(ThemeItem item) {
        final PushBean data = (PushBean) item.getData();
        if (!isLocalVersionCurrent(data)) {
            showVersionTooLowDialog();
        } else {
            ImageTheme current = null;
            if (ThemeManager.getCurrentTheme() != null && ThemeManager.getCurrentTheme() instanceof ImageTheme) {
                current = (ImageTheme) ThemeManager.getCurrentTheme();
            }
            if (current != null && current.matchesPush(data)) {
                return;
            }
            lastClickTime = System.currentTimeMillis();

            ImageTheme theme = ThemeCache.obtainPushTheme(data);
            if (theme.imageExists()) {
                // The pattern is saved before the host is notified, because the host's refresh
                // rebinds cells that read ThemeManager.getCurrentTheme.
                ThemeManager.savePushPattern(data);
                callback.onThemeChanged(current, theme);
            } else if (NetworkUtils.isNetworkConnected(context)) {
                // Nothing is applied here; the result arrives later through downloadListener, and
                // onQueueEmpty applies it.
                PushThemeDownloader.INSTANCE.requestDownload(data);
            } else {
                ToastUtil.showToastResWithDuration(context, R.string.documentmanager_qing_documentroam_filelist_records_fetch_fail, Toast.LENGTH_SHORT);
            }
        }
    }

    public List<PushItem> loadLocalThemes() {
        List<PushBean> data = PushManager.getInstance().getPushBeans(false);
        return toThemeItems(data);
    }

    /**
     * Never returns null. A null or empty input gives an empty list; otherwise there is one
     * PushItem per bean, in input order.
     */
    public List<PushItem> toThemeItems(List<PushBean> data) {
        List<PushItem> ret = new ArrayList<PushItem>();
        if (data == null || data.size() == 0) {
            return ret;
        }
        for (PushBean item : data) {
            PushItem themeItem = new PushItem(item);
            ret.add(themeItem);
        }
        return ret;
    }

    public void bindView(View view, ThemeImageManager imageManager, int iconWidth, int iconHeight, ThemeItem item) {
        PushBean data = (PushBean) item.getData();
        // The cache path is derived from the bean's url and serverType; the md5 is passed along
        // with it to the image manager.
        String cachePath = ThemeUtils.buildCachePath(data.url, "theme", data.serverType);

        ImageView imgView = (ImageView) view.findViewById(R.id.grid_item_image);
        imageManager.displayImage(imgView, data.url, cachePath, data.md5, iconWidth, iconHeight);

        // 统一处理下载状态
        bindProgress(view, data);

        // 选中状态检测
        bindSelectedState(view, data);

        View lockView = view.findViewById(R.id.grid_item_lock);
        // Uses the same test that makes onThemeClicked show the version dialog, so a locked cell
        // is exactly one whose tap opens it.
        if (isLocalVersionCurrent(data)) {
            lockView.setVisibility(View.GONE);
        } else {
            lockView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Has to be paired with unregisterListener, because the downloader is a shared instance that
     * would otherwise keep this listener, and with it the grid and context.
     */
    public void registerListener() {
        PushThemeDownloader.INSTANCE.setListener(downloadListener);
    }

    public void unregisterListener() {
        PushThemeDownloader.INSTANCE.removeListener(downloadListener);
    }

    /**
     * Each callback looks up its cell by key among the tags the adapter sets. A null lookup means
     * the cell is not on screen, so only the view update is skipped.
     */
    private PushThemeDownloader.DownloadListener2 downloadListener = new PushThemeDownloader.DownloadListener2() {
        @Override
        public void onStart(final Object key) {
            View downloadView = gridView.findViewWithTag(key);
            if (downloadView != null) {
                ProgressBar progress = (ProgressBar) downloadView.findViewById(R.id.grid_item_progress);
                // Resets to 0 so a cell does not briefly show a value left over from an earlier
                // download.
                progress.setProgress(0);
                progress.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onProgress(int downloaded, int total, Object key) {
            View downloadView = gridView.findViewWithTag(key);
            if (downloadView != null) {
                ProgressBar progress = (ProgressBar) downloadView.findViewById(R.id.grid_item_progress);
                progress.setMax(total);
                progress.setProgress(downloaded);
                progress.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onSuccess(Object key) {
            View downloadView = gridView.findViewWithTag(key);
            if (downloadView != null) {
                ProgressBar progress = (ProgressBar) downloadView.findViewById(R.id.grid_item_progress);
                progress.setVisibility(View.GONE);
            }
        }

        @Override
        public void onFail(Object key) {
            // The failure toast appears whether or not the cell is visible.
            ToastUtil.showToastResWithDuration(context, R.string.documentmanager_qing_documentroam_filelist_records_fetch_fail, Toast.LENGTH_SHORT);
            View downloadView = gridView.findViewWithTag(key);
            if (downloadView != null) {
                ProgressBar progress = (ProgressBar) downloadView.findViewById(R.id.grid_item_progress);
                progress.setVisibility(View.GONE);
            }
        }

        @Override
        public void onQueueEmpty(PushBean bean) {
            ImageTheme current = null;
            if (ThemeManager.getCurrentTheme() != null && ThemeManager.getCurrentTheme() instanceof ImageTheme) {
                current = (ImageTheme) ThemeManager.getCurrentTheme();
            }
            if (current != null && current.matchesPush(bean)) {
                return;
            } else {
                ImageTheme theme = ThemeCache.obtainPushTheme(bean);
                if (theme.imageExists()) {
                    ThemeManager.savePushPattern(bean);
                    callback.onThemeChanged(current, theme);
                }
            }
        }

    };

    /**
     * The update button calls ActivityLauncher.warmUp and calls it once more if the first call
     * throws. The cancel button has an empty handler.
     */
    private void showVersionTooLowDialog() {
        CustomDialog2 customDialog2 = new CustomDialog2(context);
        customDialog2.setMessage(R.string.home_theme_version_too_low);
        customDialog2.setPositiveButton(R.string.documentmanager_checkUpdate, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                try {
                    ActivityLauncher.warmUp(context);
                } catch (Exception e) {
                    e.printStackTrace();
                    ActivityLauncher.warmUp(context);
                }
            }
        });
        customDialog2.setNeutralButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        customDialog2.show();
    }

    /** The share panel's targets: WeChat's share screens. */
    private ShareCallback getMenuHost() {
        // Builds a new launcher on every call, using the controller's context rather than the
        // tapped view's.
        return new WechatShareLauncher(context);
    }
}
