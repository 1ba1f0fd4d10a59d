/*
 * Holds one shared-link record in a second JSON layout, with private fields set only by the
 * constructor and exposed through getters alone. fromJsonObject maps eleven keys leniently, so any
 * key the reply leaves out becomes "" or 0. Unlike LightlinkInfo, this class has no list parser
 * and no public fields.
 */
package cn.norvavio.qing.sdk.data;

import org.json.JSONException;
import org.json.JSONObject;

public class LightlinkInfo_V3 extends AbstractData {


    private static final long serialVersionUID = 8408445114436639516L;

    /**
     * No setter is shown, so these fields keep the values passed to the constructor for the
     * object's lifetime.
     */
    private String sid;
    private String fileid;
    private String userid;
    private String chkcode;
    private long clicked;
    private String groupid;
    private String status;
    private String ranges;
    private String permission;
    private long expire_period;
    private long expire_time;


    /**
     * optString and optLong never throw on a missing key. For example, {"sid":"x","clicked":3}
     * yields sid "x", clicked 3, status "" and expire_time 0.
     */
    public static LightlinkInfo_V3 fromJsonObject(JSONObject jsonObject) throws JSONException {
        return new LightlinkInfo_V3(
                jsonObject.optString("sid"),
                jsonObject.optString("fileid"),
                jsonObject.optString("userid"),
                jsonObject.optString("chkcode"),
                jsonObject.optLong("clicked"),
                jsonObject.optString("groupid"),
                jsonObject.optString("status"),
                jsonObject.optString("ranges"),
                jsonObject.optString("permission"),
                jsonObject.optLong("expire_period"),
                jsonObject.optLong("expire_time")
        );
    }

    /**
     * The parameter order must match the argument order in fromJsonObject. The parameters run as
     * four Strings, a long, four Strings and then two longs, so a swap inside any run compiles but
     * stores the values in the wrong fields.
     */
    public LightlinkInfo_V3(String sid,
                           String fileid,
                           String userid,
                           String chkcode,
                           long clicked,
                           String groupid,
                           String status,
                            String ranges,
                            String permission,
                            long expire_period,
                            long expire_time
                            ) {
        this.sid = sid;
        this.fileid = fileid;
        this.userid = userid;
        this.chkcode = chkcode;
        this.clicked = clicked;
        this.groupid = groupid;
        this.status = status;
        this.ranges = ranges;
        this.permission = permission;
        this.expire_period = expire_period;
        this.expire_time = expire_time;

    }


    /**
     * Returns the class constant, which is the same for every instance and does not depend on any
     * parsed field.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public String getChkcode() {
        return chkcode;
    }

    public long getClicked() {
        return clicked;
    }

    public long getExpire_period() {
        return expire_period;
    }

    public long getExpire_time() {
        return expire_time;
    }

    public String getFileid() {
        return fileid;
    }

    public String getGroupid() {
        return groupid;
    }

    public String getPermission() {
        return permission;
    }

    public String getRanges() {
        return ranges;
    }

    public String getSid() {
        return sid;
    }

    public String getStatus() {
        return status;
    }

    public String getUserid() {
        return userid;
    }


}
