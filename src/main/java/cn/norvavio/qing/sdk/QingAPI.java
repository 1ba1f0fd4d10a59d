/*
 * Static wrappers for a file-sharing server's HTTP API. Almost every method builds a URL from the
 * caller's urlHost plus a fixed path, adds query or form parameters, and signs the request with a
 * Session (or an AppKeyPair in a few calls). It then runs the request through the inherited
 * network client and turns the ApiResult into a typed ApiResponse through an anonymous
 * ApiResultExtractor, which carries the status along with data parsed from result.data. Calls that
 * pass null to extract return status only, and a few list calls hand back the raw ApiResult for
 * the caller to parse. The upload chains call several methods in a fixed order: ask for an upload
 * URL or token, send the bytes to storage, then commit the file record with the size, sha1 and
 * storage id or key that storage reported. Flags read from QingAppConst switch some calls to
 * ProxyApiRequest or to the separate privatisation upload path; no mutable state is kept between
 * calls.
 */
package cn.norvavio.qing.sdk;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import cn.norvavio.qing.sdk.data.BlockInfos;
import cn.norvavio.qing.sdk.data.CardInfo;
import cn.norvavio.qing.sdk.data.ClientConfig;
import cn.norvavio.qing.sdk.data.DeviceInfo;
import cn.norvavio.qing.sdk.data.FailInfo;
import cn.norvavio.qing.sdk.data.FileInfo;
import cn.norvavio.qing.sdk.data.FilePath;
import cn.norvavio.qing.sdk.data.GroupCountInfo;
import cn.norvavio.qing.sdk.data.GroupInfo;
import cn.norvavio.qing.sdk.data.GroupJoinInfo;
import cn.norvavio.qing.sdk.data.GroupTypeInfo;
import cn.norvavio.qing.sdk.data.GroupUserInfo;
import cn.norvavio.qing.sdk.data.KPDownloadBlocksInfo;
import cn.norvavio.qing.sdk.data.KPDownloadInfo;
import cn.norvavio.qing.sdk.data.KPUploadBlocksInfo;
import cn.norvavio.qing.sdk.data.KPUploadResult;
import cn.norvavio.qing.sdk.data.LightlinkInfo;
import cn.norvavio.qing.sdk.data.MessageInfo;
import cn.norvavio.qing.sdk.data.NoteInfo;
import cn.norvavio.qing.sdk.data.PreVersionInfo;
import cn.norvavio.qing.sdk.data.QiNiuUploadAuthInfo;
import cn.norvavio.qing.sdk.data.QiNiuUploadResult;
import cn.norvavio.qing.sdk.data.QingUserInfo;
import cn.norvavio.qing.sdk.data.QrLoginInfo;
import cn.norvavio.qing.sdk.data.RemarkInfo;
import cn.norvavio.qing.sdk.data.ResourceInfo;
import cn.norvavio.qing.sdk.data.RoamingInfo;
import cn.norvavio.qing.sdk.data.RoamingListInfo;
import cn.norvavio.qing.sdk.data.S3DownloadInfo;
import cn.norvavio.qing.sdk.data.S3UploadAuthInfo;
import cn.norvavio.qing.sdk.data.UnivDownloadInfo;
import cn.norvavio.qing.sdk.data.UnivUploadAuthInfo;
import cn.norvavio.qing.sdk.data.UpgradeGroup;
import cn.norvavio.qing.sdk.data.events.Statusinfo;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.exception.QingLocalIoException;
import cn.norvavio.qing.sdk.exception.QingParseException;
import cn.norvavio.qing.sdk.net.ApiRequest;
import cn.norvavio.qing.sdk.net.ApiResponse;
import cn.norvavio.qing.sdk.net.ApiResult;
import cn.norvavio.qing.sdk.net.KPResponse;
import cn.norvavio.qing.sdk.net.KPResponseExtractor;
import cn.norvavio.qing.sdk.net.KPResult;
import cn.norvavio.qing.sdk.net.ProxyApiRequest;
import cn.norvavio.qing.sdk.net.QiNiuResponse;
import cn.norvavio.qing.sdk.net.Request.Method;
import cn.norvavio.qing.sdk.param.JSONParam;
import cn.norvavio.qing.sdk.session.AppKeyPair;
import cn.norvavio.qing.sdk.session.Session;
import cn.norvavio.qing.sdk.transfer.FileDownloader;
import cn.norvavio.qing.sdk.transfer.KPDownloader;
import cn.norvavio.qing.sdk.transfer.KPUploadRequest;
import cn.norvavio.qing.sdk.transfer.KPUploader;
import cn.norvavio.qing.sdk.transfer.QiNiuUploadRequest;
import cn.norvavio.qing.sdk.util.QingAppConst;
import cn.norvavio.qing.sdk.util.UrlHelper;
import cn.norvavio.qing.sdk.util.Util;
import cn.norvavio.work.base.http.JsonPostRequest;
import cn.norvavio.work.base.http.ProgressRequestBody;
import cn.norvavio.work.base.util.log.FliedDef;
import cn.norvavio.work.base.util.log.LogHelper;

import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, and each public method stands alone unless it calls another method here,
 * as the upload and download chains do. Requests go through getNetworkClient(), which is reached
 * without qualification and so comes from ServerAPI or above; the exceptions are
 * kpPrivateUploadFile and commitFile2, which send through other HTTP helpers.
 */
public class QingAPI extends ServerAPI {
    // 文件上传
    private static final String UPLOAD_FILE_URL = "/api/files/upload/request";
    /**
     * Used twice under privatisation. requestUploadFile and requestUploadFile2 send it as a query
     * parameter set to "true", and kpPrivateUploadFile adds it as a form field of the multipart
     * body it posts to storage.
     */
    public static final String KS3_UPLOAD_FILE_BODY_KEY = "x-kss-newfilename-in-body";

    /**
     * Log tag used only for the start message in the stream overload of uploadFileForMessage;
     * uploadFile logs its storage failure under a literal tag instead.
     */
    private final static String TAG = "QingAPI";

    /**
     * Fetches a group through the v3 path. The v3 GroupInfo type is written fully qualified
     * throughout because the imported data.GroupInfo already takes the simple name GroupInfo in
     * this class.
     */
    public static ApiResponse<cn.norvavio.qing.sdk.data.v3.GroupInfo> getGroupInfo(String urlHost,
                                                                              Session session, String groupId) throws QingException {
        UrlHelper urlHelper = new UrlHelper(urlHost + "/api/v3/groups/" + groupId);
        ApiRequest getGroupInfo = new ApiRequest(Method.GET, urlHelper.getUrl());
        // With a null session the request goes out unsigned instead of throwing. Only a few
        // methods here allow that (getGroupInfo, findGroupIdByContactId, getGroupJoinInfo); most
        // call sign unconditionally.
        if (session != null) {
            session.sign(getGroupInfo);
        }
        ApiResponse<cn.norvavio.qing.sdk.data.v3.GroupInfo> response = getNetworkClient().performRequest(getGroupInfo)
                .extract(new ApiResultExtractor<cn.norvavio.qing.sdk.data.v3.GroupInfo>() {
                    @Override
                    public ApiResponse<cn.norvavio.qing.sdk.data.v3.GroupInfo> post(ApiResult result) throws JSONException {
                        // The group is parsed only from an ok result, so a failed reply yields
                        // null data with the server's status copied over, and callers must read
                        // the status before the data.
                        cn.norvavio.qing.sdk.data.v3.GroupInfo groupInfo = result.isOk() ? cn.norvavio.qing.sdk.data.v3.GroupInfo.fromJsonObject(result.data) : null;
                        return ApiResponse.copyStatusFrom(result, groupInfo);
                    }
                });
        return response;
    }

    /**
     * Resolves the group id tied to a contact id through the v3 yun/contacts path. Like
     * getGroupInfo, it signs only when a session is given.
     */
    public static ApiResponse<String> findGroupIdByContactId(String urlHost,
                                                             Session session, String contactId) throws QingException {
        UrlHelper urlHepler = new UrlHelper(urlHost + "/api/v3/yun/contacts/" + contactId + "/group");
        ApiRequest getGroupId = new ApiRequest(Method.GET, urlHepler.getUrl());
        if (session != null) {
            session.sign(getGroupId);
        }
        ApiResult result = getNetworkClient().performRequest(getGroupId);
        ApiResponse<String> response = result.extract(new ApiResultExtractor<String>() {
            @Override
            public ApiResponse<String> post(ApiResult result) throws JSONException {
                // optString never returns null. If the groupid field is missing, callers cannot
                // detect that by a null check and must rely on the status.
                String groupid = result.data.optString("groupid");
                return ApiResponse.copyStatusFrom(result, groupid);
            }
        });
        return response;
    }

    /**
     * Edits a group's name and intro with a v3 PUT. Both values travel as query parameters rather
     * than a form body, and the intro goes under the event_alert key, not under a key named after
     * it.
     */
    public static ApiResponse<cn.norvavio.qing.sdk.data.v3.GroupInfo> modifyGroup(String urlHost,
                                                                             Session session, String groupId, String groupName, String groupIntro)
            throws QingException {
        UrlHelper urlHepler = new UrlHelper(urlHost + "/api/v3/groups/" + groupId);
        // Each field is optional. A null groupName or groupIntro leaves its key out, so passing
        // only a name sends just name=..., and passing both as null sends a bare PUT with no
        // parameters.
        if (groupName != null) {
            urlHepler.addQueryParam("name", groupName);
        }
        if (groupIntro != null) {
            urlHepler.addQueryParam("event_alert", groupIntro);
        }
        ApiRequest modifyGroup = new ApiRequest(Method.PUT, urlHepler.getUrl());
        session.sign(modifyGroup);
        ApiResponse<cn.norvavio.qing.sdk.data.v3.GroupInfo> response = getNetworkClient()
                .performRequest(modifyGroup).extract(new ApiResultExtractor<cn.norvavio.qing.sdk.data.v3.GroupInfo>() {
                    @Override
                    public ApiResponse<cn.norvavio.qing.sdk.data.v3.GroupInfo> post(
                            ApiResult result) throws JSONException {
                        cn.norvavio.qing.sdk.data.v3.GroupInfo groupInfo = result.isOk()
                                ? cn.norvavio.qing.sdk.data.v3.GroupInfo.fromJsonObject(result.data) : null;
                        return ApiResponse.copyStatusFrom(result, groupInfo);
                    }
                });
        return response;
    }

    /**
     * Reads one roaming record by its roaming id.
     */
    public static ApiResponse<RoamingInfo> getRoamingFileInfo(String urlHost,
                                                              Session session, String roamingInfoId) throws QingException {
        String url = urlHost + "/api/roaminginfos/" + roamingInfoId;
        ApiRequest getRoamingFileInfo = new ApiRequest(Method.GET, url);
        session.sign(getRoamingFileInfo);
        ApiResponse<RoamingInfo> response = getNetworkClient()
                .performRequest(getRoamingFileInfo).extract(new ApiResultExtractor<RoamingInfo>() {
                    @Override
                    public ApiResponse<RoamingInfo> post(ApiResult result) throws JSONException {
                        // Unlike getGroupInfo, the record is parsed whatever the status, so
                        // parseRoamingInfo also sees the body of a failed reply.
                        RoamingInfo ri = JsonObjectParser.parseRoamingInfo(result.data);
                        return ApiResponse.copyStatusFrom(result, ri);
                    }

                });
        return response;
    }

    /**
     * Lists roaming records. All five values, boxed Longs and the appType string, are handed to
     * addQueryParam as given, unlike getLightlinks, which uses addQueryParamIfNotEmpty for its
     * optional strings.
     */
    public static ApiResponse<ArrayList<RoamingInfo>> getRoamingFileInfos(
            String urlHost, Session session, Long startTime, Long sortTime,
            Long offset, Long count, String appType) throws QingException {
        String url = urlHost + "/api/roaminginfos";
        UrlHelper urlHelper = new UrlHelper(url);
        urlHelper.addQueryParam("start_time", startTime);
        urlHelper.addQueryParam("sort_time", sortTime);
        urlHelper.addQueryParam("offset", offset);
        urlHelper.addQueryParam("count", count);
        urlHelper.addQueryParam("app_type", appType);

        ApiRequest getRoamingFileInfos = new ApiRequest(Method.GET, urlHelper.getUrl());
        session.sign(getRoamingFileInfos);
        ApiResponse<ArrayList<RoamingInfo>> response = getNetworkClient()
                .performRequest(getRoamingFileInfos)
                .extract(new ApiResultExtractor<ArrayList<RoamingInfo>>() {
                    @Override
                    public ApiResponse<ArrayList<RoamingInfo>> post(
                            ApiResult result) throws JSONException {
                        ArrayList<RoamingInfo> roaminginfos = JsonObjectParser.parseRoamingInfos(result.data);
                        return ApiResponse.copyStatusFrom(result, roaminginfos);
                    }
                });
        return response;
    }

    /**
     * Lists collected roaming records, paged by sort_time, offset and count. The result is a
     * RoamingListInfo object rather than a bare list.
     */
    public static ApiResponse<RoamingListInfo> getCollectedRoamingFileInfos(
            String urlHost, Session session, Long sort_time, Long offset,
            Long count, String app_type) throws QingException {
        String url = urlHost + "/api/roaminginfos/collection";
        UrlHelper urlHelper = new UrlHelper(url);
        urlHelper.addQueryParam("sort_time", sort_time);
        urlHelper.addQueryParam("offset", offset);
        urlHelper.addQueryParam("count", count);
        urlHelper.addQueryParam("app_type", app_type);

        ApiRequest getCollectedRoamingFileInfos = new ApiRequest(Method.GET, urlHelper.getUrl());
        session.sign(getCollectedRoamingFileInfos);
        ApiResponse<RoamingListInfo> response = getNetworkClient()
                .performRequest(getCollectedRoamingFileInfos)
                .extract(new ApiResultExtractor<RoamingListInfo>() {
                    @Override
                    public ApiResponse<RoamingListInfo> post(ApiResult result)
                            throws JSONException {
                        // The page (sort_time and roaminginfos) is read only from an ok reply.
                        RoamingListInfo roamingListInfo = result.isOk() ? RoamingListInfo.fromJsonObject(result.data) : null;
                        return ApiResponse.copyStatusFrom(result, roamingListInfo);
                    }
                });
        return response;
    }

    /**
     * Looks up the roaming record that matches a local path on a given device. The device id is
     * sent as original_device_id next to the path, both as query parameters on the singular
     * /api/roaminginfo path.
     */
    public static ApiResponse<RoamingInfo> getMatchedRoamingFileInfo(
            String urlHost, Session session, String path, String dev_id)
            throws QingException {
        String url = urlHost + "/api/roaminginfo";
        UrlHelper urlHelper = new UrlHelper(url);
        urlHelper.addQueryParam("original_device_id", dev_id);
        urlHelper.addQueryParam("path", path);

        ApiRequest getMatchedRoamingFileInfo = new ApiRequest(Method.GET, urlHelper.getUrl());
        session.sign(getMatchedRoamingFileInfo);
        ApiResponse<RoamingInfo> response = getNetworkClient()
                .performRequest(getMatchedRoamingFileInfo).extract(new ApiResultExtractor<RoamingInfo>() {
                    @Override
                    public ApiResponse<RoamingInfo> post(ApiResult result) throws JSONException {
                        RoamingInfo ri = JsonObjectParser.parseRoamingInfo(result.data);
                        return ApiResponse.copyStatusFrom(result, ri);
                    }
                });
        return response;
    }

    /**
     * Reads the latest roaming record for a file through the file's own roaminginfo sub-resource.
     * It is keyed by fileId, whereas getRoamingFileInfo takes a roaming id.
     */
    public static ApiResponse<RoamingInfo> getLastRoamingFileInfo(String urlHost,
                                                                  Session session, String fileId) throws QingException {
        String url = urlHost + "/api/files/" + fileId + "/roaminginfo";
        ApiRequest getLastRoamingFileInfo = new ApiRequest(Method.GET, url);
        session.sign(getLastRoamingFileInfo);
        ApiResponse<RoamingInfo> response = getNetworkClient()
                .performRequest(getLastRoamingFileInfo).extract(new ApiResultExtractor<RoamingInfo>() {
                    @Override
                    public ApiResponse<RoamingInfo> post(ApiResult result) throws JSONException {
                        RoamingInfo ri = JsonObjectParser.parseRoamingInfo(result.data);
                        return ApiResponse.copyStatusFrom(result, ri);
                    }
                });
        return response;
    }

    /**
     * Lists raw roaming records by operation version: sort_opversion, since_opversion, count and
     * app_type go into the query as given. The extra brace block around the body changes nothing
     * at runtime.
     */
    public static ApiResponse<ArrayList<RoamingInfo>> getRawRoamingInfosByOpversion(String urlHost, Session session, Long sort_opversion, Long since_opversion, Long count, String app_type) throws QingException {
        {
            String url = urlHost + "/api/raw_roaminginfos";
            UrlHelper urlHelper = new UrlHelper(url);
            urlHelper.addQueryParam("sort_opversion", sort_opversion);
            urlHelper.addQueryParam("since_opversion", since_opversion);
            urlHelper.addQueryParam("count", count);
            urlHelper.addQueryParam("app_type", app_type);
            ApiRequest getRawRoamingInfosByOpversion = new ApiRequest(Method.GET, urlHelper.getUrl());

            session.sign(getRawRoamingInfosByOpversion);

            ApiResponse<ArrayList<RoamingInfo>> response =
                    getNetworkClient().performRequest(getRawRoamingInfosByOpversion).extract(new ApiResultExtractor<ArrayList<RoamingInfo>>() {
                        @Override
                        public ApiResponse<ArrayList<RoamingInfo>> post(ApiResult result) throws JSONException {
                            ArrayList<RoamingInfo> roaminginfos = JsonObjectParser.parseRoamingInfos(result.data);
                            return ApiResponse.copyStatusFrom(result, roaminginfos);
                        }
                    });
            return response;
        }

    }

    /**
     * getLightlinkByFileid and getLightlinkBySid build the identical /api/links/{id} URL and parse
     * the reply the same way, so for the same string the two send the same request.
     */
    public static ApiResponse<LightlinkInfo> getLightlinkByFileid(
            String urlHost, Session session, String fileId) throws QingException {
        String url = urlHost + "/api/links/" + fileId;
        ApiRequest getLightlinkByFileid = new ApiRequest(Method.GET, url);
        session.sign(getLightlinkByFileid);
        ApiResponse<LightlinkInfo> response = getNetworkClient()
                .performRequest(getLightlinkByFileid).extract(new ApiResultExtractor<LightlinkInfo>() {
                    @Override
                    public ApiResponse<LightlinkInfo> post(ApiResult result) throws JSONException {
                        LightlinkInfo li = JsonObjectParser.parseLightlink(result.data);
                        return ApiResponse.copyStatusFrom(result, li);
                    }
                });
        return response;
    }

    /**
     * Sid-keyed twin of getLightlinkByFileid.
     */
    public static ApiResponse<LightlinkInfo> getLightlinkBySid(String urlHost,
                                                               Session session, String sid) throws QingException {
        String url = urlHost + "/api/links/" + sid;
        ApiRequest getLightlinkBySid = new ApiRequest(Method.GET, url);
        session.sign(getLightlinkBySid);
        ApiResponse<LightlinkInfo> response = getNetworkClient()
                .performRequest(getLightlinkBySid).extract(new ApiResultExtractor<LightlinkInfo>() {
                    @Override
                    public ApiResponse<LightlinkInfo> post(ApiResult result) throws JSONException {
                        LightlinkInfo li = JsonObjectParser.parseLightlink(result.data);
                        return ApiResponse.copyStatusFrom(result, li);
                    }
                });
        return response;
    }

    /**
     * Lists the caller's share links. offset and count always go through addQueryParam, while
     * filter, ordeby and order go through addQueryParamIfNotEmpty. ordeby is sent under the key
     * orderby.
     */
    public static ApiResponse<ArrayList<LightlinkInfo>> getLightlinks(String urlHost,
                                                                      Session session, Long offset, Long count, String filter,
                                                                      String ordeby, String order) throws QingException {
        String url = urlHost + "/api/links";
        UrlHelper urlHelper = new UrlHelper(url);
        urlHelper.addQueryParam("offset", offset);
        urlHelper.addQueryParam("count", count);
        urlHelper.addQueryParamIfNotEmpty("filter", filter);
        urlHelper.addQueryParamIfNotEmpty("orderby", ordeby);
        urlHelper.addQueryParamIfNotEmpty("order", order);

        ApiRequest getLightlinks = new ApiRequest(Method.GET,
                urlHelper.getUrl());
        session.sign(getLightlinks);
        ApiResponse<ArrayList<LightlinkInfo>> response = getNetworkClient()
                .performRequest(getLightlinks)
                .extract(new ApiResultExtractor<ArrayList<LightlinkInfo>>() {
                    @Override
                    public ApiResponse<ArrayList<LightlinkInfo>> post(
                            ApiResult result) throws JSONException {
                        ArrayList<LightlinkInfo> lightlinks = JsonObjectParser.parseLightlinks(result.data);
                        return ApiResponse.copyStatusFrom(result, lightlinks);
                    }
                });
        return response;
    }

