/*
 * Asks the user for one runtime permission and reports whether it ended up granted through the
 * static callback. A caller launches it with start(), which passes a permission name and a
 * check-first flag. onCreate reads both, onResume sends the request through reflection, and
 * onRequestPermissionsResult records the answer and then either finishes or shows an explaining
 * dialog. Every exit goes through finish(), which reports the current grant state once and then
 * clears the callback.
 */
package cn.norvavio.moffice.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import java.lang.reflect.Method;

import cn.norvavio.moffice.other.CustomDialog;
import cn.norvavio.moffice.res.R;

public class PermissionHandleActivity extends Activity {
    /**
     * Static, so it is shared by every instance; finish() clears it after reporting, so a later
     * run reports nothing unless it is set again.
     */
    static PermissionHelper.Callback callback = null;
    private boolean checkFirst = true;
    String permission = null;
    CustomDialog dialog = null;
    /**
     * True while a system request is pending, so the onResume that runs after the system prompt
     * closes does not send a second request.
     */
    private boolean requested = false;

    /**
     * Storing the dialog in this.dialog keeps onResume from sending another request while the
     * dialog is up.
     */
    private CustomDialog showDialog(String str, String str2, Runnable runnable) {
        CustomDialog customDialog = new CustomDialog(this);
        customDialog.setTitleAndBottomVisibility(false, true, CustomDialog.TouchType.modeless_dismiss);
        customDialog.setMessage(str);
        customDialog.setPositiveButton(str2, new PositiveClickListener(this, runnable));
        customDialog.disableTracking();
        customDialog.show();
        this.dialog = customDialog;
        return customDialog;
    }

    private void requestPermission(Activity activity, String permission) {
        try {
            // If the lookup or the call fails, the activity finishes and reports the current grant
            // state; the request code 1010 must match the one checked in
            // onRequestPermissionsResult.
            Method method = Activity.class.getDeclaredMethod("requestPermissions", new Class[]{String[].class, Integer.TYPE});
            method.invoke(activity, new String[]{permission}, Integer.valueOf(1010));
            this.requested = true;
        } catch (Throwable e) {
            finish();
        }
    }

    public static void start(Context context, String str, boolean z) {
        Intent intent = new Intent();
        intent.setClass(context, PermissionHandleActivity.class);
        intent.putExtra("KEY_PERMISSION", str);
        intent.putExtra("KEY_CHECK_FIRST", z);
        intent.addFlags(67108864);
        context.startActivity(intent);
    }

    /**
     * Records only the storage, camera and phone-state permissions. getSavedResult is read before
     * saveResult, so "_first" is added only when no earlier result exists; for example, a first
     * camera denial builds "public_permission_take_photo_deny_first".
     */
    private void recordPermissionResult(String permission, boolean res) {
        String suffix = null;
        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(this.permission)) {
            suffix = "public_permission_storage";
        }else if (Manifest.permission.CAMERA.equals(this.permission)) {
            suffix = "public_permission_take_photo";
        }else if (Manifest.permission.READ_PHONE_STATE.equals(this.permission)) {
            suffix = "public_permission_phone";
        }
        if (suffix == null || TextUtils.isEmpty(permission)) {
            return;
        }
        String sb = suffix + (res ? "_allow" : "_deny");
        if (PermissionHelper.getSavedResult(permission) == null) {
            sb = sb + "_first";
        }
        PermissionHelper.saveResult(permission, res);
    }

    /**
     * Returns false below API 23, when reflection throws, or when the call returns null.
     */
    private boolean shouldShowRationale(Activity activity, String permission) {
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                Method method = Activity.class.getDeclaredMethod("shouldShowRequestPermissionRationale", new Class[]{String.class});
                Object invoke = method.invoke(activity, permission);
                if (invoke != null) {
                    return Boolean.valueOf(invoke.toString()).booleanValue();
                }
            } catch (Throwable th) {
            }
        }
        return false;
    }

    @Override
    public void finish() {
        if (callback != null) {
            if (!TextUtils.isEmpty(this.permission)) {
                callback.onResult(PermissionHelper.isGranted(this, this.permission));
            } else {
                callback.onResult(false);
            }
        }
        // Cleared even when no callback was set, so each run reports at most once.
        callback = null;
        super.finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Here this.permission has not been read yet, so finish() reports false.
        if (Build.VERSION.SDK_INT < 23) {
            finish();
            return;
        }
        this.permission = getIntent().getStringExtra("KEY_PERMISSION");
        // Execution continues after finish(); onResume then does nothing because isFinishing() is
        // true.
        if (TextUtils.isEmpty(this.permission)) {
            finish();
        }
        this.checkFirst = getIntent().getBooleanExtra("KEY_CHECK_FIRST", true);
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        this.requested = false;
        // A request code or permission that does not match ends the activity without recording
        // anything.
        if (1010 != i || strArr.length != 1 || !strArr[0].equals(this.permission)) {
            finish();
            return;
        }
        // 0 is PackageManager.PERMISSION_GRANTED.
        int result = iArr[0];
        recordPermissionResult(this.permission, result == 0);
        if (result == 0) {
            finish();
        } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(this.permission)) {
            CustomDialog customDialog;
            // If no rationale should be shown, the button opens the settings screen instead of
            // asking again.
            if (!shouldShowRationale(this, this.permission)) {
                customDialog = showDialog(getString(R.string.public_permission_storage_disallow_msg), getString(R.string.documentmanager_phone_setting), new OpenSettingsRunnable(this));
            } else {
                customDialog = showDialog(getString(R.string.public_permission_storage_disallow_msg), getString(R.string.public_permission_allow), new RequestAgainRunnable(this));
            }
            // Not cancelable, so the dialog can only be left through its button.
            customDialog.setCancelable(false);
            customDialog.setCanceledOnTouchOutside(false);
        } else if (Manifest.permission.CAMERA.equals(this.permission)) {
            showDialog(getString(R.string.public_no_camera_permission_message), getString(R.string.public_ok), (Runnable) null).setOnDismissListener(new DialogDismissListener(this));
        } else if (Manifest.permission.READ_PHONE_STATE.equals(this.permission)) {
            finish();
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isFinishing() && !this.requested) {
            // With checkFirst set, an already granted permission finishes at once; otherwise the
            // request is sent, unless a dialog is showing, in which case the activity waits for
            // the dialog's action.
            if (!this.checkFirst || !PermissionHelper.isGranted(this, this.permission)) {
                if (this.dialog == null) {
                    requestPermission(this, this.permission);
                    return;
                }
                return;
            }
            finish();
        }
    }
}
