/*
 * Static wrappers for version-3 server endpoints: share links, file preview and info, empty-file
 * creation, recycle-bin recovery and purge, folder listing, group root permissions, per-contact
 * push flags, image and avatar upload, and a file send call. Most methods append a path to the
 * caller's serverUrl, build an ApiRequest with query or form parameters, have the Session sign it,
 * and run it through ServerAPI.getNetworkClient(). They either return the raw ApiResult or map it
 * with an ApiResponseExtractor that yields null when the result is not ok. Image upload is two
 * requests in sequence: upload details from the server, then the file push using those details.
 * getLogAudit alone skips signing and builds a JSON POST with hand-set headers.
 */
package cn.norvavio.qing.sdk;

import android.text.TextUtils;
import android.util.Log;

import cn.norvavio.qing.sdk.data.FileInfo;
import cn.norvavio.qing.sdk.data.FileUploadReqInfo;
import cn.norvavio.qing.sdk.data.UserAcl;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.exception.QingLocalIoException;
import cn.norvavio.qing.sdk.internal.SdkHelper;
import cn.norvavio.qing.sdk.net.ApiRequest;
import cn.norvavio.qing.sdk.net.ApiRequestV3;
import cn.norvavio.qing.sdk.net.ApiResponse;
import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;
import cn.norvavio.qing.sdk.net.KPResponse;
import cn.norvavio.qing.sdk.net.Request.Method;
import cn.norvavio.qing.sdk.session.Session;
import cn.norvavio.qing.sdk.transfer.KingCloudUploadRequest;
import cn.norvavio.qing.sdk.util.UrlHelper;
import cn.norvavio.qing.sdk.util.Util;
import cn.norvavio.work.base.http.JsonPostRequest;
import cn.norvavio.work.base.util.log.FliedDef;
import cn.norvavio.work.base.util.log.LogHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields. Each method builds one request per call (two for image upload), so the methods
 * share only the network client returned by ServerAPI and may be called in any order.
 */
public class QingAPI_V3 {

    /**
     * Fetches a share link by its sid with a signed GET and returns the result unparsed. It uses
     * the same URL and verb as getFileInfoBySid, so the two return the same kind of result.
     */
    public static ApiResult getQingLights(String serverUrl, Session session,
                                          String sid) throws QingException {
        String apiUrl = serverUrl + "/api/v3/links/" + sid;
        ApiRequest apiRequest = new ApiRequest(Method.GET, apiUrl);
        // In every method signing comes after the URL and all parameters are set, so any new
        // parameter must be added before this call.
        session.sign(apiRequest);
        ApiResult response = ServerAPI.getNetworkClient().performRequest(
                apiRequest);
        return response;
    }

    /**
     * Deletes the link for sid and reduces the outcome to isOk(). A caller sees false for any
     * non-ok result but gets no server message, while exceptions from performRequest still pass
     * through as QingException.
     */
    public static boolean deleteQingLights(String serverUrl, Session session,
                                           String sid) throws QingException {
        String apiUrl = serverUrl + "/api/v3/links/" + sid;
        ApiRequest apiRequest = new ApiRequest(Method.DELETE,
                apiUrl);
        session.sign(apiRequest);
        ApiResult response = ServerAPI.getNetworkClient().performRequest(
                apiRequest);
        return response.isOk();
    }

    /**
     * Creates a share link for fileId by POSTing it as form field fileid; the result is returned
     * unparsed.
     */
    public static ApiResult createQingLights(String serverUrl,
                                             Session session, String fileId) throws QingException {
        String apiUrl = serverUrl + "/api/v3/links";
        ApiRequest apiRequest = new ApiRequest(Method.POST, apiUrl);
        apiRequest.addPostParam("fileid", fileId);
        session.sign(apiRequest);
        return ServerAPI.getNetworkClient().performRequest(apiRequest);
    }

