/*
 * Static builders for the confirmation dialogs of the cloud file screens, each a CustomDialog
 * whose cancel button has a null listener and whose confirm button carries the action. The clear,
 * recover and clear-net builders show the dialog at once and run the caller's listener when
 * confirmed. The send builder returns its dialog without showing it, and its confirm button
 * returns the chosen file to the calling activity as that activity's result and then finishes it.
 */
package cn.norvavio.cloud.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norvavio.cloud.R;
import cn.norvavio.work.base.widget.CustomDialog;
import cn.norvavio.work.yunsdk.model.bean.FileInfo;

public class FileDialogs {

    /**
     * The body comes from a layout resource, and confirming runs the caller's listener.
     */
    public static CustomDialog showClearDialog(Activity activity, DialogInterface.OnClickListener listener) {
        CustomDialog dialog = new CustomDialog(activity);
        dialog.setTitleText(R.string.cloud_file_clear_dialog);
        dialog.setCustomContent(R.layout.cloud_file_clear_dialog);
        dialog.setNegativeButton(R.string.public_cancel, null);
        dialog.setPositiveButton(R.string.cloud_file_clear, listener);
        dialog.show();
        return dialog;
    }

    /**
     * Not shown here, so the caller must call show() on the returned dialog; the parameters are
     * final because the click handler captures them.
     */
    public static CustomDialog showSendDialog(final Activity activity, final FileInfo fileInfo) {
        final CustomDialog dialog = new CustomDialog(activity);
        dialog.setTitleText(activity.getResources().getString(R.string.cloud_file_send_dialog));
        dialog.setMessage(R.string.cloud_file_confirm_send);
        dialog.setPositiveButton(R.string.cloud_file_view_item_link,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        // The whole file goes in as a Serializable extra and its id, turned into a
                        // string, as a second extra; whatever reads this result has to use these
                        // same keys.
                        bundle.putSerializable("SelectFileParcel", fileInfo);
                        intent.putExtras(bundle);
                        intent.putExtra("SelectFileActivity", String.valueOf(fileInfo.getFileid()));
                        // The result is set before finish so it is what gets delivered, and the
                        // dialog is dismissed first so its window does not outlive the finishing
                        // activity.
                        activity.setResult(Activity.RESULT_OK, intent);
                        dialog.dismiss();
                        activity.finish();
                    }
                });
        dialog.setNegativeButton(R.string.public_cancel, null);
        return dialog;
    }

    public static CustomDialog showRecoverDialog(Activity activity, DialogInterface.OnClickListener listener) {
        // The body is a TextView built in code; -1 and -2 are the MATCH_PARENT width and
        // WRAP_CONTENT height values.
        TextView customView = new TextView(activity);
        customView.setText(R.string.cloud_file_confirm_recover);
        customView.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        CustomDialog dialog = new CustomDialog(activity);
        dialog.setTitleText(R.string.cloud_file_recover);
        dialog.setCustomContent(customView);
        dialog.setNegativeButton(R.string.public_cancel, null);
        dialog.setPositiveButton(R.string.cloud_file_recover, listener);
        dialog.show();
        return dialog;
    }

    /**
     * Same shape as the clear dialog, with its own title, body layout and confirm label.
     */
    public static CustomDialog showClearNetDialog(Activity activity, DialogInterface.OnClickListener listener) {
        CustomDialog dialog = new CustomDialog(activity);
        dialog.setTitleText(R.string.cloud_file_clear_net);
        dialog.setCustomContent(R.layout.cloud_file_clear_net_dialog);
        dialog.setNegativeButton(R.string.public_cancel, null);
        dialog.setPositiveButton(R.string.cloud_file_clear_net, listener);
        dialog.show();
        return dialog;
    }

}