    /**
     * Reads a group's join URL and check code. It hits the same endpoint as getGroupUrlAndChkcode,
     * but this one goes out unsigned when session is null.
     */
    public static ApiResponse<GroupJoinInfo> getGroupJoinInfo(String urlHost, Session session, String groupId) throws QingException {
        UrlHelper urlHelper = new UrlHelper(urlHost + "/api/groups/" + groupId + "/join_url");
        ApiRequest getGroupUrlAndChkcode = new ApiRequest(Method.GET, urlHelper.getUrl());
        if (session != null) {
            session.sign(getGroupUrlAndChkcode);
        }
        ApiResponse<GroupJoinInfo> response = getNetworkClient()
                .performRequest(getGroupUrlAndChkcode).extract(new ApiResultExtractor<GroupJoinInfo>() {
                    @Override
                    public ApiResponse<GroupJoinInfo> post(ApiResult result) throws JSONException {
                        GroupJoinInfo gi = JsonObjectParser.parseGroupJoinInfo(result.data);
                        return ApiResponse.copyStatusFrom(result, gi);
                    }
                });
        return response;
    }

    /**
     * Same endpoint and parsing as getGroupJoinInfo, except that the session is always used for
     * signing, so a null session is not allowed here.
     */
    public static ApiResponse<GroupJoinInfo> getGroupUrlAndChkcode(
            String urlHost, Session session, String groupId) throws QingException {
        String url = urlHost + "/api/groups/" + groupId + "/join_url";
        ApiRequest getGroupUrlAndChkcode = new ApiRequest(Method.GET, url);
        session.sign(getGroupUrlAndChkcode);
        ApiResponse<GroupJoinInfo> response = getNetworkClient()
                .performRequest(getGroupUrlAndChkcode).extract(new ApiResultExtractor<GroupJoinInfo>() {
                    @Override
                    public ApiResponse<GroupJoinInfo> post(ApiResult result) throws JSONException {
                        GroupJoinInfo gi = JsonObjectParser.parseGroupJoinInfo(result.data);
                        return ApiResponse.copyStatusFrom(result, gi);
                    }
                });
        return response;
    }

    /**
     * Asks the server for a new group check code with a PUT that carries no parameters. The new
     * code is read from the chkcode field of the reply and returned as data.
     */
    public static ApiResponse<String> resetChkcode(String urlHost, Session session, String groupId) throws QingException {
        String url = urlHost + "/api/groups/" + groupId + "/chkcode";
        ApiRequest resetChkcode = new ApiRequest(Method.PUT, url);
        session.sign(resetChkcode);
        ApiResponse<String> response = getNetworkClient()
                .performRequest(resetChkcode).extract(new ApiResultExtractor<String>() {
                    @Override
                    public ApiResponse<String> post(ApiResult result) throws JSONException {
                        String chkcode = result.data.optString("chkcode");
                        return ApiResponse.copyStatusFrom(result, chkcode);
                    }
                });
        return response;
    }

    /**
     * Requests the non-block download description. isblocks=0 selects the form that
     * parseKPDownloadInfo reads, while requestBlockedDownloadFile sends isblocks=1 to the same
     * path and parses the block form.
     */
    public static ApiResponse<KPDownloadInfo> requestDownloadFile(
            String urlHost, Session session, String fileId) throws QingException {
        String url = urlHost + "/api/files/" + fileId + "/download";
        UrlHelper urlHelper = new UrlHelper(url);
        urlHelper.addQueryParam("isblocks", Long.valueOf(0L));
        ApiRequest requestDownloadFile = new ApiRequest(Method.GET, urlHelper.getUrl());
        session.sign(requestDownloadFile);
        ApiResponse<KPDownloadInfo> response = getNetworkClient()
                .performRequest(requestDownloadFile).extract(new ApiResultExtractor<KPDownloadInfo>() {
                    @Override
                    public ApiResponse<KPDownloadInfo> post(ApiResult result) throws JSONException {
                        KPDownloadInfo downloadInfo = JsonObjectParser.parseKPDownloadInfo(result.data);
                        return ApiResponse.copyStatusFrom(result, downloadInfo);
                    }
                });
        return response;
    }

    /**
     * Same request as requestDownloadFile, parsed into S3 fields.
     */
    public static ApiResponse<S3DownloadInfo> requestDownloadFileFromS3(
            String urlHost, Session session, String fileId) throws QingException {
        String url = urlHost + "/api/files/" + fileId + "/download";
        UrlHelper urlHelper = new UrlHelper(url);
        urlHelper.addQueryParam("isblocks", Long.valueOf(0L));
        ApiRequest requestDownloadFileFromS3 = new ApiRequest(Method.GET, urlHelper.getUrl());
        session.sign(requestDownloadFileFromS3);
        ApiResponse<S3DownloadInfo> response = getNetworkClient()
                .performRequest(requestDownloadFileFromS3).extract(new ApiResultExtractor<S3DownloadInfo>() {
                    @Override
                    public ApiResponse<S3DownloadInfo> post(ApiResult result) throws JSONException {
                        S3DownloadInfo downloadInfo = JsonObjectParser.parseS3DownloadInfo(result.data);
                        return ApiResponse.copyStatusFrom(result, downloadInfo);
                    }
                });
        return response;
    }

    /**
     * Same /api/files/{id}/download path as requestDownloadFile, but with isblocks=1, and the
     * reply parsed as KPDownloadBlocksInfo. downloadFileBlocked calls this first.
     */
    public static ApiResponse<KPDownloadBlocksInfo> requestBlockedDownloadFile(
            String urlHost, Session session, String fileId) throws QingException {
        String url = urlHost + "/api/files/" + fileId + "/download";
        UrlHelper urlHelper = new UrlHelper(url);
        urlHelper.addQueryParam("isblocks", Long.valueOf(1L));
        ApiRequest requestBlockedDownloadFile = new ApiRequest(Method.GET, urlHelper.getUrl());
        session.sign(requestBlockedDownloadFile);
        ApiResponse<KPDownloadBlocksInfo> response = getNetworkClient()
                .performRequest(requestBlockedDownloadFile).extract(new ApiResultExtractor<KPDownloadBlocksInfo>() {
                    @Override
                    public ApiResponse<KPDownloadBlocksInfo> post(ApiResult result) throws JSONException {
                        KPDownloadBlocksInfo downloadInfo = JsonObjectParser.parseKPDownloadBlocksInfo(result.data);
                        return ApiResponse.copyStatusFrom(result, downloadInfo);
                    }
                });
        return response;
    }

    /**
     * Block-form download description for a history version. The id goes under /api/history rather
     * than /api/files; the rest matches requestBlockedDownloadFile.
     */
    public static ApiResponse<KPDownloadBlocksInfo> requestBlockedDownloadHistoryFile(
            String urlHost, Session session, String historyId) throws QingException {
        String url = urlHost + "/api/history/" + historyId + "/download";
        UrlHelper urlHelper = new UrlHelper(url);
        urlHelper.addQueryParam("isblocks", Long.valueOf(1L));
        ApiRequest requestBlockedDownloadHistoryFile = new ApiRequest(Method.GET, urlHelper.getUrl());
        session.sign(requestBlockedDownloadHistoryFile);
        ApiResponse<KPDownloadBlocksInfo> response = getNetworkClient()
                .performRequest(requestBlockedDownloadHistoryFile).extract(new ApiResultExtractor<KPDownloadBlocksInfo>() {
                    @Override
                    public ApiResponse<KPDownloadBlocksInfo> post(ApiResult result) throws JSONException {
                        KPDownloadBlocksInfo downloadInfo = JsonObjectParser.parseKPDownloadBlocksInfo(result.data);
                        return ApiResponse.copyStatusFrom(result, downloadInfo);
                    }
                });
        return response;
    }

    /**
     * Runs two steps in order: fetch the block download description, then hand it to a
     * KPDownloader that writes to the file's absolute path. The download runs only when the first
     * step is ok. The returned status is always the first step's, so trouble inside download
     * reaches the caller only if that call throws.
     */
    public static ApiResponse<Void> downloadFileBlocked(String urlHost, Session session, String fileId, File file,
                                                        ProgressListener listener) throws QingException {
        ApiResponse<KPDownloadBlocksInfo> requestResponse = requestBlockedDownloadFile(urlHost, session, fileId);
        if (requestResponse.isOk()) {
            // A new KPDownloader is made for each call around the network client, and the 0L
            // argument and the listener are passed straight through.
            new KPDownloader(getNetworkClient())
                    .download(requestResponse.data, file.getAbsolutePath(), 0L, listener);
        }
        // Data is always null. Only the status of the request step is kept, whether or not the
        // download ran.
        ApiResponse<Void> response = ApiResponse.copyStatusFrom(requestResponse, (Void) null);
        return response;
    }

    /**
     * Creates a share link for a file. With bSetChkcode false, an explicit empty chkcode field is
     * posted; with true, no chkcode field is sent at all.
     */
    public static ApiResponse<LightlinkInfo> createLightlink(String urlHost,
                                                             Session session, String fileId, boolean bSetChkcode) throws QingException {
        String url = urlHost + "/api/links/" + fileId;
        ApiRequest createLightlink = new ApiRequest(Method.POST, url);
        if (bSetChkcode == false) {
            createLightlink.addPostParam("chkcode", "");
        }
        session.sign(createLightlink);
        ApiResponse<LightlinkInfo> response = getNetworkClient()
                .performRequest(createLightlink).extract(new ApiResultExtractor<LightlinkInfo>() {
                    @Override
                    public ApiResponse<LightlinkInfo> post(ApiResult result) throws JSONException {
                        LightlinkInfo li = JsonObjectParser.parseLightlink(result.data);
                        return ApiResponse.copyStatusFrom(result, li);
                    }
                });
        return response;
    }

    /**
     * Joins a group by posting the check code. No extractor is passed, so the response carries
     * only the status.
     */
    public static ApiResponse<Void> joinGroup(String urlHost, Session session, String groupId, String chkcode) throws QingException {
        String url = urlHost + "/api/groups/" + groupId + "/join";
        ApiRequest joinGroup = new ApiRequest(Method.POST, url);
        joinGroup.addPostParam("chkcode", chkcode);
        session.sign(joinGroup);
        ApiResponse<Void> response = getNetworkClient().performRequest(
                joinGroup).extract(null);
        return response;
    }

    /**
     * Checks access by asking for the group's member list filtered by userid, and returns only the
     * status, so the answer lies in the status alone. Uri.Builder encodes the userid value, and a
     * null or empty userId sends no filter.
     */
    public static ApiResponse<Void> judgeLightlinkAuthority(String urlHost,
                                                            Session session, String groupId, String userId) throws QingException {
        String url = urlHost + "/api/groups/" + groupId + "/members";
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (!TextUtils.isEmpty(userId)) {
            builder.appendQueryParameter("userid", userId);
        }
        url = builder.build().toString();
        ApiRequest judgeLightlinkAuthority = new ApiRequest(Method.GET, url);
        session.sign(judgeLightlinkAuthority);
        ApiResponse<Void> response = getNetworkClient().performRequest(
                judgeLightlinkAuthority).extract(null);
        return response;
    }

    /**
     * Checks a share link's code by GETting the link with chkcode as a query parameter. A null or
     * empty code is replaced by an empty string, so addQueryParam never receives null here.
     */
    public static ApiResponse<Void> verifyLightlinkChkcode(String urlHost,
                                                           Session session, String sid, String chkcode) throws QingException {
        UrlHelper urlHelper = new UrlHelper(urlHost + "/api/links/" + sid);
        urlHelper.addQueryParam("chkcode", TextUtils.isEmpty(chkcode) ? "" : chkcode);
        ApiRequest verifyLightlinkChkcode = new ApiRequest(Method.GET, urlHelper.getUrl());
        session.sign(verifyLightlinkChkcode);
        ApiResponse<Void> response = getNetworkClient().performRequest(
                verifyLightlinkChkcode).extract(null);
        return response;
    }

    /**
     * Adds the caller to a link's members, keyed by file id. chkcode is posted only when it is not
     * empty, so a call without a code sends no chkcode field.
     */
    public static ApiResponse<LightlinkInfo> receiveLightlinkByFileid(
            String urlHost, Session session, String fileId, String chkcode)
            throws QingException {
        String url = urlHost + "/api/links/" + fileId + "/members";
        ApiRequest receiveLightlinkByFileid = new ApiRequest(Method.POST, url);
        if (!TextUtils.isEmpty(chkcode)) {
            receiveLightlinkByFileid.addPostParam("chkcode", chkcode);
        }
        session.sign(receiveLightlinkByFileid);
        ApiResponse<LightlinkInfo> response = getNetworkClient().performRequest(
                receiveLightlinkByFileid).extract(new ApiResultExtractor<LightlinkInfo>() {
            @Override
            public ApiResponse<LightlinkInfo> post(ApiResult result) throws JSONException {
                LightlinkInfo info = JsonObjectParser.parseLightlink(result.data);
                return ApiResponse.copyStatusFrom(result, info);
            }
        });
        return response;
    }

    /**
     * Sid-keyed twin of receiveLightlinkByFileid, with the same /members path shape, the same
     * optional chkcode rule and the same parsing.
     */
    public static ApiResponse<LightlinkInfo> receiveLightlinkBySid(
            String urlHost, Session session, String sid, String chkcode)
            throws QingException {
        String url = urlHost + "/api/links/" + sid + "/members";
        ApiRequest receiveLightlinkBySid = new ApiRequest(Method.POST, url);
        if (!TextUtils.isEmpty(chkcode)) {
            receiveLightlinkBySid.addPostParam("chkcode", chkcode);
        }
        session.sign(receiveLightlinkBySid);
        ApiResponse<LightlinkInfo> response = getNetworkClient().performRequest(
                receiveLightlinkBySid).extract(new ApiResultExtractor<LightlinkInfo>() {
            @Override
            public ApiResponse<LightlinkInfo> post(ApiResult result) throws JSONException {
                LightlinkInfo info = JsonObjectParser.parseLightlink(result.data);
                return ApiResponse.copyStatusFrom(result, info);
            }
        });
        return response;
    }

    /**
     * PUT on the link's chkcode sub-resource, keyed by file id. clearChkcode true posts an empty
     * chkcode, and false sends no field. The chkcode read back from the reply is returned as data.
     */
    public static ApiResponse<String> updateLightlinkByFileid(String urlHost, Session session, String fileId, boolean clearChkcode) throws QingException {
        String url = urlHost + "/api/links/" + fileId + "/chkcode";
        ApiRequest updateLightlinkByFileid = new ApiRequest(Method.PUT, url);
        if (clearChkcode == true) {
            updateLightlinkByFileid.addPostParam("chkcode", "");
        }
        session.sign(updateLightlinkByFileid);
        ApiResponse<String> response = getNetworkClient().performRequest(
                updateLightlinkByFileid).extract(new ApiResultExtractor<String>() {
            @Override
            public ApiResponse<String> post(ApiResult result) throws JSONException {
                String chkcode = result.data.optString("chkcode");
                return ApiResponse.copyStatusFrom(result, chkcode);
            }
        });
        return response;
    }

    /**
     * Sid-keyed twin of updateLightlinkByFileid, with the same clearChkcode rule and the same
     * chkcode field in the reply.
     */
    public static ApiResponse<String> updateLightlinkBySid(String urlHost, Session session, String sid, boolean clearChkcode) throws QingException {
        String url = urlHost + "/api/links/" + sid + "/chkcode";
        ApiRequest updateLightlinkBySid = new ApiRequest(Method.PUT, url);
        if (clearChkcode == true) {
            updateLightlinkBySid.addPostParam("chkcode", "");
        }
        session.sign(updateLightlinkBySid);
        ApiResponse<String> response = getNetworkClient().performRequest(
                updateLightlinkBySid).extract(new ApiResultExtractor<String>() {
            @Override
            public ApiResponse<String> post(ApiResult result) throws JSONException {
                String chkcode = result.data.optString("chkcode");
                return ApiResponse.copyStatusFrom(result, chkcode);
            }
        });
        return response;
    }

    /**
     * Deletes a share link by file id; status only.
     */
    public static ApiResponse<Void> deleteLightlinkByFileid(String urlHost, Session session, String fileId) throws QingException {
        String url = urlHost + "/api/links/" + fileId;
        ApiRequest deleteLightlinkByFileid = new ApiRequest(Method.DELETE, url);
        session.sign(deleteLightlinkByFileid);
        ApiResponse<Void> response = getNetworkClient().performRequest(
                deleteLightlinkByFileid).extract(null);
        return response;
    }

    /**
     * Deletes a share link by sid on the same path shape as deleteLightlinkByFileid; status only.
     */
    public static ApiResponse<Void> deleteLightlinkBySid(String urlHost, Session session, String sid) throws QingException {
        String url = urlHost + "/api/links/" + sid;
        ApiRequest deleteLightlinkBySid = new ApiRequest(Method.DELETE, url);
        session.sign(deleteLightlinkBySid);
        ApiResponse<Void> response = getNetworkClient().performRequest(
                deleteLightlinkBySid).extract(null);
        return response;
    }

    /**
     * Download description for a share link keyed by file id, parsed like requestDownloadFile's
     * reply. No isblocks parameter is sent here.
     */
    public static ApiResponse<KPDownloadInfo> requestDownloadLightlinkByFileid(
            String urlHost, Session session, String fileId) throws QingException {
        String url = urlHost + "/api/links/" + fileId + "/download";
        ApiRequest requestDownloadLightlinkByFileid = new ApiRequest(Method.GET, url);
        session.sign(requestDownloadLightlinkByFileid);
        ApiResponse<KPDownloadInfo> response = getNetworkClient()
                .performRequest(requestDownloadLightlinkByFileid).extract(new ApiResultExtractor<KPDownloadInfo>() {
                    @Override
                    public ApiResponse<KPDownloadInfo> post(ApiResult result) throws JSONException {
                        KPDownloadInfo downloadInfo = JsonObjectParser.parseKPDownloadInfo(result.data);
                        return ApiResponse.copyStatusFrom(result, downloadInfo);
                    }
                });
        return response;
    }

    /**
     * Sid-keyed twin of requestDownloadLightlinkByFileid.
     */
    public static ApiResponse<KPDownloadInfo> requestDownloadLightlinkBySid(
            String urlHost, Session session, String sid) throws QingException {
        String url = urlHost + "/api/links/" + sid + "/download";
        ApiRequest requestDownloadLightlinkBySid = new ApiRequest(Method.GET, url);
        session.sign(requestDownloadLightlinkBySid);
        ApiResponse<KPDownloadInfo> response = getNetworkClient()
                .performRequest(requestDownloadLightlinkBySid).extract(new ApiResultExtractor<KPDownloadInfo>() {
                    @Override
                    public ApiResponse<KPDownloadInfo> post(ApiResult result) throws JSONException {
                        KPDownloadInfo downloadInfo = JsonObjectParser.parseKPDownloadInfo(result.data);
                        return ApiResponse.copyStatusFrom(result, downloadInfo);
                    }
                });
        return response;
    }

    /**
     * Reads one card. filter goes through addQueryParamIfCondition with a fixed true condition, so
     * the condition never holds it back. The method is given as the int 0 rather than a Method
     * constant.
     */
    public static ApiResponse<CardInfo> getCard(String urlHost, Session session, String cardId, String filter) throws QingException {
        String urlStr = urlHost + "/api/cards/" + cardId;
        UrlHelper urlHepler = new UrlHelper(urlStr);
        urlHepler.addQueryParamIfCondition("filter", filter, true);

        ApiRequest postFileMessageRemark = new ApiRequest(
                0, urlHepler.getUrl());
        session.sign(postFileMessageRemark);

        ApiResponse<CardInfo> response = getNetworkClient().performRequest(postFileMessageRemark).extract(new ApiResultExtractor<CardInfo>() {
            @Override
            public ApiResponse<CardInfo> post(ApiResult result) throws JSONException {
                CardInfo ci = JsonObjectParser.parseCardInfo(result.data);
                return ApiResponse.copyStatusFrom(result, ci);
            }
        });

        return response;
    }

    /**
     * Lists a group's cards. mtime is a primitive long, so a value is present on every call; count
     * is a boxed Long handed over as given, and detail=1 is sent on every call.
     */
    public static ApiResponse<ArrayList<CardInfo>> getGroupCards(
            String urlHost, Session session, String groupId, String filter,
            long mtime, Long count) throws QingException {
        String urlStr = urlHost + "/api/groups/" + groupId + "/cards";
        UrlHelper urlHepler = new UrlHelper(urlStr);
        urlHepler.addQueryParamIfCondition("filter", filter, true);
        urlHepler.addQueryParamIfCondition("mtime", mtime, true);
        urlHepler.addQueryParam("count", count);
        urlHepler.addQueryParam("detail", Long.valueOf(1L));

        ApiRequest getGroupCards = new ApiRequest(Method.GET, urlHepler.getUrl());
        session.sign(getGroupCards);

        ApiResponse<ArrayList<CardInfo>> response = getNetworkClient().performRequest(getGroupCards).extract(new ApiResultExtractor<ArrayList<CardInfo>>() {
            @Override
            public ApiResponse<ArrayList<CardInfo>> post(ApiResult result) throws JSONException {
                ArrayList<CardInfo> cards = JsonObjectParser.parseCardInfos(result.data);
                return ApiResponse.copyStatusFrom(result, cards);
            }
        });

        return response;
    }

