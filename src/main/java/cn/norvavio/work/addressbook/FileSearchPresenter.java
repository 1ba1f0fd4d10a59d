/*
 * Runs paged cloud file searches for the UI, lets the user pick a found file, and opens file
 * previews. search removes spaces from the keyword and stops the previous FileSearchTask from
 * delivering successful results. It then posts a new task on the Handler and turns each delivered
 * list into FileNode objects, leaving folders out. Each result carries a first-page flag that is
 * true only for the first delivery after a search call. createSendDialog returns the chosen file
 * to the calling activity. openFile fetches a preview URL and starts WebFileActivity, or shows a
 * toast on error.
 */
package cn.norvavio.work.addressbook;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import cn.norvavio.cloud.activity.WebFileActivity;
import cn.norvavio.cloud.client.CloudClient;
import cn.norvavio.work.yunsdk.YunApi;
import cn.norvavio.work.R;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.contacts.addressbook.team.api.ApiCallback;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.FileListResult;
import cn.norvavio.work.base.contacts.addressbook.model.ui.FileNode;
import cn.norvavio.work.base.widget.CustomDialog;
import cn.norvavio.work.yunsdk.ClientException;
import cn.norvavio.work.yunsdk.ServiceException;
import cn.norvavio.work.yunsdk.callback.RequestCallback;
import cn.norvavio.work.yunsdk.model.bean.FileInfo;
import cn.norvavio.work.yunsdk.model.file.GetFilePreviewRequest;
import cn.norvavio.work.yunsdk.model.file.GetFilePreviewResult;

import java.util.ArrayList;
import java.util.List;

public class FileSearchPresenter {

    /**
     * Set by every search call and cleared once a result has been delivered; its value is copied
     * into each result's flag, and it is shared by all tasks this presenter creates.
     */
    private boolean firstPage = true;

    /**
     * Created without a Looper argument, so it is bound to the thread that constructs the
     * presenter, and posted tasks run on that thread.
     */
    private Handler handler = new Handler();

    /**
     * The most recent task; cancel acts on it, and the next search makes it unsearchable before
     * replacing it.
     */
    private FileSearchTask task;

    /**
     * The status code is always 200 here, and search errors also end up in this shape as empty
     * lists.
     */
    private FileListResult buildResult(List<FileNode> nodes) {
        FileListResult result = new FileListResult();
        result.setStatusCode(200);
        result.setFiles(nodes);
        return result;
    }

    /**
     * The positive button copies the node's file bundle into the result intent, adds the file id
     * as a string under SELECT_FILE_KEY, sets RESULT_OK and finishes the activity. The negative
     * button has no listener of its own.
     */
    public static CustomDialog createSendDialog(final Activity activity,final FileNode node) {
        final CustomDialog dialog = new CustomDialog(activity);
        dialog.setTitleText(activity.getResources().getString(R.string.cloud_file_send_dialog));
        dialog.setMessage(R.string.cloud_file_confirm_send);
        dialog.setPositiveButton(R.string.cloud_file_view_item_link, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent();
                intent.putExtras(node.getFileBundle());
                intent.putExtra(SELECT_FILE_KEY, String.valueOf(node.getFileid()));
                activity.setResult(Activity.RESULT_OK, intent);
                dialog.dismiss();
                activity.finish();
            }
        });
        dialog.setNegativeButton(R.string.public_cancel, null);
        return dialog;
    }

    /**
     * Folders are skipped before a node is built, so setFolder below is always given false for
     * nodes that are added. Each node keeps the whole FileInfo serialized in its bundle, which
     * createSendDialog later passes back. Null or empty input gives an empty list.
     */
    private List<FileNode> toFileNodes(ArrayList<FileInfo> list) {
        List<FileNode> nodes = new ArrayList<>();
        if (list != null && !list.isEmpty()) {
            for (FileInfo obj : list) {
                if (obj.getFtype().contains("folder"))
                    continue;
                FileNode node = new FileNode();
                Bundle bundle  = new Bundle();
                bundle.putSerializable("SelectFileParcel",obj);
                node.setFileBundle(bundle);
                node.setFname(obj.getFname());
                node.setGroupid(obj.getGroupid());
                node.setFileid(obj.getFileid());
                node.setUpdate(obj.getUserAcl().getUpdate());
                node.setSize(obj.getFsize());
                node.setMtime(obj.getMtime());
                node.setFolder(obj.getFtype().contains("folder"));
                node.setSecureGuid(obj.getSecureGuid());
                nodes.add(node);
            }
        }
        return nodes;
    }

    /**
     * Only sets the current task's cancelled flag; FileSearchTask decides which deliveries that
     * flag stops.
     */
    public void cancel() {
        if (task != null) {
            task.cancel();
        }
    }

    public void search(int offset, int pageSize, String keyword, final ApiCallback<FileListResult> callback) {
        firstPage = true;
        // Only plain spaces are removed, so "a b" is searched as "ab" while tabs and other
        // whitespace stay.
        if (keyword != null) keyword = keyword.replaceAll("[ ]+", "");
        // The previous task is made unsearchable even when the new keyword is empty, so its
        // pending successful result is not delivered after this call.
        if (task != null) {
            task.setSearchable(false);
        }
        // A null or space-only keyword is answered at once with an empty result, and no request is
        // sent.
        if (TextUtils.isEmpty(keyword)) {
            callback.onSuccess(buildResult(new ArrayList<FileNode>()));
            return;
        }
        final String finalKeyword = keyword;
        FileSearchTask task = new FileSearchTask(offset, pageSize, finalKeyword, new FileSearchTask.SearchCallback() {
            @Override
            public void onResult(ArrayList<FileInfo> list) {
                List<FileNode> nodes = toFileNodes(list);
                FileListResult result = buildResult(nodes);
                result.setFlag(firstPage);
                if (list != null) {
                    // Code holds the raw item count, including folders: 50 items of which 3 are
                    // folders give code 50 but only 47 nodes. A null list leaves code unset.
                    result.setCode(list.size());
                }
                firstPage = false;
                callback.onSuccess(result);
            }
        });
        // The task runs on the handler's thread, but run only sends the request, and the result
        // comes back through the SDK callback. The field is updated after posting.
        handler.post(task);
        this.task = task;
    }

    public void openFile(final Context context, final FileNode node) {
        // Asks for a preview by file id and group id. A success without a result or URL does
        // nothing, and any error shows the file-not-exist toast.
        GetFilePreviewRequest request = new GetFilePreviewRequest(node.getFileid(), node.getGroupid());
        YunApi client = CloudClient.getApiClient();
        client.execute(request, new RequestCallback<GetFilePreviewRequest, GetFilePreviewResult>() {
            @Override
            public void onSuccess(GetFilePreviewRequest getFilePreviewRequest, GetFilePreviewResult getFilePreviewResult) {
                if( getFilePreviewResult!= null && getFilePreviewResult.getPreviewUrl() != null) {
                    Intent intent = WebFileActivity.buildFileIntentWithType(context, getFilePreviewResult.getPreviewUrl(), node.getFname(),
                            String.valueOf(node.getFileid()), String.valueOf(node.getGroupid()), 0, false, node.getUpdate());
                    context.startActivity(intent);
                }
            }

            @Override
            public void onError(GetFilePreviewRequest getFilePreviewRequest, ClientException e, ServiceException e1) {
                String error = context.getResources().getString(R.string.cloud_file_not_exist);
                ToastUtil.showToastString(context, error);
            }
        });
    }
    /**
     * Intent extra key under which createSendDialog puts the selected file id.
     */
    private static final String SELECT_FILE_KEY = "SelectFileActivity";
}
