package cn.norvavio.qing.sdk;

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
import cn.norvavio.qing.sdk.data.LightlinkInfo;
import cn.norvavio.qing.sdk.data.MessageInfo;
import cn.norvavio.qing.sdk.data.NoteInfo;
import cn.norvavio.qing.sdk.data.PreVersionInfo;
import cn.norvavio.qing.sdk.data.QiNiuUploadAuthInfo;
import cn.norvavio.qing.sdk.data.QingUserInfo;
import cn.norvavio.qing.sdk.data.QrLoginInfo;
import cn.norvavio.qing.sdk.data.RemarkInfo;
import cn.norvavio.qing.sdk.data.ResourceInfo;
import cn.norvavio.qing.sdk.data.RoamingInfo;
import cn.norvavio.qing.sdk.data.S3DownloadInfo;
import cn.norvavio.qing.sdk.data.S3UploadAuthInfo;
import cn.norvavio.qing.sdk.data.events.Statusinfo;
import cn.norvavio.qing.sdk.data.UnivDownloadInfo;
import cn.norvavio.qing.sdk.data.UnivUploadAuthInfo;
import cn.norvavio.qing.sdk.data.UpgradeGroup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the payload of a reply (the data of an ApiResult) into the SDK's data classes. Each
 * payload stands under its own key ("fileinfo", "files", "group", ...); a reply without it, such
 * as an error reply, gives null, so the caller still sees the reply's result.
 */
final class JsonObjectParser {

    private JsonObjectParser() {
    }

    static FileInfo parseFileInfo(JSONObject json) throws JSONException {
        JSONObject obj = json.optJSONObject("fileinfo");
        return obj == null ? null : FileInfo.fromJsonObject(obj);
    }

    static ArrayList<FileInfo> parseFileInfos(JSONObject json) throws JSONException {
        JSONArray arr = json.optJSONArray("files");
        return arr == null ? null : FileInfo.fromJsonArray(arr);
    }

    static GroupInfo parseGroupInfo(JSONObject json) throws JSONException {
        JSONObject obj = json.optJSONObject("group");
        return obj == null ? null : GroupInfo.fromJsonObject(obj);
    }

    static ArrayList<GroupInfo> parseGroupInfos(JSONObject json) throws JSONException {
        JSONArray arr = json.optJSONArray("groups");
        return arr == null ? null : GroupInfo.fromJsonArray(arr);
    }

    static GroupJoinInfo parseGroupJoinInfo(JSONObject json) throws JSONException {
        JSONObject obj = json.optJSONObject("link");
        return obj == null ? null : GroupJoinInfo.fromJsonObject(obj);
    }

    static ArrayList<GroupTypeInfo> parseGroupTypes(JSONObject json) throws JSONException {
        JSONArray arr = json.optJSONArray("creationinfos");
        return arr == null ? null : GroupTypeInfo.fromJsonArray(arr);
    }

    static GroupCountInfo parseGroupCountInfo(JSONObject json) throws JSONException {
        JSONObject obj = json.optJSONObject("count");
        return obj == null ? null : GroupCountInfo.fromJsonObject(obj);
    }

    static GroupUserInfo parseGroupUserInfo(JSONObject json) throws JSONException {
        JSONObject obj = json.optJSONObject("member");
        return obj == null ? null : GroupUserInfo.fromJsonOjbect(obj);
    }

    static ArrayList<GroupUserInfo> parseGroupUserInfos(JSONObject json) throws JSONException {
        JSONArray arr = json.optJSONArray("members");
        return arr == null ? null : GroupUserInfo.fromJsonArray(arr);
    }

    static UpgradeGroup parseUpgradeGroup(JSONObject json) throws JSONException {
        JSONObject obj = json.optJSONObject("data");
        return obj == null ? null : UpgradeGroup.fromJsonObject(obj);
    }

    static RoamingInfo parseRoamingInfo(JSONObject json) throws JSONException {
        JSONObject obj = json.optJSONObject("roaminginfo");
        return obj == null ? null : RoamingInfo.fromJsonObject(obj);
    }

    static ArrayList<RoamingInfo> parseRoamingInfos(JSONObject json) throws JSONException {
        JSONArray arr = json.optJSONArray("roaminginfos");
        return arr == null ? null : RoamingInfo.fromJsonArray(arr);
    }

    static LightlinkInfo parseLightlink(JSONObject json) throws JSONException {
        JSONObject obj = json.optJSONObject("lightlink");
        return obj == null ? null : LightlinkInfo.fromJsonObject(obj);
    }

    static ArrayList<LightlinkInfo> parseLightlinks(JSONObject json) throws JSONException {
        JSONArray arr = json.optJSONArray("lightlinks");
        return arr == null ? null : LightlinkInfo.fromJsonArray(arr);
    }

    static KPDownloadInfo parseKPDownloadInfo(JSONObject json) throws JSONException {
        JSONObject obj = json.optJSONObject("fileinfo");
        return obj == null ? null : KPDownloadInfo.fromJsonObject(obj);
    }

    static KPDownloadBlocksInfo parseKPDownloadBlocksInfo(JSONObject json) throws JSONException {
        JSONObject obj = json.optJSONObject("fileinfo");
        return obj == null ? null : KPDownloadBlocksInfo.fromJsonObject(obj);
    }

    static S3DownloadInfo parseS3DownloadInfo(JSONObject json) throws JSONException {
        JSONObject obj = json.optJSONObject("fileinfo");
        return obj == null ? null : S3DownloadInfo.fromJsonObject(obj);
    }

