/*
 * Keeps a process-wide, in-memory copy of per-conversation settings, each a conversation id, an
 * int type and an int value, and syncs it with the login server. updateAllParameter fetches every
 * setting on a worker thread and stores the group-chat limit in preferences. It then reports
 * cached settings the server no longer returns with value 0, replaces the cache, and reports every
 * fetched setting. saveConversationSetting posts one setting on a worker thread and updates the
 * cache at once under the class lock. refreshSettings skips the fetch when the last successful one
 * was under 30 seconds ago.
 */
package cn.norvavio.work.impub.common.persistent;

import android.util.Log;

import cn.norvavio.work.base.GsonUtil;
import cn.norvavio.work.base.contacts.session.SessionHolder;
import cn.norvavio.work.base.data.PubPreferences;
import cn.norvavio.work.base.util.CompanySettingsUtils;
import cn.norvavio.work.base.util.HttpClients;
import cn.norvavio.work.base.util.log.FliedDef;
import cn.norvavio.work.base.util.log.LogHelper;

import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ConversationSettings {

    /**
     * Content type for every request body built by Request.
     */
    private static final MediaType JSON_TYPE
        = MediaType.parse("application/json; charset=utf-8");

    /**
     * Called on the fetching worker thread while the class lock is held, so a listener that blocks
     * also blocks saveConversationSetting callers.
     */
    public interface UpdateListener {

        void updateFinish(String conversationId, int type, int value);
    }

    /**
     * Reply of the fetch call; the constructor starts settings as an empty list, which Gson keeps
     * when the reply has no settings field.
     */
    private static class SettingsResponse {

        @Expose
        @SerializedName("groupChatLimit")
        int groupLimit;

        @Expose
        @SerializedName("settings")
        List<SettingItem> settings;

        public SettingsResponse() {
            settings = new ArrayList<>();
        }
    }

    private static class SettingItem {
        @Expose
        @SerializedName("userId")
        String userId;

        @Expose
        @SerializedName("conversationId")
        String conversationId;

        @Expose
        @SerializedName("type")
        int type;

        @Expose
        @SerializedName("value")
        int value;

        /**
         * Compares userId and conversationId only, ignoring type and value; two null ids count as
         * equal.
         */
        @Override
        public boolean equals(Object o) {


            if (o != null && o instanceof SettingItem) {
                SettingItem i2 = (SettingItem) o;

                //FIXME 为null的会相等吗？

                boolean uidEquals = i2.userId == null && userId == null
                        || i2.userId != null && i2.userId.equals(userId);

                boolean cidEquals = i2.conversationId == null &&
                        conversationId == null
                        || i2.conversationId != null &&
                            i2.conversationId.equals(conversationId);

                return uidEquals && cidEquals;
            }

            return false;
        }
    }

    /**
     * This list is read and written by worker threads in updateAllParameter and by callers of
     * saveConversationSetting while holding the ConversationSettings class lock. Each successful
     * fetch replaces the reference wholesale.
     */
    private static List<SettingItem> cachedSettings = new ArrayList<>();


    /**
     * Wall-clock millis of the last successful fetch; the starting 0 lets the first refresh always
     * pass the 30-second check.
     */
    private static long lastUpdateTime = 0;

    /**
     * Collects parameters into a map, posts them as one JSON object to url, and returns the reply
     * body as text.
     */
    private static class Request {

        private String url;
        private Map<String, Object> params = new HashMap<>();

        public Request setUrl(String url) {
            this.url = url;
            return this;
        }

        public Request addParam(String k, Object o) {
            params.put(k, o);
            return this;
        }

        public String execute() throws IOException {
            String requestStr = GsonUtil.getPlainGson().toJson(params);
            RequestBody rb = RequestBody.create(JSON_TYPE, requestStr);
            okhttp3.Request request = new okhttp3.Request.Builder().url(url).post(rb).build();
            // Network failures surface as IOException to the caller.
            return HttpClients.execute(request).body().string();
        }
    }

    public static void updateAllParameter(final UpdateListener listener) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    String api = CompanySettingsUtils.getInstance().getLoginServerUrl() + "/im/conversation-settings/all";

                    Request request = new Request();
                    // The token is the only parameter; a reply that is not valid JSON throws
                    // JsonSyntaxException, caught below.
                    SettingsResponse response = GsonUtil.fromJson(request.setUrl(api)
                            .addParam("token", SessionHolder.getToken()).execute(), SettingsResponse.class);
                    // A limit of 0, as when the field is absent, leaves the stored maximum
                    // unchanged.
                    if (response != null && response.groupLimit != 0) {
                        LogHelper.logDebug(FliedDef.NORMAL, "settting groupLimit:" + response.groupLimit);
                        PubPreferences.setChatUserMaxCount(response.groupLimit);
                    }

                    // Holding the class lock keeps saveConversationSetting from changing the list
                    // while it is compared and swapped.
                    synchronized (ConversationSettings.class) {
                    // settings missing from the server response are reset to 0
                    for (SettingItem item : cachedSettings) {
                        boolean needDelete = true;

                        // Settings match on conversationId and type only. For example, a cached
                        // (c1, type 1) absent from the reply makes the listener get (c1, 1, 0).
                        for (SettingItem itemRemote : response.settings) {
                            if (itemRemote.conversationId.equals(item.conversationId) &&
                                    itemRemote.type == item.type) {
                                needDelete = false;
                                break;
                            }
                        }

                        if (needDelete) {
                            if (listener != null) {
                                listener.updateFinish(item.conversationId, item.type, 0);
                            }
                        }
                    }

                    // The server's list object becomes the cache, so later saves add to it
                    // directly.
                    cachedSettings = response.settings;
                    lastUpdateTime = System.currentTimeMillis();
                    // Every fetched setting is reported, including ones whose value did not
                    // change.
                    if (listener != null && cachedSettings != null) {
                        for (SettingItem item : cachedSettings) {
                            listener.updateFinish(item.conversationId, item.type, item.value);
                        }
                    }
                    }
                } catch (IOException e) {
                    // Failed fetches leave the cache and lastUpdateTime unchanged, so the next
                    // refresh tries again.
                    Log.e("IMServerPersistent", "updateAllParameter", e);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static void saveConversationSetting(final String conversationId, final int type, final int value) {
        // When logged out, neither the server nor the cache is touched.
        if (SessionHolder.isLoggedIn()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        String api = CompanySettingsUtils.getInstance().getLoginServerUrl() + "/im/conversation-settings/add";

                        Request request = new Request();
                        // The reply body is ignored, and the cache below is updated whether or not
                        // this post succeeds.
                        request.setUrl(api)
                                .addParam("userId", SessionHolder.getUserId())
                                .addParam("conversationId", conversationId)
                                .addParam("type", type)
                                .addParam("value", value)
                                .addParam("token", SessionHolder.getToken())
                                .execute();

                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            }).start();

            // Runs on the caller's thread right after the worker starts, without waiting for the
            // request.
            synchronized (ConversationSettings.class) {
            boolean settingUpdated = false;
            for (SettingItem item : cachedSettings) {
                if (item.conversationId.equals(conversationId) &&
                        item.type == type) {
                    settingUpdated = true;
                    item.value = value;
                    break;
                }
            }

            // A setting not yet cached is appended with no userId.
            if (!settingUpdated) {
                SettingItem settingItem = new SettingItem();
                settingItem.conversationId = conversationId;
                settingItem.type = type;
                settingItem.value = value;
                cachedSettings.add(settingItem);
            }
            }
        }
    }

    public static void refreshSettings(UpdateListener listener) {
        // 30000 ms is 30 seconds since the last successful fetch.
        if (SessionHolder.isLoggedIn() && System.currentTimeMillis() - lastUpdateTime >= 30000) {
            updateAllParameter(listener);
        }
    }

}
