/*
 * Gson model of a duty type: id and name, an optional point and radius that SignInActivity uses
 * for range checks, and an extend JSON string holding clock-in and clock-out times. A radius of 0,
 * or a point with a zero coordinate, relaxes the range check.
 */
package cn.norvavio.work.appmarket.signin;

import android.text.TextUtils;

import cn.norvavio.work.base.GsonUtil;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SignInDuty {
    @Expose
    @SerializedName("id")
    public int dutyId;

    @Expose
    @SerializedName("typeName")
    public String dutyName;

    @Expose
    @SerializedName("positionX")
    public double longitude;

    @Expose
    @SerializedName("positionY")
    public double latitude;

    @Expose
    @SerializedName("actionRadius")
    public float actionRadius;

    @Expose
    @SerializedName("extend")
    public String extend;

    public static class DutyExtend{
        @Expose
        @SerializedName("clockIn")
        public String clockInRange;

        @Expose
        @SerializedName("clockOut")
        public String clockOutRange;
    }

    /**
     * Null when extend is null or empty; otherwise parsed by GsonUtil. Callers still check that
     * both times are non-empty, and SignInActivity.parseTime expects them as "HH:mm".
     */
    public DutyExtend parseExtend(){
        return TextUtils.isEmpty(extend) ? null : GsonUtil.fromJson(extend, DutyExtend.class);
    }
}
