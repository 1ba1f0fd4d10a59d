/*
 * Calls the sign-in API and keeps each user's per-duty reminder settings in public storage. Every
 * network result goes to the one RemindCallback given to setListener, and each handler checks it
 * for null, so results are dropped while none is set. refreshServerTime fetches the server time
 * and, only once it parses, goes on to load the duty types. Each user's settings are a single
 * UserRemindType stored under a key built from the user id, and they are read, changed and written
 * back as a whole.
 */
package cn.norvavio.work.appmarket.signin;

import cn.norvavio.work.base.GsonUtil;
import cn.norvavio.work.base.datastorage.common.PublicStorage;
import cn.norvavio.work.base.http.DefaultResponseCallback;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class SignInRemindManager {

    /**
     * Created lazily by the first getInstance call and shared after that.
     */
    private static SignInRemindManager instance;
    /**
     * Holds a single receiver; a new setListener call replaces the old one rather than adding to
     * it.
     */
    private RemindCallback listener;

    private SignInRemindManager() {

    }

    public static SignInRemindManager getInstance() {
        if (instance == null) {
            instance = new SignInRemindManager();
        }
        return instance;
    }

    public interface RemindCallback {
        void onServerTime(long time);

        void onTypesLoaded(List<SignInDuty> types);

        void onSignInTime(long time, boolean isSignIn);

        void onSignInInfo(int dutyId, CheckinRequest info);

        void onInfoUpdated();

        void onFailed();

        void onSignInFailed();
    }

    private String buildCacheKey(String userId) {
        // For example, user id "42" gives the key "UserRemindType42", so each user has a separate
        // record.
        return "UserRemindType".concat(userId);
    }

    private void fetchServerTime(final String userId) {
        SignInApi.getServerTime(userId, new DefaultResponseCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // getLong throws JSONException when "time" is missing or not numeric, which
                    // sends control to onFailed and skips the duty-type request.
                    long time = jsonObject.getLong("time");
                    if (listener != null) {
                        listener.onServerTime(time);
                    }
                    // Duty types are requested only after the server time has been delivered.
                    fetchRemindTypes(userId);
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onFailed();
                    }
                }
            }

            @Override
            public void onComplete() {
                fetchServerTime(userId);
            }
        });
    }

    private void fetchRemindTypes(final String userId) {
        SignInApi.getDutyTypes(userId, new DefaultResponseCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    String typesJson = jsonObject.getString("types");
                    // The anonymous TypeToken subclass keeps the generic element type, so Gson
                    // builds SignInDuty elements.
                    List<SignInDuty> types = GsonUtil.fromJsonList(typesJson, new TypeToken<List<SignInDuty>>() {
                    });
                    if (listener != null) {
                        listener.onTypesLoaded(types);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onFailed();
                    }
                }
            }

            @Override
            public void onComplete() {
                fetchRemindTypes(userId);
            }
        });
    }

    public int getLastDutyId(String userId) {
        UserRemindType userRemindType = getUserRemindType(userId);
        // 0 stands for no stored record.
        return userRemindType == null ? 0 : userRemindType.lastDutyId;
    }

    public void setListener(RemindCallback listener) {
        this.listener = listener;
    }

    public void signIn(final String dutyId, final double longitude, final double latitude, final String place, final int isEarly, final String des, final int isin) {
        SignInApi.checkIn(dutyId, longitude, latitude, place, isEarly, des, isin, new DefaultResponseCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (listener != null) {
                    try {
                        long time = jsonObject.getLong("time");
                        // The second argument is true only when isin is 1; any other value is
                        // reported as not a sign-in.
                        listener.onSignInTime(time, isin == 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // When the response has no usable "time", the device clock is used so the
                        // listener still receives a sign-in time.
                        listener.onSignInTime(System.currentTimeMillis(), isin == 1);
                    }
                }
            }

            @Override
            public void onComplete() {
                signIn(dutyId, longitude, latitude, place, isEarly, des, isin);
            }

            @Override
            public void onServerError(int errorCode, String errMsg) {
                if (listener != null) {
                    listener.onSignInFailed();
                }
            }
        });
    }

    public void setLastDutyId(String userId, int dutyId) {
        // Reuses the stored record so its duty remind map is kept; a new record is created, tagged
        // with the user id, only when none is stored.
        UserRemindType userRemindType = getUserRemindType(userId);
        if (userRemindType == null) {
            userRemindType = new UserRemindType();
            userRemindType.userId = userId;
        }
        userRemindType.lastDutyId = dutyId;
        saveUserRemindType(userId, userRemindType);
    }

    public void setDutyRemind(String userId, int dutyId, int remind) {
        UserRemindType userRemindType = getUserRemindType(userId);
        if (userRemindType == null) {
            userRemindType = new UserRemindType();
            userRemindType.userId = userId;
        }

        // put replaces any earlier remind value for the same duty.
        userRemindType.dutyRemindMap.put(dutyId, remind);
        // The record must be saved here, because setLastDutyId reloads it from storage; without
        // this save, a user with no stored record would get a fresh record that lacks the new map
        // entry.
        saveUserRemindType(userId, userRemindType);

        setLastDutyId(userId, dutyId);
    }

    public void saveUserRemindType(String userId, UserRemindType remindType) {
        PublicStorage.getInstance().putModel(buildCacheKey(userId), remindType);
    }

    public int getDutyRemind(String userId, int dutyId) {
        UserRemindType userRemindType = (UserRemindType) PublicStorage.getInstance().getModel(buildCacheKey(userId));
        // Returns 0 when the user has no record or no entry for this duty, the same as advance
        // code 0, which RemindTimeUtils leaves unshifted.
        if (userRemindType != null && userRemindType.dutyRemindMap.containsKey(dutyId)) {
            return userRemindType.dutyRemindMap.get(dutyId);
        } else {
            return 0;
        }
    }

    public UserRemindType getUserRemindType(String userId) {
        // Callers treat a null result as no record for this user.
        return (UserRemindType) PublicStorage.getInstance().getModel(buildCacheKey(userId));
    }

    public void refreshServerTime(String userId) {
        fetchServerTime(userId);
    }

    public void fetchSignInInfo(final String userId, final int dutyId) {
        SignInApi.getLastCheckin(userId, dutyId, new DefaultResponseCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // optString does not throw for a missing key, so parse problems surface from
                    // Gson instead.
                    String data = jsonObject.optString("data");
                    CheckinRequest info = GsonUtil.fromJson(data, CheckinRequest.class);
                    if (listener != null) {
                        // onSignInInfo always comes before onInfoUpdated, so the listener has the
                        // new data when it is told of the update.
                        listener.onSignInInfo(dutyId, info);
                        listener.onInfoUpdated();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onFailed();
                    }
                }
            }

            @Override
            public void onComplete() {
                fetchSignInInfo(userId, dutyId);
            }
        });
    }
}
