/*
 * Static helpers for cloud-file chat messages. They map a file-action key to a string resource,
 * forward a file message to contacts, correct the sender and direction from the payload, and open
 * a shared file. Opening runs as a chain. checkAndOpenFile shows the loading dialog, and
 * openSharedFile asks the cloud API for file info. The callback then either opens the file view
 * with that info, opens the bare share URL for one specific server error, or dismisses the dialog
 * and shows a toast. The two resource maps are static state shared by all callers and are filled
 * on the first lookup.
 */
package cn.norvavio.work.echat.widgets.provider.messages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import cn.norvavio.cloud.activity.WebFileActivity;
import cn.norvavio.cloud.client.CloudClient;
import cn.norvavio.cloud.client.CloudErrorMessage;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.contacts.addressbook.AddressBookIntents;
import cn.norvavio.work.base.datastorage.SessionStorage;
import cn.norvavio.work.base.material.LoadingDialog;
import cn.norvavio.work.base.util.SizeUtils;
import cn.norvavio.work.echat.R;
import cn.norvavio.work.echat.message.cloudfile.CloudFileMessage;
import cn.norvavio.work.yunsdk.ClientException;
import cn.norvavio.work.yunsdk.ServiceException;
import cn.norvavio.work.yunsdk.callback.RequestCallback;
import cn.norvavio.work.yunsdk.prefs.YunPreferences;
import cn.norvavio.work.yunsdk.model.bean.FileInfo;
import cn.norvavio.work.yunsdk.model.file.GetFileInfoRequest;
import cn.norvavio.work.yunsdk.model.file.GetFileInfoResult;

import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.HashMap;

public class CloudFileUtils2 {

    /**
     * These action keys are the lookup keys of both resource maps in getActionTextRes.
     */
    public static String CREATE_KEY = "file_create";
    public static String UPDATE_KEY = "file_update";
    public static String COMMENT_KEY = "file_comment";
    public static String RENAME_KEY = "file_rename";
    public static String SHIFT_IN_KEY = "file_shift_in";
    public static String SHIFT_OUT_KEY = "file_shift_out";
    public static String RECOVER_KEY = "file_recover";
    public static String DELETE_KEY = "file_delete";
    public static String SHIFT_DELETE_KEY = "file_shift_delete";

    /**
     * Maps each action key to its string resource for ordinary chats.
     */
    private static HashMap<String, Integer> textResByKey = new HashMap<>();
    /**
     * Uses the same keys for private chats. Only the create entry differs from textResByKey; every
     * other key points at the same resource.
     */
    private static HashMap<String, Integer> securityTextResByKey = new HashMap<>();

    /**
     * Fills both maps on the first call, then uses the private-chat map when isPrivateChat is
     * true. A null action or an unknown key returns defaultRes. For example, "file_create" in a
     * private chat yields the security create text, while "file_move" in either chat falls back to
     * defaultRes.
     */
    public static int getActionTextRes(String action, int defaultRes, boolean isPrivateChat) {
        if (textResByKey.isEmpty()) {
            textResByKey.put(CREATE_KEY, R.string.echat_cloudfilemessage_create);
            textResByKey.put(UPDATE_KEY, R.string.echat_cloudfilemessage_update);
            textResByKey.put(COMMENT_KEY, R.string.echat_cloudfilemessage_comment);
            textResByKey.put(RENAME_KEY, R.string.echat_cloudfilemessage_rename);
            textResByKey.put(SHIFT_IN_KEY, R.string.echat_cloudfilemessage_shiftin);
            textResByKey.put(SHIFT_OUT_KEY, R.string.echat_cloudfilemessage_shiftout);
            textResByKey.put(RECOVER_KEY, R.string.echat_cloudfilemessage_recover);
            textResByKey.put(DELETE_KEY, R.string.echat_cloudfilemessage_delete);
            textResByKey.put(SHIFT_DELETE_KEY, R.string.echat_cloudfilemessage_shiftdelete);
        }
        if (securityTextResByKey.isEmpty()) {
            securityTextResByKey.put(CREATE_KEY, R.string.echat_cloudfilemessage_security_create);
            securityTextResByKey.put(UPDATE_KEY, R.string.echat_cloudfilemessage_update);
            securityTextResByKey.put(COMMENT_KEY, R.string.echat_cloudfilemessage_comment);
            securityTextResByKey.put(RENAME_KEY, R.string.echat_cloudfilemessage_rename);
            securityTextResByKey.put(SHIFT_IN_KEY, R.string.echat_cloudfilemessage_shiftin);
            securityTextResByKey.put(SHIFT_OUT_KEY, R.string.echat_cloudfilemessage_shiftout);
            securityTextResByKey.put(RECOVER_KEY, R.string.echat_cloudfilemessage_recover);
            securityTextResByKey.put(DELETE_KEY, R.string.echat_cloudfilemessage_delete);
            securityTextResByKey.put(SHIFT_DELETE_KEY, R.string.echat_cloudfilemessage_shiftdelete);
        }
        if (action != null) {
            if (isPrivateChat) {
                if (securityTextResByKey.containsKey(action)) {
                    return securityTextResByKey.get(action);
                }
            } else {
                if (textResByKey.containsKey(action)) {
                    return textResByKey.get(action);
                }
            }
        }
        return defaultRes;
    }

