/*
 * Runs one runtime permission request in its own activity and reports the outcome through a single
 * static callback when it finishes. start() passes the permission and a check-first flag as
 * extras, and onCreate reads them. onResume then either finishes at once when the permission is
 * already held or asks the system. onRequestPermissionsResult finishes on a grant; on a denial of
 * storage, camera or audio it shows a dialog that asks again or opens the app settings page, and
 * any other denial finishes. finish() calls the callback with the current grant state and then
 * clears it.
 */
package cn.norvavio.work.base.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import cn.norvavio.work.base.R;
import cn.norvavio.work.base.widget.CustomDialog;

public class PermissionHandleActivity extends Activity {

    // 运行时权限通用处理页
    static PermissionManager.PermissionCallback pendingCallback = null;

    /**
     * When true, onResume finishes without asking if the permission is already granted. When
     * false, onResume always sends a request.
     */
    private boolean checkFirst = true;
    private String permission = null;
    private CustomDialog dialog = null;
    /**
     * True from requestPermission until the result arrives, so onResume does not send a second
     * request while one is pending.
     */
    private boolean requesting = false;

    /**
     * Shows a dialog with one positive button that runs listener and then clears the dialog field.
     * While dialog is non-null, onResume will not request again, so coming back from settings
     * after the click triggers a fresh check.
     */
    private CustomDialog showDialog(String tips, String confirm, final Runnable listener) {
        CustomDialog dialog = new CustomDialog(PermissionHandleActivity.this);
        dialog.setVisibilityAndTouch(false, true, CustomDialog.TouchType.modeless_dismiss);
        dialog.setMessage(tips);
        dialog.setPositiveButton(confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.run();
                }
                PermissionHandleActivity.this.dialog = null;
            }
        });
        dialog.show();
        this.dialog = dialog;
        return dialog;
    }

    private void requestPermission(Activity act, String permission) {
        // The request code 1010 is the one onRequestPermissionsResult matches; results with any
        // other code just finish.
        ActivityCompat.requestPermissions(
                act,
                new String[]{permission},
                1010);
        requesting = true;
    }

    public static void start(Context context, String permission, boolean checkFirst) {
        Intent intent = new Intent();
        intent.setClass(context, PermissionHandleActivity.class);
        intent.putExtra("KEY_PERMISSION", permission);
        intent.putExtra("KEY_CHECK_FIRST", checkFirst);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    public void finish() {
        // If permission was never read, the callback gets false. This happens below Android M,
        // where onCreate finishes first, and when the extra is empty. Otherwise the callback gets
        // the live grant state from hasPermissions.
        if (pendingCallback != null) {
            if (!TextUtils.isEmpty(permission)) {
                pendingCallback.onResult(PermissionManager.hasPermissions(this, this.permission));
            } else {
                pendingCallback.onResult(false);
            }
        }
        pendingCallback = null;
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            finish();
        } else {
            this.permission = getIntent().getStringExtra("KEY_PERMISSION");
            // An empty permission finishes right away. checkFirst is still read, but onResume
            // skips its work because isFinishing() is then true.
            if (TextUtils.isEmpty(this.permission)) {
                finish();
            }
            checkFirst = getIntent().getBooleanExtra("KEY_CHECK_FIRST", true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        requesting = false;
        // Only a result for this activity's single permission is handled here; anything else
        // finishes and reports the current state.
        if (1010 == requestCode && permissions.length == 1 && permissions[0].equals(this.permission)) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                finish();
            } else {
                final String tips;
                String settingTips = null;
                // Only these three permissions have explanatory text. For any other permission
                // tips stays null, and the denial finishes without a dialog.
                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                    settingTips = getString(R.string.permission_storage_disallow_msg);
                } else if (Manifest.permission.CAMERA.equals(permission)) {
                    settingTips = getString(R.string.permission_camera_disallow_msg);
                } else if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
                    settingTips = getString(R.string.permission_record_audio_disallow_msg);
                }
                tips = settingTips;

                if (!TextUtils.isEmpty(tips)) {
                    CustomDialog dialog;
                    // True when the system still lets the app show the request again, so the
                    // button can re-request directly.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, this.permission)) {
                        dialog = showDialog(tips, getString(R.string.permission_allow), new Runnable() {
                            @Override
                            public void run() {
                                requestPermission(PermissionHandleActivity.this, PermissionHandleActivity.this.permission);
                            }
                        });
                    } else {
                        // 不再询问时引导用户去应用详情页手动开启权限
                        dialog = showDialog(tips, getString(R.string.permission_setting), new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        });
                    }
                    // Blocks back and outside touches so the user must press the button. The
                    // activity then stays open until a later result or resume finishes it.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                } else {
                    finish();
                }
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isFinishing() && !requesting) {
            // After returning from the settings page, this finishes with the new state when
            // checkFirst is set.
            if (checkFirst && PermissionManager.hasPermissions(this, this.permission)) {
                finish();
            } else {
                // A visible dialog means the user has not chosen yet, so no request is sent over
                // it.
                if (dialog == null)
                    requestPermission(this, this.permission);
            }
        }
    }
}
