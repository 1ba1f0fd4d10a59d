/*
 * Hosts the home screen: createPage builds a HomePage and a FlowTipController, and the lifecycle
 * methods forward events to them, to the Japan prompt helper and to the ad listener. Launch
 * intents are routed three ways. Desktop shortcuts go to a ShortcutDispatcher on the main thread,
 * a key_request of request_open starts the open activity, and a login flag starts roaming login.
 * When forced login is on, shortcut handling moves from onCreate and onNewIntent to onResume
 * through intentDeferred. Ad info loads on a pool thread and gates a timed ListenerBroadcaster
 * post on each resume. The page's HomeStartState decides which startup hooks run when the window
 * gains focus.
 */
package cn.norvavio.moffice.main.local.home;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import cn.norvavio.moffice.main.AppExitHelper;
import cn.norvavio.moffice.main.ActivityStateManager;
import cn.norvavio.moffice.main.ListenerBroadcaster;
import cn.norvavio.moffice.main.StartupHelper;
import cn.norvavio.moffice.main.common.ActivityLauncher;
import cn.norvavio.moffice.main.common.PersistentPublicKeys;
import cn.norvavio.moffice.main.framework.BaseActivity;
import cn.norvavio.moffice.main.framework.Page;
import cn.norvavio.moffice.main.framework.datastorage.PersistentsMgr;
import cn.norvavio.moffice.main.framework.eventcenter.EventCenter;
import cn.norvavio.moffice.main.framework.eventcenter.EventName;
import cn.norvavio.moffice.main.lifecycle.JapanPromptHelper;
import cn.norvavio.moffice.main.local.flowtip.FlowTipController;
import cn.norvavio.moffice.main.local.home.panel.HomePage;
import cn.norvavio.moffice.main.local.home.panel.MorePopupMenu;
import cn.norvavio.moffice.other.RoamingManager;
import cn.norvavio.moffice.other.VersionManager;
import cn.norvavio.moffice.other.async.LooperThreadPool;
import cn.norvavio.moffice.other.async.MainThreadHandler;
import cn.norvavio.moffice.other.quickcharge.QuickChargeBroadcasts;
import cn.norvavio.moffice.other.quickcharge.QuickChargeSettings;
import cn.norvavio.moffice.other.service.CompatHelper;
import cn.norvavio.moffice.other.service.PluginLoader;
import cn.norvavio.moffice.other.service.ServiceLauncher;
import cn.norvavio.moffice.other.service.StatsServiceClient;
import cn.norvavio.moffice.other.open.ShortcutDispatcher;
import cn.norvavio.moffice.other.open.ShortcutHelper;
import cn.norvavio.moffice.util.AdInfo;
import cn.norvavio.moffice.util.AdSizeHelper;
import cn.norvavio.work.base.permission.PermissionManager;

import java.util.ArrayList;

/**
 * 首页Activity
 */
public class HomeActivity extends BaseActivity {
    private HomePage homePage;
    private FlowTipController flowTipController;
    private BroadcastReceiver receiver;
    private JapanPromptHelper japanPromptHelper;

    /**
     * True while a shortcut intent waits for onResume because forced login is on; set in onCreate
     * and onNewIntent, cleared once the shortcut is handled.
     */
    private boolean intentDeferred;

    /**
     * Written by a pool thread in loadAdInfo and read on the main thread; while it is still null,
     * the ad steps in onPause, onDestroy and checkHomeTimeout are skipped.
     */
    private AdInfo adInfo;

    /**
     * Keeps every dispatcher created by handleShortcutIntent so that onDestroy can cancel them
     * all.
     */
    private final ArrayList<ShortcutDispatcher> shortcutDispatchers =
            new ArrayList<ShortcutDispatcher>();

    /**
     * Starts roaming login only when the intent asks for it and no user is logged in yet; a null
     * intent does nothing.
     */
    private void checkLoginRequest(Intent intent) {
        if (intent != null
                && intent.getBooleanExtra("PUBLIC_HOME_NEED_LOGIN", false)) {
            if (!RoamingManager.isLoggedIn()) {
                RoamingManager.initActivity(this);
            }
        }
    }

