/*
 * Entry activity that reads a launch intent, decides whether it asks for a file or a new document,
 * and either hands the file to the document opener or forwards the intent to StartRouterActivity
 * to show home. onCreate (first creation only) and onNewIntent call handleFileRadarIntent, which
 * records file-radar stats and runs routeIntentRunnable inline for plain or file-scheme intents,
 * or on a new thread otherwise. That runnable lets OpenManager parse the intent, builds
 * LaunchParams, and then either calls onLaunchParams on the UI thread or goes home. The static
 * mainHandler is shared by every instance and is how work reaches the UI thread from the routing
 * thread.
 */
package cn.norvavio.moffice.main;

import cn.norvavio.moffice.other.open.DocumentOpener;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import cn.norvavio.moffice.main.common.PersistentPublicKeys;
import cn.norvavio.moffice.main.framework.datastorage.PersistentsMgr;
import cn.norvavio.moffice.other.Define;
import cn.norvavio.moffice.other.DeviceUtil;
import cn.norvavio.moffice.other.OfficeApplication;
import cn.norvavio.moffice.other.OfficeProcessManager;
import cn.norvavio.moffice.other.RoamingManager;
import cn.norvavio.moffice.other.SdkVersionUtil;
import cn.norvavio.moffice.other.StatBroadcaster;
import cn.norvavio.moffice.other.StatusBarHelper;
import cn.norvavio.moffice.other.async.MainThreadHandler;
import cn.norvavio.moffice.other.quickcharge.QuickChargeBroadcasts;
import cn.norvavio.moffice.other.quickcharge.QuickChargeSettings;
import cn.norvavio.moffice.other.contextmenu.BaseActivity;
import cn.norvavio.moffice.other.util.OpenManager;
import cn.norvavio.moffice.other.util.ResourceUtils;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.moffice.res.R;
import cn.norvavio.moffice.util.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseLaunchActivity extends BaseActivity {

    /**
     * When true, the intent forwarded to the router is tagged with open_app_from set to 2.
     */
    protected abstract boolean isSecondaryLaunch();

    private boolean finishOnResume;
    /**
     * Created with no explicit looper, so it binds to the looper of the thread that initialises
     * the class; posts from the routing thread run there.
     */
    private static Handler mainHandler = new Handler();

    private static List<String> fileList = null;
    /**
     * Transition applied right after the router is started, before this screen finishes.
     */
    private int enterAnim = R.anim.activity_enter;
    private int exitAnim = R.anim.hold;

    private Intent launchIntent = null;

    /**
     * A file to open goes to its editor, or to the system viewer when the tree has none; this
     * screen then closes. A path that could not be resolved gets the not-found toast. A new
     * document (no editor in this tree) goes to the office home.
     */
    private void onLaunchParams(LaunchParams params) {
        String path = params.getFilePath();
        // A new-document type wins over any path, and a null path also falls back to home.
        if (params.getNewDocumentType() != null || path == null) {
            launchHome();
            return;
        }
        // The callback shows the not-found toast only for an empty path; an empty path opens
        // nothing but still posts the finish below.
        fileCallback.onResult(path);
        if (path.length() > 0) {
            DocumentOpener.openDocument(this, path, true, null, false);
        }
        // Posting lets this call return first; finishAfterDelay then waits a further 2500 ms
        // before finishing.
        mainHandler.post(finishRunnable);
    }

    private int delayMs = 150;
    
    /**
     * Posted once a file has been handed off; it delegates to finishAfterDelay.
     */
    private Runnable finishRunnable = new Runnable() {

        @Override
        public void run() {
            finishAfterDelay();
        }
    };

    private Runnable launchHomeRunnable = new Runnable() {

        @Override
        public void run() {
            launchHome();
        }
    };

    /**
     * Runs either on the main thread or on a worker thread (see handleFileRadarIntent), so every
     * UI step inside is posted to mainHandler or sent through runOnUiThread.
     */
    private Runnable routeIntentRunnable = new Runnable() {

        @Override
        public void run() {
            final Intent intent = getIntent();
            final String action = intent.getAction();

            OpenManager.getInstance().parseIntent(intent);
            // The persistent flag is reset through mainHandler, so the write happens on the
            // handler's thread whichever thread is routing.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                	PersistentsMgr.getDefault().putBoolean(PersistentPublicKeys.MAIN_PAD_HOMEACITIVY_CREATED , false);
                }
            });
            // The print action is marked on the activity's own intent, so the PrintFile extra
            // travels with it when it is later forwarded.
            if ("com.amazon.docs.ACTION_PRINT".equals(action)) {
                intent.putExtra("PrintFile", true);
            }
            onAction(action);
            final LaunchParams params = LaunchParams.create(BaseLaunchActivity.this);
            // True when a new-document type or a file path is set and DeviceUtil does not block
            // opening.
            if (params.hasPendingOpen(BaseLaunchActivity.this)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onLaunchParams(params);
                    }
                });
            } else {
            	// Cancel the runnable of setup the content view.
                mainHandler.removeCallbacks(setupViewRunnable);
                // On a worker thread the home route is posted; on the main thread it runs
                // directly.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onRouteReady();
                        }
                    });
                } else {
                    onRouteReady();
                }
            }
        }
    };

    private void onAction(String action) {
    }

    /**
     * Inflates the home root view and darkens the status bar icons; routeIntentRunnable removes
     * any pending post of it when there is nothing to open.
     */
    private Runnable setupViewRunnable = new Runnable() {

        @Override
        public void run() {
            applyContentView(ResourceUtils.createRootView(Define.AppID.appID_home, BaseLaunchActivity.this));
            StatusBarHelper.setStatusBarDarkMode(getWindow(), true);
        }
    };

    private void applyContentView(View contentView) {
        setContentView(contentView);
    }

    @SuppressLint("NewApi")
	private void setCustomActionBarEnabled(boolean enable) {
        // The action bar API needs Honeycomb; any Throwable from it is logged and not rethrown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                ActionBar bar = getActionBar();
                if (bar != null) {
                    bar.setDisplayShowCustomEnabled(enable);
                }
            } catch (Throwable e) {
                Log.e(BaseLaunchActivity.class.getName(), e.getMessage());
            }
        }
    }

    private boolean isFileIntentSupported(Activity activity) {
        final Intent intent = activity.getIntent();
        final Uri data = intent.getData();
        final Bundle bundle = intent.getExtras();
        boolean matched = true;

        if ((data == null) && (bundle == null)) {
            matched = true;
        } else {
            if (data != null) {
                final String scheme = data.getScheme();
                if (!"file".equals(scheme)) {
                    matched = false;
                }
                
            } else if (bundle != null) {
                final String action = intent.getAction();
                if (Intent.ACTION_SEND.equals(action)) {
                    final Uri uri = (Uri) bundle.get(Intent.EXTRA_STREAM);
                    final String scheme = uri == null ? null : uri.getScheme();
                    if (!"file".equals(scheme)) {
                        matched = false;
                    }
                }
            }
        }

        return matched;
    }

    @Override
    @SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
        long now = System.currentTimeMillis();

        DeviceUtil.setupActivity(this);
        StatusBarHelper.setStatusBarTransparent(getWindow(), true);
        super.onCreate(savedInstanceState);

        // The screensaver init broadcast goes out only from the main process and only when the
        // setting is on.
        if (OfficeProcessManager.isMainProcess() && QuickChargeSettings.isScreensaverEnabled(this)) {
            QuickChargeBroadcasts.sendInitBroadcast();
        }

        try {
            // The Meizu navigation bar tweak is best effort; any failure is logged as a warning.
            if (DeviceUtil.isMeizu()) {
                DeviceUtil.hideMzNb(getWindow(), getActionBar());
            }
        } catch (Exception e) {
            LogUtil.logWarn("BaseActivity", "hideMzNb " + e.getMessage());
        }
        // The intent is routed once; a recreated screen has routed it already.
        if (savedInstanceState == null) {
            handleFileRadarIntent();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // handleFileRadarIntent reads getIntent(), so the new intent is set on the activity first.
        setIntent(intent);
        handleFileRadarIntent();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The editor this screen opened comes up over it: the office context closes the
        // transition dialog.
        OfficeApplication.getInstanceFromBase().onActivityPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (finishOnResume) {
            finishOnResume = false;
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    @SuppressLint("NewApi")
	protected void onStop() {
        try {
            super.onStop();
            // isDestroyed needs API 17, hence the version check; any exception during stop is
            // swallowed.
            if (isFinishing()) {
                moveTaskToBack(true);
            }else if(SdkVersionUtil.isJellyBeanMr1OrLater() 
            		&& isDestroyed()){
                moveTaskToBack(true);                
            }
        } catch (Exception e) {
        }

    }

    private void handleFileRadarIntent() {
        // The radar extras are read from the current intent, which onNewIntent has already
        // replaced.
        boolean fromFileRadar = getIntent().getBooleanExtra("key_from_file_radar", false);
        
        if (fromFileRadar) {
            String value = getIntent().getStringExtra("key_from_file_radar_src");
            String tips = getIntent().getStringExtra("key_from_file_radar_float_tips");
            if(tips != null) {
            	Map<String, String> paramMap = new HashMap<String, String>();
            	paramMap.put("from", value);
            	paramMap.put("tips", tips);
            }else{
            	// Without tips, a click event suffixed with the source extra is broadcast; a
            	// missing source yields the suffix "null" through string concatenation.
            	StatBroadcaster.sendEvent("public_fileradar_notification_click_" + value);
            }
        }
        
        // Plain and file: intents route synchronously on the calling thread.
        if (isFileIntentSupported(this)) {
            routeIntentRunnable.run();
        } else {
            // Content and web uris are copied or downloaded first, off the main thread.
            new Thread(routeIntentRunnable).start();
        }
    }

    /**
     * Nothing to open: the office home.
     */
    private void onRouteReady() {
        launchHome();
    }

    private void launchHome() {
        // Starting an activity and finishing must happen on the main thread, so worker callers
        // post instead.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    startHomeActivity();
                }
            });
        } else {
            startHomeActivity();
        }
    }

    private void startHomeActivity() {
        // The launch intent itself is reused so its data and extras reach the router; setFlags
        // replaces every existing flag with NEW_TASK.
        Intent intent = getIntent();
        if (intent == null) {
            intent = new Intent();
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(this, StartRouterActivity.class);
        
        // A secondary launch forces 2; otherwise an existing value is rewritten as an int, so a
        // non-int extra becomes the default 254.
        if (isSecondaryLaunch()) {
            intent.putExtra("open_app_from", 2);
        } else if (intent.hasExtra("open_app_from")) {
            intent.putExtra("open_app_from", intent.getIntExtra("open_app_from", 254));
        }

        startActivity(intent);

        overridePendingTransition(enterAnim, exitAnim);
        setCustomActionBarEnabled(false);
        finish();
    }

    private void finishAfterDelay() {
        // OpenManager handles the close first, and the screen then finishes 2500 ms later on
        // mainHandler.
        OpenManager.getInstance().handleClose(this);
        mainHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                finish();
            }
        }, 2500);
    }

    /**
     * Toasts only when the path is null or empty; onLaunchParams passes only non-null paths, so in
     * practice it fires for an empty one.
     */
    private class PathNotFoundToast implements Runnable {

        String path = null;

        PathNotFoundToast(String s) {
            path = s;
        }

        @Override
        public void run() {
            if (TextUtils.isEmpty(path))
                ToastUtil.showToastText(BaseLaunchActivity.this,
                        BaseLaunchActivity.this.getText(R.string.public_fileNotExist), 0);
        }

    }

    /**
     * Hands the resolved path to the toast check on the main thread, since it may be called while
     * off it.
     */
    private RoamingManager.Callback<String> fileCallback = new RoamingManager.Callback<String>() {
        @Override
        public void onResult(String filePath) {
            MainThreadHandler.runOnMainThread(new PathNotFoundToast(filePath), false);

        }
    };
}
