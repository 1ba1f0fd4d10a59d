/*
 * Decides whether to show a server-configured promo bubble, downloads its image into a local cache
 * and fades it into a BubbleView. shouldShowBubble must run first, because it loads the
 * BubbleConfig that the other methods read, and until then the getters return null. The download
 * and the bitmap loading run on worker threads, and view updates are posted to the main looper.
 * The downloading, shownUrl and bubbleVisible fields are shared between these threads.
 * recordBubbleImage persists the shown URL, so shouldShowBubble rejects that URL on later runs.
 */
package cn.norvavio.moffice.main.local.home.newui.theme.newtheme;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;

import cn.norvavio.work.base.datastorage.DataModel;
import cn.norvavio.moffice.main.framework.datastorage.PersistentsMgr;
import cn.norvavio.moffice.other.NetworkUtils;
import cn.norvavio.moffice.other.common.ThemeUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 皮肤商店的等待气泡控制类
 *
 */
public class ThemeBubbleControl {
    private Context context;
    /**
     * Bound to the main looper, so work posted from the worker threads can touch views.
     */
    private Handler mainHandler;
    private BubbleConfigLoader.BubbleConfig bubbleConfig;
    /**
     * Set by startDownload and cleared in DownloadThread's finally block; while it is true,
     * further startDownload calls do nothing.
     */
    private boolean downloading = false;

    
    // 渲染类型 ： 皮肤、模版
    public static enum SkipType {
        Theme, Template
    }

    
    // 当前显示的图片
    private String shownUrl = null;
    /**
     * shownUrl holds the URL that ShowBubbleThread last put on screen. When bubbleVisible is true,
     * showBubble returns at once, and the main-thread post sets it back to false.
     */
    private boolean bubbleVisible = false;
    
    public ThemeBubbleControl(Context context) {
        this.context = context;
        mainHandler = new Handler(Looper.getMainLooper());
    }
    
    /*
     * 是否客户端已经存储了该图片资源
     * */
    
    private List<String> getCachedImageUrls() {
        // Uses the same file name and key that recordBubbleImage writes to.
        BubbleImageBean bean = (BubbleImageBean) PersistentsMgr.getDefault().getObject("bubble_iamgeurl_filename", "bubble_iamgeurl_key");
        if (bean != null) {
            return bean.bubbleImageUrl;
        }
        // Null means nothing has been recorded yet, and shouldShowBubble treats that as the image
        // not having been seen.
        return null;
    }

    /*
     * 记录当前的图片
     * */
    
    public void recordBubbleImage() {
        if (bubbleConfig != null) {
            String url = bubbleConfig.imageUrl;
            BubbleImageBean bean = (BubbleImageBean) PersistentsMgr.getDefault().getObject("bubble_iamgeurl_filename", "bubble_iamgeurl_key");
            if (bean == null) {
                bean = new BubbleImageBean();
                bean.bubbleImageUrl = new ArrayList<String>();
            }
            // There is no duplicate check, so a second call for the same URL stores it again; the
            // contains check in shouldShowBubble is unaffected.
            bean.bubbleImageUrl.add(url);

            PersistentsMgr.getDefault().putObject("bubble_iamgeurl_filename", "bubble_iamgeurl_key", bean);
        }

    }
    
    /*
     * 展示气泡
     * */
    public void showBubble(BubbleView bubbleView) {
    	// The URL check compares references, so it matches only while
    	// bubbleConfig is the same object that set shownUrl. Each shouldShowBubble call loads new
    	// strings. bubbleConfig must be loaded before this is called with a visible view.
    	if (bubbleVisible || (bubbleView.getVisibility() == View.VISIBLE && shownUrl == bubbleConfig.imageUrl)) {
    		return;
    	}
        new ShowBubbleThread(bubbleView).start();
    }
    