    /**
     * Updates range, permission or both on one link with a PUT. A null argument is left out of the
     * form, so it is not sent at all, and with both null the PUT carries no fields.
     */
    public static ApiResult changeQingLights(String serverUrl,
                                             Session session, String sid, String range, String permission)
            throws QingException {
        String apiUrl = serverUrl + "/api/v3/links/" + sid;
        ApiRequest apiRequest = new ApiRequest(Method.PUT, apiUrl);
        if (range != null)
            apiRequest.addPostParam("range", range);
        if (permission != null)
            apiRequest.addPostParam("permission", permission);

        session.sign(apiRequest);
        return ServerAPI.getNetworkClient().performRequest(apiRequest);
    }

    /**
     * Single-field form of changeQingLights. Here range is added without the null check used
     * there.
     */
    public static ApiResult changeQingLightsRange(String serverUrl,
                                                  Session session, String sid, String range) throws QingException {
        String apiUrl = serverUrl + "/api/v3/links/" + sid;
        ApiRequest apiRequest = new ApiRequest(Method.PUT, apiUrl);
        apiRequest.addPostParam("range", range);
        session.sign(apiRequest);
        return ServerAPI.getNetworkClient().performRequest(apiRequest);
    }

    /**
     * Single-field form of changeQingLights for permission, likewise added without a null check.
     */
    public static ApiResult changeQingLightsPermission(String serverUrl,
                                                       Session session, String sid, String permission)
            throws QingException {
        String apiUrl = serverUrl + "/api/v3/links/" + sid;
        ApiRequest apiRequest = new ApiRequest(Method.PUT, apiUrl);
        apiRequest.addPostParam("permission", permission);
        session.sign(apiRequest);
        return ServerAPI.getNetworkClient().performRequest(apiRequest);
    }

    /**
     * Asks for a preview of fileId within group gid. The file id is a path segment while the group
     * goes in the query: fileId f1 and gid g1 give .../api/v3/files/f1/preview with groupid=g1
     * added by UrlHelper.
     */
    public static ApiResult getFilePreViewUrl(String serverUrl,
                                              Session session, String fileId, String gid) throws QingException {
        String apiUrl = serverUrl + "/api/v3/files/" + fileId + "/preview";
        UrlHelper urlhelper = new UrlHelper(apiUrl);
        urlhelper.addQueryParam("groupid", gid);
        ApiRequest apiRequest = new ApiRequest(Method.GET, urlhelper.getUrl());
        session.sign(apiRequest);

        return ServerAPI.getNetworkClient().performRequest(apiRequest);
    }

    /**
     * Same URL and verb as getQingLights, kept as a separate entry point that returns the link's
     * raw result.
     */
    public static ApiResult getFileInfoBySid(String serverUrl, Session session,
                                             String sid) throws QingException {
        String apiUrl = serverUrl + "/api/v3/links/" + sid;
        ApiRequest apiRequest = new ApiRequest(Method.GET, apiUrl);
        session.sign(apiRequest);
        return ServerAPI.getNetworkClient().performRequest(apiRequest);
    }

    /**
     * Reads one file's metadata through the group-scoped path /groups/{gid}/files/{fid} and
     * returns the result unparsed.
     */
    public static ApiResult getFileInfo(String serverUrl, Session session,
                                        String gid, String fid) throws QingException {
        String apiUrl = serverUrl + "/api/v3/groups/" + gid + "/files/" + fid;
        ApiRequest apiRequest = new ApiRequest(Method.GET, apiUrl);
        session.sign(apiRequest);
        return ServerAPI.getNetworkClient().performRequest(apiRequest);
    }

    /**
     * Creates an empty file named name under parentId in group gid. The group id travels twice, in
     * the path and as form field groupid, and im_push=0 is set in the query string.
     */
    public static ApiResponse<FileInfo> createNewFile(String serverUrl,
                                                      Session session, String gid, String parentId, String name)
            throws QingException {
        String apiUrl = serverUrl + "/api/v3/groups/" + gid + "/files/new_empty";
        UrlHelper urlhelper = new UrlHelper(apiUrl);
        urlhelper.addQueryParam("im_push", 0);
        ApiRequest apiRequest = new ApiRequest(Method.POST, urlhelper.getUrl());
        apiRequest.addPostParam("groupid", gid);
        apiRequest.addPostParam("parentid", parentId);
        apiRequest.addPostParam("name", name);
        session.sign(apiRequest);
        // The extractor turns an ok result's data object into FileInfo. A non-ok result gives a
        // null payload, so callers must check it before using the FileInfo.
        return ServerAPI.getNetworkClient().performRequest(apiRequest)
                .extract(new ApiResponseExtractor<FileInfo>() {

                    @Override
                    public FileInfo extractFrom(ApiResult result)
                            throws JSONException {
                        if (result.isOk()) {
                            return FileInfo.fromJsonObject(result.data);
                        }
                        return null;
                    }
                });
    }