    /**
     * Fetches client configuration with the fixed query values client_type=android and cfg_key=v1.
     * The parsed ClientConfig travels with the reply's status.
     */
    public static ApiResponse<ClientConfig> getClientConfig(String urlHost, Session session)
            throws QingException {
        String urlStr = urlHost + "/api/client_cfg";
        UrlHelper urlHepler = new UrlHelper(urlStr);
        urlHepler.addQueryParam("client_type", "android");
        urlHepler.addQueryParam("cfg_key", "v1");
        ApiRequest getClientConfig = new ApiRequest(Method.GET,
                urlHepler.getUrl());
        session.sign(getClientConfig);
        ApiResponse<ClientConfig> response = getNetworkClient()
                .performRequest(getClientConfig)
                .extract(new ApiResultExtractor<ClientConfig>() {
                    @Override
                    public ApiResponse<ClientConfig> post(ApiResult result)
                            throws JSONException {
                        ClientConfig config = JsonObjectParser
                                .parseClientConfig(result.data);
                        return ApiResponse.copyStatusFrom(result, config);
                    }
                });
        return response;
    }

    /**
     * Creates a roaming record for a file. Fourteen scalar fields are posted in the order written.
     * size is a primitive long, so it is always present, while is_third_party is a Boolean passed
     * as given.
     */
    public static ApiResponse<Object> createRoamingFileInfo(String urlHost, Session session, String fileId, String groupId, String parentId, String name, String app_type, String operation, String devId, String devType, String devName, long size, String status, String path, Boolean third_party, JSONParam external) throws QingException {
        String url = urlHost + "/api/roaminginfos";
        ApiRequest createRoamingFileInfo = new ApiRequest(Method.POST, url);
        createRoamingFileInfo.addPostParam("fileid", fileId);
        createRoamingFileInfo.addPostParam("groupid", groupId);
        createRoamingFileInfo.addPostParam("parentid", parentId);
        createRoamingFileInfo.addPostParam("name", name);
        createRoamingFileInfo.addPostParam("app_type", app_type);
        createRoamingFileInfo.addPostParam("operation", operation);
        createRoamingFileInfo.addPostParam("current_device_id", devId);
        createRoamingFileInfo.addPostParam("current_device_type", devType);
        createRoamingFileInfo.addPostParam("current_device_name", devName);
        createRoamingFileInfo.addPostParam("size", size);
        createRoamingFileInfo.addPostParam("status", status);
        createRoamingFileInfo.addPostParam("path", path);
        createRoamingFileInfo.addPostParam("is_third_party", third_party);

        // external is the only argument skipped when null. When present it is sent as its toJson()
        // form under the external key.
        if (external != null) {
            createRoamingFileInfo.addPostParam("external", external.toJson());
        }

        session.sign(createRoamingFileInfo);
        ApiResponse<Object> response = getNetworkClient().performRequest(
                createRoamingFileInfo).extract(new ApiResultExtractor<Object>() {
            @Override
            public ApiResponse<Object> post(ApiResult result) throws JSONException {
                // The new record comes back as "roaminginfo"; on "fileExist" the file that is
                // already there comes back as "fileinfo".
                Object data = "fileExist".equalsIgnoreCase(result.result)
                        ? JsonObjectParser.parseFileInfo(result.data) : JsonObjectParser.parseRoamingInfo(result.data);
                return ApiResponse.copyStatusFrom(result, data);
            }
        });
        return response;
    }

    /**
     * Removes a roaming record by id; status only.
     */
    public static ApiResponse<Void> deleteRoamingFileInfo(
            String urlHost, Session session, String roamingInfoId)
            throws QingException {
        String urlStr = urlHost + "/api/roaminginfos/" + roamingInfoId;

        ApiRequest deleteRoamingFileInfo = new ApiRequest(Method.DELETE, urlStr);
        session.sign(deleteRoamingFileInfo);

        ApiResponse<Void> response = getNetworkClient().performRequest(
                deleteRoamingFileInfo).extract(null);

        return response;

    }

    /**
     * Updates a roaming record. collection has three states: null leaves the field out, true posts
     * 1 and false posts 0. status, thumbnail and summary are posted as given.
     */
    public static ApiResponse<RoamingInfo> updateRoamingFileInfo(
            String urlHost, Session session, String roamingInfoId, Boolean collection, String status, String thumbnailInfo, String summary) throws QingException {
        String urlStr = urlHost + "/api/roaminginfos/" + roamingInfoId;

        ApiRequest updateRoamingFileInfo = new ApiRequest(Method.PUT, urlStr);
        // Example: collection=Boolean.FALSE fails the first test and matches the second, posting
        // collection=0. collection=null matches neither branch, so no collection field is sent.
        if (collection != null && collection) {
            updateRoamingFileInfo.addPostParam("collection", 1);
        } else if (collection != null) {
            updateRoamingFileInfo.addPostParam("collection", 0);
        }

        updateRoamingFileInfo.addPostParam("status", status);
        updateRoamingFileInfo.addPostParam("thumbnail", thumbnailInfo);
        updateRoamingFileInfo.addPostParam("summary", summary);

        session.sign(updateRoamingFileInfo);

        ApiResponse<RoamingInfo> response = getNetworkClient().performRequest(
                updateRoamingFileInfo).extract(
                new ApiResultExtractor<RoamingInfo>() {
                    @Override
                    public ApiResponse<RoamingInfo> post(ApiResult result)
                            throws JSONException {
                        RoamingInfo ri = JsonObjectParser.parseRoamingInfo(result.data);
                        return ApiResponse.copyStatusFrom(result, ri);
                    }
                });

        return response;
    }

    /**
     * Lists the account's devices.
     */
    public static ApiResponse<ArrayList<DeviceInfo>> dirDevices(String urlHost, Session session) throws QingException {
        String url = urlHost + "/api/devices";
        ApiRequest dirDevices = new ApiRequest(Method.GET, url);
        session.sign(dirDevices);
        ApiResponse<ArrayList<DeviceInfo>> response = getNetworkClient().performRequest(dirDevices).extract(new ApiResultExtractor<ArrayList<DeviceInfo>>() {
            @Override
            public ApiResponse<ArrayList<DeviceInfo>> post(ApiResult result) throws JSONException {
                ArrayList<DeviceInfo> devInfoList = JsonObjectParser.parseDeviceInfos(result.data);
                return ApiResponse.copyStatusFrom(result, devInfoList);
            }
        });
        return response;
    }

    /**
     * Removes a device. Its id travels as a devid query parameter on the DELETE, as
     * cancelFileLabel also does with groupid.
     */
    public static ApiResponse<Void> deleteDevice(String urlHost, Session session, String devId) throws QingException {
        String url = urlHost + "/api/devices";
        UrlHelper urlHelper = new UrlHelper(url);
        urlHelper.addQueryParam("devid", devId);
        ApiRequest deleteDevice = new ApiRequest(Method.DELETE, urlHelper.getUrl());
        session.sign(deleteDevice);
        ApiResponse<Void> response = getNetworkClient().performRequest(deleteDevice).extract(null);
        return response;
    }

    /**
     * Sets a label on a file with a v3 PUT whose path holds both the file id and the label id.
     * groupid is posted in the body, and the id field of the reply is returned.
     */
    public static ApiResponse<String> setFileLabel(String urlHost,
                                                   Session session, int labelId, String fileId, String groupId) throws QingException {
        String url = urlHost + "/api/v3/files/" + fileId + "/labels/" + labelId;
        ApiRequest setFileLabel = new ApiRequest(Method.PUT, url);
        setFileLabel.addPostParam("groupid", groupId);
        session.sign(setFileLabel);

        ApiResponse<String> response = getNetworkClient()
                .performRequest(setFileLabel).extract(new ApiResultExtractor<String>() {
                    @Override
                    public ApiResponse<String> post(ApiResult result) throws JSONException {
                        String id = result.data.optString("id");
                        return ApiResponse.copyStatusFrom(result, id);
                    }
                });
        return response;
    }

    /**
     * Removes a label. Unlike setFileLabel, groupid goes in the query of this DELETE. The data is
     * a fixed empty string, so only the status carries meaning.
     */
    public static ApiResponse<String> cancelFileLabel(String urlHost, Session session, int labelId, String fileId, String groupId) throws QingException {
        String url = urlHost + "/api/v3/files/" + fileId + "/labels/" + labelId;
        UrlHelper urlHelper = new UrlHelper(url);
        urlHelper.addQueryParam("groupid", groupId);
        ApiRequest cancelFileLabel = new ApiRequest(Method.DELETE, urlHelper.getUrl());
        session.sign(cancelFileLabel);
        ApiResponse<String> response = getNetworkClient().performRequest(cancelFileLabel).extract(new ApiResultExtractor<String>() {
            @Override
            public ApiResponse<String> post(ApiResult result) throws JSONException {
                return ApiResponse.copyStatusFrom(result, "");
            }
        });
        return response;
    }

    /**
     * Lists the files that carry a label, paged by int offset and count.
     */
    public static ApiResponse<ArrayList<FileInfo>> getLabelFiles(String urlHost, Session session, int labelId, int offset, int count) throws QingException {
        String url = urlHost + "/api/v3/labels/" + labelId + "/files";
        UrlHelper urlHelper = new UrlHelper(url);
        urlHelper.addQueryParam("offset", offset);
        urlHelper.addQueryParam("count", count);
        ApiRequest getLabelFiles = new ApiRequest(Method.GET, urlHelper.getUrl());
        session.sign(getLabelFiles);
        ApiResponse<ArrayList<FileInfo>> response = getNetworkClient().performRequest(getLabelFiles).extract(new ApiResultExtractor<ArrayList<FileInfo>>() {
            @Override
            public ApiResponse<ArrayList<FileInfo>> post(ApiResult result) throws JSONException {
                ArrayList<FileInfo> fileInfoList = JsonObjectParser.parseFileInfos(result.data);
                return ApiResponse.copyStatusFrom(result, fileInfoList);
            }
        });
        return response;
    }

    /**
     * Reads a file's comment count. For the pub_inner and pub_test flavours the plain request is
     * replaced by a ProxyApiRequest with the same method and URL before signing, so the signature
     * lands on the object actually sent. The reply body is not parsed: data is a fixed empty
     * string and only the status reaches the caller.
     */
    public static ApiResponse<String> getCommentCounts(String urlHost, Session session, String groupId, String fileId) throws QingException {
        String urlStr = urlHost + "/api/v3/files/" + fileId + "/comments/count";
        UrlHelper urlHepler = new UrlHelper(urlStr);
        urlHepler.addQueryParam("groupid", groupId);

        ApiRequest getCommentCounts = new ApiRequest(Method.GET, urlHepler.getUrl());
        String flavour = QingAppConst.getBuildFlavor();
        // The flavour test ignores case, and a null flavour matches neither name, so the plain
        // ApiRequest is kept for every other flavour.
        if ("pub_inner".equalsIgnoreCase(flavour) || "pub_test".equalsIgnoreCase(flavour)) {
            getCommentCounts = new ProxyApiRequest(Method.GET, urlHepler.getUrl());
        }
        session.sign(getCommentCounts);

        ApiResponse<String> response = getNetworkClient().performRequest(getCommentCounts).extract(new ApiResultExtractor<String>() {
            @Override
            public ApiResponse<String> post(ApiResult result) throws JSONException {
                return ApiResponse.copyStatusFrom(result, "");
            }
        });

        return response;
    }


    /**
     * Pages a file's comments by index and limit. It uses the same flavour switch as
     * getCommentCounts and likewise returns only the status, with empty data.
     */
    public static ApiResponse<String> getComments(String urlHost, Session session, String groupId, String fileId, int index, int limit) throws QingException {
        String urlStr = urlHost + "/api/v3/files/" + fileId + "/comments";
        UrlHelper urlHepler = new UrlHelper(urlStr);
        urlHepler.addQueryParam("groupid", groupId);
        urlHepler.addQueryParam("index", index);
        urlHepler.addQueryParam("limit", limit);

        ApiRequest getComments = new ApiRequest(Method.GET, urlHepler.getUrl());
        String flavour = QingAppConst.getBuildFlavor();
        if ("pub_inner".equalsIgnoreCase(flavour) || "pub_test".equalsIgnoreCase(flavour)) {
            getComments = new ProxyApiRequest(Method.GET, urlHepler.getUrl());
        }
        session.sign(getComments);

        ApiResponse<String> response = getNetworkClient().performRequest(getComments).extract(new ApiResultExtractor<String>() {
            @Override
            public ApiResponse<String> post(ApiResult result) throws JSONException {
                return ApiResponse.copyStatusFrom(result, "");
            }
        });

        return response;
    }

    /**
     * Posts a comment on a given file version. Every value, the comment text included, goes in the
     * query string of the POST, and fileversion is boxed into a Long for addQueryParam.
     */
    public static ApiResponse<String> createComments(String urlHost, Session session, String groupId, String fileId, long fileversion, String comment) throws QingException {
        String urlStr = urlHost + "/api/v3/files/" + fileId + "/comments";
        UrlHelper urlHepler = new UrlHelper(urlStr);
        urlHepler.addQueryParam("groupid", groupId);
        urlHepler.addQueryParam("fver", Long.valueOf(fileversion));
        urlHepler.addQueryParam("comment", comment);

        ApiRequest createComments = new ApiRequest(Method.POST, urlHepler.getUrl());
        String flavour = QingAppConst.getBuildFlavor();
        if ("pub_inner".equalsIgnoreCase(flavour) || "pub_test".equalsIgnoreCase(flavour)) {
            createComments = new ProxyApiRequest(Method.POST, urlHepler.getUrl());
        }
        session.sign(createComments);

        ApiResponse<String> response = getNetworkClient().performRequest(createComments).extract(new ApiResultExtractor<String>() {
            @Override
            public ApiResponse<String> post(ApiResult result) throws JSONException {
                return ApiResponse.copyStatusFrom(result, "");
            }
        });

        return response;
    }

    /**
     * Edits the comment named by commentid with a PUT whose values are all in the query string;
     * same flavour switch and empty data.
     */
    public static ApiResponse<String> updateComments(String urlHost, Session session, String groupId, String fileId, String commentId, String comment) throws QingException {
        String urlStr = urlHost + "/api/v3/files/" + fileId + "/comments";
        UrlHelper urlHepler = new UrlHelper(urlStr);
        urlHepler.addQueryParam("groupid", groupId);
        urlHepler.addQueryParam("commentid", commentId);
        urlHepler.addQueryParam("comment", comment);

        ApiRequest updateComments = new ApiRequest(Method.PUT, urlHepler.getUrl());
        String flavour = QingAppConst.getBuildFlavor();
        if ("pub_inner".equalsIgnoreCase(flavour) || "pub_test".equalsIgnoreCase(flavour)) {
            updateComments = new ProxyApiRequest(Method.PUT, urlHepler.getUrl());
        }
        session.sign(updateComments);

        ApiResponse<String> response = getNetworkClient().performRequest(updateComments).extract(new ApiResultExtractor<String>() {
            @Override
            public ApiResponse<String> post(ApiResult result) throws JSONException {
                return ApiResponse.copyStatusFrom(result, "");
            }
        });

        return response;
    }

    /**
     * Deletes the comment named by commentid; same flavour switch and empty data.
     */
    public static ApiResponse<String> deleteComments(String urlHost, Session session, String groupId, String fileId, String commentId) throws QingException {
        String urlStr = urlHost + "/api/v3/files/" + fileId + "/comments";
        UrlHelper urlHepler = new UrlHelper(urlStr);
        urlHepler.addQueryParam("groupid", groupId);
        urlHepler.addQueryParam("commentid", commentId);

        ApiRequest deleteComments = new ApiRequest(Method.DELETE, urlHepler.getUrl());
        String flavour = QingAppConst.getBuildFlavor();
        if ("pub_inner".equalsIgnoreCase(flavour) || "pub_test".equalsIgnoreCase(flavour)) {
            deleteComments = new ProxyApiRequest(Method.DELETE, urlHepler.getUrl());
        }
        session.sign(deleteComments);

        ApiResponse<String> response = getNetworkClient().performRequest(deleteComments).extract(new ApiResultExtractor<String>() {
            @Override
            public ApiResponse<String> post(ApiResult result) throws JSONException {
                return ApiResponse.copyStatusFrom(result, "");
            }
        });

        return response;
    }

    /**
     * Reads a file's event messages; only the status is returned, with empty data.
     */
    public static ApiResponse<String> getEventMessages(String urlHost, Session session, String groupId, String fileId) throws QingException {
        String urlStr = urlHost + "/api/v3/files/" + fileId + "/events";
        UrlHelper urlHepler = new UrlHelper(urlStr);
        urlHepler.addQueryParam("groupid", groupId);

        ApiRequest getEventMessages = new ApiRequest(Method.GET, urlHepler.getUrl());
        String flavour = QingAppConst.getBuildFlavor();
        if ("pub_inner".equalsIgnoreCase(flavour) || "pub_test".equalsIgnoreCase(flavour)) {
            getEventMessages = new ProxyApiRequest(Method.GET, urlHepler.getUrl());
        }
        session.sign(getEventMessages);

        ApiResponse<String> response = getNetworkClient().performRequest(getEventMessages).extract(new ApiResultExtractor<String>() {
            @Override
            public ApiResponse<String> post(ApiResult result) throws JSONException {
                return ApiResponse.copyStatusFrom(result, "");
            }
        });

        return response;
    }

    /**
     * Reads unread event status from the v3 events status_info path and parses it as Statusinfo.
     */
    public static ApiResponse<Statusinfo> updateUnreadEventsInfo(String urlHost, Session session) throws QingException {
        UrlHelper urlHelper = new UrlHelper(urlHost + "/api/v3/events/status_info");
        ApiRequest getUnreadEventsInfo = new ApiRequest(Method.GET, urlHelper.getUrl());
        session.sign(getUnreadEventsInfo);
        ApiResponse<Statusinfo> response = getNetworkClient().performRequest(getUnreadEventsInfo).extract(new ApiResultExtractor<Statusinfo>() {
            @Override
            public ApiResponse<Statusinfo> post(ApiResult result) throws JSONException {
                Statusinfo statusinfo = JsonObjectParser.parseStatusInfo(result.data);
                return ApiResponse.copyStatusFrom(result, statusinfo);
            }
        });
        return response;
    }

    /**
     * Resets unread counts with a PUT whose reset field is a JSON object. Each group id string is
     * parsed to a long, so a non-numeric id throws NumberFormatException before anything is sent,
     * and that unchecked exception is neither a QingException nor a JSONException.
     */
    public static ApiResponse<Statusinfo> updataUnreadEventsCount(String urlHost, Session session, long shared, String[] groupids) throws QingException, JSONException {
        UrlHelper urlHelper = new UrlHelper(urlHost + "/api/v3/events/status_info");
        ApiRequest updateUnreadEventsCount = new ApiRequest(Method.PUT, urlHelper.getUrl());

        // Example: shared=1 with groupids {"12","34"} gives {"shared":1,"groupids":[12,34]}. A
        // null groupids array leaves the groupids key out, while an empty array sends
        // "groupids":[].
        JSONObject postObject = new JSONObject();
        postObject.put("shared", shared);
        if (groupids != null) {
            JSONArray array = new JSONArray();

            for (String id : groupids) {
                long longId = Long.parseLong(id);
                array.put(longId);
            }

            postObject.put("groupids", array);
        }

        updateUnreadEventsCount.addPostParam("reset", postObject);

        session.sign(updateUnreadEventsCount);
        ApiResponse<Statusinfo> response = getNetworkClient().performRequest(updateUnreadEventsCount).extract(new ApiResultExtractor<Statusinfo>() {
            @Override
            public ApiResponse<Statusinfo> post(ApiResult result) throws JSONException {
                Statusinfo statusinfo = JsonObjectParser.parseStatusInfo(result.data);
                return ApiResponse.copyStatusFrom(result, statusinfo);
            }
        });
        return response;
    }

    /**
     * Lists a file's remarks, with filter and id handed to addQueryParam as given.
     */
    public static ApiResponse<ArrayList<RemarkInfo>> getFileRemarks(
            String urlHost, Session session, String fileId, String filter,
            String id) throws QingException {
        String urlStr = urlHost + "/api/files/" + fileId + "/remarks";
        UrlHelper urlHepler = new UrlHelper(urlStr);
        urlHepler.addQueryParam("filter", filter);
        urlHepler.addQueryParam("id", id);

        ApiRequest getFileRemarks = new ApiRequest(Method.GET, urlHepler.getUrl());
        session.sign(getFileRemarks);

        ApiResponse<ArrayList<RemarkInfo>> response = getNetworkClient()
                .performRequest(getFileRemarks)
                .extract(new ApiResultExtractor<ArrayList<RemarkInfo>>() {
                    @Override
                    public ApiResponse<ArrayList<RemarkInfo>> post(
                            ApiResult result) throws JSONException {
                        ArrayList<RemarkInfo> remarks = JsonObjectParser.parseRemarkInfos(result.data);
                        return ApiResponse.copyStatusFrom(result, remarks);
                    }
                });

        return response;
    }

    /**
     * Trades the signed session for an sso sid with a POST that carries no fields. The sid field
     * of the reply becomes the data.
     */
    public static ApiResponse<String> getWpsSid(String urlHost, Session session)
            throws QingException {
        String urlStr = urlHost + "/api/users/auth/sso";
        ApiRequest getWpsSid = new ApiRequest(Method.POST, urlStr);
        session.sign(getWpsSid);
        ApiResponse<String> response = getNetworkClient()
                .performRequest(getWpsSid).extract(new ApiResultExtractor<String>() {
                    @Override
                    public ApiResponse<String> post(ApiResult result) throws JSONException {
                        String sid = result.data.optString("sid");
                        return ApiResponse.copyStatusFrom(result, sid);
                    }
                });
        return response;
    }

