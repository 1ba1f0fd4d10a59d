/*
 * Holds one roaming entry, a file record tied to the devices that first and last handled it, as
 * immutable public fields. fromJsonObject mixes strict and lenient reads. The core identity,
 * device, time, path and size keys are required, while moved_to_group, external, deleted and mtime
 * may be absent. Flags stored as 1 or 0 on the wire become booleans. fromJsonArray converts an
 * array of entries, and RoamingListInfo reuses it.
 */
package cn.norvavio.qing.sdk.data;

import cn.norvavio.qing.sdk.param.JSONParam;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoamingInfo extends AbstractData {
    private static final long serialVersionUID = -4597674850454186272L;

    public final String roamingid;
    public final String fileid;
    public final String app_type;
    public final String operation;
    public final String name;
    public final String original_device_id;
    public final String original_device_name;
    public final String original_device_type;
    public final String current_device_id;
    public final String current_device_name;
    public final String current_device_type;
    public final long ctime;
    public final long collection_time;
    public final long file_ctime;
    public final String status;
    public final String path;
    public final long size;
    public final String userid;
    /**
     * is_tmp comes from a required numeric key and is true only when that value is exactly 1.
     */
    public final boolean is_tmp;
    public final String file_src;
    public final String thumbnail;

    public final String moved_to_group;
    /**
     * external is built by JSONParam.fromJson from the raw "external" string. That string is ""
     * when the key is absent.
     */
    public final JSONParam external;

    /**
     * is_deleted is read from the key "deleted", not "is_deleted". It is true only for the value
     * 1, so a missing key gives false.
     */
    public final boolean is_deleted;
    /**
     * mtime defaults to 0 when the reply omits it, while ctime, collection_time and file_ctime are
     * required.
     */
    public final long mtime;

    public RoamingInfo(String roamingid, String fileid, String app_type,
                        String operation, String name, String original_device_id,
                        String original_device_name, String original_device_type,
                        String current_device_id, String current_device_name,
                        String current_device_type, long ctime,
                        long collection_time, long file_ctime,
                        String status, String path, long size,
                        String userid, boolean is_tmp, String file_src,
                        String thumbnail, String moved_to_group,
                        JSONParam external, boolean is_deleted, long mtime) {

        this.roamingid = roamingid;
        this.fileid = fileid;
        this.app_type = app_type;
        this.operation = operation;
        this.name = name;
        this.original_device_id = original_device_id;
        this.original_device_name = original_device_name;
        this.original_device_type = original_device_type;
        this.current_device_id = current_device_id;
        this.current_device_type = current_device_type;
        this.current_device_name = current_device_name;
        this.ctime = ctime;
        this.collection_time = collection_time;
        this.file_ctime = file_ctime;
        this.status = status;
        this.path = path;
        this.size = size;
        this.userid = userid;
        this.is_tmp = is_tmp;
        this.file_src = file_src;
        this.thumbnail = thumbnail;
        this.moved_to_group = moved_to_group;
        this.external = external;
        this.is_deleted = is_deleted;
        this.mtime = mtime;
    }

    /**
     * Array order is kept, and an empty array gives an empty list. One element missing a required
     * key throws, and no list is returned.
     */
    public static ArrayList<RoamingInfo> fromJsonArray(JSONArray jsonArray) throws JSONException {
        ArrayList<RoamingInfo> list = new ArrayList<RoamingInfo>(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(RoamingInfo.fromJsonObject(jsonArray.getJSONObject(i)));
        }
        return list;
    }

    /**
     * The keys from roamingid through file_src throw when missing. thumbnail becomes "" when it is
     * absent or JSON null, because isNull covers both cases. moved_to_group, external, deleted and
     * mtime fall back to "" or 0.
     */
    public static RoamingInfo fromJsonObject(JSONObject jsonObject) throws JSONException {
        return new RoamingInfo(
                jsonObject.getString("roamingid"),
                jsonObject.getString("fileid"),
                jsonObject.getString("app_type"),
                jsonObject.getString("operation"),
                jsonObject.getString("name"),
                jsonObject.getString("original_device_id"),
                jsonObject.getString("original_device_name"),
                jsonObject.getString("original_device_type"),
                jsonObject.getString("current_device_id"),
                jsonObject.getString("current_device_name"),
                jsonObject.getString("current_device_type"),
                jsonObject.getLong("ctime"),
                jsonObject.getLong("collection_time"),
                jsonObject.getLong("file_ctime"),
                jsonObject.getString("status"),
                jsonObject.getString("path"),
                jsonObject.getLong("size"),
                jsonObject.getString("userid"),
                jsonObject.getLong("is_tmp") == 1,
                jsonObject.getString("file_src"),
                jsonObject.isNull("thumbnail") ? "" : jsonObject.getString("thumbnail"),
                jsonObject.optString("moved_to_group"),
                JSONParam.fromJson(jsonObject.optString("external", "")),
                jsonObject.optInt("deleted") == 1,
                jsonObject.optLong("mtime")
        );
    }
}
