/*
 * Static helpers that prepare outgoing requests: they fill parameter maps from request objects,
 * build query strings, add the common device and app headers, and sign requests. Signing reads the
 * Content-Type and Date headers, so addCommonHeaders must run before signRequest or
 * signOkHttpRequest. Both signing paths hash the same Content-MD5, taken from the request extras
 * as JSON or else from the sub-path, and produce an Authorization value of the form
 * WPS-2:accessId:signature. The put*Params methods mostly leave out optional values that are empty
 * or negative, so those keys are simply absent.
 */
package cn.norvavio.work.yunsdk.common.util;

import android.content.Context;
import android.text.TextUtils;

import cn.norvavio.work.yunsdk.prefs.YunPreferences;
import cn.norvavio.work.yunsdk.common.DeviceInfo;
import cn.norvavio.work.yunsdk.common.HttpMethod;
import cn.norvavio.work.yunsdk.common.LocaleConstants;
import cn.norvavio.work.yunsdk.common.auth.AccessCredentials;
import cn.norvavio.work.yunsdk.common.auth.Credentials;
import cn.norvavio.work.yunsdk.common.auth.Signer;
import cn.norvavio.work.yunsdk.internal.YunRequest;
import cn.norvavio.work.yunsdk.model.YunBaseRequest;
import cn.norvavio.work.yunsdk.model.auth.AuthRequest;
import cn.norvavio.work.yunsdk.model.disk.comment.CreateCommentRequest;
import cn.norvavio.work.yunsdk.model.disk.comment.GetCommentsRequest;
import cn.norvavio.work.yunsdk.model.disk.event.GetFileEventRequest;
import cn.norvavio.work.yunsdk.model.file.CommitFileInfoRequest;
import cn.norvavio.work.yunsdk.model.file.CreateEmptyFileRequest;
import cn.norvavio.work.yunsdk.model.file.CreateFileRequest;
import cn.norvavio.work.yunsdk.model.file.GetFileListRequest;
import cn.norvavio.work.yunsdk.model.file.SendFileLogRequest;
import cn.norvavio.work.yunsdk.model.file.UploadFile2Ks3Request;
import cn.norvavio.work.yunsdk.model.file.UploadUrlRequest;
import cn.norvavio.work.yunsdk.model.group.GetGroupsRequest;
import cn.norvavio.work.yunsdk.model.link.ComponentRequest;
import cn.norvavio.work.yunsdk.model.link.GetFileLinkRequest;
import cn.norvavio.work.yunsdk.model.link.ModifyLinkInfoRequest;
import cn.norvavio.work.yunsdk.model.search.GetSearchFileRequest;
import cn.norvavio.work.yunsdk.model.uploadimage.UploadImage2Ks3Request;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import okhttp3.Request;

import org.json.JSONArray;

public class RequestParamBuilder {

    /**
     * Type 11 requires the request to be an AuthRequest and the credential an AccessCredentials,
     * or the casts throw. The path is then used as a format pattern whose placeholder receives the
     * session id encrypted with the credential secret. Any other type returns the path unchanged.
     */
    public static String formatAuthValue(YunBaseRequest baseRequest, Credentials credential) {
        if (credential.getType() == 11) {
            AccessCredentials accessCredentials = (AccessCredentials) credential;
            AuthRequest authRequest = (AuthRequest) baseRequest;
            return String.format(LocaleConstants.usLocale, authRequest.getPath(),
                    encodeParam(authRequest.getWpsSid(), accessCredentials.getSecret()));
        } else {
            return baseRequest.getPath();
        }
    }

    private static String encodeParam(String value, String secretKey) {
        // The value is AES-encrypted and then URL-safe Base64-encoded; a null result becomes an
        // empty string, and the line breaks that Base64 inserts are removed so the value stays on
        // one line.
        String base64EncodedStr = Codec.base64Encode(Codec.aesEncrypt(value, secretKey));
        base64EncodedStr = TextUtils.isEmpty(base64EncodedStr) ? "" : base64EncodedStr;
        return base64EncodedStr.replace("\n", "");
    }

    public static String toQueryString(Map<String, String> map, String secretKey) {
        // Returns null, not an empty string, when the map is null or empty. Entries are joined in
        // the map's iteration order, and each key and value goes through QueryEncoder with the
        // secret key. An empty value gives a bare key, so a=1 and b empty give the encoded form of
        // a=1&b.
        String params = null;
        if (map != null && !map.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            Iterator<Entry<String, String>> it = map.entrySet().iterator();
            boolean first = true;
            while (it.hasNext()) {
                Entry<String, String> entry = it.next();
                String key = entry.getKey();
                String value = entry.getValue();
                if (!first) {
                    sb.append("&");
                }
                sb.append(QueryEncoder.encode(key, secretKey));
                if (!TextUtils.isEmpty(value)) {
                    sb.append("=").append(QueryEncoder.encode(value, secretKey));
                }
                first = false;
            }
            params = sb.toString();
        }
        return params;
    }