    /**
     * Lists a card's remarks. filter and id go through addQueryParamIfCondition with a fixed true
     * condition, and count goes through addQueryParam.
     */
    public static ApiResponse<ArrayList<RemarkInfo>> getRemarks(String urlHost, Session session, String cardId, String filter, String id, Long count) throws QingException {
        String url = urlHost + "/api/cards/" + cardId + "/remarks";

        UrlHelper urlHelper = new UrlHelper(url);
        urlHelper.addQueryParamIfCondition("filter", filter, true);
        urlHelper.addQueryParamIfCondition("id", id, true);
        urlHelper.addQueryParam("count", count);

        ApiRequest getRemarks = new ApiRequest(Method.GET, urlHelper.getUrl());
        session.sign(getRemarks);
        ApiResponse<ArrayList<RemarkInfo>> response = getNetworkClient().performRequest(getRemarks).extract(new ApiResultExtractor<ArrayList<RemarkInfo>>() {

            @Override
            public ApiResponse<ArrayList<RemarkInfo>> post(ApiResult result) throws JSONException {
                ArrayList<RemarkInfo> remarks = JsonObjectParser.parseRemarkInfos(result.data);
                return ApiResponse.copyStatusFrom(result, remarks);
            }
        });
        return response;

    }

    /**
     * Reads the conversation thread that belongs to one remark.
     */
    public static ApiResponse<ArrayList<RemarkInfo>> getConversations(
            String urlHost, Session session, String remarkId) throws QingException {
        String urlStr = urlHost + "/api/remarks/" + remarkId + "/conversation";

        ApiRequest getConversations = new ApiRequest(Method.GET, urlStr);
        session.sign(getConversations);

        ApiResponse<ArrayList<RemarkInfo>> response = getNetworkClient()
                .performRequest(getConversations)
                .extract(new ApiResultExtractor<ArrayList<RemarkInfo>>() {
                    @Override
                    public ApiResponse<ArrayList<RemarkInfo>> post(
                            ApiResult result) throws JSONException {
                        ArrayList<RemarkInfo> remarks = JsonObjectParser.parseRemarkInfos(result.data);
                        return ApiResponse.copyStatusFrom(result, remarks);
                    }
                });

        return response;
    }

    /**
     * Creates a remark. fileId is posted as cardid and timeStamp as parentid, so these parameter
     * names differ from the keys the server receives.
     */
    public static ApiResponse<RemarkInfo> createRemark(String urlHost, Session session, String fileId, String timeStamp, String remark) throws QingException {
        String url = urlHost + "/api/remarks";
        ApiRequest createRemark = new ApiRequest(Method.POST, url);
        createRemark.addPostParam("cardid", fileId);
        createRemark.addPostParam("parentid", timeStamp);
        createRemark.addPostParam("content", remark);
        session.sign(createRemark);

        ApiResponse<RemarkInfo> response = getNetworkClient().performRequest(createRemark)
                .extract(new ApiResultExtractor<RemarkInfo>() {
                    @Override
                    public ApiResponse<RemarkInfo> post(
                            ApiResult result) throws JSONException {
                        RemarkInfo remark = JsonObjectParser.parseRemarkInfo(result.data);
                        return ApiResponse.copyStatusFrom(result, remark);
                    }
                });

        return response;
    }

    /**
     * Deletes a remark by its id; status only.
     */
    public static ApiResponse<Void> deleteRemark(String urlHost, Session session, String operId) throws QingException {
        String url = urlHost + "/api/remarks/" + operId;
        ApiRequest deleteRemark = new ApiRequest(Method.DELETE, url);
        session.sign(deleteRemark);
        ApiResponse<Void> response = getNetworkClient().performRequest(deleteRemark).extract(null);
        return response;
    }

    /**
     * PUTs content unchanged under the istop key of one remark; status only.
     */
    public static ApiResponse<Void> setTopRemark(String urlHost,
                                                 Session session, String operId, String content) throws QingException {
        String url = urlHost + "/api/remarks/" + operId;
        ApiRequest setTopRemark = new ApiRequest(Method.PUT, url);
        setTopRemark.addPostParam("istop", content);
        session.sign(setTopRemark);
        ApiResponse<Void> response = getNetworkClient().performRequest(setTopRemark)
                .extract(null);
        return response;
    }

    /**
     * Reads one user by id.
     */
    public static ApiResponse<QingUserInfo> getUserById(String urlHost,
                                                        Session session, String userId) throws QingException {
        String url = urlHost + "/api/users/" + userId;
        ApiRequest getUserById = new ApiRequest(Method.GET, url);
        session.sign(getUserById);
        ApiResponse<QingUserInfo> response = getNetworkClient()
                .performRequest(getUserById).extract(new ApiResultExtractor<QingUserInfo>() {
                    @Override
                    public ApiResponse<QingUserInfo> post(ApiResult result)
                            throws JSONException {
                        QingUserInfo qui = JsonObjectParser.parseQingUserInfo(result.data);
                        return ApiResponse.copyStatusFrom(result, qui);
                    }
                });
        return response;
    }

    /**
     * Looks up a user by nickname, which is passed with a fixed true condition.
     */
    public static ApiResponse<QingUserInfo> getUserByNickname(String urlHost,
                                                              Session session, String nickName) throws QingException {

        String url = urlHost + "/api/users";
        UrlHelper urlHelper = new UrlHelper(url);
        urlHelper.addQueryParamIfCondition("nickname", nickName, true);

        ApiRequest getUserByNickname = new ApiRequest(Method.GET, urlHelper.getUrl());
        session.sign(getUserByNickname);
        ApiResponse<QingUserInfo> response = getNetworkClient().performRequest(
                getUserByNickname).extract(new ApiResultExtractor<QingUserInfo>() {
            @Override
            public ApiResponse<QingUserInfo> post(ApiResult result)
                    throws JSONException {
                QingUserInfo qui = JsonObjectParser.parseQingUserInfo(result.data);
                return ApiResponse.copyStatusFrom(result, qui);
            }
        });
        return response;
    }

    /**
     * Fetches several users at once. The varargs ids are joined with commas into one userids
     * field, so ("1","2","3") posts userids=1,2,3.
     */
    public static ApiResponse<ArrayList<QingUserInfo>> getUsers(String urlHost,
                                                                Session session, String... userIds) throws QingException {

        String url = urlHost + "/api/users";

        ApiRequest getUsers = new ApiRequest(Method.POST, url);
        getUsers.addPostParam("userids", Util.join(',', userIds));
        session.sign(getUsers);
        ApiResponse<ArrayList<QingUserInfo>> response = getNetworkClient()
                .performRequest(getUsers).extract(new ApiResultExtractor<ArrayList<QingUserInfo>>() {
                    @Override
                    public ApiResponse<ArrayList<QingUserInfo>> post(
                            ApiResult result) throws JSONException {
                        final ArrayList<QingUserInfo> qingUserInfos = JsonObjectParser.parseQingUserInfos(result.data);
                        return ApiResponse.copyStatusFrom(result, qingUserInfos);
                    }
                });
        return response;
    }

    /**
     * Gets a preview URL. It is signed with an AppKeyPair rather than a Session, so no Session is
     * needed. fileid and sid are each added only when not empty, and the url field of the reply is
     * returned.
     */
    public static ApiResponse<String> getPreviewUrl(String urlHost,
                                                    AppKeyPair pair, String fileId, String sid) throws QingException {
        String url = urlHost + "/api/files/preview";
        UrlHelper urlHelper = new UrlHelper(url);
        urlHelper.addQueryParamIfNotEmpty("fileid", fileId);
        urlHelper.addQueryParamIfNotEmpty("sid", sid);
        ApiRequest getPreviewUrl = new ApiRequest(Method.GET, urlHelper.getUrl());
        pair.sign(getPreviewUrl);
        ApiResponse<String> response = getNetworkClient()
                .performRequest(getPreviewUrl).extract(new ApiResultExtractor<String>() {
                    @Override
                    public ApiResponse<String> post(ApiResult result)
                            throws JSONException {
                        String url = result.data.optString("url");
                        return ApiResponse.copyStatusFrom(result, url);
                    }
                });
        return response;
    }

    /**
     * Creates a redirect URL. cb and expires are posted as given, and the url field of the reply
     * is returned.
     */
    public static ApiResponse<String> createRedirectUrl(String urlHost,
                                                        Session session, String cb, long expires) throws QingException {
        String url = urlHost + "/api/users/redirect";
        ApiRequest createRedirectUrl = new ApiRequest(Method.POST, url);
        createRedirectUrl.addPostParam("cb", cb);
        createRedirectUrl.addPostParam("expires", expires);
        session.sign(createRedirectUrl);
        ApiResponse<String> response = getNetworkClient()
                .performRequest(createRedirectUrl).extract(new ApiResultExtractor<String>() {
                    @Override
                    public ApiResponse<String> post(ApiResult result)
                            throws JSONException {
                        String url = result.data.optString("url");
                        return ApiResponse.copyStatusFrom(result, url);
                    }
                });
        return response;
    }

    /**
     * Confirms a QR code login. The scanned uri's encoded query is split by Util.parseQueryString
     * and every pair is posted as a form field, so a uri ending in ?a=1&b=2 posts a=1 and b=2.
     * Like getPreviewUrl, it is signed with an AppKeyPair.
     */
    public static ApiResponse<QrLoginInfo> loginByQrcode(String urlHost,
                                                         AppKeyPair pair, String uri) throws QingException {
        String url = urlHost + "/api/auth/qrcode_login";
        ApiRequest loginByQrcode = new ApiRequest(Method.POST, url);
        Uri parsedUri = Uri.parse(uri);
        Map<String, String> queryParams = Util.parseQueryString(parsedUri.getEncodedQuery());
        for(Map.Entry<String, String> entry : queryParams.entrySet()) {
            loginByQrcode.addPostParam(entry.getKey(), entry.getValue());
        }
        pair.sign(loginByQrcode);
        ApiResponse<QrLoginInfo> response = getNetworkClient().performRequest(
                loginByQrcode).extract(new ApiResultExtractor<QrLoginInfo>() {
            @Override
            public ApiResponse<QrLoginInfo> post(ApiResult result) throws JSONException {
                QrLoginInfo info = JsonObjectParser.parseQrLoginInfo(result.data);
                return ApiResponse.copyStatusFrom(result, info);
            }
        });
        return response;
    }

    /**
     * Ends the server session with a DELETE; status only.
     */
    public static ApiResponse<Void> logout(String urlHost, Session session)
            throws QingException {
        String url = urlHost + "/api/users/logout";
        ApiRequest logout = new ApiRequest(Method.DELETE, url);
        session.sign(logout);
        ApiResponse<Void> response = getNetworkClient().performRequest(
                logout).extract(null);
        return response;
    }

    /**
     * Reads the highest operation version. optLong gives 0 when max_opversion is missing or not
     * numeric, and the long is boxed into the response.
     */
    public static ApiResponse<Long> getMaxOpversion(String urlHost, Session session) throws QingException {
        String url = urlHost + "/api/roaminginfos/max_opversion";
        ApiRequest getMaxOpversion = new ApiRequest(Method.GET, url);
        session.sign(getMaxOpversion);
        ApiResponse<Long> response = getNetworkClient()
                .performRequest(getMaxOpversion).extract(new ApiResultExtractor<Long>() {
                    @Override
                    public ApiResponse<Long> post(ApiResult result)
                            throws JSONException {
                        long maxOpversin = result.data.optLong("max_opversion");
                        return ApiResponse.copyStatusFrom(result, maxOpversin);
                    }
                });
        return response;
    }

    /**
     * Reads the group at /api/groups/temporary, parsed as GroupInfo whatever the status.
     */
    public static ApiResponse<GroupInfo> getRoamingTemporaryInfo(String urlHost, Session session) throws QingException {
        String url = urlHost + "/api/groups/temporary";
        ApiRequest getRoamingTemporaryInfo = new ApiRequest(Method.GET, url);
        session.sign(getRoamingTemporaryInfo);
        ApiResponse<GroupInfo> response = getNetworkClient()
                .performRequest(getRoamingTemporaryInfo).extract(new ApiResultExtractor<GroupInfo>() {
                    @Override
                    public ApiResponse<GroupInfo> post(ApiResult result) throws JSONException {
                        GroupInfo groupInfo = JsonObjectParser.parseGroupInfo(result.data);
                        return ApiResponse.copyStatusFrom(result, groupInfo);
                    }
                });
        return response;
    }

    /**
     * Lists private-space files and returns the raw ApiResult, so parsing result.data is left to
     * the caller. It uses the same flavour switch to ProxyApiRequest as the comment calls.
     */
    public static ApiResult getPrivateSpaceFiles(String urlHost,
                                                 Session session, String filter, Long offset, Long count,
                                                 String orderby, String order) throws QingException {
        String url = urlHost + "/api/groups/private/files";
        UrlHelper urlHelper = new UrlHelper(url);
        urlHelper.addQueryParam("filter", filter);
        urlHelper.addQueryParam("offset", offset);
        urlHelper.addQueryParam("count", count);
        urlHelper.addQueryParam("orderby", orderby);
        urlHelper.addQueryParam("order", order);
        ApiRequest getPrivateSpaceFiles = new ApiRequest(Method.GET, urlHelper.getUrl());
        String flavour = QingAppConst.getBuildFlavor();
        if ("pub_inner".equalsIgnoreCase(flavour) || "pub_test".equalsIgnoreCase(flavour)) {
            getPrivateSpaceFiles = new ProxyApiRequest(Method.GET, urlHelper.getUrl());
        }
        session.sign(getPrivateSpaceFiles);
        ApiResult response = getNetworkClient().performRequest(getPrivateSpaceFiles);
        return response;
    }

    /**
     * Reads the private-space group. A null session makes the method return null with no request
     * sent, so callers must check for null as well as for status.
     */
    public static ApiResponse<GroupInfo> getPrivateSpace(String urlHost,
                                                         Session session) throws QingException {
        String url = urlHost + "/api/groups/private";
        ApiRequest getPrivateSpace = new ApiRequest(Method.GET, url);
        // The ApiRequest above is built before this check and is simply dropped on the null path.
        if (session == null) {
            return null;
        }
        session.sign(getPrivateSpace);
        ApiResponse<GroupInfo> response = getNetworkClient()
                .performRequest(getPrivateSpace).extract(new ApiResultExtractor<GroupInfo>() {

                    @Override
                    public ApiResponse<GroupInfo> post(ApiResult result)
                            throws JSONException {
                        GroupInfo groupInfo = JsonObjectParser.parseGroupInfo(result.data);
                        return ApiResponse.copyStatusFrom(result, groupInfo);
                    }

                });
        return response;
    }

    /**
     * Reads group details through the group's join path, parsed as GroupInfo.
     */
    public static ApiResponse<GroupInfo> getJoinGroupInfo(String urlHost,
                                                          Session session, String groupId) throws QingException {

        String url = urlHost + "/api/groups/" + groupId + "/join";
        ApiRequest getJoinGroupInfo = new ApiRequest(Method.GET, url);
        session.sign(getJoinGroupInfo);
        ApiResponse<GroupInfo> response = getNetworkClient().performRequest(
                getJoinGroupInfo).extract(new ApiResultExtractor<GroupInfo>() {
            @Override
            public ApiResponse<GroupInfo> post(ApiResult result) throws JSONException {
                GroupInfo groupInfo = JsonObjectParser.parseGroupInfo(result.data);
                return ApiResponse.copyStatusFrom(result, groupInfo);
            }
        });
        return response;
    }

    /**
     * Lists every group of the user. The request type is chosen by flavour before signing, so the
     * signature belongs to the object that is performed.
     */
    public static ApiResponse<ArrayList<GroupInfo>> getMyAllGroups(
            String urlHost, Session session) throws QingException {
        String url = urlHost + "/api/groups";
        ApiRequest getMyAllGroups = null;

        String flavour = QingAppConst.getBuildFlavor();
        if ("pub_inner".equalsIgnoreCase(flavour) || "pub_test".equalsIgnoreCase(flavour)) {
            getMyAllGroups = new ProxyApiRequest(Method.GET, url);
        } else {
            getMyAllGroups = new ApiRequest(Method.GET, url);
        }

        session.sign(getMyAllGroups);
        ApiResponse<ArrayList<GroupInfo>> response = getNetworkClient()
                .performRequest(getMyAllGroups).extract(new ApiResultExtractor<ArrayList<GroupInfo>>() {
                    @Override
                    public ApiResponse<ArrayList<GroupInfo>> post(
                            ApiResult result) throws JSONException {
                        ArrayList<GroupInfo> groups = JsonObjectParser.parseGroupInfos(result.data);
                        return ApiResponse.copyStatusFrom(result, groups);
                    }
                });
        return response;
    }

    /**
     * Lists the groups at /api/groups/mine.
     */
    public static ApiResponse<ArrayList<GroupInfo>> getMyCreatedGroups(
            String urlHost, Session session) throws QingException {
        String url = urlHost + "/api/groups/mine";
        ApiRequest getCreatedGroups = new ApiRequest(Method.GET, url);
        session.sign(getCreatedGroups);
        ApiResponse<ArrayList<GroupInfo>> response = getNetworkClient()
                .performRequest(getCreatedGroups).extract(new ApiResultExtractor<ArrayList<GroupInfo>>() {
                    @Override
                    public ApiResponse<ArrayList<GroupInfo>> post(
                            ApiResult result) throws JSONException {
                        ArrayList<GroupInfo> groups = JsonObjectParser.parseGroupInfos(result.data);
                        return ApiResponse.copyStatusFrom(result, groups);
                    }
                });
        return response;
    }

    /**
     * Reads group counts from /api/groups/mine/count, parsed as GroupCountInfo.
     */
    public static ApiResponse<GroupCountInfo> getMyGroupsCount(String urlHost,
                                                               Session session) throws QingException {
        String url = urlHost + "/api/groups/mine/count";
        ApiRequest getMyGroupsCount = new ApiRequest(Method.GET, url);
        session.sign(getMyGroupsCount);
        ApiResponse<GroupCountInfo> response = getNetworkClient().performRequest(getMyGroupsCount).extract(new ApiResultExtractor<GroupCountInfo>() {
                    @Override
                    public ApiResponse<GroupCountInfo> post(ApiResult result) throws JSONException {
                        GroupCountInfo counts = JsonObjectParser.parseGroupCountInfo(result.data);
                        return ApiResponse.copyStatusFrom(result, counts);
                    }
                });
        return response;
    }

    /**
     * Reads one group, choosing ProxyApiRequest for the pub_inner and pub_test flavours as
     * getMyAllGroups does.
     */
    public static ApiResponse<GroupInfo> getMyGroup(String urlHost,
                                                    Session session, String groupId) throws QingException {
        String url = urlHost + "/api/groups/" + groupId;
        ApiRequest getGroup = null;
        String flavour = QingAppConst.getBuildFlavor();
        if ("pub_inner".equalsIgnoreCase(flavour) || "pub_test".equalsIgnoreCase(flavour)) {
            getGroup = new ProxyApiRequest(Method.GET, url);
        } else {
            getGroup = new ApiRequest(Method.GET, url);
        }
        session.sign(getGroup);
        ApiResponse<GroupInfo> response = getNetworkClient().performRequest(
                getGroup).extract(new ApiResultExtractor<GroupInfo>() {

            @Override
            public ApiResponse<GroupInfo> post(ApiResult result) throws JSONException {
                GroupInfo group = JsonObjectParser.parseGroupInfo(result.data);
                return ApiResponse.copyStatusFrom(result, group);
            }
        });
        return response;
    }

    /**
     * Creates a group by posting name and type. The new group is parsed from the reply.
     */
    public static ApiResponse<GroupInfo> createGroup(String urlHost,
                                                     Session session, String groupName, String grouptype) throws QingException {
        String url = urlHost + "/api/groups";
        ApiRequest createGroup = new ApiRequest(Method.POST, url);
        createGroup.addPostParam("name", groupName);
        createGroup.addPostParam("type", grouptype);
        session.sign(createGroup);
        ApiResponse<GroupInfo> response = getNetworkClient().performRequest(
                createGroup).extract(new ApiResultExtractor<GroupInfo>() {

            @Override
            public ApiResponse<GroupInfo> post(ApiResult result) throws JSONException {
                GroupInfo group = JsonObjectParser.parseGroupInfo(result.data);
                return ApiResponse.copyStatusFrom(result, group);
            }
        });
        return response;
    }

    /**
     * Upgrades a group with a PUT. The new kind is posted under grouptype, whereas createGroup
     * posts it under type.
     */
    public static ApiResponse<UpgradeGroup> upgradeGroup(String urlHost,
                                                         Session session, String groupId, String grouptype) throws QingException {
        String url = urlHost + "/api/groups/" + groupId + "/upgrade";
        ApiRequest upgradeGroup = new ApiRequest(Method.PUT, url);
        upgradeGroup.addPostParam("grouptype", grouptype);
        session.sign(upgradeGroup);
        ApiResponse<UpgradeGroup> response = getNetworkClient().performRequest(
                upgradeGroup).extract(new ApiResultExtractor<UpgradeGroup>() {

            @Override
            public ApiResponse<UpgradeGroup> post(ApiResult result) throws JSONException {
                UpgradeGroup group = JsonObjectParser.parseUpgradeGroup(result.data);
                return ApiResponse.copyStatusFrom(result, group);
            }
        });
        return response;
    }