    static UnivDownloadInfo parseUnivDownloadInfo(JSONObject json) throws JSONException {
        JSONObject obj = json.optJSONObject("fileinfo");
        return obj == null ? null : UnivDownloadInfo.fromJsonObject(obj);
    }

    static UnivUploadAuthInfo parseUnivUploadAtuhInfo(JSONObject json) throws JSONException {
        JSONObject obj = json.optJSONObject("uploadinfo");
        return obj == null ? null : UnivUploadAuthInfo.fromJsonObject(obj);
    }

    static QiNiuUploadAuthInfo parseQiNiuUploadAuthInfo(JSONObject json) throws JSONException {
        JSONObject obj = json.optJSONObject("uptoken");
        return obj == null ? null : QiNiuUploadAuthInfo.fromJsonObject(obj);
    }

    static S3UploadAuthInfo parseS3UploadAuthInfo(JSONObject json) throws JSONException {
        JSONObject obj = json.optJSONObject("uptoken");
        return obj == null ? null : S3UploadAuthInfo.fromJsonObject(obj);
    }

    static ArrayList<FailInfo> parseFailInfos(JSONObject json) throws JSONException {
        JSONArray arr = json.optJSONArray("faillist");
        return arr == null ? null : FailInfo.fromJsonArray(arr);
    }

    static RemarkInfo parseRemarkInfo(JSONObject json) throws JSONException {
        JSONObject obj = json.optJSONObject("remark");
        return obj == null ? null : RemarkInfo.fromJsonObject(obj);
    }

    static ArrayList<RemarkInfo> parseRemarkInfos(JSONObject json) throws JSONException {
        JSONArray arr = json.optJSONArray("remarks");
        return arr == null ? null : RemarkInfo.fromJsonArray(arr);
    }

    static CardInfo parseCardInfo(JSONObject json) throws JSONException {
        JSONObject obj = json.optJSONObject("card");
        return obj == null ? null : CardInfo.fromJsonObject(obj);
    }

    static ArrayList<CardInfo> parseCardInfos(JSONObject json) throws JSONException {
        JSONArray arr = json.optJSONArray("cards");
        return arr == null ? null : CardInfo.fromJsonArray(arr);
    }

    static NoteInfo parseNoteInfo(JSONObject json) throws JSONException {
        JSONObject obj = json.optJSONObject("note");
        return obj == null ? null : NoteInfo.fromJsonObject(obj);
    }

    static ResourceInfo parseResourceInfo(JSONObject json) throws JSONException {
        JSONObject obj = json.optJSONObject("resource");
        return obj == null ? null : ResourceInfo.fromJsonObject(obj);
    }

    static ArrayList<ResourceInfo> parseResources(JSONObject json) throws JSONException {
        JSONArray arr = json.optJSONArray("resources");
        return arr == null ? null : ResourceInfo.fromJsonArray(arr);
    }

    static QingUserInfo parseQingUserInfo(JSONObject json) throws JSONException {
        JSONObject obj = json.optJSONObject("user");
        return obj == null ? null : QingUserInfo.fromJsonObject(obj);
    }

    static ArrayList<QingUserInfo> parseQingUserInfos(JSONObject json) throws JSONException {
        JSONArray arr = json.optJSONArray("users");
        return arr == null ? null : QingUserInfo.fromJsonArray(arr);
    }

    static ArrayList<PreVersionInfo> parsePreVersionInfos(JSONObject json) throws JSONException {
        JSONArray arr = json.optJSONArray("preversions");
        return arr == null ? null : PreVersionInfo.fromJsonArray(arr);
    }

    static ArrayList<MessageInfo> parsAAMessageInfos(JSONObject json) throws JSONException {
        JSONArray arr = json.optJSONArray("messages");
        return arr == null ? null : MessageInfo.fromJsonArray(arr);
    }

    static ArrayList<DeviceInfo> parseDeviceInfos(JSONObject json) throws JSONException {
        JSONObject obj = json.optJSONObject("devs");
        return obj == null ? null : DeviceInfo.fromJsonObject(obj);
    }

    static FilePath parseFilePath(JSONObject json) throws JSONException {
        JSONArray arr = json.optJSONArray("path");
        return arr == null ? null : new FilePath(arr);
    }

    static QrLoginInfo parseQrLoginInfo(JSONObject json) throws JSONException {
        return isOk(json) ? QrLoginInfo.fromJsonObject(json) : null;
    }

    static Statusinfo parseStatusInfo(JSONObject json) throws JSONException {
        return isOk(json) ? Statusinfo.fromJsonObject(json) : null;
    }

    static ClientConfig parseClientConfig(JSONObject json) throws JSONException {
        // "cfg" holds the settings as JSON text.
        String cfg = json.optString("cfg", null);
        return cfg == null ? null : ClientConfig.fromJsonObject(new JSONObject(cfg));
    }

    /**
     * An upload request answers with its block metas, or, when the server already holds the
     * content ("exist"), with its stoid alone.
     */
    static KPUploadBlocksInfo parseKPUploadBlocksInfo(JSONObject json) throws JSONException {
        return json.has("stoid") || json.has("node_urls") ? KPUploadBlocksInfo.fromJsonObject(json) : null;
    }

    /**
     * Payloads that are the whole reply are read from an ok reply only.
     */
    private static boolean isOk(JSONObject json) {
        return "ok".equalsIgnoreCase(json.optString("result"));
    }
}