    /**
     * Recovers several recycle-bin files in one POST, sending fileIds as the array field fileids.
     * An ok result yields result.result as the payload; otherwise the payload is null.
     */
    public static ApiResponse<String> bachRegainRecycleFile(String serverUrl,
                                                            Session session, String[] fileIds) throws QingException {
        String apiUrl = serverUrl + "/api/v3/recycles/batch/recover";
        ApiRequest apiRequest = new ApiRequest(Method.POST, apiUrl);
        apiRequest.addPostArrayParam("fileids", fileIds);
        session.sign(apiRequest);
        return ServerAPI.getNetworkClient().performRequest(apiRequest)
                .extract(new ApiResponseExtractor<String>() {

                    @Override
                    public String extractFrom(ApiResult result)
                            throws JSONException {
                        if (result.isOk()) {
                            return result.result;
                        }
                        return null;
                    }
                });
    }

    /**
     * Permanently removes the listed recycle-bin entries. It has the same request and extractor
     * shape as bachRegainRecycleFile, but targets the batch removal path.
     */
    public static ApiResponse<String> bachDeleteRecycleFile(String serverUrl,
                                                            Session session, String[] fileIds) throws QingException {
        String apiUrl = serverUrl + "/api/v3/recycles/batch/destory";
        ApiRequest apiRequest = new ApiRequest(Method.POST, apiUrl);
        apiRequest.addPostArrayParam("fileids", fileIds);
        session.sign(apiRequest);
        return ServerAPI.getNetworkClient().performRequest(apiRequest)
                .extract(new ApiResponseExtractor<String>() {

                    @Override
                    public String extractFrom(ApiResult result)
                            throws JSONException {
                        if (result.isOk()) {
                            return result.result;
                        }
                        return null;
                    }
                });
    }

    /**
     * Empties the recycle bin of group gid with a DELETE. The payload is result.result when ok and
     * null otherwise.
     */
    public static ApiResponse<String> deleteGroupRecycleFile(
            String serverUrl, Session session, String gid) throws QingException {
        String apiUrl = serverUrl + "/api/v3/groups/" + gid + "/recycles";
        ApiRequest apiRequest = new ApiRequest(Method.DELETE,
                apiUrl);
        session.sign(apiRequest);
        return ServerAPI.getNetworkClient().performRequest(apiRequest)
                .extract(new ApiResponseExtractor<String>() {

                    @Override
                    public String extractFrom(ApiResult result)
                            throws JSONException {
                        if (result.isOk()) {
                            return result.result;
                        }
                        return null;
                    }
                });
    }

    /**
     * Lists the caller's own recycle bin and, unlike most methods here, builds an ApiRequestV3. An
     * ok result is read from data.files through FileInfo.fromJsonArray. If data has no files key,
     * getJSONArray throws JSONException inside the extractor.
     */
    public static ApiResponse<ArrayList<FileInfo>> getAllMyDocumentRecycleFiles(
            String serverUrl, Session session) throws QingException {
        String apiUrl = serverUrl + "/api/v3/recycles";
        ApiRequestV3 apiRequest = new ApiRequestV3(Method.GET,
                apiUrl);
        session.sign(apiRequest);
        return ServerAPI.getNetworkClient().performRequest(apiRequest)
                .extract(new ApiResponseExtractor<ArrayList<FileInfo>>() {

                    @Override
                    public ArrayList<FileInfo> extractFrom(ApiResult result)
                            throws JSONException {
                        if (result.isOk()) {
                            return FileInfo.fromJsonArray(result.data
                                    .getJSONArray("files"));
                        }
                        return null;
                    }
                });
    }

