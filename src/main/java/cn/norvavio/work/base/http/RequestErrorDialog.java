/*
 * Shows request-error dialogs from a host activity that static methods launch from anywhere in the
 * app. Each show method picks an error type for showError. showError then suppresses a duplicate,
 * drops types 1 and 2, parks the type when no activity is active, or starts this activity with the
 * type in its extras. onCreate reads the extras, builds the dialog for that type, finishes any
 * previous instance and becomes currentInstance. Dismissing the dialog finishes the activity, and
 * finish() clears currentInstance.
 */
package cn.norvavio.work.base.http;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.SimpleArrayMap;
import android.util.Log;

import cn.norvavio.work.base.BaseActivity;
import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.BasePasscodeActivity;
import cn.norvavio.work.base.PermissionUtil.WorkBroadcast;
import cn.norvavio.work.base.data.Session;
import cn.norvavio.work.base.datastorage.SessionStorage;
import cn.norvavio.work.base.util.DialogUtils;

public class RequestErrorDialog extends BasePasscodeActivity {
    
	private static final String TAG = RequestErrorDialog.class.getSimpleName();
    
    /**
     * The instance last created or resumed; showError reads it for duplicate checks.
     */
    private static RequestErrorDialog currentInstance;

    /**
     * One parked error type, or -1 for none; a newer parked type overwrites an older one.
     */
    private static int pendingErrorType = -1;

    /**
     * Runnables keyed by the error timestamp placed in the intent, so the launched activity can
     * fetch the one for its own error.
     */
    private static SimpleArrayMap<Long, Runnable> pendingRetries =
            new SimpleArrayMap<Long, Runnable>();