    public static String formatTime(long time) {
        return SizeUtils.formatSize(time);
    }

    /**
     * Uses the same picker flow as a plain forward. The bundle also carries the group id and field
     * id under their own keys, and the result returns under request code 2.
     */
    public static void forwardFileMessage(FragmentActivity fa, MessageContent content, String groupId,
                                          String fieldId) {
        Intent intent;
        Bundle bundle;
        bundle = new Bundle();
        bundle.putParcelable("key_retransmission_content", content);
        bundle.putString("file_group_id", groupId);
        bundle.putString("file_field_id", fieldId);
        intent = AddressBookIntents.selectIntentWithMax(false, 6);

        intent.putExtra("select_custom_data", bundle);

        fa.startActivityForResult(intent, 2);

    }

    /**
     * When the payload carries a from_userid, it replaces the UI message's sender. If that id
     * equals the logged-in user's id, the row is switched to SEND. Otherwise the existing
     * direction is left as it was, because this method never sets RECEIVE.
     */
    public static void applySender(CloudFileMessage content, UIMessage data) {
        String senderId = content.getFrom_userid();
        if (!TextUtils.isEmpty(senderId)) {

            data.setSenderUserId(senderId);
            if (SessionStorage.getSession().userid.equals(senderId)) {
                data.setMessageDirection(Message.MessageDirection.SEND);
            }
        }
    }

    /**
     * Long.valueOf throws NumberFormatException for a non-numeric group or shareKey, before any
     * request is sent. The share URL is built up front so that the success path and the fallback
     * path open the same address.
     */
    private static void openSharedFile(String fileId, final String shareKey, final String group, final Context fa) {
        GetFileInfoRequest request = new GetFileInfoRequest(Long.valueOf(group), Long.valueOf(shareKey));
        final String url = YunPreferences.getInstance().getFileServer() + "/view/p/" + shareKey;
        CloudClient.getApiClient().getFileInfo(request, new RequestCallback<GetFileInfoRequest, GetFileInfoResult>() {
            @Override
            public void onSuccess(GetFileInfoRequest request, GetFileInfoResult result) {
                FileInfo info;
                // Opens the file only when the result, its file info and its ACL are all present
                // and read equals 1. In every other case the loading dialog is dismissed with no
                // message.
                if (result != null && result.getFileInfo() != null && result.getFileInfo().getUserAcl() != null && result.getFileInfo().getUserAcl().getRead() == 1) {
                    info = result.getFileInfo();
                    openWebFileWithInfo(url, info, fa);
                } else {
                    LoadingDialog.dismiss(fa);
                }
            }

            @Override
            public void onError(GetFileInfoRequest request, ClientException clientException, ServiceException serviceException) {
                LoadingDialog.dismiss(fa);
                // The server message is compared as exact text. Any other error, including one
                // worded differently, is shown as a toast.
                if (new CloudErrorMessage(clientException, serviceException).getMessage().equals("轻地址邀请码错误")) {
                    // Invalid link code: fall back to the plain web view of the link.
                    openWebFile(url, fa);
                } else {
                    ToastUtil.showToastString(fa, new CloudErrorMessage(clientException, serviceException).getMessage());
                }
            }
        });

    }

    /**
     * The loading dialog also works as a guard. While it is showing, further calls are ignored, so
     * a second open cannot start until a callback of the first request dismisses it.
     */
    public static void checkAndOpenFile(String fileId, final String shareKey, final String group, String name, final Context fa, boolean hasCC) {
        if (!LoadingDialog.isShowing()) {
            LoadingDialog.show(fa, true);
            openSharedFile(fileId, shareKey, group, fa);
        }
    }


    /**
     * Dismisses the loading dialog after 200 ms and opens the web view on the bare share URL,
     * without file details.
     */
    private static void openWebFile(String url, final Context fa) {
        LoadingDialog.dismissDelayed(fa, 200L);
        Intent intent = WebFileActivity.buildUrlIntent(fa, url);
        fa.startActivity(intent);
    }

    /**
     * Passes the file name, and the numeric file and group ids converted to strings, into the
     * file-view intent.
     */
    private static void openWebFileWithInfo(String url, final FileInfo info, final Context fa) {
        LoadingDialog.dismissDelayed(fa, 200L);
        Intent intent = WebFileActivity.buildFileIntent(fa, url, info.getFname(), String.valueOf(info.getFileid()), String.valueOf(info.getGroupid()), false);
        fa.startActivity(intent);
    }
}