    public static void putPagingParams(long offset, long count, Map<String, String> params) {
        // A negative value means unset and is left out: offset -1 with count 20 adds only
        // count=20.
        if (offset >= 0) {
            params.put("offset", String.valueOf(offset));
        }
        if (count >= 0) {
            params.put("count", String.valueOf(count));
        }
    }

    public static void signRequest(YunRequest baseRequest) throws IOException {
        // Only requests that have retry enabled and a credential are signed; otherwise the headers
        // are left untouched.
        if (baseRequest.isRetryEnabled() && baseRequest.getCredential() != null) {
            Map<String, String> headers = baseRequest.getHeaders();
            // Content-Type and Date are read before this method adds anything, so addCommonHeaders
            // must already have set them; a missing one makes the Signer fail on null.
            String contentType = headers.get("Content-Type");
            String date = headers.get("Date");
            String contentMd5 = computeContentMd5(baseRequest);

            Credentials credential = baseRequest.getCredential();
            String accessId;
            String secretKey;
            // Token credentials carry their own key pair; otherwise the stored one is used
            if (11 == credential.getType()) {
                AccessCredentials authCredentials = (AccessCredentials) credential;
                accessId = authCredentials.getKey();
                secretKey = authCredentials.getSecret();
            } else {
                accessId = YunPreferences.getInstance().getAccessId();
                secretKey = YunPreferences.getInstance().getSecretKey();
            }

            // Without both an access id and a secret, the request goes out unsigned rather than
            // failing.
            if (TextUtils.isEmpty(accessId) || TextUtils.isEmpty(secretKey)) {
                return;
            }

            Signer signer = new Signer();
            String signKey = signer.sign(secretKey, contentType, contentMd5, date);
            // For example, access id abc gives WPS-2:abc: followed by the 40-character hex
            // signature.
            String authorization = String.format(java.util.Locale.US, "WPS-%d:%s:%s",
                    signer.getVersion(), accessId, signKey);

            // The same MD5 that went into the signature is sent as a header.
            if (!TextUtils.isEmpty(contentMd5)) {
                headers.put("Content-MD5", contentMd5);
            }
            if (!TextUtils.isEmpty(authorization)) {
                headers.put("Authorization", authorization);
            }
        }
    }

    public static void addCommonHeaders(YunRequest yunRequest, Credentials credential,
                                        Context context) {
        Map<String, String> headers = yunRequest.getHeaders();
        // An existing Date is kept, so a value set earlier is the one that gets signed.
        if (headers.get("Date") == null) {
            headers.put("Date", HttpDate.nowAsHttpDate());
        }
        // POST and PUT keep a preset Content-Type and otherwise derive one from the body; every
        // other method is forced to application/json, overwriting any preset value.
        if ((yunRequest.getMethod() == HttpMethod.POST
                || yunRequest.getMethod() == HttpMethod.PUT)) {
            if (headers.get("Content-Type") == null) {
                headers.put("Content-Type", getContentType(yunRequest));
            }
        } else {
            headers.put("Content-Type", "application/json");
        }
        // Storing the credential here is what later lets signRequest run at all.
        yunRequest.setCredential(credential);
        headers.put("Device-Name", DeviceInfo.getDeviceModel());
        headers.put("X-Platform-Language", DeviceInfo.getLocale(context));
        headers.put("X-Platform", DeviceInfo.getOsVersion());
        // Recomputed on every call; without a serial or a usable ANDROID_ID, this header gets a
        // new random ID each time.
        headers.put("Device-Id", DeviceInfo.getDeviceId(context));
        headers.put("X-App-Version", "0.0.1");
        headers.put("X-App-Name", "emm");
        headers.put("X-App-Channel", DeviceInfo.getPackageName(context));
        headers.put("X-Sdk-Ver", "Android-0.0.1");
        headers.put("Device-Type", "Android");
        headers.put("X-Client-Ver", "Android-emm-" + DeviceInfo.getAppVersion(context));
        headers.put("User-Agent", UserAgent.getUserAgent());
    }

    public static void setBody(YunRequest yunRequest, String body) {
        yunRequest.setBaseUrl(body);
    }

