/*
 * Sends one user's reminder requests to the login server. Each public method starts a new thread
 * that builds a POST carrying the token and userId, adds a reminderBean made from the item's
 * fields as they are when that thread runs, and hands the request to execute. execute turns the
 * outcome into DefaultResponseCallback calls: onSuccess with the parsed JSON when the HTTP status
 * is successful and ApiErrorParser reports 0, and onServerError otherwise. The nested beans define
 * the JSON shape of the add, update and delete bodies.
 */
package cn.norvavio.work.appmarket.reminder.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;

import okhttp3.Call;
import cn.norvavio.work.base.util.Callback;
import okhttp3.Response;

import cn.norvavio.work.base.http.DefaultResponseCallback;
import cn.norvavio.work.base.http.PortalRequest;
import cn.norvavio.work.base.util.CompanySettingsUtils;
import cn.norvavio.work.baseshare.json.ApiErrorParser;

import org.json.JSONException;
import org.json.JSONObject;

public class ReminderRemoteApi {

    /**
     * Paths on the login server, which each request reads as it is made (a server set again on the
     * login screen is used).
     */
    private static final String GET_PATH = "/portal/reminder/get";
    private static final String ADD_PATH = "/portal/reminder/add";
    private static final String DELETE_PATH = "/portal/reminder/delete";
    private static final String UPDATE_PATH = "/portal/reminder/update";
    private static final String WATERMARK_PATH = "/portal/reminder/watermark";
    /**
     * Fixed for the life of this instance; there is no setter, so a different token needs a new
     * ReminderRemoteApi.
     */
    private String userId;
    private String token;

    public ReminderRemoteApi(String userId, String token) {
        this.userId = userId;
        this.token = token;
    }

    /**
     * The base URL is read on every call and joined directly with the path.
     */
    private PortalRequest buildRequest(String url) {
        return new PortalRequest().addParam("token", token)
                .addParam("userId", userId)
                .setUrl(getBaseUrl() + url);
    }

    private static String getBaseUrl() {
        return CompanySettingsUtils.getInstance().getLoginServerUrl();
    }

