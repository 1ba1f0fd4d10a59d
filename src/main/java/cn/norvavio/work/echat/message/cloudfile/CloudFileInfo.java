/*
 * Holds the metadata of one cloud file (identifiers, name, size, version, path, image flag and
 * thumbnail address) and converts it between JSON, an Android Parcel and a file component. JSON
 * conversion goes through parseJsonToObeject and getJsonObject, which use the same key for each
 * field. Parceling goes through writeToParcel and the Parcel constructor, which must read the
 * fields in exactly the order they are written. CloudFileMessage embeds one instance under its
 * "file" key and inside its own parcel.
 */
package cn.norvavio.work.echat.message.cloudfile;

import android.os.Parcel;
import android.os.Parcelable;

import cn.norvavio.cloud.CSFileData;
import cn.norvavio.cloud.vfs.FileComponent;
import cn.norvavio.cloud.vfs.IFileComponent;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudFileInfo implements Parcelable {
    private String fileid;
    private String groupid;
    private String fname;
    private int fsize;
    private int fver;
    /**
     * Public and also reachable through getPath and setPath, so it can change without going
     * through a setter.
     */
    public String path;
    private String secure_guid;
    private boolean is_image;
    private String thumbnail_url;

    /**
     * Included in both the JSON form and the parcel form, and written last in each.
     */
    private String sid;

    public String getSid() {
        return sid;
    }

    public void setSid(final String sid) {
        this.sid = sid;
    }

    /**
     * Leaves every string null, both numbers at 0 and is_image false. CloudFileMessage.getFile
     * falls back to this when no file was decoded.
     */
    public CloudFileInfo() {

    }

    /**
     * Reads fileid, fname, fsize, fver, groupid, is_image, path, secure_guid, thumbnail_url and
     * sid, in the same order writeToParcel writes them. Changing one side without the other shifts
     * every later field.
     */
    public CloudFileInfo(final Parcel in) {
        fileid = ParcelUtils.readFromParcel(in);
        fname = ParcelUtils.readFromParcel(in);
        fsize = ParcelUtils.readIntFromParcel(in);
        fver = ParcelUtils.readIntFromParcel(in);
        groupid = ParcelUtils.readFromParcel(in);
        // is_image travels as an int, 1 for true and 0 for false, so any non-zero value reads as
        // true.
        is_image = (ParcelUtils.readIntFromParcel(in) != 0);
        path = ParcelUtils.readFromParcel(in);
        secure_guid = ParcelUtils.readFromParcel(in);
        thumbnail_url = ParcelUtils.readFromParcel(in);
        sid = ParcelUtils.readFromParcel(in);
    }

    public CloudFileInfo(final String thumbnail_url, final String groupid, final String fileid, final String fname,
                          final int fsize, final int fver, final String path, final String secure_guid,
                          final boolean is_image, final String sid) {
        this.thumbnail_url = thumbnail_url;
        this.groupid = groupid;
        this.fileid = fileid;
        this.fname = fname;
        this.fsize = fsize;
        this.fver = fver;
        this.path = path;
        this.secure_guid = secure_guid;
        this.is_image = is_image;
        this.sid = sid;
    }

    /**
     * jobject must be non-null. Missing keys don't throw: strings become empty, fsize and fver
     * become 0, and is_image becomes false. For example, {"fileid":"a1"} yields fname "" and fsize
     * 0.
     */
    public static CloudFileInfo parseJsonToObeject(final JSONObject jobject) {
        final String groupid = jobject.optString("groupid");
        final String fileid = jobject.optString("fileid");
        final String fname = jobject.optString("fname");
        final int fsize = jobject.optInt("fsize");
        final int fver = jobject.optInt("fver");
        final String path = jobject.optString("path");
        final String secure_guid = jobject.optString("secure_guid");
        final boolean is_image = jobject.optBoolean("is_image");
        final String thumbnail_url = jobject.optString("thumbnail_url");
        final String sid = jobject.optString("sid");
        return new CloudFileInfo(thumbnail_url, groupid, fileid, fname, fsize, fver, path, secure_guid, is_image, sid);
    }

    /**
     * Copies only groupid, fname and fileid into the CSFileData. Size, version, path and the other
     * fields are not passed on.
     */
    public IFileComponent createFileComponent() {
        final CSFileData csFileData = new CSFileData();
        csFileData.setGroupid(groupid);
        csFileData.setName(fname);
        csFileData.setFileId(fileid);
        return new FileComponent(csFileData);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getFileid() {
        return fileid;
    }

    public String getFname() {
        return fname;
    }

    public int getFsize() {
        return fsize;
    }

    public int getFver() {
        return fver;
    }

    public String getGroupid() {
        return groupid;
    }

    /**
     * JSONObject.put with a null value removes the key, so a null string field is dropped here.
     * After parseJsonToObeject it comes back as an empty string rather than null.
     */
    public JSONObject getJsonObject() {
        final JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("groupid", groupid);
            jsonObj.put("fileid", fileid);
            jsonObj.put("fname", fname);
            jsonObj.put("fsize", fsize);
            jsonObj.put("fver", fver);
            jsonObj.put("path", path);
            jsonObj.put("secure_guid", secure_guid);
            jsonObj.put("is_image", is_image);
            jsonObj.put("thumbnail_url", thumbnail_url);
            jsonObj.put("sid", sid);
        } catch (final JSONException e) {
            RLog.e("JSONException", e.getMessage());
        }

        return jsonObj;
    }

    public String getPath() {
        return path;
    }

    public String getSecure_guid() {
        return secure_guid;
    }

    public String getThumbnail_url() {
        return thumbnail_url;
    }

    public boolean is_image() {
        return is_image;
    }

    public void setFileid(final String fileid) {
        this.fileid = fileid;
    }

    public void setFname(final String fname) {
        this.fname = fname;
    }

    public void setFsize(final int fsize) {
        this.fsize = fsize;
    }

    public void setFver(final int fver) {
        this.fver = fver;
    }

    public void setGroupid(final String groupid) {
        this.groupid = groupid;
    }

    public void setIs_image(final boolean is_image) {
        this.is_image = is_image;
    }

    public void setPath(final String path) {
        this.path = path;
    }

    public void setSecure_guid(final String secure_guid) {
        this.secure_guid = secure_guid;
    }

    public void setThumbnail_url(final String thumbnail_url) {
        this.thumbnail_url = thumbnail_url;
    }

    /**
     * Lists every field, sid included, for logging.
     */
    @Override
    public String toString() {
        return "CloudFileInfo{" +
                "groupid='" + groupid + '\'' +
                ", fileid='" + fileid + '\'' +
                ", fname='" + fname + '\'' +
                ", fsize=" + fsize +
                ", fver=" + fver +
                ", path='" + path + '\'' +
                ", secure_guid='" + secure_guid + '\'' +
                ", is_image=" + is_image +
                ", thumbnail_url='" + thumbnail_url + '\'' +
                ", sid='" + sid + '\'' +
                '}';
    }

    /**
     * Writes the same ten fields in the same order the Parcel constructor reads them. A new field
     * must go at the same position on both sides.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        ParcelUtils.writeToParcel(dest, fileid);
        ParcelUtils.writeToParcel(dest, fname);
        ParcelUtils.writeToParcel(dest, fsize);
        ParcelUtils.writeToParcel(dest, fver);
        ParcelUtils.writeToParcel(dest, groupid);
        ParcelUtils.writeToParcel(dest, (is_image ? 1 : 0));
        ParcelUtils.writeToParcel(dest, path);
        ParcelUtils.writeToParcel(dest, secure_guid);
        ParcelUtils.writeToParcel(dest, thumbnail_url);
        ParcelUtils.writeToParcel(dest, sid);
    }

    /**
     * Builds instances through the Parcel constructor, so it depends on the order fixed by
     * writeToParcel.
     */
    public final static Parcelable.Creator<CloudFileInfo> CREATOR = new Parcelable.Creator() {

        @Override
        public CloudFileInfo createFromParcel(final Parcel source) {
            return new CloudFileInfo(source);
        }

        @Override
        public CloudFileInfo[] newArray(final int size) {
            return new CloudFileInfo[size];
        }
    };
}
