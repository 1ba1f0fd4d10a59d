/*
 * Static helpers that POST to paths under the login server URL from CompanySettingsUtils, each
 * carrying the session token. Every call is asynchronous and reports to the given
 * ResponseCallback. checkIn packs its fields into a CheckinRequest sent as the "data" parameter.
 * checkTime is not set there, so it keeps its default 0.
 */
package cn.norvavio.work.appmarket.signin;

import cn.norvavio.work.base.http.PortalRequest;
import cn.norvavio.work.base.http.ResponseCallback;
import cn.norvavio.work.base.util.CompanySettingsUtils;

public class SignInApi {
    private static String getBaseUrl() {
        return CompanySettingsUtils.getInstance().getLoginServerUrl();
    }

    /**
     * descript becomes the description field, and isIn is passed through as given (SignInActivity
     * sends 1 for in, 0 for out).
     */
    public static void checkIn(String token, double longitude, double latitude, String address, int checkinType, String descript, int isIn, ResponseCallback callback) {
        String url = getBaseUrl().concat("/portal/checkin/add");

        CheckinRequest request = new CheckinRequest();
        request.longitude = longitude;
        request.latitude = latitude;
        request.address = address;
        request.checkinType = checkinType;
        request.description = descript;
        request.isIn = isIn;

        PortalRequest req = new PortalRequest();
        req.addParam("token", token);
        req.addParam("data", request);
        req.setUrl(url).postAsync(callback);
    }

    /**
     * Fetches the last check-in for one duty type; checkinType is boxed before being added as a
     * parameter.
     */
    public static void getLastCheckin(String token, int checkinType, ResponseCallback callback){
        String url = getBaseUrl().concat("/portal/checkin/getLast");

        PortalRequest req = new PortalRequest();
        req.addParam("token", token);
        req.addParam("checkinType", Integer.valueOf(checkinType));
        req.setUrl(url).postAsync(callback);
    }

    public static void getDutyTypes(String token, ResponseCallback callback) {
        String url = getBaseUrl().concat("/portal/checkin/type");
        PortalRequest req = new PortalRequest();
        req.addParam("token", token);
        req.setUrl(url).postAsync(callback);
    }

    public static void getServerTime(String token, ResponseCallback callback){
        String url = getBaseUrl().concat("/portal/checkin/time");
        PortalRequest req = new PortalRequest();
        req.addParam("token", token);
        req.setUrl(url).postAsync(callback);
    }
}
