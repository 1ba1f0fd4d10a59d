/*
 * Holds one comment record that Gson fills from JSON. It carries the comment text, the file id,
 * version and group it belongs to, the creator and modifier users, and creation and modification
 * times. The class has no getters or setters, so outside reflection its values are visible only
 * through toString.
 */
package cn.norvavio.work.yunsdk.model.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class Comment extends AbstractData {

    @Expose
    @SerializedName("ctime")
    private long cTime;

    @Expose
    @SerializedName("comment")
    private String comment;

    @Expose
    @SerializedName("creator")
    private FileUserInfo creator;

    @Expose
    @SerializedName("fileid")
    private long fileId;

    @Expose
    @SerializedName("fver")
    private long fver;

    @Expose
    @SerializedName("groupid")
    private long groupId;

    @Expose
    @SerializedName("id")
    private long id;

    @Expose
    @SerializedName("mtime")
    private long mTime;

    @Expose
    @SerializedName("modifier")
    private FileUserInfo modifier;

    @Override
    public String toString() {
        // Prints id and fver first rather than in declaration order. Nested users print through
        // FileUserInfo.toString, or as null when the JSON lacked them.
        return "Comment{" +
                "id=" + id +
                ", fver=" + fver +
                ", fileId=" + fileId +
                ", groupId=" + groupId +
                ", cTime=" + cTime +
                ", mTime=" + mTime +
                ", comment='" + comment + '\'' +
                ", creator=" + creator +
                ", modifier=" + modifier +
                '}';
    }
}
