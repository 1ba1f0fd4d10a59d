/*
 * Requests an app-scoped token for a third-party app and turns server error codes into what the
 * user sees. requestAuthToken checks connectivity, shows the shared loading dialog and calls
 * SecurityApi.fetchAppToken. On success the token is stored in the persisted Session under the app
 * id and handed to the caller, and server errors go through handleAuthError. handleAuthError maps
 * each code either to a dialog whose buttons finish the activity or open the store page for the
 * app, or to clearing the session, sending a broadcast and offering the login screen. Private
 * helpers build each dialog and take one Runnable per button, so the handlers decide what happens
 * after dismissal.
 */
package cn.norvavio.work;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import cn.norvavio.work.appmarket.store.StoreActivity;
import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.PermissionUtil.WorkBroadcast;
import cn.norvavio.work.base.SecurityApi;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.data.Session;
import cn.norvavio.work.base.datastorage.SessionStorage;
import cn.norvavio.work.base.http.DefaultResponseCallback;
import cn.norvavio.work.base.http.PortalDealErrorType;
import cn.norvavio.work.base.material.LoadingDialog;
import cn.norvavio.work.base.util.DialogUtils;
import cn.norvavio.work.base.util.NetworkUtils;
import cn.norvavio.work.base.widget.CustomDialog;

import org.json.JSONObject;

/**
 * Has no fields; every method works only on the Activity it is handed, which must still be able to
 * show dialogs and start activities.
 */
public class AuthErrorHandler {

    /**
     * Single-method callback that hands the fetched token back; requestAuthToken calls it only on
     * success while a session is stored.
     */
    public interface ResultCallback<T> {
        void onResult(T data);
    }