    /**
     * Lists the group kinds from /api/groups/creationinfos.
     */
    public static ApiResponse<ArrayList<GroupTypeInfo>> getGroupTypes(
            String urlHost, Session session) throws QingException {
        String url = urlHost + "/api/groups/creationinfos";
        ApiRequest getGroupTypes = new ApiRequest(Method.GET, url);
        session.sign(getGroupTypes);
        ApiResponse<ArrayList<GroupTypeInfo>> response = getNetworkClient()
                .performRequest(getGroupTypes).extract(new ApiResultExtractor<ArrayList<GroupTypeInfo>>() {
                    @Override
                    public ApiResponse<ArrayList<GroupTypeInfo>> post(
                            ApiResult result) throws JSONException {
                        final ArrayList<GroupTypeInfo> groupTypes = JsonObjectParser.parseGroupTypes(result.data);
                        return ApiResponse.copyStatusFrom(result, groupTypes);
                    }
                });
        return response;
    }

    /**
     * Renames a group by posting name to its /rename sub-resource; status only.
     */
    public static ApiResponse<Void> renameGroup(String urlHost,
                                                Session session, String groupId, String groupName) throws QingException {
        String url = urlHost + "/api/groups/" + groupId + "/rename";
        ApiRequest renameGroup = new ApiRequest(Method.PUT, url);
        renameGroup.addPostParam("name", groupName);
        session.sign(renameGroup);
        ApiResponse<Void> response = getNetworkClient()
                .performRequest(renameGroup).extract(null);
        return response;
    }

    // 退出组群
    public static ApiResponse<Void> quitGroup(String urlHost, Session session,
                                              String groupId) throws QingException {
        // Leaves the group with a POST that carries no fields; status only.
        String url = urlHost + "/api/groups/" + groupId + "/quit";
        ApiRequest quitGroup = new ApiRequest(Method.POST, url);
        session.sign(quitGroup);
        ApiResponse<Void> response = getNetworkClient()
                .performRequest(quitGroup).extract(null);
        return response;
    }

    // 解散组群
    public static ApiResponse<Void> deleteGroup(String urlHost, Session session, String groupId) throws QingException {
        // Sends a DELETE on the group path itself, whereas quitGroup posts to /quit; status only.
        String url = urlHost + "/api/groups/" + groupId;
        ApiRequest deleteGroup = new ApiRequest(Method.DELETE, url);
        session.sign(deleteGroup);
        ApiResponse<Void> response = getNetworkClient().performRequest(
                deleteGroup).extract(null);
        return response;
    }

    // 移除组群成员
    public static ApiResponse<Void> deleteGroupMember(String urlHost,
                                                      Session session, String groupId, String userId) throws QingException {
        // Removes one member. The user id is a path segment under the group's members.
        String url = urlHost + "/api/groups/" + groupId + "/members/" + userId;
        ApiRequest deleteGroupMember = new ApiRequest(Method.DELETE, url);
        session.sign(deleteGroupMember);
        ApiResponse<Void> response = getNetworkClient().performRequest(
                deleteGroupMember).extract(null);
        return response;
    }

    // 修改组群权限
    public static ApiResponse<Void> updateGroupMemberRole(String urlHost,
                                                          Session session, String groupId, String userId, String role) throws QingException {

        // Same member path as deleteGroupMember, but with a PUT that posts role as given.
        String url = urlHost + "/api/groups/" + groupId + "/members/" + userId;

        ApiRequest updateGroupMemberRole = new ApiRequest(Method.PUT, url);
        updateGroupMemberRole.addPostParam("role", role);
        session.sign(updateGroupMemberRole);
        ApiResponse<Void> response = getNetworkClient().performRequest(
                updateGroupMemberRole).extract(null);
        return response;
    }

    /**
     * Reads one member of a group, parsed as GroupUserInfo.
     */
    public static ApiResponse<GroupUserInfo> getGroupMember(String urlHost,
                                                            Session session, String groupId, String userId) throws QingException {
        String url = urlHost + "/api/groups/" + groupId + "/members/" + userId;
        ApiRequest getGroupMember = new ApiRequest(Method.GET, url);
        session.sign(getGroupMember);
        ApiResponse<GroupUserInfo> response = getNetworkClient()
                .performRequest(getGroupMember).extract(new ApiResultExtractor<GroupUserInfo>() {
                    @Override
                    public ApiResponse<GroupUserInfo> post(ApiResult result)
                            throws JSONException {
                        GroupUserInfo info = JsonObjectParser.parseGroupUserInfo(result.data);
                        return ApiResponse.copyStatusFrom(result, info);
                    }
                });
        return response;
    }

    /**
     * Lists group members, optionally narrowed by nickname. Uri.Builder encodes the value, and a
     * null or empty nickName sends no filter.
     */
    public static ApiResponse<ArrayList<GroupUserInfo>> getGroupMembers(
            String urlHost, Session session, String groupId, String nickName) throws QingException {
        String url = urlHost + "/api/groups/" + groupId + "/members";
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (!TextUtils.isEmpty(nickName)) {
            builder.appendQueryParameter("nickname", nickName);
        }
        url = builder.build().toString();
        ApiRequest getGroupMembers = new ApiRequest(Method.GET, url);
        session.sign(getGroupMembers);
        ApiResponse<ArrayList<GroupUserInfo>> response = getNetworkClient()
                .performRequest(getGroupMembers).extract(new ApiResultExtractor<ArrayList<GroupUserInfo>>() {
                    @Override
                    public ApiResponse<ArrayList<GroupUserInfo>> post(
                            ApiResult result) throws JSONException {
                        ArrayList<GroupUserInfo> members = JsonObjectParser.parseGroupUserInfos(result.data);
                        return ApiResponse.copyStatusFrom(result, members);
                    }
                });
        return response;
    }

    /**
     * Creates a note in a group. groupid, title and content are posted, and the note is parsed
     * from the reply.
     */
    public static ApiResponse<NoteInfo> createNote(String urlHost, Session session, String groupId, String title,
                                                   String content) throws QingException {
        String url = urlHost + "/api/notes";
        ApiRequest createNote = new ApiRequest(Method.POST, url);
        createNote.addPostParam("groupid", groupId);
        createNote.addPostParam("title", title);
        createNote.addPostParam("content", content);
        session.sign(createNote);
        ApiResponse<NoteInfo> response = getNetworkClient().performRequest(createNote).extract(new ApiResultExtractor<NoteInfo>() {
            @Override
            public ApiResponse<NoteInfo> post(ApiResult result) throws JSONException {
                NoteInfo note = JsonObjectParser.parseNoteInfo(result.data);
                return ApiResponse.copyStatusFrom(result, note);
            }
        });
        return response;
    }

    /**
     * Deletes a note. The data is a fixed empty string, so only the status matters.
     */
    public static ApiResponse<String> deleteNote(String urlHost, Session session, String noteId) throws QingException {
        String url = urlHost + "/api/notes/" + noteId;
        ApiRequest deleteNote = new ApiRequest(Method.DELETE, url);
        session.sign(deleteNote);
        ApiResponse<String> response = getNetworkClient().performRequest(deleteNote).extract(new ApiResultExtractor<String>() {
            @Override
            public ApiResponse<String> post(ApiResult result) throws JSONException {
                return ApiResponse.copyStatusFrom(result, "");
            }
        });
        return response;
    }

    /**
     * Replaces a note's title and content with a PUT and parses the updated note.
     */
    public static ApiResponse<NoteInfo> modifyNote(String urlHost, Session session, String noteId, String title,
                                                   String content) throws QingException {
        String url = urlHost + "/api/notes/" + noteId;
        ApiRequest modifyNote = new ApiRequest(Method.PUT, url);
        modifyNote.addPostParam("title", title);
        modifyNote.addPostParam("content", content);
        session.sign(modifyNote);
        ApiResponse<NoteInfo> response = getNetworkClient().performRequest(modifyNote).extract(new ApiResultExtractor<NoteInfo>() {
            @Override
            public ApiResponse<NoteInfo> post(ApiResult result) throws JSONException {
                NoteInfo note = JsonObjectParser.parseNoteInfo(result.data);
                return ApiResponse.copyStatusFrom(result, note);
            }
        });
        return response;
    }

    /**
     * DELETE on a file's /recycle sub-resource. regainRecycleFile uses PUT and getRecycleFile uses
     * GET on the same path.
     */
    public static ApiResponse<Void> deleteRecycleFile(String urlHost, Session session, String fileId) throws QingException {
        String url = urlHost + "/api/files/" + fileId + "/recycle";
        ApiRequest deleteRecycleFile = new ApiRequest(Method.DELETE, url);
        session.sign(deleteRecycleFile);
        ApiResponse<Void> response = getNetworkClient().performRequest(
                deleteRecycleFile).extract(null);
        return response;
    }

    /**
     * DELETE on a group's /recycle path; status only.
     */
    public static ApiResponse<Void> deleteAllRecycleFiles(String urlHost,
                                                          Session session, String groupId) throws QingException {
        String url = urlHost + "/api/groups/" + groupId + "/recycle";
        ApiRequest deleteAllRecycleFiles = new ApiRequest(Method.DELETE, url);
        session.sign(deleteAllRecycleFiles);
        ApiResponse<Void> response = getNetworkClient().performRequest(
                deleteAllRecycleFiles).extract(null);
        return response;
    }

    /**
     * PUT on the file's /recycle path. The file record in the reply is parsed and returned.
     */
    public static ApiResponse<FileInfo> regainRecycleFile(String urlHost,
                                                          Session session, String fileId) throws QingException {
        String url = urlHost + "/api/files/" + fileId + "/recycle";
        ApiRequest regainRecycleFile = new ApiRequest(Method.PUT, url);
        session.sign(regainRecycleFile);
        ApiResponse<FileInfo> response = getNetworkClient().performRequest(
                regainRecycleFile).extract(new ApiResultExtractor<FileInfo>() {
            @Override
            public ApiResponse<FileInfo> post(ApiResult result) throws JSONException {
                FileInfo fileInfo = JsonObjectParser.parseFileInfo(result.data);
                return ApiResponse.copyStatusFrom(result, fileInfo);
            }
        });
        return response;
    }

    /**
     * GET on the file's /recycle path, parsed as FileInfo.
     */
    public static ApiResponse<FileInfo> getRecycleFile(String urlHost,
                                                       Session session, String fileId) throws QingException {
        String url = urlHost + "/api/files/" + fileId + "/recycle";
        ApiRequest getRecycleFile = new ApiRequest(Method.GET, url);
        session.sign(getRecycleFile);
        ApiResponse<FileInfo> response = getNetworkClient().performRequest(
                getRecycleFile).extract(new ApiResultExtractor<FileInfo>() {
            @Override
            public ApiResponse<FileInfo> post(ApiResult result)
                    throws JSONException {
                FileInfo fileInfo = JsonObjectParser.parseFileInfo(result.data);
                return ApiResponse.copyStatusFrom(result, fileInfo);
            }
        });
        return response;
    }

    /**
     * Lists a group's files with five query parameters as given. For the pub_inner and pub_test
     * flavours a ProxyApiRequest replaces the plain request before signing.
     */
    public static ApiResponse<ArrayList<FileInfo>> getGroupFiles(String urlHost, Session session, String groupId,
                                                                 String filter, Long offset, Long count, String orderby, String order) throws QingException {
        String url = urlHost + "/api/groups/" + groupId + "/files";
        UrlHelper urlHelper = new UrlHelper(url);
        urlHelper.addQueryParam("filter", filter);
        urlHelper.addQueryParam("offset", offset);
        urlHelper.addQueryParam("count", count);
        urlHelper.addQueryParam("orderby", orderby);
        urlHelper.addQueryParam("order", order);

        ApiRequest getGroupFiles = new ApiRequest(Method.GET,
                urlHelper.getUrl());
        String flavour = QingAppConst.getBuildFlavor();
        if ("pub_inner".equalsIgnoreCase(flavour) || "pub_test".equalsIgnoreCase(flavour)) {
            getGroupFiles = new ProxyApiRequest(Method.GET, urlHelper.getUrl());
        }

        session.sign(getGroupFiles);
        ApiResponse<ArrayList<FileInfo>> response = getNetworkClient()
                .performRequest(getGroupFiles).extract(new ApiResultExtractor<ArrayList<FileInfo>>() {
                    @Override
                    public ApiResponse<ArrayList<FileInfo>> post(
                            ApiResult result) throws JSONException {
                        ArrayList<FileInfo> fileInfos = JsonObjectParser.parseFileInfos(result.data);
                        return ApiResponse.copyStatusFrom(result, fileInfos);
                    }
                });
        return response;
    }

    /**
     * Lists the entries under fileId and returns the raw ApiResult for the caller to parse. There
     * is no flavour switch here.
     */
    public static ApiResult getFiles(String urlHost, Session session, String fileId, String filter,
                                     Long offset, Long count, String orderby, String order) throws QingException {
        String url = urlHost + "/api/files/" + fileId;
        UrlHelper urlHelper = new UrlHelper(url);
        urlHelper.addQueryParam("filter", filter);
        urlHelper.addQueryParam("offset", offset);
        urlHelper.addQueryParam("count", count);
        urlHelper.addQueryParam("orderby", orderby);
        urlHelper.addQueryParam("order", order);

        ApiRequest getFiles = new ApiRequest(Method.GET,
                urlHelper.getUrl());
        session.sign(getFiles);
        ApiResult result = getNetworkClient().performRequest(getFiles);
        return result;
    }

    /**
     * Reads a file's metadata.
     */
    public static ApiResponse<FileInfo> getFileInfo(String urlHost,
                                                    Session session, String fileId) throws QingException {
        String url = urlHost + "/api/files/" + fileId + "/metadata";
        ApiRequest getFileInfo = new ApiRequest(Method.GET, url);
        session.sign(getFileInfo);
        ApiResponse<FileInfo> response = getNetworkClient()
                .performRequest(getFileInfo).extract(new ApiResultExtractor<FileInfo>() {
                    @Override
                    public ApiResponse<FileInfo> post(ApiResult result)
                            throws JSONException {
                        FileInfo fileInfo = JsonObjectParser.parseFileInfo(result.data);
                        return ApiResponse.copyStatusFrom(result, fileInfo);
                    }
                });
        return response;
    }

    /**
     * Reads a file's path, parsed as FilePath.
     */
    public static ApiResponse<FilePath> getFilePath(String urlHost,
                                                    Session session, String fileId) throws QingException {
        String url = urlHost + "/api/files/" + fileId + "/path";
        ApiRequest getFilePath = new ApiRequest(Method.GET, url);
        session.sign(getFilePath);
        ApiResponse<FilePath> response = getNetworkClient()
                .performRequest(getFilePath).extract(new ApiResultExtractor<FilePath>() {
                    @Override
                    public ApiResponse<FilePath> post(ApiResult result)
                            throws JSONException {
                        FilePath filePath = JsonObjectParser.parseFilePath(result.data);
                        return ApiResponse.copyStatusFrom(result, filePath);
                    }
                });
        return response;
    }

    /**
     * Lists a file's earlier versions, whose ids requestBlockedDownloadHistoryFile and
     * requestUnivDownloadHistoryFile accept.
     */
    public static ApiResponse<ArrayList<PreVersionInfo>> getHistories(String urlHost,
                                                                      Session session, String fileId) throws QingException {
        String url = urlHost + "/api/history/" + fileId;
        ApiRequest getHistories = new ApiRequest(Method.GET, url);
        session.sign(getHistories);
        ApiResponse<ArrayList<PreVersionInfo>> response = getNetworkClient()
                .performRequest(getHistories).extract(new ApiResultExtractor<ArrayList<PreVersionInfo>>() {
                    @Override
                    public ApiResponse<ArrayList<PreVersionInfo>> post(ApiResult result)
                            throws JSONException {
                        ArrayList<PreVersionInfo> histories = JsonObjectParser.parsePreVersionInfos(result.data);
                        return ApiResponse.copyStatusFrom(result, histories);
                    }
                });
        return response;
    }

    /**
     * Reads a folder's metadata. It is parsed with the same parseFileInfo used for files.
     */
    public static ApiResponse<FileInfo> getFolderInfo(String urlHost,
                                                      Session session, String folderId) throws QingException {
        String url = urlHost + "/api/folders/" + folderId + "/metadata";
        ApiRequest getFolderInfo = new ApiRequest(Method.GET,
                url);
        session.sign(getFolderInfo);
        ApiResponse<FileInfo> response = getNetworkClient()
                .performRequest(getFolderInfo).extract(new ApiResultExtractor<FileInfo>() {

                    @Override
                    public ApiResponse<FileInfo> post(ApiResult result) throws JSONException {
                        FileInfo folderInfo = JsonObjectParser.parseFileInfo(result.data);
                        return ApiResponse.copyStatusFrom(result, folderInfo);
                    }

                });
        return response;
    }

    /**
     * Lists a folder's entries with the same five paging and sorting parameters as getGroupFiles,
     * without the flavour switch.
     */
    public static ApiResponse<ArrayList<FileInfo>> getFolders(String urlHost, Session session, String folderId,
                                                              String filter, Long offset, Long count, String orderby, String order) throws QingException {
        String url = urlHost + "/api/folders/" + folderId;

        UrlHelper urlHelper = new UrlHelper(url);
        urlHelper.addQueryParam("filter", filter);
        urlHelper.addQueryParam("offset", offset);
        urlHelper.addQueryParam("count", count);
        urlHelper.addQueryParam("orderby", orderby);
        urlHelper.addQueryParam("order", order);

        ApiRequest getFolders = new ApiRequest(Method.GET, urlHelper.getUrl());
        session.sign(getFolders);
        ApiResponse<ArrayList<FileInfo>> response = getNetworkClient().performRequest(getFolders).extract(new ApiResultExtractor<ArrayList<FileInfo>>() {
                    @Override
                    public ApiResponse<ArrayList<FileInfo>> post(ApiResult result) throws JSONException {
                        ArrayList<FileInfo> fileInfos = JsonObjectParser.parseFileInfos(result.data);
                        return ApiResponse.copyStatusFrom(result, fileInfos);
                    }

                });
        return response;
    }

    /**
     * Searches files by name. extensions are comma-joined into exts, so {"doc","pdf"} sends
     * exts=doc,pdf.
     */
    public static ApiResponse<ArrayList<FileInfo>> searchFiles(String urlHost, Session session, String keyWord, String[] extensions, Long offset, Long count, String orderby, String order) throws QingException {
        String url = urlHost + "/api/files/search";

        UrlHelper urlHelper = new UrlHelper(url);
        urlHelper.addQueryParam("searchname", keyWord);
        urlHelper.addQueryParam("exts", Util.join(',', extensions));
        urlHelper.addQueryParam("offset", offset);
        urlHelper.addQueryParam("count", count);
        urlHelper.addQueryParam("orderby", orderby);
        urlHelper.addQueryParam("order", order);

        ApiRequest searchFiles = new ApiRequest(Method.GET, urlHelper.getUrl());
        session.sign(searchFiles);

        ApiResponse<ArrayList<FileInfo>> response = getNetworkClient().performRequest(searchFiles).extract(new ApiResultExtractor<ArrayList<FileInfo>>() {
            @Override
            public ApiResponse<ArrayList<FileInfo>> post(ApiResult result) throws JSONException {
                ArrayList<FileInfo> fileInfos = JsonObjectParser.parseFileInfos(result.data);
                return ApiResponse.copyStatusFrom(result, fileInfos);
            }
        });

        return response;
    }

    /**
     * Same search as searchFiles, limited to one group through the path.
     */
    public static ApiResponse<ArrayList<FileInfo>> searchGroupFiles(String urlHost, Session session, String groupId, String keyWord, String[] extensions, Long offset, Long count, String orderby, String order) throws QingException {
        String url = urlHost + "/api/groups/" + groupId + "/files/search";

        UrlHelper urlHelper = new UrlHelper(url);
        urlHelper.addQueryParam("searchname", keyWord);
        urlHelper.addQueryParam("exts", Util.join(',', extensions));
        urlHelper.addQueryParam("offset", offset);
        urlHelper.addQueryParam("count", count);
        urlHelper.addQueryParam("orderby", orderby);
        urlHelper.addQueryParam("order", order);

        ApiRequest searchGroupFiles = new ApiRequest(Method.GET, urlHelper.getUrl());
        session.sign(searchGroupFiles);
        ApiResponse<ArrayList<FileInfo>> response = getNetworkClient().performRequest(searchGroupFiles).extract(new ApiResultExtractor<ArrayList<FileInfo>>() {
            @Override
            public ApiResponse<ArrayList<FileInfo>> post(ApiResult result) throws JSONException {
                ArrayList<FileInfo> fileInfos = JsonObjectParser.parseFileInfos(result.data);
                return ApiResponse.copyStatusFrom(result, fileInfos);
            }
        });
        return response;
    }


    /**
     * Searches roaming records. The keyword goes under name rather than searchname, and task_time
     * is sent as sort_time.
     */
    public static ApiResponse<ArrayList<RoamingInfo>> searchRoamingInfos(
            String urlHost, Session session, String keyWord, String[] extensions, String appType, Long task_time, Long offset, Long count
    ) throws QingException {
        String url = urlHost + "/api/roaminginfos/search";
        UrlHelper urlHelper = new UrlHelper(url);
        urlHelper.addQueryParam("name", keyWord);
        urlHelper.addQueryParam("exts", Util.join(',', extensions));
        urlHelper.addQueryParam("app_type", appType);
        urlHelper.addQueryParam("sort_time", task_time);
        urlHelper.addQueryParam("offset", offset);
        urlHelper.addQueryParam("count", count);

        ApiRequest searchRoamingInfos = new ApiRequest(Method.GET, urlHelper.getUrl());
        session.sign(searchRoamingInfos);
        ApiResponse<ArrayList<RoamingInfo>> response = getNetworkClient().performRequest(searchRoamingInfos).extract(new ApiResultExtractor<ArrayList<RoamingInfo>>() {
            @Override
            public ApiResponse<ArrayList<RoamingInfo>> post(ApiResult result) throws JSONException {
                ArrayList<RoamingInfo> fileInfos = JsonObjectParser.parseRoamingInfos(result.data);
                return ApiResponse.copyStatusFrom(result, fileInfos);
            }
        });
        return response;
    }


