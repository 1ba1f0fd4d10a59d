/*
 * Asks the server whether a local file may be uploaded into a group folder, without sending the
 * file content. It first requires the file to exist, and replaces an empty group id with the
 * user's private space group. It then picks a request by the server's resource type. "i18n"
 * servers get an S3 upload request with MD5 and size; every other type gets a universal upload
 * request with SHA-1, MD5 and size. No data is set, so success means only that no exception was
 * thrown.
 */
package cn.norvavio.qing.sdk.cloud.task.tasks;

import android.text.TextUtils;

import cn.norvavio.qing.sdk.QingAPI;
import cn.norvavio.qing.sdk.Resource;
import cn.norvavio.qing.sdk.cloud.task.TaskDef;
import cn.norvavio.qing.sdk.cloud.task.UserTask;
import cn.norvavio.qing.sdk.data.GroupInfo;
import cn.norvavio.qing.sdk.data.UnivUploadAuthInfo;
import cn.norvavio.qing.sdk.exception.QingApiError;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.exception.QingLocalIoException;
import cn.norvavio.qing.sdk.log.QingLog;
import cn.norvavio.qing.sdk.net.ApiResponse;
import cn.norvavio.qing.sdk.session.Session;
import cn.norvavio.qing.sdk.util.Util;

import java.io.File;

public class CheckUploadFileTask extends UserTask {
    /**
     * Not final because onExecute overwrites an empty value with the private space id; a later run
     * reuses that id.
     */
    private String mGroupId;
    private String mParentId;
    private String mFileName;
    private String mFilePath;

    public CheckUploadFileTask(String groupId, String parentId, String fileName, String filePath) {
        mGroupId = groupId;
        mParentId = parentId;
        mFileName = fileName;
        mFilePath = filePath;
    }

    private void requestUploadToS3(String server, Session session, File file) throws QingException {
        ApiResponse response;
        String md5 = Util.getMD5(file);
        response = QingAPI.requestUploadFileToS3(server, session, mGroupId, mParentId, mFileName,
                file.length(), md5);
        // A result of "exist" is accepted even when isOk is false, so a file the server already
        // has passes the check.
        if (!response.isOk() && !"exist".equalsIgnoreCase(response.result)) {
            throw new QingApiError(response.result, response.msg);
        }
    }

    private void requestUnivUpload(String server, Session session, File file) throws QingException {
        ApiResponse response;
        final String hashName = "kp_qn";
        final String sha1 = Util.getSHA1(file);
        final String md5 = Util.getMD5(file);
        response = QingAPI.requestUnivUpload(server, session, hashName, mGroupId, mParentId,
                mFileName, sha1, md5, file.length(), null);
        // Success is judged only by non-null data, not by the result code. The cast does not
        // change the null test.
        if ((UnivUploadAuthInfo) response.data == null) {
            throw new QingApiError(response.result, response.msg);
        }
    }

    @Override
    protected int getExecuteType() {
        return TaskDef.EXECUTE_NEUTRAL;
    }

    @Override
    protected void onExecute(String server, Session session) throws QingException {
        QingLog.d("CheckUploadFileTask.onExecute() begin.");

        File file = new File(mFilePath);
        if (!file.exists()) {
            throw new QingLocalIoException("upload file not found.");
        }

        // Covers both null and "" group ids. A failed private-space lookup is thrown with the
        // server's result and message.
        if (TextUtils.isEmpty(mGroupId)) {
            ApiResponse response = QingAPI.getPrivateSpace(server, session);
            if (response.isOk()) {
                GroupInfo spaceInfo = (GroupInfo) response.data;
                mGroupId = spaceInfo.groupid;
            } else {
                throw new QingApiError(response.result, response.msg);
            }
        }

        String resourceType = Resource.getTypeByServer(server);
        // Any other resource type, including null, takes the universal upload branch.
        if ("i18n".equals(resourceType)) {
            requestUploadToS3(server, session, file);
        } else {
            requestUnivUpload(server, session, file);
        }

        QingLog.d("CheckUploadFileTask.onExecute() end.");
    }
}
