/*
 * Holds a user reference, an id, a name and an avatar string, as nested in file, comment, group
 * and link records. OperatorInfo extends it with a corp id.
 */
package cn.norvavio.work.yunsdk.model.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FileUserInfo extends AbstractData {

    @Expose
    @SerializedName("avatar")
    private String avatar;

    @Expose
    @SerializedName("id")
    private long id;

    @Expose
    @SerializedName("name")
    private String name;

    /**
     * Returns the numeric id as decimal text, so a missing id gives "0", never null. The name has
     * no getter.
     */
    public String getId() {
        return String.valueOf(id);
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public String toString() {
        return "FileUserInfo{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", avatar='" + avatar + '\'' +
                '}';
    }
}