    /**
     * Computes the same signature as signRequest but writes it into an OkHttp builder using
     * caller-supplied keys, with no retry or credential check. Each header is removed before it is
     * added, so the builder never carries two copies.
     */
    public static void signOkHttpRequest(YunRequest yunRequest, Request.Builder okBuilder,
                                         String accessId, String secretKey) {
        Map<String, String> headers = yunRequest.getHeaders();
        String contentType = headers.get("Content-Type");
        String date = headers.get("Date");
        String contentMd5 = computeContentMd5(yunRequest);

        Signer signer = new Signer();
        String signKey = signer.sign(secretKey, contentType, contentMd5, date);
        String authorization = String.format(java.util.Locale.US, "WPS-%d:%s:%s",
                signer.getVersion(), accessId, signKey);

        if (!TextUtils.isEmpty(contentMd5)) {
            okBuilder.removeHeader("Content-MD5");
            okBuilder.addHeader("Content-MD5", contentMd5);
        }
        if (!TextUtils.isEmpty(authorization)) {
            okBuilder.removeHeader("Authorization");
            okBuilder.addHeader("Authorization", authorization);
        }
    }

    public static void putCommentCreateParams(CreateCommentRequest request,
                                              Map<String, Object> params) {
        params.put("groupid", request.getGroupId());
        params.put("fver", request.getFver());
        if (!TextUtils.isEmpty(request.getComment())) {
            params.put("comment", request.getComment());
        }
    }

    public static void putCommentsParams(GetCommentsRequest request,
                                         Map<String, String> params) {
        params.put("groupid", String.valueOf(request.getGroupId()));
        // A negative index or limit is treated as unset and omitted.
        if (request.getIndex() >= 0) {
            params.put("index", String.valueOf(request.getIndex()));
        }
        if (request.getLimit() >= 0) {
            params.put("limit", String.valueOf(request.getLimit()));
        }
    }

    public static void putFileEventParams(GetFileEventRequest request,
                                          Map<String, String> params){
        // Paging values follow the putPagingParams rules; groupid is always added.
        putPagingParams(request.getOffset(), request.getCount(), params);
        params.put("groupid", String.valueOf(request.getGroupId()));
    }

    public static void putFileCreateParams(CommitFileInfoRequest request,
                                           Map<String, Object> params) {
        // Negative parent ids are clamped, so -1 is sent as 0.
        params.put("parentid", Math.max(request.getParentId(), 0L));
        params.put("name", request.getName());
        params.put("size", request.getSize());
        params.put("sha1", request.getSha1());
        if (!TextUtils.isEmpty(request.getStoreId())) {
            params.put("store", request.getStoreId());
        }
        if (!TextUtils.isEmpty(request.getSecureGuid())) {
            params.put("secure_guid", request.getSecureGuid());
        }
    }

    public static void putSendParams(SendFileLogRequest request, Map<String, Object> params) {
        params.put("send_type", request.getSendType());
        JSONArray json = new JSONArray();
        // Target ids become a JSON array value; for example, ids 3 and 7 give [3,7].
        for (long targetId : request.getTargetIds()) {
            json.put(targetId);
        }
        params.put("targetids", json);
    }

    public static void putUploadPolicyParams(UploadFile2Ks3Request request,
                                             Map<String, Object> params) {
        params.put("key", request.getKey());
        params.put("KSSAccessKeyId", request.getAccessKeyId());
        params.put("Policy", request.getPolicy());
        params.put("Signature", request.getSignature());
        params.put("x-kss-newfilename-in-body", request.getToken());
    }

    public static void putFolderParams(CreateEmptyFileRequest request,
                                       Map<String, Object> params) {
        // All three values are always sent; unlike putFileCreateParams, a negative parent id is
        // not clamped.
        params.put("parentid", request.getParentId());
        params.put("groupid", request.getGroupId());
        params.put("name", request.getName());
    }

    public static void putFileUpdateParams(CreateFileRequest request, Map<String, Object> params) {
        // Each optional field is sent only when set (a non-negative number, a non-empty string or
        // a non-empty parent path); parentid is always sent, even when negative.
        if (request.getSize() >= 0) {
            params.put("size", request.getSize());
        }
        if (!TextUtils.isEmpty(request.getSha1())) {
            params.put("sha1", request.getSha1());
        }
        if (request.getParentPath() != null && request.getParentPath().length > 0) {
            params.put("parent_path", request.getParentPath().toString());
        }
        if (!TextUtils.isEmpty(request.getStoreId())) {
            params.put("storeid", request.getStoreId());
        }
        if (!TextUtils.isEmpty(request.getStore())) {
            params.put("store", request.getStore());
        }
        if (!TextUtils.isEmpty(request.getName())) {
            params.put("name", request.getName());
        }
        if (request.getFileId() >= 0) {
            params.put("fileid", request.getFileId());
        }
        params.put("parentid", request.getParentId());
    }

