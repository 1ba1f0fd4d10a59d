/*
 * Gson-mapped record of one notification item, whose six fields bind to the JSON keys named in
 * SerializedName. Expose marks each field for Gson instances that serialize only exposed fields.
 * Value equality covers appid, description, count, time and extend. redirectUri is left out of
 * both equals and hashCode, so two beans that differ only there compare equal and hash alike.
 */
package cn.norvavio.work.base.notify;

import cn.norvavio.work.base.datastorage.DataModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NotifyBean implements DataModel {

    @SerializedName("appid")
    @Expose
    private String appid;

    /**
     * Has no accessor here; Gson fills it by reflection.
     */
    @SerializedName("redirectUri")
    @Expose
    private String redirectUri;

    @SerializedName("description")
    @Expose
    private String description;

    @SerializedName("count")
    @Expose
    private int count;

    @SerializedName("time")
    @Expose
    private long time;

    @SerializedName("extend")
    @Expose
    private String extend;

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares getClass instead of using instanceof, so an instance of a subclass never equals
        // a plain NotifyBean.
        if (o == null || getClass() != o.getClass()) return false;

        NotifyBean that = (NotifyBean) o;

        if (count != that.count) return false;
        if (time != that.time) return false;
        // Null-safe comparison: two null appids are equal, while null against non-null is not.
        if (appid != null ? !appid.equals(that.appid) : that.appid != null) return false;
        if (description != null ? !description.equals(that.description) : that.description != null)
            return false;
        return !(extend != null ? !extend.equals(that.extend) : that.extend != null);

    }

    @Override
    public int hashCode() {
        int result = appid != null ? appid.hashCode() : 0;
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + count;
        result = 31 * result + (extend != null ? extend.hashCode() : 0);
        // Folds the 64-bit time into 32 bits by XOR-ing its high and low halves, the same result
        // as Long.hashCode.
        result = 31 * result + (int) (time ^ (time >>> 32));
        return result;
    }
}