    /**
     * Overload for one group's recycle bin. Parsing is the same, but the path is scoped to gid.
     */
    public static ApiResponse<ArrayList<FileInfo>> getAllMyDocumentRecycleFiles(
            String serverUrl, Session session, String gid) throws QingException {
        String apiUrl = serverUrl + "/api/v3/groups/" + gid + "/recycles";
        ApiRequestV3 apiRequest = new ApiRequestV3(Method.GET,
                apiUrl);
        session.sign(apiRequest);
        return ServerAPI.getNetworkClient().performRequest(apiRequest)
                .extract(new ApiResponseExtractor<ArrayList<FileInfo>>() {

                    @Override
                    public ArrayList<FileInfo> extractFrom(ApiResult result)
                            throws JSONException {
                        if (result.isOk()) {
                            return FileInfo.fromJsonArray(result.data
                                    .getJSONArray("files"));
                        }
                        return null;
                    }
                });
    }

    /**
     * Empties the caller's own recycle bin. On success the payload is the fixed string ok rather
     * than result.result as in the group variant; otherwise it is null.
     */
    public static ApiResponse<String> deleteAllMyDocumentRecycleFiles(
            String serverUrl, Session session) throws QingException {
        String apiUrl = serverUrl + "/api/v3/recycles";
        ApiRequest apiRequest = new ApiRequest(Method.DELETE,
                apiUrl);
        session.sign(apiRequest);
        return ServerAPI.getNetworkClient().performRequest(apiRequest)
                .extract(new ApiResponseExtractor<String>() {

                    @Override
                    public String extractFrom(ApiResult result)
                            throws JSONException {
                        if (result.isOk()) {
                            return "ok";
                        }
                        return null;
                    }
                });
    }

    /**
     * Lists one page of a folder's children. Parent, filter, paging and sort arguments all become
     * query parameters through UrlHelper, and offset and count are Long objects, so null is a
     * legal argument for them.
     */
    public static ApiResult getFiles(String serverUrl, Session session,
                                     String gid, String parentid, String filter, Long offset,
                                     Long count, String orderby, String order) throws QingException {

        // The path ends with a slash, and UrlHelper appends the query string after it.
        String apiUrl = serverUrl + "/api/v3/groups/" + gid + "/files/";

        UrlHelper urlhelper = new UrlHelper(apiUrl);
        urlhelper.addQueryParam("parentid", parentid);
        urlhelper.addQueryParam("filter", filter);
        urlhelper.addQueryParam("offset", offset);
        urlhelper.addQueryParam("count", count);
        urlhelper.addQueryParam("orderby", orderby);
        urlhelper.addQueryParam("order", order);

        ApiRequest apiRequest = new ApiRequest(Method.GET,
                urlhelper.getUrl());

        session.sign(apiRequest);
        return ServerAPI.getNetworkClient().performRequest(apiRequest);
    }

