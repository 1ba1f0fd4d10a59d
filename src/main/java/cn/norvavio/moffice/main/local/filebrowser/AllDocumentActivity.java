/*
 * Hosts the all-documents screen, which uses an AllDocFragment page as its presenter and passes it
 * key, resume and configuration events. When the orientation changes, the page gets onPageChanged
 * at once and onPageLoaded after the next layout pass. The back key either interrupts a running
 * FileListLoader and restarts a fresh scan with a progress indicator, or closes the screen or
 * leaves the current mode. A pool-thread task fills deviceInfo from AdSizeHelper. Pause and
 * destroy touch the DelayedNotifier only when deviceInfo is non-null.
 */
package cn.norvavio.moffice.main.local.filebrowser;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewTreeObserver;

import cn.norvavio.moffice.main.ActivityNavigator;
import cn.norvavio.moffice.main.DelayedNotifier;
import cn.norvavio.moffice.main.common.progress.ProgressManager;
import cn.norvavio.moffice.main.framework.Page;
import cn.norvavio.moffice.main.framework.trace.Tracer;
import cn.norvavio.moffice.main.local.filebrowser.home.AllDocFragment;
import cn.norvavio.moffice.main.local.filebrowser.operator.scan.ScanCache;
import cn.norvavio.moffice.main.local.filebrowser.operator.seek.BrowserFinder;
import cn.norvavio.moffice.main.local.filebrowser.operator.seek.IFinder;
import cn.norvavio.moffice.main.local.filebrowser.search.FileListLoader;
import cn.norvavio.moffice.other.async.LooperThreadPool;
import cn.norvavio.moffice.util.AdInfo;
import cn.norvavio.moffice.util.AdSizeHelper;

public class AllDocumentActivity extends BaseBrowserActivity {
    /**
     * Last orientation seen. onConfigurationChanged compares against it, so the page is notified
     * only on a real change, such as portrait to landscape.
     */
    private int orientation;
    /**
     * Written on a LooperThreadPool thread and read in onPause and onDestroy. It stays null until
     * that task finishes, so an early pause or destroy skips the notifier calls.
     */
    private AdInfo deviceInfo;

    @Override
    protected Page newPresenter() {
        return new AllDocFragment(this);
    }

    @Override
    protected Page getBasePresenter() {
        return getPage();
    }
    
    protected AllDocFragment getPage() {
        // The cast holds because newPresenter always creates an AllDocFragment.
        return (AllDocFragment) presenter;
    }

    public int updateOrientation() {
        // Stores the current configuration orientation in the field and also returns it.
        orientation = getResources().getConfiguration().orientation;
        return orientation;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // When the navigator reports that a home switch is needed, the page is not updated for
        // this change.
        if (ActivityNavigator.isHomeSwitchNeeded(this)) {
            return;
        }
        if (orientation != newConfig.orientation) {
            orientation = newConfig.orientation;
            getPage().onPageChanged(orientation);
            if (getWindow() != null) {
                // The listener removes itself on its first callback, so one change produces
                // exactly one onPageLoaded.
                getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
            }
        }
    }

    // Applies the new orientation once after the next layout pass
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Reads the field at layout time, so it passes the orientation from the latest change.
            getPage().onPageLoaded(orientation);
            if (getWindow() != null) {
                getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base class sees the value during its own setup.
        newStyle = false;
        // Captured before super.onCreate, so the traced time includes the base setup.
        long startTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        orientation = updateOrientation();
        initDeviceInfoAsync();
        Tracer.logMethodTime("TypeGroup", startTime, "onCreate");
    }
    
    private void initDeviceInfoAsync() {
        LooperThreadPool.post(new Runnable() {
            @Override
            public void run() {
                deviceInfo = AdSizeHelper.getAllDocAd();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Runs before super.onDestroy, while the page and its path controller are still in place.
        getPage().getPathController().resetSearch();
        super.onDestroy();
        // The notifier is released only if the ad info was obtained.
        if(deviceInfo!=null) {
            DelayedNotifier.getInstance().release();
            deviceInfo = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key this stays false even after the key is acted on; only other keys return
        // the base result.
        boolean handled = false;

        if(keyCode == KeyEvent.KEYCODE_BACK) {
            //判断是否已经在加载列表
            IFinder.Listener listener = getPage().getPathController().fileOperator.getFinderListener();
            // A loadState of 1 means a load is in progress. The loader is reset to state 0, marked
            // finished and its load limit cleared before the list is rebuilt.
            if(listener != null && listener instanceof FileListLoader && ((FileListLoader)listener).loadState == 1){
                ((FileListLoader)listener).loadState = 0;
                ((FileListLoader)listener).hasLoadedMore = true;
                ((FileListLoader)listener).markFinished();
                ((FileListLoader)listener).resetLoadLimit();

                // Clears the list, shows progress and marks every ScanCache entry dirty. The
                // finder is then asked for an OnFresh pass with the cache flags, so the list
                // refills from a new scan.
                getPage().getFileListView().clearList();
                ProgressManager.showProgress(this);
                ScanCache.getInstance().markAllDirty();
                BrowserFinder.getInstance().sendProgress(IFinder.SeekType.OnFresh, ScanCache.getInstance().getFlags());
            }else{
                if(listener != null && listener instanceof FileListLoader){
                    ((FileListLoader)listener).markFinished();
                }

                int state = getPage().getPathController().getCurrentFragment().getType();
                // The activity closes only for mode type 1 with nowhere to go back, or for type 8;
                // otherwise back leaves the current mode (search or delete selection).
                boolean isExitByBack = (state == 1 && getPage().getPathController().fileOperator.isRoot()) || state == 8;

                if (isExitByBack) {
                    finish();
                } else {
                    getPage().getPathController().leaveMode();
                }
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key-up events are handled entirely by the page.
        return getPage().handleKey(keyCode, event);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        if(deviceInfo != null) {
            // Pending notifications are cancelled only when deviceInfo was set.
            DelayedNotifier.getInstance().cancel();
        }
        //判断是否已经在加载列表
        IFinder.Listener listener = getPage().getPathController().fileOperator.getFinderListener();
        if(listener != null && listener instanceof FileListLoader){
            ((FileListLoader)listener).markFinished();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isReady(true)) {
            // Runs only when isReady(true) passes. The list is reloaded and onItemClick is then
            // called with null.
            getPage().refreshCurrentList();
            getPage().onItemClick(null);
        }
    }

}
