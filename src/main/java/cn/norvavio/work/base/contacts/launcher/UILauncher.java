/*
 * Process-wide registry that opens screens by UIType. Callers register a LaunchIntentBuilder and
 * optionally a RecoveryHandler for each type. launch and launchForResult look up the builder,
 * build the Intent and start the Activity on the main thread, posting to it when called from
 * another thread. A missing context, builder or Intent is reported as UnsupportedException before
 * anything starts.
 */
package cn.norvavio.work.base.contacts.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import cn.norvavio.cryptio.exception.UnsupportedException;
import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.contacts.launcher.ILauncher.LaunchIntentBuilder;
import cn.norvavio.work.base.contacts.launcher.ILauncher.RecoveryHandler;
import cn.norvavio.work.base.contacts.launcher.ILauncher.UIType;
import cn.norvavio.work.base.contacts.util.DebugAssert;
import cn.norvavio.work.base.contacts.util.UiThreadExecutor;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class UILauncher {

    /**
     * The holder class delays creating the singleton until getInstance first touches it, and class
     * initialization creates it once.
     */
    private static class LauncherHolder {
        static UILauncher instance = new UILauncher();
    }

    private UILauncher() {
    }

    public static UILauncher getInstance() {
        return LauncherHolder.instance;
    }


    /**
     * Wrapping with Collections.synchronizedMap makes each single get, put and remove synchronized
     * across threads.
     */
    private Map<UIType, LaunchIntentBuilder> launchHandlers = Collections.synchronizedMap(new HashMap<UIType, LaunchIntentBuilder>());

    private Map<UIType, RecoveryHandler> recoveryHandlers = Collections.synchronizedMap(new HashMap<UIType, RecoveryHandler>());

    /**
     * The Intent is built on the calling thread and only the start may be deferred, so a builder
     * exception reaches the caller while a failure in a posted start does not.
     */
    private void launch(final UIType uiType, final Bundle bundle, final boolean forResult,
                        final int requestCode, final Context context) throws Exception {

        if (context == null) {
            throw new UnsupportedException("The context launcher is null!");
        }

        LaunchIntentBuilder builder = launchHandlers.get(uiType);
        if (builder == null) {
            throw new UnsupportedException("The UIType is " + uiType + ", it's launcher handler is unregister!");
        }
        final Intent intent = builder.buildIntent(context, bundle);

        if (intent == null) {
            throw new UnsupportedException("The UIType is " + uiType + ", it's launcher intent is NULL!");
        }

        startIntent(forResult, requestCode, context, intent);
    }

    private void startIntent(final boolean forResult, final int requestCode,
                             final Context context, final Intent intent) {
        Runnable launch = new Runnable() {
            @Override
            public void run() {
                if (forResult) {
                    // Only an Activity has startActivityForResult; any other context trips the
                    // debug assertion and nothing is started.
                    if (Activity.class.isInstance(context)) {
                        ((Activity) context).startActivityForResult(intent, requestCode);
                    } else {
                        DebugAssert.failIf(true, "Start an activity for result, you must use an Activity launcher!");
                    }
                } else {
                    // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context
                    // that is not an Activity, such as the application.
                    if (!Activity.class.isInstance(context)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                }
            }
        };
        if (!isMainThread()) {
            UiThreadExecutor.getInstance().post(launch);
        } else {
            launch.run();
        }
    }

    private boolean isMainThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    /**
     * Unlike launch, a null context is replaced by the application instance instead of being
     * rejected, and nothing is started.
     */
    public Intent buildIntent(Context context, UIType uiType, Bundle bundle) throws Exception {
        LaunchIntentBuilder builder = launchHandlers.get(uiType);
        if (builder == null) {
            throw new UnsupportedException("The UIType is " + uiType + ", it's launcher handler is unregister!");
        }
        if (context == null) {
            context = BaseApplication.getInstance();
        }
        return builder.buildIntent(context, bundle);
    }

    public void registerRecoveryHandler(UIType uiType, RecoveryHandler handler) {
        recoveryHandlers.put(uiType, handler);
    }

    public void unregisterRecoveryHandler(UIType uiType) {
        recoveryHandlers.remove(uiType);
    }

    /**
     * The handler's boolean result is ignored; off the main thread the handler runs after recover
     * has already returned.
     */
    public void recover(UIType uiType, final Bundle bundle) throws UnsupportedException {
        final RecoveryHandler handler = recoveryHandlers.get(uiType);
        if (handler != null) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    handler.recover(bundle);
                }
            };
            if (!isMainThread()) {
                UiThreadExecutor.getInstance().post(r);
            } else {
                r.run();
            }
        } else {
            throw new UnsupportedException("The UIType is " + uiType + ", it's recovery handler is unregister!");
        }
    }

    public void launchForResult(UIType uiType, Bundle bundle, int requestCode, Activity activity) throws Exception {
        launch(uiType, bundle, true, requestCode, activity);
    }

    public void launch(UIType uiType, Bundle bundle, Context context) throws Exception {
        // requestCode -1 is only passed through; with forResult false it is never used.
        launch(uiType, bundle, false, -1, context);
    }

    public void registerLaunchHandler(UIType uiType, LaunchIntentBuilder handler) {
        launchHandlers.put(uiType, handler);
    }

    /**
     * A null or empty argument gives false; otherwise the result is true only if every listed type
     * has a builder, and all types are checked without stopping at the first miss.
     */
    public boolean hasLaunchHandlers(UIType... uiTypes) {
        boolean has = true;
        if (uiTypes == null || uiTypes.length == 0) {
            return false;
        }
        for (UIType uiType : uiTypes) {
            has &= launchHandlers.get(uiType) != null;
        }
        return has;
    }

    public boolean hasRecoveryHandler(UIType uiType) {
        return recoveryHandlers.get(uiType) != null;
    }
}
