/*
 * Holds a set of eleven int permission flags that Gson reads from a "user_acl" JSON object. It
 * gives getters plus value-based equals and hashCode, so two ACLs can be compared or used as map
 * keys. FileInfo, LinkInfo and RootPermission each hold one of these.
 */
package cn.norvavio.work.yunsdk.model.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class FileAclInfo extends AbstractData {

    /**
     * Each flag is stored exactly as the JSON int; a key missing from the response leaves the Java
     * default of 0.
     */
    @Expose @SerializedName("copy") private int copy;

    @Expose @SerializedName("delete") private int delete;

    @Expose @SerializedName("download") private int download;

    @Expose @SerializedName("move") private int move;

    @Expose @SerializedName("new_empty") private int new_empty;

    @Expose @SerializedName("read") private int read;

    @Expose @SerializedName("rename") private int rename;

    @Expose @SerializedName("secret") private int secret;

    @Expose @SerializedName("share") private int share;

    @Expose @SerializedName("update") private int update;

    @Expose @SerializedName("upload") private int upload;

    public int getCopy() {
        return copy;
    }

    public int getDelete() {
        return delete;
    }

    public int getDownload() {
        return download;
    }

    public int getMove() {
        return move;
    }

    /**
     * Getter is camel-cased while the field and JSON key keep the underscore form new_empty.
     */
    public int getNewEmpty() {
        return new_empty;
    }

    /**
     * Equal only when all eleven flags match through their getters. The class is final, so the
     * getClass test behaves the same as an instanceof test would.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null  || getClass() != o.getClass()) return false;

        FileAclInfo that = (FileAclInfo) o;

        return getCopy() == that.getCopy()
                && getDelete() == that.getDelete()
                && getDownload() == that.getDownload()
                && getMove() == that.getMove()
                && getNewEmpty() == that.getNewEmpty()
                && getRead() == that.getRead()
                && getRename() == that.getRename()
                && getSecret() == that.getSecret()
                && getShare() == that.getShare()
                && getUpdate() == that.getUpdate()
                && getUpload() == that.getUpload();
    }

    public int getRead() {
        return read;
    }

    public int getRename() {
        return rename;
    }

    public int getSecret() {
        return secret;
    }

    /**
     * Folds the same eleven flags, in the same order as equals, with the usual 31 multiplier, so
     * equal objects always hash alike. Example: all zero gives 0; only upload=1 gives 1; only
     * update=1 gives 31*1+0=31. Large sums wrap as int arithmetic, which is harmless for hashing.
     */
    @Override
    public int hashCode() {
        int result = getCopy();
        result = 31 * result + getDelete();
        result = 31 * result + getDownload();
        result = 31 * result + getMove();
        result = 31 * result + getNewEmpty();
        result = 31 * result + getRead();
        result = 31 * result + getRename();
        result = 31 * result + getSecret();
        result = 31 * result + getShare();
        result = 31 * result + getUpdate();
        result = 31 * result + getUpload();
        return result;
    }

    public int getShare() {
        return share;
    }

    public int getUpdate() {
        return update;
    }

    public int getUpload() {
        return upload;
    }

    @Override
    public String toString() {
        return "FileAclInfo{" +
                "copy=" + copy +
                ", delete=" + delete +
                ", download=" + download +
                ", move=" + move +
                ", new_empty=" + new_empty +
                ", read=" + read +
                ", rename=" + rename +
                ", secret=" + secret +
                ", share=" + share +
                ", update=" + update +
                ", upload=" + upload +
                '}';
    }
}