    /**
     * Creates an empty file. groupid, parentid and name are all posted in the body, and the new
     * record is parsed from the reply.
     */
    public static ApiResponse<FileInfo> newFile(String urlHost,
                                                Session session, String groupId, String parentId, String fileName) throws QingException {
        String url = urlHost + "/api/files/new_empty";

        ApiRequest newFile = new ApiRequest(Method.POST, url);
        newFile.addPostParam("groupid", groupId);
        newFile.addPostParam("parentid", parentId);
        newFile.addPostParam("name", fileName);
        session.sign(newFile);
        ApiResponse<FileInfo> response = getNetworkClient().performRequest(newFile).extract(new ApiResultExtractor<FileInfo>() {
            @Override
            public ApiResponse<FileInfo> post(ApiResult result) throws JSONException {
                FileInfo fileInfo = JsonObjectParser.parseFileInfo(result.data);
                return ApiResponse.copyStatusFrom(result, fileInfo);
            }

        });
        return response;
    }

    /**
     * Creates a folder, with groupid in the path and parentid and name in the body. The raw
     * ApiResult is returned without parsing.
     */
    public static ApiResult newFolder(String urlHost, Session session, String groupId, String parentId, String folderName) throws QingException {
        String url = urlHost + "/api/groups/" + groupId + "/folders";
        ApiRequest newFolder = new ApiRequest(Method.POST, url);
        newFolder.addPostParam("parentid", parentId);
        newFolder.addPostParam("name", folderName);
        session.sign(newFolder);
        ApiResult result = getNetworkClient().performRequest(newFolder);
        return result;
    }


    /**
     * Final step of the stream overloads of uploadFile and uploadFileForMessage: records the
     * uploaded content as a file under parentId, using the size, sha1 and storid that storage
     * reported.
     */
    public static ApiResponse<FileInfo> commitFile(String urlHost, Session session, String groupId, String parentId, String fileName, long fileLength, String sha1, String storId, boolean isMessageFile, String secureGuid) throws QingException {
        String url = urlHost + "/api/groups/" + groupId + "/files";
        UrlHelper urlHelper = new UrlHelper(url);
        // isMessageFile drives both im_push=0 in the query and secure_guid in the body, so the two
        // appear together or not at all.
        if (isMessageFile) {
            urlHelper.addQueryParam("im_push", 0);
        }
        ApiRequest commitFile = new ApiRequest(Method.POST, urlHelper.getUrl());
        commitFile.addPostParam("parentid", parentId);
        commitFile.addPostParam("name", fileName);
        commitFile.addPostParam("size", fileLength);
        commitFile.addPostParam("sha1", sha1);
        // Under privatisation the storid field is left out even when storId is given.
        if (!QingAppConst.isPrivatisation()) {
            commitFile.addPostParam("storid", storId);
        }
        if (isMessageFile) {
            commitFile.addPostParam("secure_guid", secureGuid);
        }
        session.sign(commitFile);
        ApiResponse<FileInfo> response = getNetworkClient().performRequest(commitFile).extract(new ApiResultExtractor<FileInfo>() {
            @Override
            public ApiResponse<FileInfo> post(ApiResult result) throws JSONException {
                FileInfo fileInfo = JsonObjectParser.parseFileInfo(result.data);
                return ApiResponse.copyStatusFrom(result, fileInfo);
            }
        });
        return response;
    }

    /**
     * Commit step for privatisation uploads. Every field is written twice: once on the ApiRequest,
     * which is signed and then handed to the builder's signing call, and once on the builder JsonPostRequest,
     * whose execute() result is treated as the reply body. Keep both field lists identical when adding,
     * removing or renaming a field, including the fixed store value ks3. Unlike commitFile,
     * groupid is sent in the body as well as in the path.
     */
    public static ApiResponse<FileInfo> commitFile2(String urlHost, final Session session, String groupId, String parentId,
                                                    String fileName, long fileLength, String sha1, boolean isMessageFile, String secureGuid, String keyString) throws QingException {
        String url = urlHost + "/api/groups/" + groupId + "/files";
        UrlHelper urlHelper = new UrlHelper(url);

        if (isMessageFile) {
            urlHelper.addQueryParam("im_push", 0);
        }

        // This ApiRequest is never performed through the network client; its only use is to be
        // signed and passed to the builder's signing call below.
        ApiRequest commitFile = new ApiRequest(Method.POST, urlHelper.getUrl());
        commitFile.addPostParam("groupid", groupId);
        commitFile.addPostParam("object_key", keyString);
        commitFile.addPostParam("parentid", parentId);
        commitFile.addPostParam("name", fileName);
        commitFile.addPostParam("size", fileLength);
        commitFile.addPostParam("sha1", sha1);
        commitFile.addPostParam("store", "ks3");
        if (isMessageFile) {
            commitFile.addPostParam("secure_guid", secureGuid);
        }
        // Session signing runs first, so the request handed to the AppKeyPair signing call already
        // carries the session's signature.
        session.sign(commitFile);

        // The URL comes from the same UrlHelper, so it includes im_push=0 for message files
        // exactly as the signed ApiRequest does.
        final JsonPostRequest requestBuilder = new JsonPostRequest().url(urlHelper.getUrl())
                .field("groupid", groupId)
                .field("object_key", keyString)
                .field("parentid", parentId)
                .field("name", fileName)
                .field("size", Long.valueOf(fileLength))
                .field("sha1", sha1)
                .field("store", "ks3");
        if (isMessageFile) {
            requestBuilder.field("secure_guid", secureGuid);
        }

        // Signs the JSON builder with the session's AppKeyPair, using the already-signed
        // ApiRequest as the second argument.
        session.getAuthKeyPair().sign(requestBuilder, commitFile);

        // execute() blocks on the calling thread and returns the reply as a JSONObject, bypassing
        // getNetworkClient().
        JSONObject responseJSON = requestBuilder.execute();
        // A null from execute() makes this method return null rather than a failed ApiResponse. Callers
        // of commitFile2, and through uploadPriApi every privatisation upload, must check for null
        // as well as checking status.
        if (responseJSON != null) {
            final ApiResult result;
            try {
                // execute() gives no HTTP status, so a fixed 200 is used for every body, and the
                // status the caller sees comes only from the body.
                result = new ApiResult(200, responseJSON);
            } catch (JSONException e) {
                // A body that ApiResult cannot read also ends in a null return, the same as a
                // missing body.
                e.printStackTrace();
                return null;
            }
            ApiResponse<FileInfo> response = result.extract(new ApiResultExtractor<FileInfo>() {
                @Override
                public ApiResponse<FileInfo> post(ApiResult result) throws JSONException {
                    FileInfo fileInfo = JsonObjectParser.parseFileInfo(result.data);
                    return ApiResponse.copyStatusFrom(result, fileInfo);
                }
            });
            return response;
        }
        return null;
    }

    /**
     * Renames through /api/files/{id}/rename, the same path that renameFile uses. This variant
     * returns the id field of the reply instead of status only.
     */
    public static ApiResponse<String> renameFolder(String urlHost, Session session, String folderId, String newFolderName) throws QingException {
        String url = urlHost + "/api/files/" + folderId + "/rename";
        ApiRequest renameFolder = new ApiRequest(Method.PUT, url);
        renameFolder.addPostParam("name", newFolderName);
        session.sign(renameFolder);
        ApiResponse<String> response = getNetworkClient().performRequest(renameFolder).extract(new ApiResultExtractor<String>() {
            @Override
            public ApiResponse<String> post(ApiResult result) throws JSONException {
                String id = result.data.optString("id");
                return ApiResponse.copyStatusFrom(result, id);
            }
        });
        return response;
    }


    /**
     * Deletes several files at once. fileIds are comma-joined into one fileids field, and the
     * reply is parsed into FailInfo entries.
     */
    public static ApiResponse<ArrayList<FailInfo>> deleteFiles(String urlHost,
                                                               Session session, String groupId, String[] fileIds) throws QingException {
        String url = urlHost + "/api/groups/" + groupId + "/files_delete_v2";
        ApiRequest deleteFiles = new ApiRequest(Method.POST, url);
        deleteFiles.addPostParam("fileids", Util.join(',', fileIds));
        session.sign(deleteFiles);
        ApiResponse<ArrayList<FailInfo>> response = getNetworkClient().performRequest(deleteFiles).extract(new ApiResultExtractor<ArrayList<FailInfo>>() {
                    @Override
                    public ApiResponse<ArrayList<FailInfo>> post(ApiResult result) throws JSONException {
                        ArrayList<FailInfo> failInfos = JsonObjectParser
                                .parseFailInfos(result.data);
                        return ApiResponse.copyStatusFrom(result, failInfos);
                    }
                });
        return response;
    }

    /**
     * Moves files. The target group is a path segment, the target folder is posted as targetid,
     * and fileids are comma-joined.
     */
    public static ApiResponse<ArrayList<FailInfo>> moveFiles(String urlHost,
                                                             Session session, String groupId, String[] fileIds,
                                                             String targetGroupId, String targetId) throws QingException {
        String url = urlHost + "/api/groups/" + groupId + "/files/move/" + targetGroupId;
        ApiRequest moveFiles = new ApiRequest(Method.PUT, url);
        moveFiles.addPostParam("targetid", targetId);
        moveFiles.addPostParam("fileids", Util.join(',', fileIds));
        session.sign(moveFiles);
        ApiResponse<ArrayList<FailInfo>> response = getNetworkClient()
                .performRequest(moveFiles).extract(new ApiResultExtractor<ArrayList<FailInfo>>() {
                    @Override
                    public ApiResponse<ArrayList<FailInfo>> post(
                            ApiResult result) throws JSONException {
                        ArrayList<FailInfo> failInfos = JsonObjectParser.parseFailInfos(result.data);
                        return ApiResponse.copyStatusFrom(result, failInfos);
                    }
                });
        return response;
    }

    /**
     * Moves roaming files to targetId, with the same comma-joined fileids and FailInfo reply as
     * moveFiles.
     */
    public static ApiResponse<ArrayList<FailInfo>> moveTmpFiles(String urlHost,
                                                                Session session, String[] fileIds, String targetId) throws QingException {
        String url = urlHost + "/api/tmpgroups/roamingfiles/move";
        ApiRequest moveTmpFiles = new ApiRequest(Method.PUT, url);
        moveTmpFiles.addPostParam("targetid", targetId);
        moveTmpFiles.addPostParam("fileids", Util.join(',', fileIds));
        session.sign(moveTmpFiles);
        ApiResponse<ArrayList<FailInfo>> response = getNetworkClient()
                .performRequest(moveTmpFiles).extract(new ApiResultExtractor<ArrayList<FailInfo>>() {
                    @Override
                    public ApiResponse<ArrayList<FailInfo>> post(
                            ApiResult result) throws JSONException {
                        ArrayList<FailInfo> failInfos = JsonObjectParser.parseFailInfos(result.data);
                        return ApiResponse.copyStatusFrom(result, failInfos);
                    }
                });
        return response;
    }

    /**
     * Copies files through the v3 batch path. fileids go through addPostArrayParam rather than the
     * comma-joined string moveFiles uses, and the targets use target_ prefixed keys.
     */
    public static ApiResponse<ArrayList<FailInfo>> copyFiles(String urlHost,
                                                             Session session, String groupId, String targetGroupId,
                                                             String targetId, String[] fileIds) throws QingException {
        String url = urlHost + "/api/v3/groups/" + groupId + "/files/batch/copy";
        ApiRequest copyFiles = new ApiRequest(Method.POST, url);
        copyFiles.addPostParam("target_groupid", targetGroupId);
        copyFiles.addPostParam("target_parentid", targetId);
        copyFiles.addPostArrayParam("fileids", fileIds);
        session.sign(copyFiles);
        ApiResponse<ArrayList<FailInfo>> response = getNetworkClient()
                .performRequest(copyFiles).extract(new ApiResultExtractor<ArrayList<FailInfo>>() {
                    @Override
                    public ApiResponse<ArrayList<FailInfo>> post(
                            ApiResult result) throws JSONException {
                        ArrayList<FailInfo> failInfos = JsonObjectParser.parseFailInfos(result.data);
                        return ApiResponse.copyStatusFrom(result, failInfos);
                    }

                });
        return response;
    }

    /**
     * Asks whether a name exists under parentid in the private space. Only the status is returned,
     * so the answer must be read from it. name is passed with a fixed true condition.
     */
    public static ApiResponse<Void> isFileExist(String urlHost, Session session, String parentid, String name) throws QingException {
        String url = urlHost + "/api/groups/private/files/file_existence";
        UrlHelper urlHelper = new UrlHelper(url);
        urlHelper.addQueryParam("parentid", parentid);
        urlHelper.addQueryParamIfCondition("name", name, true);

        ApiRequest isFileExist = new ApiRequest(Method.GET, urlHelper.getUrl());
        session.sign(isFileExist);
        ApiResponse<Void> response = getNetworkClient().performRequest(isFileExist).extract(null);
        return response;
    }

    /**
     * Renames a file or folder by posting name; status only.
     */
    public static ApiResponse<Void> renameFile(String urlHost, Session session, String fileId, String name) throws QingException {
        String url = urlHost + "/api/files/" + fileId + "/rename";
        ApiRequest renameFile = new ApiRequest(Method.PUT, url);
        renameFile.addPostParam("name", name);
        session.sign(renameFile);
        ApiResponse<Void> response = getNetworkClient().performRequest(renameFile).extract(null);
        return response;
    }


    /**
     * Commits a block upload with an explicit store value; otherwise it posts the same fields as
     * commitBlockedFile. im_push=0 is added on every call.
     */
    public static ApiResponse<FileInfo> commitUnivBlockFile(String urlHost, Session session, String groupId, String parentId, String name, long size, String sha1, String store, String storid, String fileMetaData, String... commitMetas) throws QingException {
        String url = urlHost + "/api/groups/" + groupId + "/files_blocked";
        UrlHelper urlHelper = new UrlHelper(url);
        urlHelper.addQueryParam("im_push", 0);
        ApiRequest commitUnivBlockFile = new ApiRequest(Method.POST, urlHelper.getUrl());
        commitUnivBlockFile.addPostParam("parentid", parentId);
        commitUnivBlockFile.addPostParam("name", name);
        commitUnivBlockFile.addPostParam("size", size);
        commitUnivBlockFile.addPostParam("sha1", sha1);
        commitUnivBlockFile.addPostParam("store", store);
        commitUnivBlockFile.addPostParam("storid", storid);
        commitUnivBlockFile.addPostParam("file_meta", fileMetaData);
        // commit_metas is sent only when at least one meta is given. Each string is wrapped in its
        // own object, so "m1","m2" become [{"commit_meta":"m1"},{"commit_meta":"m2"}]. If put
        // throws, the empty object is still appended.
        if ((commitMetas != null) && (commitMetas.length > 0)) {
            JSONArray pmetas = new JSONArray();
            for (String cmeta : commitMetas) {
                JSONObject meta = new JSONObject();
                try {
                    meta.put("commit_meta", cmeta);
                } catch (JSONException e) {
                }
                pmetas.put(meta);
            }
            commitUnivBlockFile.addPostParam("commit_metas", pmetas);
        }
        session.sign(commitUnivBlockFile);
        ApiResponse<FileInfo> response = getNetworkClient().performRequest(commitUnivBlockFile).extract(new ApiResultExtractor<FileInfo>() {
            @Override
            public ApiResponse<FileInfo> post(ApiResult result) throws JSONException {
                FileInfo fileInfo = JsonObjectParser.parseFileInfo(result.data);
                return ApiResponse.copyStatusFrom(result, fileInfo);
            }
        });
        return response;
    }

    /**
     * Final step of uploadFileBlocked, posting no store field. After an upload, storid is null and
     * the metas come from the uploader. On the exist path, storid is the stoid from the request
     * reply and commitMetas is a null array.
     */
    public static ApiResponse<FileInfo> commitBlockedFile(String urlHost,
                                                          Session session, String groupId, String parentId, String fileName, long size, String sha1, String storid, String fileMetaData, String... commitMetas) throws QingException {
        String url = urlHost + "/api/groups/" + groupId + "/files_blocked";
        UrlHelper urlHelper = new UrlHelper(url);
        urlHelper.addQueryParam("im_push", 0);
        ApiRequest commitBlockedFile = new ApiRequest(Method.POST, urlHelper.getUrl());
        commitBlockedFile.addPostParam("parentid", parentId);
        commitBlockedFile.addPostParam("name", fileName);
        commitBlockedFile.addPostParam("size", size);
        commitBlockedFile.addPostParam("sha1", sha1);
        commitBlockedFile.addPostParam("storid", storid);
        commitBlockedFile.addPostParam("file_meta", fileMetaData);
        // Same wrapping as in commitUnivBlockFile. Because uploadFileBlocked's exist path passes
        // (String[]) null, the commit_metas field is skipped there.
        if ((commitMetas != null) && (commitMetas.length > 0)) {
            JSONArray pmetas = new JSONArray();
            for (String cmeta : commitMetas) {
                JSONObject meta = new JSONObject();
                try {
                    meta.put("commit_meta", cmeta);
                } catch (JSONException e) {
                }
                pmetas.put(meta);
            }
            commitBlockedFile.addPostParam("commit_metas", pmetas);
        }
        session.sign(commitBlockedFile);
        ApiResponse<FileInfo> response = getNetworkClient().performRequest(commitBlockedFile).extract(new ApiResultExtractor<FileInfo>() {
            @Override
            public ApiResponse<FileInfo> post(ApiResult result) throws JSONException {
                FileInfo fileInfo = JsonObjectParser.parseFileInfo(result.data);
                return ApiResponse.copyStatusFrom(result, fileInfo);
            }

        });
        return response;
    }

    /**
     * Commits a block upload into an existing roaming file with a PUT on
     * /api/roamingfiles/blocked/{fileId}. It posts the same fields as commitBlockedFile except
     * parentid.
     */
    public static ApiResponse<FileInfo> commitBlockedRoamingFile(String urlHost,
                                                                 Session session, String fileId, String name, long size, String sha1, String storid, String fileMetaData, String... commitMetas) throws QingException {
        String url = urlHost + "/api/roamingfiles/blocked/" + fileId;
        ApiRequest commitBlockedRoamingFile = new ApiRequest(Method.PUT, url);
        commitBlockedRoamingFile.addPostParam("name", name);
        commitBlockedRoamingFile.addPostParam("size", size);
        commitBlockedRoamingFile.addPostParam("sha1", sha1);
        commitBlockedRoamingFile.addPostParam("storid", storid);
        commitBlockedRoamingFile.addPostParam("file_meta", fileMetaData);
        // Same per-meta wrapping and skip rule as the other block commits.
        if ((commitMetas != null) && (commitMetas.length > 0)) {
            JSONArray pmetas = new JSONArray();
            for (String cmeta : commitMetas) {
                JSONObject meta = new JSONObject();
                try {
                    meta.put("commit_meta", cmeta);
                } catch (JSONException e) {
                }
                pmetas.put(meta);
            }
            commitBlockedRoamingFile.addPostParam("commit_metas", pmetas);
        }
        session.sign(commitBlockedRoamingFile);
        ApiResponse<FileInfo> response = getNetworkClient().performRequest(commitBlockedRoamingFile).extract(new ApiResultExtractor<FileInfo>() {
            @Override
            public ApiResponse<FileInfo> post(ApiResult result) throws JSONException {
                FileInfo fileInfo = JsonObjectParser.parseFileInfo(result.data);
                return ApiResponse.copyStatusFrom(result, fileInfo);
            }
        });
        return response;
    }

    /**
     * Store-aware variant of commitBlockedRoamingFile on the same path, adding the store field.
     * The method is given as the int 2 rather than a Method constant.
     */
    public static ApiResponse<FileInfo> commitUpdateUnivBlockRoamingFile(
            String urlHost, Session session, String fileId, String name, long size, String sha1, String store, String storid, String fileMetaData, String... commitMetas) throws QingException {
        String url = urlHost + "/api/roamingfiles/blocked/" + fileId;

        ApiRequest commitUniveRoamingFileUpdate = new ApiRequest(
                2, url);
        commitUniveRoamingFileUpdate.addPostParam("name", name);
        commitUniveRoamingFileUpdate.addPostParam("size", size);
        commitUniveRoamingFileUpdate.addPostParam("sha1", sha1);
        commitUniveRoamingFileUpdate.addPostParam("store", store);
        commitUniveRoamingFileUpdate.addPostParam("storid", storid);
        commitUniveRoamingFileUpdate.addPostParam("file_meta", fileMetaData);
        if ((commitMetas != null) && (commitMetas.length > 0)) {
            JSONArray pmetas = new JSONArray();
            for (String cmeta : commitMetas) {
                JSONObject meta = new JSONObject();
                try {
                    meta.put("commit_meta", cmeta);
                } catch (JSONException e) {
                }
                pmetas.put(meta);
            }
            commitUniveRoamingFileUpdate.addPostParam("commit_metas", pmetas);
        }
        session.sign(commitUniveRoamingFileUpdate);
        ApiResponse<FileInfo> response = getNetworkClient()
                .performRequest(commitUniveRoamingFileUpdate).extract(new ApiResultExtractor<FileInfo>() {
                    @Override
                    public ApiResponse<FileInfo> post(ApiResult result)
                            throws JSONException {
                        FileInfo fileInfo = JsonObjectParser.parseFileInfo(result.data);
                        return ApiResponse.copyStatusFrom(result, fileInfo);
                    }
                });
        return response;
    }