    /*
     * 是否显示气泡
     **/
    public boolean shouldShowBubble() {
        boolean result = false;
        // Reloads the config on every call and replaces the one the other methods read.
        bubbleConfig = BubbleConfigLoader.loadBubbleConfig(context);
        // Example: with the config on, showArea true and the recorded list [A], imageUrl B gives
        // true and A gives false. A null config, showArea false or an empty imageUrl gives false.
        if (bubbleConfig != null && bubbleConfig.showArea && !(bubbleConfig.imageUrl == null || "".equals(bubbleConfig.imageUrl))) {
            List<String> cachedUrls = getCachedImageUrls();
            if (cachedUrls == null) {
                result = true;
            } else if (!cachedUrls.contains(bubbleConfig.imageUrl)) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    
    /*
     * 获取要跳转的类型 也就是渲染的类型
     * */
    public SkipType getSkipType() {
        if (bubbleConfig == null) {
            return null;
        }
        if (TextUtils.isEmpty(bubbleConfig.skipType)) {
            return SkipType.Theme;
        }
        
        try {
            // "1" gives Template. "0", other numbers such as "2", and non-numeric text (which
            // throws NumberFormatException) all give Theme.
            int type = Integer.valueOf(bubbleConfig.skipType);
            switch (type) {
                case 0:
                    return SkipType.Theme;
                case 1:
                    return SkipType.Template;
                default:
                    return SkipType.Theme;
            }
        } catch (Exception e) {
            return SkipType.Theme;
        }

    }

    /*
     * 跳转模版链接地址  TemplateLinkUrl
     * */
    public String getTemplateLinkUrl() {
        if (bubbleConfig == null) {
            return null;
        }
        return bubbleConfig.templateLinkUrl;
    }
    
    /*
     * 获取到皮肤链接地址
     * */

    public String getThemeLinkUrl() {
        if (bubbleConfig == null) {
            return null;
        }
        return bubbleConfig.themeLinkUrl;
    }
    
    /*
     * 开始下载
     * */
    
    public void startDownload() {
        // A call made while a download is running is ignored rather than queued.
        if (!downloading) {
            downloading = true;
            new DownloadThread().start();
        }
    }

    /**
     * Loads the bitmap off the main thread and then posts the view update. bubbleConfig is read
     * again inside the posted Runnable, so a shouldShowBubble call in between changes the URL
     * recorded in shownUrl.
     */
    private class ShowBubbleThread extends Thread {
        private BubbleView bubbleView;
        private Bitmap bitmap;

        public ShowBubbleThread(BubbleView bubbleView) {
            this.bubbleView = bubbleView;

        }

        @Override
        public void run() {
            if (bubbleConfig != null && bubbleConfig.imageUrl != null) {
                // Passes the same "bubble_type" and "cn" arguments that buildCachePath uses for
                // the cache file below.
                bitmap = ThemeUtils.loadBitmap(context,
                        bubbleConfig.imageUrl, "cn", "bubble_type");
                if (bitmap != null) {

                    // 设置气泡背景
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            if (bubbleView != null) {
                            	shownUrl = bubbleConfig.imageUrl;
                                bubbleView.setBitmapImage(bitmap);

                                // Fades from alpha 0 to 1 over 150ms, speeding up as it goes.
                                // clearAnimation first stops any fade still running, and
                                // setFillAfter keeps the view fully opaque once the animation
                                // ends.
                                AlphaAnimation animation = new AlphaAnimation(0,
                                        1);
                                animation.setFillAfter(true);
                                animation.setDuration(150);
                                animation.setInterpolator(new AccelerateInterpolator());
                                bubbleView.clearAnimation();
                                bubbleView.startAnimation(animation);
                                bubbleView.setVisibility(View.VISIBLE);
                                bubbleVisible = false;
                            }

                        }
                    });

                } else {
                	// The cached file yielded no bitmap, so it is deleted; isBubbleDownloaded then
                	// reports false and a later startDownload writes the file again.
                	if (isBubbleDownloaded()) {
                    	new File(ThemeUtils.buildCachePath(bubbleConfig.imageUrl,
                                "bubble_type", "cn")).delete();
                	}
                }
            }

        }
    }

    /*
     * 仅用于判断本地文件是否已经下载
     * */
    
    public boolean isBubbleDownloaded() {
        // Checks the path built from imageUrl with "bubble_type" and "cn", the same path
        // DownloadThread writes and ShowBubbleThread deletes; with no config it returns false.
        if (bubbleConfig != null) {
            File cacheFile = new File(
                    ThemeUtils.buildCachePath(bubbleConfig.imageUrl,
                            "bubble_type", "cn"));
            if (cacheFile.exists()) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }
    
    /*
     * 下载进程
     * */
    
    private class DownloadThread extends Thread {

        @Override
        public void run() {
            if (bubbleConfig != null && bubbleConfig.imageUrl != null) {
                File cacheFile = new File(ThemeUtils.buildCachePath(
                        bubbleConfig.imageUrl, "bubble_type", "cn"));

                InputStream is = null;
                OutputStream os = null;
                try {
                    // Any older copy is removed and the parent directories created first, because
                    // createNewFile throws IOException when the directory is missing.
                    if (cacheFile.exists()) {
                        cacheFile.delete();
                    }
                    if (!cacheFile.getParentFile().exists()) {
                        cacheFile.getParentFile().mkdirs();
                    }
                    cacheFile.createNewFile();
                    is = NetworkUtils.openGetStream(
                            bubbleConfig.imageUrl, null);
                    os = new FileOutputStream(cacheFile);
                    // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    while (true) {
                        len = is.read(buffer);
                        if (len == -1) {
                            break;
                        }
                        os.write(buffer, 0, len);
                    }

                } catch (IOException e) {
                    // Deleting the partial file keeps isBubbleDownloaded from reporting a
                    // truncated image as downloaded.
                    e.printStackTrace();
                    cacheFile.delete();
                } finally {
                	// Runs whether the copy succeeded or failed, and errors from closing the
                	// streams are ignored.
                	downloading = false;
                    if (is != null) {
                        try {
                            is.close();
                        } catch (Exception e) {

                        }
                    }
                    if (os != null) {
                        try {
                            os.close();
                        } catch (Exception e) {

                        }
                    }
                }

            }

        }
    }

    // 记录当前显示的气泡
    public static class BubbleImageBean implements DataModel {
        private static final long serialVersionUID = 1L;
        /**
         * Holds every URL passed to recordBubbleImage, in call order; Gson reads and writes it
         * under the name bubbleImageUrl.
         */
        @Expose
        @SerializedName("bubbleImageUrl")
        public List<String> bubbleImageUrl;
    }

}
