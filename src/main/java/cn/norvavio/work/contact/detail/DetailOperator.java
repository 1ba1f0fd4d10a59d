/*
 * Handles the actions on a contact's detail screen: the send-message button, a phone-number tap
 * and an email tap. Each action queues a RecentContactRequest for the stored userId through
 * RequestLoader2, then opens the chat stream, the dialer or a mail path. Mail asks
 * AppMarketManager about a mail app, and the callback's status picks one of four outcomes: launch
 * that app, fall back to a generic send intent, prompt to add the app, or show an error toast. The
 * dialog and toast branches cast the context to Activity, so it must be one.
 */
package cn.norvavio.work.contact.detail;

import cn.norvavio.work.contact.R;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.contacts.common.DebouncedClickListener;
import cn.norvavio.work.base.contacts.dataloader.RequestLoader2;
import cn.norvavio.work.base.stats.EventTracker;
import cn.norvavio.work.base.util.LauncherUtil;
import cn.norvavio.work.base.widget.CustomDialog;
import cn.norvavio.work.baseshare.service.appmarket.AppContType;
import cn.norvavio.work.baseshare.service.appmarket.AppInfo;
import cn.norvavio.work.baseshare.service.appmarket.AppInfoCallback;
import cn.norvavio.work.baseshare.service.appmarket.AppMarketManager;
import cn.norvavio.work.contact.list.ContactDetailAdapter;
import cn.norvavio.work.contact.loaders.request.RecentContactRequest;
import cn.norvavio.work.impub.IMManager;

/**
 * Click events arrive through onDebouncedClick from DebouncedClickListener. Phone and email taps
 * come through ContactDetailAdapter's action callbacks.
 */
public class DetailOperator extends DebouncedClickListener implements ContactDetailAdapter.ContactActionListener {
    private Context context;
    private String userId;
    private String displayName;

    public DetailOperator(Context context, String userId, String displayName) {
        this.context = context;
        this.userId = userId;
        this.displayName = displayName;
    }

    /**
     * Adds a RecentContactRequest for userId to the shared RequestLoader2. Each action calls it;
     * in the dial case it runs only after the dialer activity has started.
     */
    private void requestDetail() {
        RecentContactRequest request = new RecentContactRequest(userId);
        RequestLoader2.getInstance().addRequest(request);
    }

    private void sendMail(final String email) {
        // A null result does nothing. The branches that show a dialog or toast post their work
        // through runOnUiThread on the context cast to Activity. The launch branches call
        // startActivity directly.
        AppMarketManager.getInstance(context).queryAppInfo(AppContType.mail,
                new AppInfoCallback() {
                    @Override
                    public void onResult(AppInfo result) {
                        if (result != null) {
                            switch (result.status) {
                                case app_usable:
                                    Intent intent = LauncherUtil.createMailIntent(context, result.pkgName, email);
                                    context.startActivity(intent);
                                    break;
                                case no_such_app_in_market:
                                    // Fallback mail intent: the address goes in EXTRA_EMAIL, the
                                    // body is empty, and the message/rfc822 type marks it as an
                                    // email message.
                                    Intent mail = new Intent(Intent.ACTION_SEND_MULTIPLE);
                                    mail.setType("message/rfc822");
                                    mail.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                                    mail.putExtra(Intent.EXTRA_TEXT, "");
                                    context.startActivity(mail);
                                    break;
                                case app_not_added_yet:
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Offers to open the store through LauncherUtil. The
                                            // negative button has no listener attached.
                                            CustomDialog dialog = new CustomDialog(context);
                                            dialog.setPositiveButton(R.string.contact_add_now,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            LauncherUtil.openStore(context);
                                                        }
                                                    });
                                            dialog.setNegativeButton(R.string.public_cancel, null);
                                            dialog.setMessage(R.string.public_no_email);
                                            dialog.show();
                                        }
                                    });
                                    break;
                                case unable_to_get_app_info:
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.showToastRes(context, R.string.public_connect_server_error);
                                        }
                                    });
                                    break;
                                // Any other status is ignored.
                                default:
                                    break;
                            }
                        }
                    }
                });
    }

    @Override
    public void onDebouncedClick(View view) {
        // Only the send-message view is handled; clicks on any other view do nothing.
        if (view.getId() == R.id.contact_detail_send_msg) {
            requestDetail();
            //打开会话界面
            IMManager.getInstance().getMessageCache().openStreamAuto(context, userId, displayName, false);
            EventTracker.track(new String[]{"contacts_myspace_message"});
        }
    }

    @Override
    public void onPhoneClick(String phone) {
        try {
            // ACTION_DIAL opens the dialer with the number filled in rather than placing the call.
            // FLAG_ACTIVITY_NEW_TASK lets the start succeed from a non-Activity context.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

            requestDetail();
        } catch (ActivityNotFoundException e) {
            Log.e("DetailOperator", "onDial error!");
        }
    }

    @Override
    public void onEmailClick(String email) {
        // Queues the recent-contact request before the mail-app lookup starts.
        requestDetail();
        sendMail(email);
    }
}
