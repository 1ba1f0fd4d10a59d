/*
 * Gson model of one check-in record: position, address, duty type, note, in/out flag and time.
 * SignInApi.checkIn sends it, and the sign-in callback hands one back per duty as that duty's last
 * record. Longitude maps to positionX and latitude to positionY.
 */
package cn.norvavio.work.appmarket.signin;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CheckinRequest {
    @Expose
    @SerializedName("positionX")
    public double longitude;
    @Expose
    @SerializedName("positionY")
    public double latitude;
    @Expose
    @SerializedName("address")
    public String address;
    @Expose
    @SerializedName("checkinType")
    public int checkinType;
    @Expose
    @SerializedName("description")
    public String description;
    @Expose
    @SerializedName("isIn")
    public int isIn;
    @Expose
    @SerializedName("checkTime")
    public long checkTime;
}