    /**
     * Fetches root permissions for several groups in one POST and flattens them into UserAcl
     * objects. Entries of the permission array without a user_acl object are skipped, so the list
     * can be shorter than gid: three groups where the second lacks user_acl give a two-element
     * list in array order.
     */
    public static List<UserAcl> getGroupRootAcl(String serverUrl,
                                                Session session, String[] gid) throws QingException {
        String apiUrl = serverUrl + "/api/v3/groups/" + "root_permission";
        ApiRequest apiRequest = new ApiRequest(Method.POST, apiUrl);
        apiRequest.addPostArrayParam("groupids", gid);
        session.sign(apiRequest);
        LogHelper.logError(FliedDef.NORMAL, "getGroupRootAcl start get");
        // performRequest sits outside the try, so a QingException from the network call still
        // escapes instead of becoming null.
        ApiResult rsp = ServerAPI.getNetworkClient().performRequest(apiRequest);
        // Any exception while reading rsp.data, such as a missing permission key or a null data
        // object, is printed and turned into a null return. So null means the read failed, while
        // an empty list means no entry had a user_acl.
        try {
            LogHelper.logError(FliedDef.NORMAL, "getGroupRootAcl end get");
            JSONArray jsonGids = rsp.data
                    .getJSONArray("permission");

            // The initial capacity of 1 only sizes the backing array; the list grows as entries
            // are added.
            List<UserAcl> users = new ArrayList<UserAcl>(1);

            for (int i = 0; i < jsonGids.length(); ++i) {

                JSONObject userJson = jsonGids.getJSONObject(i).optJSONObject(
                        "user_acl");
                if (userJson != null) {
                    UserAcl aclUser = UserAcl.fromJsonObject(userJson);
                    users.add(aclUser);
                }
            }
            return users;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Sets whether contact contactId gets IM pushes, sending needPush as form field im_push. With
     * a null session the PUT is sent unsigned.
     */
    public static ApiResult updateImPushStatus(String serverUrl,
                                               Session session, int contactId, boolean needPush)
            throws QingException {

        String apiUrl = serverUrl + "/api/v3/yun/contacts/" + contactId
                + "/im_push";
        ApiRequest apiRequest = new ApiRequest(Method.PUT, apiUrl);
        apiRequest.addPostParam("im_push", needPush);
        if (session != null) {
            session.sign(apiRequest);
        }
        return ServerAPI.getNetworkClient().performRequest(apiRequest);
    }

    /**
     * Reads the same im_push flag with a GET. Like the setter, it signs only when a session is
     * given.
     */
    public static ApiResult getImPushStatus(String serverUrl,
                                            Session session, int contactId) throws QingException {

        String apiUrl = serverUrl + "/api/v3/yun/contacts/" + contactId
                + "/im_push";
        ApiRequest apiRequest = new ApiRequest(Method.GET, apiUrl);
        if (session != null) {
            session.sign(apiRequest);
        }
        return ServerAPI.getNetworkClient().performRequest(apiRequest);
    }

    /**
     * Uploads an avatar image. Opening the stream makes a missing or unopenable file fail as
     * QingLocalIoException before any network call. The stream is closed in finally, and the
     * upload itself works from the path handed to the private overload.
     */
    public static String uploadPortraitFile(final String serverUrl,
                                            final Session session, File file, final ProgressListener listener)
            throws QingException {
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            return uploadImageFile(serverUrl, session, file.getPath(),
                    file.getName(), file.length(), true, listener);
        } catch (FileNotFoundException e) {
            throw new QingLocalIoException(e);
        } finally {
            Util.silentlyClose(fileInputStream);
        }
    }

    /**
     * General image variant of uploadPortraitFile, with the same open check and cleanup.
     * isPortrait is false, so the image upload path is used instead of the avatar one.
     */
    public static String uploadImageFile(final String serverUrl,
                                         final Session session, File file, final ProgressListener listener)
            throws QingException {
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            return uploadImageFile(serverUrl, session, file.getPath(),
                    file.getName(), file.length(), false, listener);
        } catch (FileNotFoundException e) {
            throw new QingLocalIoException(e);
        } finally {
            Util.silentlyClose(fileInputStream);
        }
    }

    /**
     * First step of an image upload: asks for upload details at the avatar or image endpoint,
     * depending on isPortrait. The request carries nothing beyond the signature, and an ok result
     * is mapped to FileUploadReqInfo, null otherwise.
     */
    private static ApiResponse<FileUploadReqInfo> requestUploadImageFile(
            final String serverUrl, final Session session, boolean isPortrait) throws QingException {
        String apiUrl;
        if (!isPortrait) {
            apiUrl = serverUrl + "/api/v3/image/upload";
        } else {
            apiUrl = serverUrl + "/api/v3/avatar/upload";
        }
        UrlHelper urlhelper = new UrlHelper(apiUrl);
        ApiRequest apiRequest = new ApiRequest(Method.POST,
                urlhelper.getUrl());
        session.sign(apiRequest);
        return ServerAPI.getNetworkClient().performRequest(apiRequest)
                .extract(new ApiResponseExtractor<FileUploadReqInfo>() {
                    @Override
                    public FileUploadReqInfo extractFrom(ApiResult result)
                            throws JSONException {
                        if (result.isOk()) {
                            return FileUploadReqInfo.fromJsonObject(result.data);
                        }
                        return null;
                    }
                });
    }