    /**
     * Asks for upload authorization. It posts the store, target group and folder, file name, sha1,
     * md5, size and type, and parses the reply with parseUnivUploadAtuhInfo.
     */
    public static ApiResponse<UnivUploadAuthInfo> requestUnivUpload(
            String urlHost, Session session, String store, String groupId, String parentId, String fileName, String sha1, String md5, long size, String type
    ) throws QingException {
        String url = urlHost + "/api/files/upload/univ_request";
        ApiRequest requestUnivUpload = new ApiRequest(Method.POST, url);
        requestUnivUpload.addPostParam("store", store);
        requestUnivUpload.addPostParam("groupid", groupId);
        requestUnivUpload.addPostParam("parentid", parentId);
        requestUnivUpload.addPostParam("name", fileName);
        requestUnivUpload.addPostParam("sha1", sha1);
        requestUnivUpload.addPostParam("md5", md5);
        requestUnivUpload.addPostParam("size", size);
        requestUnivUpload.addPostParam("type", type);
        session.sign(requestUnivUpload);
        ApiResponse<UnivUploadAuthInfo> response = getNetworkClient().performRequest(requestUnivUpload).extract(new ApiResultExtractor<UnivUploadAuthInfo>() {
            @Override
            public ApiResponse<UnivUploadAuthInfo> post(ApiResult result)
                    throws JSONException {
                UnivUploadAuthInfo uaInfo = JsonObjectParser.parseUnivUploadAtuhInfo(result.data);
                return ApiResponse.copyStatusFrom(result, uaInfo);
            }
        });

        return response;
    }

    /**
     * Download description for a chosen store. The boolean isBlocks maps to isblocks=1 or
     * isblocks=0, and store is sent as given.
     */
    public static ApiResponse<UnivDownloadInfo> requestUnivDownloadFile(
            String urlHost, Session session, boolean isBlocks, String store, String fileId) throws QingException {
        String url = urlHost + "/api/files/" + fileId + "/download";
        UrlHelper urlHelper = new UrlHelper(url);
        if (isBlocks) {
            urlHelper.addQueryParam("isblocks", Long.valueOf(1L));
        } else {
            urlHelper.addQueryParam("isblocks", Long.valueOf(0L));
        }
        urlHelper.addQueryParam("store", store);
        ApiRequest requestUnivDownloadFile = new ApiRequest(Method.GET, urlHelper.getUrl());
        session.sign(requestUnivDownloadFile);
        ApiResponse<UnivDownloadInfo> response = getNetworkClient().performRequest(requestUnivDownloadFile).extract(new ApiResultExtractor<UnivDownloadInfo>() {
                    @Override
                    public ApiResponse<UnivDownloadInfo> post(ApiResult result) throws JSONException {
                        UnivDownloadInfo downloadInfo = JsonObjectParser.parseUnivDownloadInfo(result.data);
                        return ApiResponse.copyStatusFrom(result, downloadInfo);
                    }
                });
        return response;
    }

    /**
     * History-version twin of requestUnivDownloadFile, under /api/history.
     */
    public static ApiResponse<UnivDownloadInfo> requestUnivDownloadHistoryFile(String urlHost, Session session, boolean isBlocks, String store, String historyId) throws QingException {
        String url = urlHost + "/api/history/" + historyId + "/download";
        UrlHelper urlHelper = new UrlHelper(url);
        if (isBlocks) {
            urlHelper.addQueryParam("isblocks", Long.valueOf(1L));
        } else {
            urlHelper.addQueryParam("isblocks", Long.valueOf(0L));
        }
        urlHelper.addQueryParam("store", store);
        ApiRequest requestUnivDownloadHistoryFile = new ApiRequest(Method.GET, urlHelper.getUrl());
        session.sign(requestUnivDownloadHistoryFile);
        ApiResponse<UnivDownloadInfo> response = getNetworkClient().performRequest(requestUnivDownloadHistoryFile).extract(new ApiResultExtractor<UnivDownloadInfo>() {
            @Override
            public ApiResponse<UnivDownloadInfo> post(ApiResult result) throws JSONException {
                UnivDownloadInfo downloadInfo = JsonObjectParser.parseUnivDownloadInfo(result.data);
                return ApiResponse.copyStatusFrom(result, downloadInfo);
            }
        });
        return response;
    }

    /**
     * Download description for a user resource. resourceType and resourceId are joined with "/"
     * and the joined string goes through Util.urlencode as one piece before /download is appended.
     * isblocks is always 1.
     */
    public static ApiResponse<UnivDownloadInfo> requestDownloadUserResource(String urlHost, Session session, String resourceType, String resourceId, String store
    ) throws QingException {
        String url = urlHost + "/api/user_resources/" + Util.urlencode(resourceType + "/" + resourceId);
        url = url + "/download";
        UrlHelper urlHelper = new UrlHelper(url);
        int isBlocks = 1;
        urlHelper.addQueryParam("isblocks", Long.valueOf(isBlocks));
        urlHelper.addQueryParam("store", store);
        ApiRequest requestDownloadUserResource = new ApiRequest(Method.GET, urlHelper.getUrl());
        session.sign(requestDownloadUserResource);
        ApiResponse<UnivDownloadInfo> response = getNetworkClient().performRequest(requestDownloadUserResource).extract(new ApiResultExtractor<UnivDownloadInfo>() {
            @Override
            public ApiResponse<UnivDownloadInfo> post(ApiResult result) throws JSONException {
                UnivDownloadInfo downloadInfo = JsonObjectParser.parseUnivDownloadInfo(result.data);
                return ApiResponse.copyStatusFrom(result, downloadInfo);
            }
        });
        return response;
    }

    /**
     * Lists the user resources of one type, with the type passed through Util.urlencode into the
     * path.
     */
    public static ApiResponse<ArrayList<ResourceInfo>> dirUserResource(
            String urlHost, Session session, String resourceType) throws QingException {
        String url = urlHost + "/api/user_resources/" + Util.urlencode(resourceType);
        ApiRequest dirUserResource = new ApiRequest(Method.GET, url);
        session.sign(dirUserResource);
        ApiResponse<ArrayList<ResourceInfo>> response = getNetworkClient().performRequest(dirUserResource).extract(new ApiResultExtractor<ArrayList<ResourceInfo>>() {
                    @Override
                    public ApiResponse<ArrayList<ResourceInfo>> post(ApiResult result) throws JSONException {
                        ArrayList<ResourceInfo> resourceInfoList = JsonObjectParser.parseResources(result.data);
                        return ApiResponse.copyStatusFrom(result, resourceInfoList);
                    }
                });
        return response;
    }

    /**
     * Reads one user resource, addressed by the same urlencoded type/id string as
     * requestDownloadUserResource.
     */
    public static ApiResponse<ResourceInfo> getUserResource(String urlHost, Session session, String resourceType, String resourceId) throws QingException {
        String url = urlHost + "/api/user_resources/" + Util.urlencode(resourceType + "/" + resourceId);
        ApiRequest getUserResource = new ApiRequest(Method.GET, url);
        session.sign(getUserResource);
        ApiResponse<ResourceInfo> response = getNetworkClient().performRequest(getUserResource).extract(new ApiResultExtractor<ResourceInfo>() {
                    @Override
                    public ApiResponse<ResourceInfo> post(ApiResult result) throws JSONException {
                        ResourceInfo resourceInfo = JsonObjectParser.parseResourceInfo(result.data);
                        return ApiResponse.copyStatusFrom(result, resourceInfo);
                    }
                });
        return response;
    }

    /**
     * Deletes one user resource; status only.
     */
    public static ApiResponse<Void> deleteUserResource(String urlHost, Session session, String resourceType, String resourceId) throws QingException {
        String url = urlHost + "/api/user_resources/" + Util.urlencode(resourceType + "/" + resourceId);
        ApiRequest deleteUserResource = new ApiRequest(Method.DELETE, url);
        session.sign(deleteUserResource);
        ApiResponse<Void> response = getNetworkClient().performRequest(deleteUserResource).extract(null);
        return response;
    }

    /**
     * Commits an uploaded user resource. resourceKey is urlencoded into the path, and the body
     * uses the same fields and commit_metas wrapping as commitUnivBlockFile, without parentid.
     */
    public static ApiResponse<ResourceInfo> commitUserResource(String urlHost, Session session, String fileName, long fileLength, String sha1, String resourceKey, String store, String storid, String fileMetaData, String... commitMetas) throws QingException {
        String url = urlHost + "/api/user_resources/" + Util.urlencode(resourceKey);
        ApiRequest commitUserResource = new ApiRequest(Method.POST, url);
        commitUserResource.addPostParam("name", fileName);
        commitUserResource.addPostParam("size", fileLength);
        commitUserResource.addPostParam("sha1", sha1);
        commitUserResource.addPostParam("store", store);
        commitUserResource.addPostParam("storid", storid);
        commitUserResource.addPostParam("file_meta", fileMetaData);
        if ((commitMetas != null) && (commitMetas.length > 0)) {
            JSONArray pmetas = new JSONArray();
            for (String cmeta : commitMetas) {
                JSONObject meta = new JSONObject();
                try {
                    meta.put("commit_meta", cmeta);
                } catch (JSONException e) {
                }
                pmetas.put(meta);
            }
            commitUserResource.addPostParam("commit_metas", pmetas);
        }

        session.sign(commitUserResource);
        ApiResponse<ResourceInfo> response = getNetworkClient().performRequest(commitUserResource).extract(new ApiResultExtractor<ResourceInfo>() {
                    @Override
                    public ApiResponse<ResourceInfo> post(ApiResult result) throws JSONException {
                        ResourceInfo resourceInfo = JsonObjectParser.parseResourceInfo(result.data);
                        return ApiResponse.copyStatusFrom(result, resourceInfo);
                    }
                });

        return response;
    }

    /**
     * First step of the stream overloads of uploadFile and uploadFileForMessage. It asks where to
     * send the bytes and returns the url field of the reply.
     */
    public static ApiResponse<String> requestUploadFile(String urlHost, Session session, String groupId,
                                                        String parentId, String fileName, long fileLength) throws QingException {
        String url = urlHost + UPLOAD_FILE_URL;
        UrlHelper urlHelper = new UrlHelper(url);
        urlHelper.addQueryParam("groupid", groupId);
        urlHelper.addQueryParam("parentid", parentId);
        // Lengths of zero or below are sent as 1: fileLength 0 gives size=1, while 4096 stays
        // 4096.
        urlHelper.addQueryParam("size", Long.valueOf(fileLength <= 0L ? 1L : fileLength));
        urlHelper.addQueryParam("name", fileName);
        // Under privatisation two more query parameters are added: the body-key flag set to "true"
        // and method=POST.
        if (QingAppConst.isPrivatisation()) {
            urlHelper.addQueryParam(KS3_UPLOAD_FILE_BODY_KEY, "true");
            urlHelper.addQueryParam("method", "POST");
        }
        ApiRequest requestUploadFile = new ApiRequest(Method.GET, urlHelper.getUrl());
        session.sign(requestUploadFile);
        ApiResponse<String> response = getNetworkClient().performRequest(requestUploadFile).extract(new ApiResultExtractor<String>() {
            @Override
            public ApiResponse<String> post(ApiResult result) throws JSONException {
                String uploadUrl = result.data.optString("url");
                return ApiResponse.copyStatusFrom(result, uploadUrl);
            }
        });
        return response;
    }

    /**
     * Same request as requestUploadFile, but the whole ApiResult becomes the data.
     * kpPrivateUploadFile reads url, Policy, Signature, key and KSSAccessKeyId from it, and
     * uploadPriApi later passes key to commitFile2.
     */
    public static ApiResponse<ApiResult> requestUploadFile2(String urlHost, Session session, String groupId,
                                                            String parentId, String fileName, long fileLength) throws QingException {
        String url = urlHost + UPLOAD_FILE_URL;
        UrlHelper urlHelper = new UrlHelper(url);
        urlHelper.addQueryParam("groupid", groupId);
        urlHelper.addQueryParam("parentid", parentId);
        urlHelper.addQueryParam("size", Long.valueOf(fileLength <= 0L ? 1L : fileLength));
        urlHelper.addQueryParam("name", fileName);
        if (QingAppConst.isPrivatisation()) {
            urlHelper.addQueryParam(KS3_UPLOAD_FILE_BODY_KEY, "true");
            urlHelper.addQueryParam("method", "POST");
        }
        ApiRequest requestUploadFile = new ApiRequest(Method.GET, urlHelper.getUrl());
        session.sign(requestUploadFile);
        ApiResponse<ApiResult> response = getNetworkClient().performRequest(requestUploadFile).extract(new ApiResultExtractor<ApiResult>() {
            @Override
            public ApiResponse<ApiResult> post(ApiResult result) throws JSONException {
                return ApiResponse.copyStatusFrom(result, result);
            }
        });
        return response;
    }

    /**
     * Posts the file's block infos, with groupid, parentid, size and name, to the upload-request
     * path. The reply is parsed as KPUploadBlocksInfo, which uploadFileBlocked reads for both the
     * upload and the exist case.
     */
    public static ApiResponse<KPUploadBlocksInfo> requestBlockedUploadFile(String urlHost, Session session, String groupId,
                                                                           String parentId, long size, String fileName, BlockInfos blockInfos) throws QingException {
        String url = urlHost + UPLOAD_FILE_URL;
        ApiRequest requestBlockedUploadFile = new ApiRequest(Method.POST, url);
        requestBlockedUploadFile.addPostParam("groupid", groupId);
        requestBlockedUploadFile.addPostParam("parentid", parentId);
        requestBlockedUploadFile.addPostParam("size", size);
        requestBlockedUploadFile.addPostParam("name", fileName);
        requestBlockedUploadFile.addPostParam("blockinfos", blockInfos.getBlocks());
        session.sign(requestBlockedUploadFile);
        ApiResponse<KPUploadBlocksInfo> response = getNetworkClient().performRequest(requestBlockedUploadFile).extract(new ApiResultExtractor<KPUploadBlocksInfo>() {
            @Override
            public ApiResponse<KPUploadBlocksInfo> post(ApiResult result) throws JSONException {
                KPUploadBlocksInfo uploadInfo = JsonObjectParser.parseKPUploadBlocksInfo(result.data);
                return ApiResponse.copyStatusFrom(result, uploadInfo);
            }
        });
        return response;
    }

    /**
     * Identical path and body to requestBlockedUploadFile.
     */
    public static ApiResponse<KPUploadBlocksInfo> requestBlockedUploadRoamingFile(String urlHost, Session session, String groupId,
                                                                                  String parentId, long size, String fileName, BlockInfos blockInfos) throws QingException {
        String url = urlHost + UPLOAD_FILE_URL;
        ApiRequest requestBlockedUploadRoamingFile = new ApiRequest(Method.POST, url);
        requestBlockedUploadRoamingFile.addPostParam("groupid", groupId);
        requestBlockedUploadRoamingFile.addPostParam("parentid", parentId);
        requestBlockedUploadRoamingFile.addPostParam("size", size);
        requestBlockedUploadRoamingFile.addPostParam("name", fileName);
        requestBlockedUploadRoamingFile.addPostParam("blockinfos", blockInfos.getBlocks());
        session.sign(requestBlockedUploadRoamingFile);
        ApiResponse<KPUploadBlocksInfo> response = getNetworkClient().performRequest(requestBlockedUploadRoamingFile).extract(new ApiResultExtractor<KPUploadBlocksInfo>() {
            @Override
            public ApiResponse<KPUploadBlocksInfo> post(ApiResult result) throws JSONException {
                KPUploadBlocksInfo uploadInfo = JsonObjectParser.parseKPUploadBlocksInfo(result.data);
                return ApiResponse.copyStatusFrom(result, uploadInfo);
            }
        });
        return response;
    }

