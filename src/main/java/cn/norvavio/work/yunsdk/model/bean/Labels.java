/*
 * Holds one label attached to a file: numeric id, name, type and creation time, as found in
 * FileInfo's "labels" array. Only the id has a getter.
 */
package cn.norvavio.work.yunsdk.model.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class Labels extends AbstractData {
    @Expose
    @SerializedName("labelid")
    private int labelId;

    @Expose
    @SerializedName("name")
    private String labelName;

    @Expose
    @SerializedName("type")
    private String labelType;

    @Expose
    @SerializedName("ctime")
    private long createTime;

    /**
     * Name, type and creation time are readable only through toString.
     */
    public int getLabelId() {
        return labelId;
    }

    @Override
    public String toString() {
        return "Labels{" +
                "labelId=" + labelId +
                ", labelName='" + labelName + '\'' +
                ", labelType='" + labelType + '\'' +
                ", createTime=" + createTime +
                '}';
    }
}