    /**
     * Runs the two upload steps in order. It first gets FileUploadReqInfo, then pushes the file
     * with a KingCloudUploadRequest built from it, reporting progress to listener. Either failure
     * is logged under the qingSDK tag and returns null, so a server refusal reaches the caller as
     * null rather than an exception.
     */
    private static String uploadImageFile(final String serverUrl,
                                          final Session session, final String filePath,
                                          final String fileName, long fileSize, boolean isPortrait, final ProgressListener listener)
            throws QingException {

        ApiResponse<FileUploadReqInfo> responseFileReq = requestUploadImageFile(
                serverUrl, session, isPortrait);

        // Without the first step's data the upload request cannot be built, so the method stops
        // here.
        if (!responseFileReq.isOk()) {
            Log.i("qingSDK",
                    "image upoad request url failed: "
                            + responseFileReq.toString());
            return null;
        }

        File file = new File(filePath);
        KingCloudUploadRequest fileUpload = new KingCloudUploadRequest(
                responseFileReq.data, file, listener);

        KPResponse fileUploadRsp = ServerAPI.getNetworkClient().performRequest(
                fileUpload);

        // The returned URL comes from the first step's data, not from the upload response, and is
        // returned only after the push succeeded.
        if (fileUploadRsp.isOk()) {
            return responseFileReq.data.download_url;
        }
        Log.i("qingSDK",
                "image upoad failed: " + fileUploadRsp.httpStatus);
        return null;
    }

    /**
     * Sends file fileid of group groupid to the users in userids with send type content. It skips
     * ApiRequest and session signing. Instead a JsonPostRequest carries the session's sid as a
     * Cookie header, plus app, device, platform and SDK headers gathered from the QingSdk config
     * and SdkHelper.
     */
    public static ApiResult getLogAudit(String serverUrl, Session session,
                                        String groupid, String fileid, int[] userids, String content) throws QingException {
        LogHelper.logDebug(FliedDef.NETWORK, "getLogAudit");

        final String apiUrl = serverUrl + "/api/v3/groups/" + groupid + "/files/" + fileid + "/send";

        final String productName = QingSdk.getConfig().getAppName();
        String productVersion = QingSdk.getConfig().getAppVersion();
        String produceChannel = QingSdk.getConfig().getAppChannel();
        final String platform = SdkHelper.getPlatform();
        final String deviceId = SdkHelper.getDeviceId();
        final String deviceName = Util.getDeviceName();
        final String platformLanguage = SdkHelper.getPlatformLanguage();

        if (!TextUtils.isEmpty(produceChannel)) {
        }

        // The client version stays empty unless an app name is configured. With name App and no
        // configured version it becomes Android-App- followed by QingSdk.getAppVersion().
        String clientVersion = "";

        if (!TextUtils.isEmpty(productName))
            clientVersion = "Android-" + productName + "-" + (productVersion != null ? productVersion : QingSdk.getAppVersion());

        if (!TextUtils.isEmpty(productVersion)) {
        }

        JSONObject rst = new JsonPostRequest().url(apiUrl)
                .field("targetids", userids).field("send_type", content)
                .header("Cookie", "wps_sid=" + session.getWpsSid())
                .header("Device-Name", deviceName)
                .header("X-Platform-Language", platformLanguage)
                .header("X-Platform", platform).header("Device-Id", deviceId)
                .header("X-App-Version", productVersion)
                .header("X-Client-Ver", clientVersion)
                .header("X-App-Name", productName)
                .header("Origin", "http://drive.norvavio.cn")
                .header("X-App-Channel", produceChannel)
                .header("Device-Type", "android")
                .header("X-Sdk-Ver", "Android-" + SdkVersion.get()).execute();

        // A null body from execute becomes a null return rather than an exception.
        if (rst == null)
            return null;
        ApiResult rstQing;
        try {
            // The body is wrapped with a fixed status of 200, so isOk reflects only what ApiResult
            // reads from the JSON. A JSONException while wrapping is printed and yields null.
            rstQing = new ApiResult(200, rst);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        LogHelper.logDebug(FliedDef.NETWORK, "getLogAudit result:" + rstQing.isOk());
        return rstQing;
    }


}