    private Dialog dialog; 
    private boolean resumed;
    private int errorType;

    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    finish();
                }
            });
        }
    };
    
    /**
     * Clears the stored session. If the login screen is already current it just closes this
     * dialog; otherwise it restarts at StartActivity in a fresh task, which clears the back stack.
     */
    private Runnable retryAction = new Runnable() {

        @Override
        public void run() {
            // 删除旧的 Session 信息
            SessionStorage.saveSession((Session) null);
            // 启动启动界面
            if (BaseActivity.mCurrentActivityNameExcludeSpecial != null
                    && BaseActivity.mCurrentActivityNameExcludeSpecial
                            .equals("cn.norvavio.work.LoginActivity")) {
                finish();
            } else {
                Intent intent = new Intent();
                intent.setClassName(BaseApplication.getInstance(), "cn.norvavio.work.StartActivity");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                BaseApplication.getInstance().startActivity(intent);
            }
        }
    };

    /**
     * Hands out each runnable once: a successful lookup also removes it.
     */
    private static Runnable takePendingRetry(long errorTime) {
        Runnable runnable = pendingRetries.get(errorTime);
        if (runnable != null) {
            pendingRetries.remove(errorTime);
        }
        return runnable;
    }

    private static void showError(int errorType, long errorTime, Runnable runnable) {
        // A duplicate is suppressed only when no runnable is attached, a dialog of the same type
        // is showing, and its activity is resumed; a paused instance gets a new launch.
        if (currentInstance != null && runnable == null && currentInstance.getErrorType() == errorType
                && currentInstance.isDialogShowing() && currentInstance.resumed) {
            // 相同类型的错误对话框已在前台显示
            Log.d(TAG, "same error type:" + errorType);
        } else {
            // 网络错误（1、2）不弹出对话框
            if (errorType == 1 || errorType == 2) {
                return;
            }
            // With no active activity, only types 3, 4, 5 and 7 are parked for retryPending; type
            // 6 is dropped.
            if (BaseActivity.mCurrentActiveActivityName == null) {
                // 没有活动界面时先记录，等待 retryPending 再显示
                switch (errorType) {
                    case 3:
                        pendingErrorType = 3;
                        break;
                    case 4:
                        pendingErrorType = 4;
                        break;
                    case 5:
                        pendingErrorType = 5;
                        break;
                    case 7:
                        pendingErrorType = 7;
                    default:
                        break;
                }
            } else {
                // Launching clears any parked type.
                pendingErrorType = -1;
                Intent intent = new Intent(BaseApplication.getInstance(),
                        RequestErrorDialog.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("TASK_TYPE", errorType);
                // The runnable is stored only with a real timestamp; errorTime -1 marks errors
                // that carry none.
                if (runnable != null && -1 != errorTime) {
                    intent.putExtra("TASK_ERROR_TIME", errorTime);
                    addPendingRetry(errorTime, runnable);
                }
                BaseApplication.getInstance().startActivity(intent);
            }
        }
    }

    // 根据错误类型显示对应的提示对话框
    private void handleErrorType(int errorType, final Runnable runnable) {
        // Types 3 to 5 first broadcast logout, sync or refresh, then show a dialog whose action is
        // retryAction; types 6 and 7 get dialogs built without retryAction.
        switch (errorType) {
            // 网络原因
            case 1:
                finish();
                break;
            // 内部网络原因
            case 2:
                finish();
                break;
            // 登陆出错对话框
            case 3:
                // 注销账号
                WorkBroadcast.sendOnLogout();
                dialog = DialogUtils.createReLoginDialog(this, retryAction);
                break;
            case 4:
                // 账号信息失败或者 Token 失效，处理方式同登录出错一致
                WorkBroadcast.sendOnSync();
                dialog = DialogUtils.createReLoginDialog(this, retryAction);
                break;
            case 5:
                WorkBroadcast.sendOnRefresh();
                dialog = DialogUtils.createBlacklistDialog(this, retryAction);
                break;
            case 6:
                dialog = DialogUtils.createStoreSpaceDialog(this);
                break;
            case 7:
                dialog = DialogUtils.createServerHostChangeDialog(this);
        }
        if (dialog != null) {
            // Ties the dialog's life to this activity: closing the dialog finishes the activity.
            dialog.setOnDismissListener(dismissListener);
            dialog.show();
        }
    }

    private boolean handleIntent() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            // invalid，直接关闭对话框
            finish();
            return false;
        }
        long time = bundle.getLong("TASK_ERROR_TIME", -1);
        Runnable runnable = null;
        if (time != -1) {
            runnable = takePendingRetry(time);
        }
        int errorType = bundle.getInt("TASK_TYPE", -1);
        if (errorType == -1) {
            // invalid，直接关闭对话框
            finish();
            return false;
        }
        this.errorType = errorType;
        handleErrorType(errorType, runnable);
        return true;
    }

    private static void addPendingRetry(long errorTime, Runnable runnable) {
        // The first runnable stored for a timestamp is kept; later ones with the same time are
        // ignored.
        if (!pendingRetries.containsKey(errorTime)) {
            pendingRetries.put(errorTime, runnable);
        }
    }

    private static synchronized void clearCurrent(Activity instance) {
        // Clears only if the finishing activity is still current, so an older instance finishing
        // late does not erase a newer one.
        if (currentInstance != null && currentInstance == instance) {
            currentInstance = null;
        }
    }

    private static synchronized void setCurrent(RequestErrorDialog instance) {
        currentInstance = instance;
    }

    public static void showNetworkError(final Runnable runnable) {
        showError(1, System.currentTimeMillis(), runnable);
    }

    public static boolean isShowing() {
        return currentInstance == null ? false : currentInstance.isDialogShowing();
    }

    /**
     * Shows the parked type with no runnable or timestamp, then resets the park to -1.
     */
    public static void retryPending() {
        if (hasPendingError()) {
            showError(pendingErrorType, -1, null);
            pendingErrorType = -1;
        }
    }

    public static void showInternalNetworkError(final Runnable runnable) {
        showError(2, System.currentTimeMillis(), runnable);
    }

    public static void showServerError() {
        showError(5, -1, null);
    }

    public static void showLoginError() {
        showError(3, -1, null);
    }

    public static void showSessionError() {
        showError(4, -1, null);
    }

    public static void showPermissionError() {
        showError(6, -1, null);
    }

    private static synchronized void dismissCurrent() {
        if (currentInstance != null && currentInstance.isDialogShowing()) {
            currentInstance.finish();
            currentInstance = null;
        }
    }

    private static boolean hasPendingError() {
        return pendingErrorType != -1;
    }

    private boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    @Override
    public boolean isCheckSecurityKey() {
        return false;
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		if (handleIntent()) {
            // The previous instance is finished before this one becomes current; calling
            // setCurrent first would make dismissCurrent finish this new instance, whose dialog is
            // already showing.
            dismissCurrent();
            setCurrent(this);
        }
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Routes destruction through finish, so the dialog is dismissed and currentInstance is
        // cleared even when the system destroys the activity.
        finish();
    }

    @Override
	public void finish() {
        if (isDialogShowing()) {
            // The listener is removed first so that dismissing here does not post a second finish.
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }
		super.finish();
        clearCurrent(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The resumed flag feeds showError's duplicate check; a resumed instance also becomes
        // current again.
        resumed = true;
        setCurrent(this);
    }

    public int getErrorType() {
        return errorType;
    }
}
