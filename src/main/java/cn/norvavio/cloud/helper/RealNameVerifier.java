/*
 * Gates an action behind real-name verification for the current user. When the cached company
 * settings enable the check, verifyRealName shows a loading dialog and asks the server for the
 * user's identity state. An unverified user gets a dialog that can open the verification web page,
 * and the action is not run. In every other case the action runs on the UI thread of the activity
 * held since construction.
 */
package cn.norvavio.cloud.helper;

import android.app.Activity;
import android.content.DialogInterface;

import cn.norvavio.cloud.R;
import cn.norvavio.cloud.activity.WebVerifyActivity;
import cn.norvavio.cloud.client.CloudClient;
import cn.norvavio.work.yunsdk.prefs.YunPreferences;
import cn.norvavio.cloud.client.CloudErrorMessage;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.contacts.session.SessionHolder;
import cn.norvavio.work.base.material.LoadingDialog;
import cn.norvavio.work.base.util.CompanySettingsUtils;
import cn.norvavio.work.base.util.NetworkUtils;
import cn.norvavio.work.base.widget.CustomDialog;
import cn.norvavio.work.yunsdk.ClientException;
import cn.norvavio.work.yunsdk.ServiceException;
import cn.norvavio.work.yunsdk.callback.RequestCallback;
import cn.norvavio.work.yunsdk.model.auth.GetIdentityRequest;
import cn.norvavio.work.yunsdk.model.auth.GetIdentityResult;

public final class RealNameVerifier {

  private Activity activity;

  public RealNameVerifier(Activity activity) {
    this.activity = activity;
  }

  /**
   * Cancel only dismisses the dialog. Verify dismisses it and opens the web page when the network
   * is available, or shows a network toast otherwise.
   */
  private void showVerifyDialog() {
    CustomDialog customDialog = new CustomDialog(activity);
    customDialog.setTitleText(activity.getString(R.string.cloud_file_real_name));
    customDialog.setMessage(R.string.cloud_file_real_name_content);
    customDialog.setNegativeButton(R.string.public_cancel,
        new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog,
              int which) {
            dialog.dismiss();
          }
        });
    customDialog.setPositiveButton(R.string.cloud_file_real_name_verify,
        new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            if (NetworkUtils.isNetworkAvailable(activity)) {
              openVerifyPage();
            } else {
              ToastUtil.showToastRes(activity, R.string.public_network_invalid);
            }
          }
        });
    customDialog.show();
  }

  private void openVerifyPage() {
    // The page is the account server's "/realname?from=client" path, opened with a localized
    // toolbar title.
    WebVerifyActivity.start2(activity, YunPreferences.getInstance().getAccountServer() + "/realname?from=client",
        activity.getString(R.string.cloud_verify_toolbar_title));
  }

  /**
   * Ignores a null runnable, so verifyRealName accepts a null action and then simply runs nothing.
   */
  private void runOnUiThread(Runnable runnable) {
    if (runnable != null) {
      activity.runOnUiThread(runnable);
    }
  }

  /**
   * With the check disabled the action runs at once, with no request or loading dialog. Otherwise
   * the loading dialog is dismissed in both callbacks before anything else happens.
   */
  public void verifyRealName(final Runnable action) {
    if (CompanySettingsUtils.getInstance().loadSettingsFromCache().isRealNameCheckEnabled()) {
      LoadingDialog.show(activity);
      CloudClient.getInstance().execute(
          new GetIdentityRequest(SessionHolder.getUserId()),
          new RequestCallback<GetIdentityRequest, GetIdentityResult>() {
            @Override
            public void onError(GetIdentityRequest request, ClientException clientException,
                ServiceException serviceException) {
              LoadingDialog.dismiss(activity);
              CloudErrorMessage error = new CloudErrorMessage(clientException, serviceException);
              // On a request failure the action is not run; the user only sees the error message.
              ToastUtil.showToastString(activity, error.getMessage());
            }

            @Override
            public void onSuccess(GetIdentityRequest request, GetIdentityResult result) {
              LoadingDialog.dismiss(activity);
              // Only an "ok" result with verified equal to 0 blocks the action. A non-"ok" result,
              // or any other verified value, lets the action run.
              if ("ok".equals(result.getResult())
                  && result.getVerified() == 0) {
                runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    showVerifyDialog();
                  }
                });
              } else {
                runOnUiThread(action);
              }
            }
          });
    } else {
      runOnUiThread(action);
    }
  }

}