    public static void putListParams(GetFileListRequest request, Map<String, String> params) {
        // filter, order and orderby are each sent only when non-empty; parentid is always sent.
        if (!TextUtils.isEmpty(request.getFilter())) {
            params.put("filter", request.getFilter());
        }
        if (!TextUtils.isEmpty(request.getOrder())) {
            params.put("order", request.getOrder());
        }
        if (!TextUtils.isEmpty(request.getOrderBy())) {
            params.put("orderby", request.getOrderBy());
        }
        // String.valueOf on a number is never empty, so count and offset are always sent,
        // including negative values.
        if (!TextUtils.isEmpty(String.valueOf(request.getCount()))) {
            params.put("count", String.valueOf(request.getCount()));
        }
        if (!TextUtils.isEmpty(String.valueOf(request.getOffset()))) {
            params.put("offset", String.valueOf(request.getOffset()));
        }
        params.put("parentid", String.valueOf(request.getParentId()));
    }

    public static void putUploadParams(UploadUrlRequest request, Map<String, String> params) {
        // parentid and size are omitted when negative; name is always put, even when null.
        if (request.getParentId() >= 0) {
            params.put("parentid", String.valueOf(request.getParentId()));
        }
        if (request.getSize() >= 0) {
            params.put("size", String.valueOf(request.getSize()));
        }
        if (!TextUtils.isEmpty(request.getStore())) {
            params.put("store", request.getStore());
        }
        if (!TextUtils.isEmpty(request.getMethod())) {
            params.put("method", request.getMethod());
        }
        params.put("name", request.getName());
    }

    public static void putFileLinkParams(GetFileLinkRequest request,
                                         Map<String, String> params) {
        if (!TextUtils.isEmpty(request.getInclude())) {
            params.put("include", request.getInclude());
        }
    }

    public static void putShareParams(ComponentRequest request,
                                      Map<String, String> params) {
        // Each of sid, include and chkcode is added only when non-empty.
        if (!TextUtils.isEmpty(request.getSid())) {
            params.put("sid", request.getSid());
        }
        if (!TextUtils.isEmpty(request.getInclude())) {
            params.put("include", request.getInclude());
        }
        if (!TextUtils.isEmpty(request.getChkcode())) {
            params.put("chkcode", request.getChkcode());
        }
    }

    public static void putPermissionParams(ModifyLinkInfoRequest request,
                                           Map<String, String> params) {
        if(!TextUtils.isEmpty(request.getRange())){
            params.put("range", request.getRange());
        }
        if (!TextUtils.isEmpty(request.getPermission())) {
            params.put("permission", request.getPermission());
        }
        // A period of 0 is sent; only negative values are left out.
        if (request.getPeriod() > -1) {
            params.put("period", String.valueOf(request.getPeriod()));
        }
    }

    public static void putSearchParams(GetSearchFileRequest request, Map<String, String> params) {
        putPagingParams(request.getOffset(), request.getCount(), params);
        // searchname is always added after the paging values, even when it is null.
        params.put("searchname", request.getSearchName());
    }

    public static void putIgnoreParams(GetGroupsRequest request, Map<String, String> params) {
        if (!TextUtils.isEmpty(request.getIgnore())) {
            params.put("ignore", request.getIgnore());
        }
        if (!TextUtils.isEmpty(request.getInclude())) {
            params.put("include", request.getInclude());
        }
        // multi_included is always present, as the text true or false.
        params.put("multi_included", String.valueOf(request.isMultiIncluded()));
    }

    public static void putFormUploadParams(UploadImage2Ks3Request request, Map<String, Object> params) {
        params.put("Policy", request.getPolicy());
        params.put("Signature", request.getSignature());
        params.put("key", request.getKey());
        params.put("KSSAccessKeyId", request.getKssAccessKeyId());
        // acl is fixed to public-read for every form upload.
        params.put("acl", "public-read");
    }

    public static void putGroupIdsParams(long[] groupIds, Map<String, Object> params){
        JSONArray json = new JSONArray();
        // Ids keep their array order, and an empty array still adds an empty JSON list.
        for (long groupId : groupIds) {
            json.put(groupId);
        }
        params.put("groupids", json);
    }

    public static String getContentType(YunRequest request) {
        // Any raw body, stream or explicit content type marks the request as binary; only requests
        // with none of these are sent as JSON.
        if (request.getBodyStream() != null ||
                request.getContentType() != null ||
                request.getBody() != null) {
            return "application/octet-stream";
        }
        return "application/json";
    }

    public static void putFileIdsParams(long[] fileIds, Map<String, Object> params) {
        JSONArray json = new JSONArray();
        for (long fileId : fileIds) {
            json.put(fileId);
        }
        params.put("fileids", json);
    }

    private static String computeContentMd5(YunRequest request) {
        String bodyString;
        // Non-empty extras are hashed as their Gson JSON; otherwise the sub-path string is hashed,
        // giving a 32-character lowercase hex MD5.
        if (request.getExtras() != null && !request.getExtras().isEmpty()) {
            bodyString = JsonUtils.getGson().toJson(request.getExtras());
        } else {
            bodyString = request.getSubPath();
        }

        return Codec.md5HexString(bodyString);
    }

}