    @Override
    protected Page createPage() {
        // The lifecycle methods below use both objects without null checks, so they rely on this
        // having run first.
        homePage = new HomePage(this);
        flowTipController = new FlowTipController(this);
        return homePage;
    }

    @Override
    protected String getPageName() {
        return HomeActivity.class.getSimpleName();
    }

    protected HomePage getHomePage() {
        return (HomePage) page;
    }

    protected void exitPage() {
        homePage.exitPage();
    }


    @Override
    protected Page getPage() {
        return getHomePage();
    }

    @Override
    protected void releaseActivity() {
        scheduleRelease(HomeActivity.this, new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        homePage.onConfigurationChanged(newConfig);
    }

    /**
     * Returns true only when key_request is request_open and the open activity was started; a
     * missing or different request gives false.
     */
    private boolean handleRequestIntent() {
        boolean result = false;
        Intent intent = getIntent();
        if (intent != null) {
            String request = intent.getStringExtra("key_request");
            if (request != null) {
                intent.getStringExtra("public_access_QRcode");
                intent.getExtras().getInt("KEY_HOME_SELECT_MODE");
                if ("request_open".equals(request)) {
                    ActivityLauncher.startOpenActivity(this);
                    result = true;
                }
            }
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (PluginLoader.isFrameworkReady()) {
            StatsServiceClient.getInstance().record("PreHomeActivityOnCreate");
        }
        // Set before super.onCreate runs; the write-storage permission is instead checked on every
        // onResume.
        storagePermissionRequired = false;
        super.onCreate(savedInstanceState);
        japanPromptHelper = new JapanPromptHelper(this);

        // With forced login the shortcut waits for onResume, which handles it and clears the flag;
        // otherwise it is dispatched right away.
        if (VersionManager.isForceLogin()) {
            intentDeferred = true;
        } else {
            handleShortcutIntent(getIntent());
            intentDeferred = false;
        }
        handleRequestIntent();
        // The receiver is kept so that onDestroy can unregister it.
        receiver = CompatHelper.registerAirplaneReceiver(this);
        // 后台读取广告信息
        loadAdInfo();

        checkLoginRequest(getIntent());
        if (PluginLoader.isFrameworkReady()) {
            StatsServiceClient.getInstance().record("PostHomeActivityOnCreate");
        }
    }

    /**
     * Acts once per intent: the extra is reset to false after the ServiceLauncher is created, so
     * later resumes with the same intent skip it.
     */
    private void checkAutoUpdate() {
        if (getIntent().getBooleanExtra("AC_HOME_AUTOUPDATE", false)) {
            new ServiceLauncher(this, "flow_tip_check_update",
                    VersionManager.getInstance().isFlowTipShown()) {
                @Override
                public void onStartRemote() {
                    // 不做任何事
                }
            };
            getIntent().putExtra("AC_HOME_AUTOUPDATE", false);
        }
    }

    private void loadAdInfo() {
        LooperThreadPool.post(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread, so an onResume that comes before this finishes still
                // sees null and skips checkHomeTimeout.
                adInfo = AdSizeHelper.getHomepageAd();
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (PluginLoader.isFrameworkReady()) {
            StatsServiceClient.getInstance().record("PreHomeActivityOnDestroy");
        }
        CompatHelper.unregisterSafely(this, receiver);
        receiver = null;
        // 释放广告资源
        if (adInfo != null) {
            ListenerBroadcaster.getInstance().release();
            adInfo = null;
        }
        // Cancels every dispatcher created by handleShortcutIntent, then empties the list.
        for (ShortcutDispatcher shortcutDispatcher : shortcutDispatchers) {
            shortcutDispatcher.cancel();
        }
        shortcutDispatchers.clear();
        homePage.destroyPage();
        if (japanPromptHelper != null) {
            japanPromptHelper.onDestroy();
        }
        // App exit runs before super.onDestroy; the post-destroy stat is recorded after both.
        AppExitHelper.exitApp(this);
        super.onDestroy();

        if (PluginLoader.isFrameworkReady()) {
            StatsServiceClient.getInstance().record("PostHomeActivityOnDestroy");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
            // Back and Escape are always consumed here: the page first hides any floating view,
            // and only then does the runnable mark the back key as handled.
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ESCAPE:
                Runnable afterhidden = new Runnable() {

                    @Override
                    public void run() {
                        backKeyHandled = true;
                    }
                };
                homePage.runAfterFloatingHidden(afterhidden);
                result = true;
                break;

            default:
                result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that getIntent in the steps below and in onResume sees the
        // new one.
        setIntent(intent);

        if (VersionManager.isForceLogin()) {
            intentDeferred = true;
        } else {
            handleShortcutIntent(getIntent());
            intentDeferred = false;
        }
        handleRequestIntent();
        checkLoginRequest(intent);
    }

    @Override
    protected void onPause() {
        if (PluginLoader.isFrameworkReady()) {
            StatsServiceClient.getInstance().record("PreHomeActivityOnPause");
        }

        super.onPause();
        // 释放广播资源
        if (adInfo != null) {
            ListenerBroadcaster.getInstance().cancel();
        }
        flowTipController.cancelTips();
        if (japanPromptHelper != null) {
            japanPromptHelper.stopPrompt();
        }
        MorePopupMenu.DismissHandler.getInstance().disable();
        if (PluginLoader.isFrameworkReady()) {
            StatsServiceClient.getInstance().record("PostHomeActivityOnPause");
        }
        // 停止banner自动轮播
        EventCenter.getInstance().postEvent(EventName.home_banner_push_auto, false);
    }

    @Override
    protected void onResume() {
        // Cleared on every resume; only the runnable from onKeyDown sets it again.
        backKeyHandled = false;
        if (PluginLoader.isFrameworkReady()) {
            StatsServiceClient.getInstance().record("PreHomeActivityOnResume");
        }
        // 检查存储权限
        if (!PermissionManager.hasPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            PermissionManager.request(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // Handles a shortcut deferred by onCreate or onNewIntent before super.onResume; clearing
        // the flag makes it run once.
        if (VersionManager.isForceLogin() && intentDeferred) {
            handleShortcutIntent(getIntent());
            intentDeferred = false;
        }

        super.onResume();

        MorePopupMenu.DismissHandler.getInstance().runPendingAction();

        // The page refreshes exactly once per resume: here when not first start, or in the posted
        // runnable on first start.
        boolean needResume = homePage.getStartState() != HomeStartState.FIRST_START;
        if (needResume) {
            getHomePage().refreshPage();
        }

        ActivityStateManager.setForceFlag(true);
        final boolean _needResume = needResume;
        // Posted to the page view, so flow tips and the Japan prompt start after the work now
        // queued on the main thread.
        homePage.createView().post(new Runnable() {
            @Override
            public void run() {
                if (!_needResume) {
                    homePage.refreshPage();
                }
                flowTipController.start();
                if (japanPromptHelper != null) {
                    japanPromptHelper.onResume();
                }
            }
        });

        checkAutoUpdate();


        CompatHelper.initBundle(getApplicationContext());

        // Depends on adInfo, so it does nothing until the background load in loadAdInfo has
        // finished.
        checkHomeTimeout();
        // 根据闪电充电设置发送广播
        if (QuickChargeSettings.isScreensaverEnabled(this)) {
            if (!QuickChargeSettings.isQuickChargeSupported()
                    && QuickChargeSettings.wasServerParamsRequested()) {
                QuickChargeBroadcasts.sendCloseBroadcast();
            } else {
                QuickChargeBroadcasts.sendInitBroadcast();
            }
        }

        if (PluginLoader.isFrameworkReady()) {
            StatsServiceClient.getInstance().record("PostHomeActivityOnResume");
        }
        // 开启banner自动轮播
        EventCenter.getInstance().postEvent(EventName.home_banner_push_auto, true);
    }

    @Override
    protected void onStart() {
        if (PluginLoader.isFrameworkReady()) {
            StatsServiceClient.getInstance().record("PreHomeActivityOnStart");
        }
        super.onStart();
        if (japanPromptHelper != null) {
            japanPromptHelper.startPrompt();
        }
        if (PluginLoader.isFrameworkReady()) {
            PluginLoader.initFramework(this);
        }
        if (PluginLoader.isFrameworkReady()) {
            StatsServiceClient.getInstance().record("PostHomeActivityOnStart");
        }
    }

    @Override
    protected void onStop() {
        if (PluginLoader.isFrameworkReady()) {
            StatsServiceClient.getInstance().record("PreHomeActivityOnStop");
        }
        super.onStop();

        // EXITING becomes AFTER_EXIT once the activity stops, so the next focus gain runs only
        // StartupHelper.onActivityStart.
        if (homePage.getStartState() == HomeStartState.EXITING) {
            homePage.setStartState(HomeStartState.AFTER_EXIT);
        }
        homePage.resumePage();

        if (PluginLoader.isFrameworkReady()) {
            StatsServiceClient.getInstance().record("PostHomeActivityOnStop");
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // FIRST_START posts both startup hooks, AFTER_EXIT runs the start hook directly, and
        // EXITING returns with its state unchanged; every other path ends in NORMAL, so each hook
        // runs once per phase.
        if (hasFocus) {
            HomeStartState state = homePage.getStartState();
            if (state == HomeStartState.FIRST_START) {
                getHomePage().createView().post(new Runnable() {
                    @Override
                    public void run() {
                        StartupHelper.onActivityResume(HomeActivity.this);
                        StartupHelper.onActivityStart(HomeActivity.this);
                    }
                });
            } else if (state == HomeStartState.AFTER_EXIT) {
                StartupHelper.onActivityStart(HomeActivity.this);
            } else if (state == HomeStartState.EXITING) {
                return;
            }
            homePage.setStartState(HomeStartState.NORMAL);
        }
    }

    private void checkHomeTimeout() {
        try {
            if (adInfo != null) {
                // 刷新间隔(单位:毫秒)
                final int time = adInfo.count;
                long currentTime = System.currentTimeMillis();
                long saveTime = PersistentsMgr.getDefault().getLong(PersistentPublicKeys.HOMEACTIVITY_TIME, 0L);
                // 直接保存当前时间
                if (saveTime == 0) {
                    PersistentsMgr.getDefault().putLong(PersistentPublicKeys.HOMEACTIVITY_TIME, currentTime);
                    return;
                }
                // Example: interval 60000, saved 1000, now 70000 gives 69000 > 60000, so the
                // broadcaster posts and 70000 is saved; abs also lets a clock set backwards
                // trigger a post.
                long divTime = Math.abs(currentTime - saveTime);
                if (divTime > time) {
                    // 超时后重新触发
                    ListenerBroadcaster.getInstance().post();
                    // 保存当前时间
                    PersistentsMgr.getDefault().putLong(PersistentPublicKeys.HOMEACTIVITY_TIME, currentTime);
                }
            }
        } catch (Exception e) {
        }
    }

    private void handleShortcutIntent(Intent intent) {
        // Only intents that ShortcutHelper marks as shortcuts pass; the mark is cleared and the
        // intent stored before dispatch.
        if (!ShortcutHelper.isHandleShortcut(intent)) {
            return;
        }
        ShortcutHelper.markHandleDeskShortcut(intent, false);
        setIntent(intent);
        final ShortcutDispatcher dispatcher = new ShortcutDispatcher(this);
        shortcutDispatchers.add(dispatcher);
        // The dispatcher is already in the list before the runnable is posted, so onDestroy can
        // cancel it even if it has not run yet.
        MainThreadHandler.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                dispatcher.dispatch(intent);
            }
        }, false);
    }
}