    /**
     * Opens the file and routes on QingAppConst.isPrivatisation(). The privatisation path goes
     * through uploadFile2 with an empty secureGuid; otherwise the stream overload is used. The
     * stream is closed in finally after the chosen path returns, and a missing file becomes a
     * QingLocalIoException.
     */
    public static ApiResponse<FileInfo> uploadFile(String urlHost, Session session, String groupId, String parentId,
                                                   File file, ProgressListener listener) throws QingException {
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            // The private branch also gets the File itself, because kpPrivateUploadFile builds the
            // multipart body from the file and takes its name from it, while the stream overload
            // needs only the name and length.
            return QingAppConst.isPrivatisation()
                    ? uploadFile2(urlHost, session, groupId, parentId, inputStream, file, file.length(), "", listener)
                    : uploadFile(urlHost, session, groupId, parentId, inputStream, file.getName(), file.length(), listener);
        } catch (FileNotFoundException e) {
            throw new QingLocalIoException(e);
        } finally {
            Util.silentlyClose(inputStream);
        }
    }

    /**
     * Three ordered steps: ask for an upload URL, stream the bytes to it, then commit with what
     * storage reported. A failing step returns at once with that step's status and null data, so
     * no commit follows a failed transfer.
     */
    public static ApiResponse<FileInfo> uploadFile(String urlHost, Session session, String groupId, String parentId,
                                                   InputStream inputStream, String fileName, long fileLength, ProgressListener listener) throws QingException {
        ApiResponse<String> requestResponse = requestUploadFile(urlHost, session, groupId, parentId, fileName, fileLength);
        if (!requestResponse.isOk()) {
            return ApiResponse.copyStatusFrom(requestResponse, (FileInfo) null);
        }
        KPResponse<KPUploadResult> kpResponse = kpUploadFile(requestResponse.data, inputStream, fileName, fileLength, listener);
        if (!kpResponse.isOk()) {
            Log.i("qingSDK", kpResponse.httpStatus + " " + kpResponse.stat);
            // A storage failure is converted by hand, carrying storage's HTTP status and stat with
            // null data. Only this path logs the failure; uploadFileForMessage returns the same
            // status without logging.
            return new ApiResponse<FileInfo>(kpResponse.httpStatus, kpResponse.stat, null, null);
        }
        KPUploadResult uploadResult = kpResponse.data;
        // The commit uses the size and sha1 reported by storage, not fileLength, and marks the
        // file as a non-message upload with an empty secureGuid.
        return commitFile(urlHost, session, groupId, parentId, fileName, uploadResult.size, uploadResult.sha1,
                uploadResult.storid, false, "");
    }

    /**
     * Privatisation route for plain uploads: uploadPriApi with isMessageFile false.
     */
    private static ApiResponse<FileInfo> uploadFile2(String urlHost, Session session, String groupId, String parentId,
                                                     InputStream inputStream, File file, long fileLength, String secureGuid, ProgressListener listener) throws QingException {
        return uploadPriApi(urlHost, session, groupId, parentId, inputStream, file, fileLength, secureGuid, listener, false);
    }

    /**
     * Block upload. It computes block infos and posts them. On an ok reply it uploads the blocks
     * and commits; on a reply whose result is exist it commits at once; any other reply returns
     * the request status with null data.
     */
    public static ApiResponse<FileInfo> uploadFileBlocked(String urlHost, Session session, String groupId, String parentId,
                                                          File file, ProgressListener listener) throws QingException {
        // A null from parseFile is reported as a local IO error before any request is sent.
        BlockInfos blockInfos = BlockInfos.parseFile(file);
        if (blockInfos == null) {
            throw new QingLocalIoException("compute block infos fail.");
        }
        long length = file.length();
        String name = file.getName();
        ApiResponse<KPUploadBlocksInfo> requestResponse = requestBlockedUploadFile(urlHost, session, groupId, parentId,
                length, name, blockInfos);
        if (requestResponse.isOk()) {
            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(file);
                KPUploader uploader = new KPUploader(getNetworkClient(), inputStream, length, requestResponse.data);
                uploader.upload(listener);
                // The commit passes a null storid together with file_meta from the reply and the
                // metas collected by the uploader, so getCommitMetas is read only after upload
                // returns.
                return commitBlockedFile(urlHost, session, groupId, parentId, name, length, blockInfos.getSha1(), null,
                        requestResponse.data.file_meta, uploader.getCommitMetas());
            } catch (FileNotFoundException e) {
                throw new QingLocalIoException(e);
            } finally {
                Util.silentlyClose(inputStream);
            }
        }
        // the server already has the content, commit it directly
        if ("exist".equalsIgnoreCase(requestResponse.result)) {
            // The commit uses stoid from the reply as storid and sends no file_meta and no commit
            // metas.
            return commitBlockedFile(urlHost, session, groupId, parentId, name, length, blockInfos.getSha1(),
                    requestResponse.data.stoid, null, (String[]) null);
        }
        return ApiResponse.copyStatusFrom(requestResponse, (FileInfo) null);
    }

    /**
     * Message twin of uploadFile(File). It opens, routes on privatisation and closes in the same
     * way, but passes secureGuid through instead of an empty string.
     */
    public static ApiResponse<FileInfo> uploadFileForMessage(String urlHost, Session session, String groupId, String parentId,
                                                             File file, String secureGuid, ProgressListener listener) throws QingException {
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            return QingAppConst.isPrivatisation()
                    ? uploadFileForMessage2(urlHost, session, groupId, parentId, inputStream, file, file.length(), secureGuid, listener)
                    : uploadFileForMessage(urlHost, session, groupId, parentId, inputStream, file.getName(), file.length(), secureGuid, listener);
        } catch (FileNotFoundException e) {
            throw new QingLocalIoException(e);
        } finally {
            Util.silentlyClose(inputStream);
        }
    }

    /**
     * Same request, transfer and commit chain as the stream uploadFile. The commit is flagged as a
     * message upload, which adds im_push=0 and secure_guid. A storage failure here is returned
     * without logging.
     */
    public static ApiResponse<FileInfo> uploadFileForMessage(String urlHost, Session session, String groupId, String parentId,
                                                             InputStream inputStream, String fileName, long fileLength, String secureGuid, ProgressListener listener) throws QingException {
        Log.d(TAG, "uploadFile1 start");
        ApiResponse<String> requestResponse = requestUploadFile(urlHost, session, groupId, parentId, fileName, fileLength);
        if (!requestResponse.isOk()) {
            return ApiResponse.copyStatusFrom(requestResponse, (FileInfo) null);
        }
        KPResponse<KPUploadResult> kpResponse = kpUploadFile(requestResponse.data, inputStream, fileName, fileLength, listener);
        if (!kpResponse.isOk()) {
            return new ApiResponse<FileInfo>(kpResponse.httpStatus, kpResponse.stat, null, null);
        }
        KPUploadResult uploadResult = kpResponse.data;
        return commitFile(urlHost, session, groupId, parentId, fileName, uploadResult.size, uploadResult.sha1,
                uploadResult.storid, true, secureGuid);
    }

    /**
     * Privatisation route for message uploads: uploadPriApi with isMessageFile true.
     */
    private static ApiResponse<FileInfo> uploadFileForMessage2(String urlHost, Session session, String groupId, String parentId,
                                                               InputStream inputStream, File file, long fileLength, String secureGuid, ProgressListener listener) throws QingException {
        return uploadPriApi(urlHost, session, groupId, parentId, inputStream, file, fileLength, secureGuid, listener, true);
    }

    /**
     * Privatisation upload chain. requestUploadFile2 fetches the form policy, kpPrivateUploadFile
     * posts the file as multipart, and commitFile2 records it with the sha1 from storage and the
     * object key from the first reply. The result can be null whenever commitFile2 returns null.
     */
    public static ApiResponse<FileInfo> uploadPriApi(String urlHost, Session session, String groupId, String parentId,
                                                     InputStream inputStream, File file, long fileLength, String secureGuid, ProgressListener listener,
                                                     boolean isMessageFile) throws QingException {
        LogHelper.logDebug(FliedDef.UPLOAD_FILE, "uploadPriApiisByMessage:" + isMessageFile);
        ApiResponse<ApiResult> requestResponse = requestUploadFile2(urlHost, session, groupId, parentId, file.getName(), fileLength);
        if (!requestResponse.isOk()) {
            return ApiResponse.copyStatusFrom(requestResponse, (FileInfo) null);
        }
        KPResponse<String> kpResponse = kpPrivateUploadFile(requestResponse.data, inputStream, file, fileLength, listener);
        if (!kpResponse.isOk()) {
            return new ApiResponse<FileInfo>(kpResponse.httpStatus, kpResponse.stat, null, null);
        }
        // requestResponse.data.data is the first reply's JSON, so the key committed here is the
        // same key that kpPrivateUploadFile put into the multipart form.
        return commitFile2(urlHost, session, groupId, parentId, file.getName(), fileLength, kpResponse.data,
                isMessageFile, secureGuid, requestResponse.data.data.optString("key"));
    }

    /**
     * Posts the file directly to storage as a multipart form built from the authorization fields
     * in result.data, wrapped for progress. It returns a KPResponse whose data is the sha1 in
     * storage's reply. inputStream is not read here; the body comes from file.
     */
    public static KPResponse<String> kpPrivateUploadFile(ApiResult result,
                                                         InputStream inputStream, File file, long fileLength, final ProgressListener listener) throws QingException {
        // Each field is read with optString, so a missing one does not throw here and the form is
        // still built.
        String url = result.data.optString("url");
        String policy = result.data.optString("Policy");
        String signature = result.data.optString("Signature");
        String key = result.data.optString("key");
        String kSSAccessKeyId = result.data.optString("KSSAccessKeyId");

        // The MIME type is derived from the path's extension and only logged; the file part is
        // always sent as application/octet-stream.
        final String extension = MimeTypeMap.getFileExtensionFromUrl(file.getAbsolutePath());
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String type = mime.getMimeTypeFromExtension(extension);
        LogHelper.logDebug(FliedDef.UPLOAD_FILE,"type:"+type);
        // The form carries the four authorization values, the body-key flag set to "true", and
        // finally the file part, whose Content-Disposition names the form field file and uses the
        // file's own name.
        RequestBody requestBody = new MultipartBuilder()
                .type(MultipartBuilder.FORM)
                .addFormDataPart("Policy", policy)
                .addFormDataPart("Signature", signature)
                .addFormDataPart("key", key )
                .addFormDataPart("KSSAccessKeyId", kSSAccessKeyId )
                .addFormDataPart(KS3_UPLOAD_FILE_BODY_KEY,"true")
                .addPart(
                        Headers.of("Content-Disposition", "form-data; name=\"file\"; filename=\"" + file.getName() + "\""),
                        new cn.norvavio.work.base.http.FileRequestBody(file, "application/octet-stream"))
                .build();
        // The wrapper forwards progress to listener and asks it whether to stop. With a null
        // listener, progress is dropped and isCancelled always answers false.
        ProgressRequestBody requestBodyWraper = new ProgressRequestBody(requestBody,new ProgressRequestBody.Listener(){

            @Override
            public void onProgress(long pregress, long total) {
                if (listener != null) {
                    listener.onProgress(pregress, total);
                }

            }

            @Override
            public boolean isCancelled() {
                return listener!=null?listener.isCancelled():false;
            }
        });
        // Sent as a POST to the url returned by requestUploadFile2, not to urlHost, and with no
        // session signature; the form fields carry the authorization.
        Request performRequest = new Request.Builder().url(url).post(requestBodyWraper).build();
        // The upload goes through OkHttp2Client.get() instead of getNetworkClient(), so it does
        // not pass through the network client the API calls use.
        OkHttpClient okHttpClient = cn.norvavio.work.base.util.b.OkHttp2Client.get();
        String res="";
        // httpStatus starts at 200 and res as an empty string. If execute throws IOException, the
        // exception is only printed and these starting values go into the parse below.
        int httpStatus = 200;
        try {
            // execute() blocks on the calling thread, and the body is read fully into a string
            // before any parsing.
            Response response = okHttpClient.newCall(performRequest).execute();
            httpStatus = response.code();
            res = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }

        KPResponse<String> kpResponse;
        try {
            final JSONObject jsonRes = new JSONObject(res);
            // The storage reply has no stat field, so OK is written into it on a 2xx status and it
            // is wrapped with the HTTP status to fit the KPResult extraction path. Any other status
            // gives a non-OK stat. sha1 is empty when the body has no sha1 field.
            if (httpStatus >= 200 && httpStatus < 300) {
                jsonRes.put("stat", "OK");
            } else if (!jsonRes.has("stat")) {
                jsonRes.put("stat", "HttpError");
            }
            KPResult kpResult = new KPResult(httpStatus, jsonRes);
            kpResponse = kpResult.extract(new KPResponseExtractor<String>() {
                @Override
                public String extractFrom(KPResult result) throws JSONException {
                    return jsonRes.optString("sha1");
                }
            });
        } catch ( JSONException e) {
            // A reply body that is not a JSON object surfaces as a QingParseException rather than
            // as a failed KPResponse.
            throw new QingParseException(e);
        }
        return kpResponse;
    }

    /**
     * Wraps the stream in a KPUploadRequest and runs it through the network client. The stream is
     * not closed here; the File overloads close it after the whole chain returns.
     */
    public static KPResponse<KPUploadResult> kpUploadFile(String uploadUrl,
                                                          InputStream inputStream, String fileName, long fileLength, final ProgressListener listener) throws QingException {
        KPUploadRequest kpUploadRequest = new KPUploadRequest(uploadUrl,
                inputStream, fileName, fileLength, listener);
        KPResponse<KPUploadResult> kpResponse = getNetworkClient().performRequest(kpUploadRequest);
        return kpResponse;
    }

    /**
     * Asks for a token to upload a file. groupid, parentid, name, size and hash go in the query,
     * and the method is given as the int 0.
     */
    public static ApiResponse<S3UploadAuthInfo> requestUploadFileToS3(String urlHost, Session session, String groupId, String parentId,
                                                                      String name, long size, String hash) throws QingException {
        String url = urlHost + "/api/files/uptoken";

        UrlHelper urlHelper = new UrlHelper(url);
        urlHelper.addQueryParam("groupid", groupId);
        urlHelper.addQueryParam("parentid", parentId);
        urlHelper.addQueryParam("name", name);
        urlHelper.addQueryParam("size", Long.valueOf(size));
        urlHelper.addQueryParam("hash", hash);

        ApiRequest createUploadThumbnalReq = new ApiRequest(
                0, urlHelper.getUrl());
        session.sign(createUploadThumbnalReq);

        ApiResponse<S3UploadAuthInfo> response = getNetworkClient().performRequest(createUploadThumbnalReq).extract(new ApiResultExtractor<S3UploadAuthInfo>() {
            @Override
            public ApiResponse<S3UploadAuthInfo> post(ApiResult result)
                    throws JSONException {
                S3UploadAuthInfo uploadAuthInfo = JsonObjectParser.parseS3UploadAuthInfo(result.data);
                return ApiResponse.copyStatusFrom(result, uploadAuthInfo);
            }
        });

        return response;
    }

    /**
     * Asks for a token to upload a thumbnail, identified only by size and hash.
     */
    public static ApiResponse<S3UploadAuthInfo> requestUploadThumbnailToS3(String urlHost, Session session, long size, String hash
    ) throws QingException {
        String url = urlHost + "/api/mobile/thumbnail/uptoken";
        UrlHelper urlHelper = new UrlHelper(url);
        urlHelper.addQueryParam("size", Long.valueOf(size));
        urlHelper.addQueryParam("hash", hash);

        ApiRequest requestUploadThumbnail = new ApiRequest(
                0, urlHelper.getUrl());
        session.sign(requestUploadThumbnail);
        ApiResponse<S3UploadAuthInfo> response = getNetworkClient().performRequest(requestUploadThumbnail).extract(new ApiResultExtractor<S3UploadAuthInfo>() {
                    @Override
                    public ApiResponse<S3UploadAuthInfo> post(ApiResult result) throws JSONException {
                        S3UploadAuthInfo uploadAuthInfo = JsonObjectParser.parseS3UploadAuthInfo(result.data);
                        return ApiResponse.copyStatusFrom(result, uploadAuthInfo);
                    }
                });

        return response;
    }


    /**
     * Same size and hash query as requestUploadThumbnailToS3, on the thumbnail_v2 path, with the
     * reply parsed as QiNiuUploadAuthInfo.
     */
    public static ApiResponse<QiNiuUploadAuthInfo> requestUploadThumbnailToQiNiu(String urlHost, Session session, long size, String hash) throws QingException {
        String url = urlHost + "/api/mobile/thumbnail_v2/uptoken";
        UrlHelper urlHelper = new UrlHelper(url);
        urlHelper.addQueryParam("size", Long.valueOf(size));
        urlHelper.addQueryParam("hash", hash);
        ApiRequest requestUploadThumbnail = new ApiRequest(Method.GET, urlHelper.getUrl());
        session.sign(requestUploadThumbnail);
        ApiResponse<QiNiuUploadAuthInfo> response = getNetworkClient().performRequest(requestUploadThumbnail).extract(new ApiResultExtractor<QiNiuUploadAuthInfo>() {
            @Override
            public ApiResponse<QiNiuUploadAuthInfo> post(ApiResult result) throws JSONException {
                QiNiuUploadAuthInfo uploadAuthInfo = JsonObjectParser.parseQiNiuUploadAuthInfo(result.data);
                return ApiResponse.copyStatusFrom(result, uploadAuthInfo);
            }
        });

        return response;
    }

    /**
     * Reads a roaming record's thumbnail URL from the url field of the reply.
     */
    public static ApiResponse<String> requestDownloadThumbnailFromQiNiu(String urlHost, Session session, String roaminginfoId) throws QingException {
        String url = urlHost + "/api/roaminginfos/" + roaminginfoId + "/thumbnail";
        ApiRequest requestDownloadThumbnail = new ApiRequest(Method.GET, url);
        session.sign(requestDownloadThumbnail);
        ApiResponse<String> response = getNetworkClient().performRequest(requestDownloadThumbnail).extract(new ApiResultExtractor<String>() {
            @Override
            public ApiResponse<String> post(ApiResult result) throws JSONException {
                String thumbnailUrl = result.data.optString("url");
                return ApiResponse.copyStatusFrom(result, thumbnailUrl);
            }
        });
        return response;
    }

    /**
     * Sends the same request and extracts the same url field as requestDownloadThumbnailFromQiNiu.
     */
    public static ApiResponse<String> requestDownloadThumbnailFromS3(String urlHost, Session session, String roaminginfoId) throws QingException {
        String url = urlHost + "/api/roaminginfos/" + roaminginfoId + "/thumbnail";
        ApiRequest requestDownloadThumbnail = new ApiRequest(Method.GET, url);
        session.sign(requestDownloadThumbnail);
        ApiResponse<String> response = getNetworkClient().performRequest(requestDownloadThumbnail).extract(new ApiResultExtractor<String>() {
            @Override
            public ApiResponse<String> post(ApiResult result) throws JSONException {
                String thumbnailUrl = result.data.optString("url");
                return ApiResponse.copyStatusFrom(result, thumbnailUrl);
            }
        });
        return response;
    }

    /**
     * Uploads a thumbnail using the auth info from requestUploadThumbnailToQiNiu. No Session signs
     * this request; it takes only the file and that auth info.
     */
    public static QiNiuResponse<QiNiuUploadResult> uploadThumbnailToQiNiu(File file, QiNiuUploadAuthInfo qiniuUploadAuthInfo) throws QingException {
        QiNiuUploadRequest qiNiuUploadRequest = new QiNiuUploadRequest(file, qiniuUploadAuthInfo);
        QiNiuResponse<QiNiuUploadResult> qiNiuResponse = getNetworkClient().performRequest(qiNiuUploadRequest);
        return qiNiuResponse;
    }

    /**
     * Records a file uploaded with a token from requestUploadFileToS3. parentid, name, size, hash
     * and key are posted to the group's /files/commit path.
     */
    public static ApiResponse<FileInfo> commitFileToS3(String urlHost, Session session, String groupId, String parentId, String name,
                                                       long size, String hash, String key) throws QingException {
        String url = urlHost + "/api/groups/" + groupId + "/files/commit";

        ApiRequest commitFileToS3Req = new ApiRequest(Method.POST, url);
        commitFileToS3Req.addPostParam("parentid", parentId);
        commitFileToS3Req.addPostParam("name", name);
        commitFileToS3Req.addPostParam("size", size);
        commitFileToS3Req.addPostParam("hash", hash);
        commitFileToS3Req.addPostParam("key", key);
        session.sign(commitFileToS3Req);

        ApiResponse<FileInfo> response = getNetworkClient().performRequest(commitFileToS3Req).extract(new ApiResultExtractor<FileInfo>() {
            @Override
            public ApiResponse<FileInfo> post(ApiResult result)
                    throws JSONException {
                FileInfo fileInfo = JsonObjectParser.parseFileInfo(result.data);
                return ApiResponse.copyStatusFrom(result, fileInfo);
            }
        });

        return response;
    }

    /**
     * Attaches an uploaded thumbnail to a roaming record by posting its key and hash. The updated
     * record is parsed from the reply.
     */
    public static ApiResponse<RoamingInfo> commitThumbnailToS3(String urlHost, Session session, String roaminginfoId, String key, String hash) throws QingException {
        String url = urlHost + "/api/roaminginfos/" + roaminginfoId + "/thumbnail";

        ApiRequest commitThumbnailToS3Req = new ApiRequest(Method.POST, url);
        commitThumbnailToS3Req.addPostParam("key", key);
        commitThumbnailToS3Req.addPostParam("hash", hash);
        session.sign(commitThumbnailToS3Req);

        ApiResponse<RoamingInfo> response = getNetworkClient().performRequest(commitThumbnailToS3Req).extract(
                new ApiResultExtractor<RoamingInfo>() {
                    @Override
                    public ApiResponse<RoamingInfo> post(ApiResult result) throws JSONException {
                        RoamingInfo ri = JsonObjectParser.parseRoamingInfo(result.data);
                        return ApiResponse.copyStatusFrom(result, ri);
                    }
                });

        return response;
    }

    /**
     * Commits new content into an existing roaming file with a PUT of size, hash and key.
     */
    public static ApiResponse<FileInfo> commitRoamingFileToS3(String urlHost, Session session, String fileId, long size, String hash, String key) throws QingException {
        String url = urlHost + "/api/roamingfiles/" + fileId + "/commit";

        ApiRequest commitRoamingFileToS3Req = new ApiRequest(Method.PUT, url);
        commitRoamingFileToS3Req.addPostParam("size", size);
        commitRoamingFileToS3Req.addPostParam("hash", hash);
        commitRoamingFileToS3Req.addPostParam("key", key);
        session.sign(commitRoamingFileToS3Req);

        ApiResponse<FileInfo> response = getNetworkClient().performRequest(commitRoamingFileToS3Req).extract(
                new ApiResultExtractor<FileInfo>() {
                    @Override
                    public ApiResponse<FileInfo> post(ApiResult result)
                            throws JSONException {
                        FileInfo fileInfo = JsonObjectParser.parseFileInfo(result.data);
                        return ApiResponse.copyStatusFrom(result, fileInfo);
                    }
                });
        return response;
    }

    /**
     * The path uses the session's own user id, so the call always targets the signed-in user.
     * accept true posts switch=1 and false posts switch=0.
     */
    public static ApiResponse<Void> setRoamingSwitch(String urlHost, Session session, boolean accept) throws QingException {
        String url = urlHost + "/api/users/" + session.getUserId() + "/roamingswitch";
        ApiRequest setRoamingSwitch = new ApiRequest(Method.PUT, url);
        if (accept) {
            setRoamingSwitch.addPostParam("switch", 1);
        } else {
            setRoamingSwitch.addPostParam("switch", 0);
        }
        session.sign(setRoamingSwitch);
        ApiResponse<Void> response = getNetworkClient().performRequest(setRoamingSwitch).extract(null);
        return response;
    }

    /**
     * Lists sent messages, paged by filter, id and count, and parsed with parsAAMessageInfos.
     */
    public static ApiResponse<ArrayList<MessageInfo>> getSentMessages(
            String urlHost, Session session, String filter, String id,
            Long count) throws QingException {
        String url = urlHost + "/api/messages/sent";
        UrlHelper urlHelper = new UrlHelper(url);
        urlHelper.addQueryParam("filter", filter);
        urlHelper.addQueryParam("id", id);
        urlHelper.addQueryParam("count", count);
        ApiRequest getSentMessages = new ApiRequest(Method.GET, urlHelper.getUrl());
        session.sign(getSentMessages);
        ApiResponse<ArrayList<MessageInfo>> response = getNetworkClient().performRequest(getSentMessages).extract(new ApiResultExtractor<ArrayList<MessageInfo>>() {
            @Override
            public ApiResponse<ArrayList<MessageInfo>> post(ApiResult result) throws JSONException {
                ArrayList<MessageInfo> messages = JsonObjectParser.parsAAMessageInfos(result.data);
                return ApiResponse.copyStatusFrom(result, messages);
            }
        });
        return response;
    }

    /**
     * Same query and parsing as getSentMessages, on the received path.
     */
    public static ApiResponse<ArrayList<MessageInfo>> getReceivedMessages(
            String urlHost, Session session, String filter, String id,
            Long count) throws QingException {
        String url = urlHost + "/api/messages/received";
        UrlHelper urlHelper = new UrlHelper(url);
        urlHelper.addQueryParam("filter", filter);
        urlHelper.addQueryParam("id", id);
        urlHelper.addQueryParam("count", count);

        ApiRequest getSentMessages = new ApiRequest(Method.GET, urlHelper.getUrl());
        session.sign(getSentMessages);
        ApiResponse<ArrayList<MessageInfo>> response = getNetworkClient().performRequest(getSentMessages).extract(new ApiResultExtractor<ArrayList<MessageInfo>>() {
            @Override
            public ApiResponse<ArrayList<MessageInfo>> post(ApiResult result)
                    throws JSONException {
                ArrayList<MessageInfo> messages = JsonObjectParser.parsAAMessageInfos(result.data);
                return ApiResponse.copyStatusFrom(result, messages);
            }
        });
        return response;
    }

    /**
     * Changes the signed-in user's nickname with a PUT on /api/users; status only.
     */
    public static ApiResponse<Void> updateUserNickname(String urlHost,
                                                       Session session, String nick) throws QingException {
        String url = urlHost + "/api/users";

        ApiRequest updateUserNickname = new ApiRequest(Method.PUT, url);
        updateUserNickname.addPostParam("nickname", nick);
        session.sign(updateUserNickname);
        ApiResponse<Void> response = getNetworkClient().performRequest(
                updateUserNickname).extract(null);
        return response;
    }

    /**
     * Downloads a ready-made URL straight to filePath with FileDownloader. Nothing is signed, so
     * urlStr must already carry any access it needs.
     */
    public static void simpleDownloadFile(String urlStr, String filePath, ProgressListener listener) throws QingException {
        FileDownloader fileDownloader = new FileDownloader(getNetworkClient());
        fileDownloader.download(urlStr, filePath, listener);

    }
}
