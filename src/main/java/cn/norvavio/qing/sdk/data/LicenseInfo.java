/*
 * Holds one license record parsed from JSON. The constructor is private, so fromJsonObject is the
 * only way to create one.
 */
package cn.norvavio.qing.sdk.data;

import org.json.JSONObject;

/**
 * 授权信息类。
 */
public class LicenseInfo extends AbstractData
{

    private static final long serialVersionUID = 6235096065524954304L;

    public final String licenseid;
    public final String userid;
    public final long companyid;
    public final String type;
    public final long startTime;
    public final long endTime;
    public final long remainingTime;

    private LicenseInfo(String licenseid, String userid, long companyid,
            String type, long startTime, long endTime, long remainingTime)
    {
        super();
        this.licenseid = licenseid;
        this.userid = userid;
        this.companyid = companyid;
        this.type = type;
        this.startTime = startTime;
        this.endTime = endTime;
        this.remainingTime = remainingTime;
    }

    public static LicenseInfo fromJsonObject(JSONObject obj)
    {
        // Every key is optional: missing strings become "" and missing numbers become 0, so this
        // method never throws and declares no exception. companyid is read as a number, while
        // userid stays a string.
        return new LicenseInfo(obj.optString("licenseid"),
                obj.optString("userid"), obj.optLong("companyid"),
                obj.optString("type"), obj.optLong("startTime"),
                obj.optLong("endTime"), obj.optLong("remainingTime"));
    }
}