    /**
     * Fetches a token for appId and delivers it through callback. With no network it only shows a
     * toast and never calls back. On the success, server-error and deal-error paths the loading
     * dialog is hidden again.
     */
    public static void requestAuthToken(final Activity activity, String clientId, final String appId, String userName,
                                        String userPassword, int expiresIn, String scope, final ResultCallback<String> callback) {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ToastUtil.showToastRes(BaseApplication.getInstance(), R.string.public_network_invalid);
        } else {
            // Shows the loading dialog only if one is not already showing, so a dialog opened by
            // an earlier step is reused rather than stacked.
            if (!LoadingDialog.isLoading()) {
                LoadingDialog.showLoading(activity);
            }

            SecurityApi.fetchAppToken(clientId, appId, userName, userPassword, expiresIn, scope, new DefaultResponseCallback() {

                @Override
                public void onSuccess(JSONObject response) {
                    // A response without a token field still takes this path, with a blank value
                    // that is stored and reported.
                    String authToken = response.optString("token");
                    Session session = SessionStorage.getSession();
                    // If no session is persisted, the token is dropped and callback is never
                    // called; the caller only sees the loading dialog close.
                    if (session != null) {
                        session.putThirdToken(appId, authToken);
                        SessionStorage.saveSession(session);
                        callback.onResult(authToken);
                    }
                    LoadingDialog.hideLoading(activity);
                }

                @Override
                public void onServerError(int code, String msg) {
                    LoadingDialog.hideLoading(activity);
                    // Loading is hidden first, then the error dialog or login prompt from
                    // handleAuthError is shown.
                    handleAuthError(activity, appId, code);

                }

                @Override
                public boolean shouldRetry() {
                    return false;
                }

                @Override
                public boolean shouldHandle(int code) {
                    if (code == -1007
                            || code == -1006
                            || code == -1001
                            || code == -1000) {
                        return false;
                    }
                    return true;
                }

                @Override
                public void onDealError(PortalDealErrorType errorType) {
                    LoadingDialog.hideLoading(activity);
                    // Only the two network error types show a toast; any other type just closes
                    // the loading dialog.
                    if (errorType == PortalDealErrorType.internal_network) {
                        ToastUtil.showToastRes(BaseApplication.getInstance(), R.string.public_connect_server_error);
                    } else if (errorType == PortalDealErrorType.network) {
                        ToastUtil.showToastRes(BaseApplication.getInstance(), R.string.public_network_invalid);
                    }
                }
            });
        }
    }

    /**
     * Dispatches a server code. -5000, -5001, -5002, -5004 and -5008 each open a dialog that ends
     * by finishing the activity, and -5002 and -5004 also offer to open the store page for appId.
     * -1000 and -1007, -1006, and -1001 clear the saved session, send a refresh, sync or logout
     * broadcast respectively, then prompt for login. Any other code does nothing.
     */
    public static void handleAuthError(final Activity activity, final String appId, int code) {
        switch (code) {
            case -5000:
                handleUnknownError(activity);
                break;
            case -5001:
                handleAppIdInvalid(activity);
                break;
            case -5002:
                handleVersionInvalid(activity, appId);
                break;
            case -5004:
                handlePackageInvalid(activity, appId);
                break;
            case -5008:
                handleNoAppPermission(activity);
                break;
            case -1007:
            case -1000:
                // Saving null removes the persisted session before the user is offered the login
                // screen.
                SessionStorage.saveSession(null);
                WorkBroadcast.sendOnRefresh();
                handleLoginRedirect(activity);
                break;
            case -1006:
                SessionStorage.saveSession(null);
                WorkBroadcast.sendOnSync();
                handleLoginRedirect(activity);
                break;
            case -1001:
                SessionStorage.saveSession(null);
                WorkBroadcast.sendOnLogout();
                handleLoginRedirect(activity);
                break;
        }
    }

    /**
     * Posts to the UI thread so the dialog is built there, whatever thread called handleAuthError;
     * OK and cancel both finish the activity.
     */
    private static void handleNoAppPermission(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showNoPermissionDialog(activity, new Runnable() {
                    @Override
                    public void run() {
                        activity.finish();
                    }
                });
            }
        });
    }

    /**
     * Re-add opens the store page for appId and then finishes; cancel, back or the cancel button
     * only finish the activity.
     */
    private static void handlePackageInvalid(final Activity activity, final String appId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showPackageInvalidDialog(activity,
                        new Runnable() {
                            @Override
                            public void run() {
                                StoreActivity.start(activity, appId);
                                activity.finish();
                            }
                        },
                        new Runnable() {// cancel
                            @Override
                            public void run() {
                                activity.finish();
                            }
                        });
            }
        });
    }

    /**
     * Same flow as handlePackageInvalid with the version message: re-add opens the store page for
     * appId, and every other exit finishes the activity.
     */
    private static void handleVersionInvalid(final Activity activity, final String appId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showVersionInvalidDialog(activity,
                        new Runnable() {
                            @Override
                            public void run() {
                                StoreActivity.start(activity, appId);
                                activity.finish();
                            }
                        },
                        new Runnable() {// cancel
                            @Override
                            public void run() {
                                activity.finish();
                            }
                        });
            }
        });
    }

    /**
     * Posts the app-id dialog to the UI thread; closing it in any way finishes the activity.
     */
    private static void handleAppIdInvalid(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showAppIdInvalidDialog(activity, new Runnable() {
                    @Override
                    public void run() {
                        activity.finish();
                    }
                });
            }
        });
    }

    /**
     * Calls DialogUtils directly, without runOnUiThread; confirming the token-error dialog opens
     * login for a result.
     */
    private static void handleLoginRedirect(Activity activity) {
        DialogUtils.showTokenErrorDialog(activity, new Runnable() {
            @Override
            public void run() {
                startLoginForResult(activity);
            }
        });
    }

    /**
     * Confirming the re-login dialog finishes the activity; no login screen is opened from here.
     */
    private static void handleUnknownError(final Activity activity) {
        DialogUtils.showReLoginDialog(activity, new Runnable() {

            @Override
            public void run() {
                activity.finish();
            }
        });
    }

    /**
     * The from_auth extra flags the launch, and the result comes back to the calling activity's
     * onActivityResult with request code 1010.
     */
    private static void startLoginForResult(Activity activity) {
        Intent intent = LoginActivity.createIntent(activity);
        intent.putExtra("from_auth", true);
        activity.startActivityForResult(intent, 1010);
    }

    /**
     * Cancel and the OK button run the same close action, so the activity ends however the dialog
     * is left. Each path dismisses before running it.
     */
    private static void showNoPermissionDialog(final Context context, final Runnable close) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setMessage(R.string.public_auth_no_app_permissions);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                if (close != null) {
                    close.run();
                }
            }
        });
        dialog.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int i) {
                dialog.dismiss();
                if (close != null) {
                    close.run();
                }
            }
        });
        dialog.show();
    }


    /**
     * Both cancel routes run cancel, and only the positive re-add button runs reAdd. Each path
     * dismisses the dialog before the action runs, so it is gone before the activity finishes.
     */
    private static void showPackageInvalidDialog(final Context context, final Runnable reAdd, final Runnable
            cancel) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setMessage(R.string.public_auth_app_package_invalid);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                if (cancel != null) {
                    cancel.run();
                }
            }
        });
        dialog.setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int i) {
                dialog.dismiss();
                if (cancel != null) {
                    cancel.run();
                }
            }
        });
        dialog.setPositiveButton(R.string.public_re_add, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int i) {
                dialog.dismiss();
                if (reAdd != null) {
                    reAdd.run();
                }
            }
        });
        dialog.show();
    }

    /**
     * Same wiring as showPackageInvalidDialog; only the message differs.
     */
    private static void showVersionInvalidDialog(final Context context, final Runnable reAdd, final Runnable cancel) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setMessage(R.string.public_auth_app_version_invalid);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                if (cancel != null) {
                    cancel.run();
                }
            }
        });
        dialog.setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int i) {
                dialog.dismiss();
                if (cancel != null) {
                    cancel.run();
                }
            }
        });
        dialog.setPositiveButton(R.string.public_re_add, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int i) {
                dialog.dismiss();
                if (reAdd != null) {
                    reAdd.run();
                }
            }
        });
        dialog.show();
    }

    /**
     * Same single-button pattern as showNoPermissionDialog, with the app-id message.
     */
    private static void showAppIdInvalidDialog(Context context, final Runnable close) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setMessage(R.string.public_auth_app_id_invalid);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                if (close != null) {
                    close.run();
                }
            }
        });
        dialog.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int i) {
                dialog.dismiss();
                if (close != null) {
                    close.run();
                }
            }
        });
        dialog.show();
    }
}