    /**
     * Transport failures and non-2xx statuses both reach onServerError with -1; a reply with a
     * nonzero error code passes that code instead. The content argument is null in every case.
     */
    private void execute(PortalRequest call, final DefaultResponseCallback cb) {
        call.postWithCallback(new Callback() {
            @Override
            public void onFailure(Call request, IOException e) {
                if (cb != null) {
                    cb.onServerError(-1, null);
                }
            }

            @Override
            public void onResponse(Call request, final Response response1) throws IOException {
                try {
                    if (response1.isSuccessful()) {
                        // ResponseBody.string reads the whole body and closes it, so only the
                        // unsuccessful branch closes the response explicitly.
                        final JSONObject response = new JSONObject(response1.body().string());
                        int errorCode = ApiErrorParser.getErrorCode(response);
                        if (errorCode == 0) {
                            if (cb != null) {
                                cb.onSuccess(response);
                            }
                        } else {
                            if (cb != null) {
                                cb.onServerError(errorCode, null);
                            }
                        }
                    } else {
                        response1.close();
                        if (cb != null) {
                            cb.onServerError(-1, null);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * No id is sent; the server's reply carries the new reminderId, which ReminderManager reads.
     */
    public void addReminder(final ReminderDataItem item, final DefaultResponseCallback cb) {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                ReminderAddBean data = new ReminderAddBean(item.userId, item.content, item.getRemindTime(),
                        item.getSettingTime(), item.completeTime, item.type, item.getState(), item.appType);
                PortalRequest call = buildRequest(ADD_PATH)
                        .addParam("reminderBean", data);
                execute(call, cb);
            }
        });
        thread.start();
    }

    /**
     * The thread sleeps delayMillis before reading item.reminderId, so an id changed during the
     * wait is the one sent. An interrupted sleep is printed and the delete still goes out.
     */
    public void deleteReminder(final ReminderDataItem item, final DefaultResponseCallback cb,
                               final long delayMillis) {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(delayMillis);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                ReminderDeleteBean data = new ReminderDeleteBean(item.reminderId, item.userId);
                PortalRequest call = buildRequest(DELETE_PATH)
                        .addParam("reminderBean", data);
                execute(call, cb);
            }
        });
        thread.start();
    }

    /**
     * Sends every field under the item's current id; ReminderManager reaches this only for items
     * that no longer have a local id.
     */
    public void updateReminder(final ReminderDataItem item, final DefaultResponseCallback cb) {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                ReminderUpdateBean data = new ReminderUpdateBean(item.reminderId, item.userId, item.content,
                        item.getRemindTime(), item.getSettingTime(), item.completeTime,
                        item.type, item.getState(), item.appType);
                PortalRequest call = buildRequest(UPDATE_PATH)
                        .addParam("reminderBean", data);
                execute(call, cb);
            }
        });
        thread.start();
    }

    /**
     * Only token and userId are posted; the reply's reminderBeanLst holds the list that
     * ReminderManager parses.
     */
    public void fetchReminders(final DefaultResponseCallback cb) {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                PortalRequest call = buildRequest(GET_PATH);
                execute(call, cb);
            }
        });
        thread.start();
    }

    /**
     * Only token and userId are posted; the reply's watermark field is what checkForUpdates
     * compares.
     */
    public void fetchWatermark(final DefaultResponseCallback callback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                PortalRequest call = buildRequest(WATERMARK_PATH);
                execute(call, callback);
            }
        });
        thread.start();
    }

    /**
     * Body of an add: the item's fields without an id, under the same JSON names that
     * ReminderDataItem uses.
     */
    class ReminderAddBean {

        @SerializedName("userId")
        @Expose
        String userId;
        @SerializedName("content")
        @Expose
        String content;
        @SerializedName("remindTime")
        @Expose
        long remindTime = -1;
        @SerializedName("settingTime")
        @Expose
        long settingTime = -1;
        @SerializedName("completeTime")
        @Expose
        long completeTime = -1;
        @SerializedName("type")
        @Expose
        int type;
        @SerializedName("state")
        @Expose
        int state;

        @SerializedName("appType")
        @Expose
        int appType = 0;

        public ReminderAddBean(String userId, String content,
                               long remindTime, long settingTime, long completeTime, int type, int state, int appType) {
            this.userId = userId;
            this.content = content;
            this.remindTime = remindTime;
            this.settingTime = settingTime;
            this.completeTime = completeTime;
            this.type = type;
            this.state = state;
            this.appType = appType;
        }
    }

    /**
     * Body of an update: the add fields plus the reminder id, serialized as "id".
     */
    class ReminderUpdateBean {

        @SerializedName("id")
        @Expose
        String id;
        @SerializedName("userId")
        @Expose
        String userId;
        @SerializedName("content")
        @Expose
        String content;
        @SerializedName("remindTime")
        @Expose
        long remindTime = -1;
        @SerializedName("settingTime")
        @Expose
        long settingTime = -1;
        @SerializedName("completeTime")
        @Expose
        long completeTime = -1;
        @SerializedName("type")
        @Expose
        int type;
        @SerializedName("state")
        @Expose
        int state;

        @SerializedName("appType")
        @Expose
        int appType;

        public ReminderUpdateBean(String id, String userId, String content,
                                  long remindTime, long settingTime, long completeTime, int type, int state, int appType) {
            this.id = id;
            this.userId = userId;
            this.content = content;
            this.remindTime = remindTime;
            this.settingTime = settingTime;
            this.completeTime = completeTime;
            this.type = type;
            this.state = state;
            this.appType = appType;
        }
    }

    /**
     * Body of a delete: only the reminder id and the owning userId.
     */
    class ReminderDeleteBean {

        @SerializedName("id")
        @Expose
        String id;
        @SerializedName("userId")
        @Expose
        String userId;

        public ReminderDeleteBean(String id, String userId) {
            this.id = id;
            this.userId = userId;
        }
    }
}
