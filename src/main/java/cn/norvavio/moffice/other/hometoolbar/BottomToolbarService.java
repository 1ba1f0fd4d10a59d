/*
 * Fetches the home bottom toolbar entries from a server, saves them per language, and returns the
 * saved list filtered and sorted. startLoading runs LoadBottomToolbarTask in the background, which
 * reads the url and refresh interval from server params and skips the request while the last fetch
 * for the current language is within that interval. Otherwise it posts device and app parameters,
 * copies known extras onto each bean and saves the list. Back on the main thread the stored
 * listener is told to refresh when items arrived, and getCachedItems then reads the saved list,
 * drops entries that fail the time, status, premium, crowd or validity checks, and orders the rest
 * by weight.
 */
package cn.norvavio.moffice.other.hometoolbar;

import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import cn.norvavio.moffice.main.common.ServerParamsUtil;
import cn.norvavio.moffice.main.framework.datastorage.PersistentsMgr;
import cn.norvavio.moffice.other.Define;
import cn.norvavio.moffice.other.NetworkUtils;
import cn.norvavio.moffice.other.OfficeApplication;
import cn.norvavio.moffice.other.StringUtils;
import cn.norvavio.moffice.other.VersionManager;
import cn.norvavio.moffice.other.common.ThemeUtils;
import cn.norvavio.moffice.other.util.DateUtil;
import cn.norvavio.work.base.GsonUtil;
import cn.norvavio.moffice.res.R;
import cn.norvavio.moffice.util.AdPolicy;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

public class BottomToolbarService {
    /**
     * Set by startLoading and read only when a task finishes, so a finishing task always calls the
     * most recently given listener.
     */
    private PhoneHomeBottomToolbar.ToolbarCallback listener;
    private LoadBottomToolbarTask loadTask;

    /**
     * Constant names are compared with Extras.key in parseItems, so renaming a constant changes
     * which JSON key it matches.
     */
    public enum keyType {
        itemTag,
        title,
        localIcon,
        onlineIcon,
        showIconType,
        showTipsType,
        tipsText,
        tipsVersion,
        switchMode,
        crowd,
        premium,
        netUrl
    }

    private class LoadBottomToolbarTask extends AsyncTask<Void, Void, List<BottomToolbarItemBean>> {
        private LoadBottomToolbarTask() {
        }

        @Override
        protected List<BottomToolbarItemBean> doInBackground(Void... params) {
            try {
                String url = BottomToolbarService.getServerUrl();
                // Without a configured url the task neither sends a request nor touches the saved
                // timestamp.
                if (TextUtils.isEmpty(url)) {
                    return null;
                }
                long intervale;
                long nowTime = System.currentTimeMillis();
                String intervalInSvr = ServerParamsUtil.getServerValue("home_bottom_toolbar", "internal");
                try {
                    // server value is given in minutes
                    intervale = Long.parseLong(intervalInSvr) * 60000L;
                } catch (Exception e) {
                    // Used when the server value is missing or not a number; for example a value
                    // of "30" gives 30 × 60000 = 1,800,000 ms, the same as this fallback.
                    intervale = 1800000;
                }
                // A missing timestamp reads as 0, so the first fetch for a language always goes
                // ahead; Math.abs also blocks a fetch when the saved time lies ahead of the clock
                // by no more than the interval.
                if (Math.abs(nowTime - PersistentsMgr.getDefault().getLong("timebottomToolbar" + ThemeUtils.getLanguageSuffix(ThemeUtils.isChinese()), 0)) <= intervale) {
                    return null;
                }
                // parseItems returns null for an empty response, and in that case nothing is
                // saved.
                List<BottomToolbarItemBean> listItem = parseItems(NetworkUtils.postForString(url, BottomToolbarService.this.buildRequestParams(), null));
                if (listItem != null) {
                    // parseItems returns an ArrayList, so this cast holds.
                    BottomToolbarService.this.saveItems((ArrayList<BottomToolbarItemBean>) listItem);
                }
                // Written even when parsing gave null, so a failed or empty response still waits
                // out the full interval; an exception thrown earlier skips this line and leaves
                // the old time.
                PersistentsMgr.getDefault().putLong("timebottomToolbar" + ThemeUtils.getLanguageSuffix(ThemeUtils.isChinese()), System.currentTimeMillis());
                return listItem;
            } catch (Exception e2) {
                Log.d("cardbaseService", "Exception", e2);
                return null;
            }
        }

        /**
         * Expects a JSON object whose "params" member is a string holding the JSON array of items.
         */
        private ArrayList<BottomToolbarItemBean> parseItems(String params) {
            ArrayList<BottomToolbarItemBean> listItem = null;
            if (TextUtils.isEmpty(params)) {
                return null;
            }
            try {
                JSONObject dataObj = new JSONObject(params);
                Gson gson = GsonUtil.getExposeGson();
                // A missing "params" key throws here and the catch returns null, because nothing
                // was parsed yet.
                listItem = (ArrayList) gson.fromJson(dataObj.getString("params"), new TypeToken<ArrayList<BottomToolbarItemBean>>() {
                }.getType());
                if (listItem == null) {
                    return null;
                }
                for (BottomToolbarItemBean itemValue : listItem) {
                    if (itemValue.extras == null) {
                        continue;
                    }
                    // copy the known extras onto the bean's own fields
                    for (BottomToolbarItemBean.Extras extras : itemValue.extras) {
                        if (keyType.itemTag.name().equals(extras.key)) {
                            itemValue.itemTag = extras.value;
                        } else if (keyType.localIcon.name().equals(extras.key)) {
                            itemValue.localIcon = extras.value;
                        } else if (keyType.onlineIcon.name().equals(extras.key)) {
                            itemValue.onlineIcon = extras.value;
                        } else if (keyType.showTipsType.name().equals(extras.key)) {
                            itemValue.showTipsType = extras.value;
                        } else if (keyType.tipsText.name().equals(extras.key)) {
                            itemValue.tipsText = extras.value;
                        } else if (keyType.tipsVersion.name().equals(extras.key)) {
                            try {
                                // A non-numeric value is dropped silently, leaving tipsVersion at
                                // its parsed or default value.
                                itemValue.tipsVersion = Integer.parseInt(extras.value);
                            } catch (Exception e) {
                            }
                        } else if (keyType.switchMode.name().equals(extras.key)) {
                            itemValue.switchMode = extras.value;
                        } else if (keyType.crowd.name().equals(extras.key)) {
                            itemValue.crowd = extras.value;
                        } else if (keyType.premium.name().equals(extras.key)) {
                            itemValue.premium = extras.value;
                        } else if (keyType.netUrl.name().equals(extras.key)) {
                            itemValue.netUrl = extras.value;
                        }
                    }
                }
                return listItem;
            } catch (Exception ex) {
                ex.printStackTrace();
                // If the extras loop fails part way, the list is returned with only some beans
                // filled from their extras.
                return listItem;
            }
        }

        @Override
        protected void onPostExecute(List<BottomToolbarItemBean> result) {
            // onPostExecute runs on the main thread, so the listener is called there.
            notifyLoaded(result);
        }

        protected void notifyLoaded(List<BottomToolbarItemBean> listItem) {
            // onRefresh gets no items; the new list is reachable only through the saved copy read
            // by getCachedItems, and an empty or null result causes no call.
            if (listItem != null && listItem.size() > 0 && BottomToolbarService.this.listener != null) {
                BottomToolbarService.this.listener.onRefresh();
            }
        }
    }

    /**
     * Returns the last non-empty "url" extra of the home_bottom_toolbar params, or null when there
     * is none or the lookup throws.
     */
    public static String getServerUrl() {
        String serverURL = null;
        try {
            for (ServerParamsUtil.Extras extrasItem : ServerParamsUtil.getParams("home_bottom_toolbar").extras) {
                if (!TextUtils.isEmpty(extrasItem.key) && !TextUtils.isEmpty(extrasItem.value)) {
                    if ("url".equals(extrasItem.key)) {
                        serverURL = extrasItem.value;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serverURL;
    }

    private boolean isStatusOn(BottomToolbarItemBean model) {
        // The check ignores case, so "ON" passes, while a null status fails.
        return "on".equalsIgnoreCase(model.status);
    }

    private boolean isPremiumAllowed(BottomToolbarItemBean model) {
        String premium = model.premium;
        // An empty premium value places no restriction on the entry.
        if (TextUtils.isEmpty(premium) || AdPolicy.isPremiumAllowed(premium)) {
            return true;
        }
        return false;
    }

    private boolean isCrowdMatched(BottomToolbarItemBean model) {
        String crowd = model.crowd;
        // An empty crowd value matches every user.
        if (TextUtils.isEmpty(crowd) || AdPolicy.isInAdCrowd(crowd)) {
            return true;
        }
        return false;
    }

    private boolean isOutOfEffectTime(BottomToolbarItemBean model) {
        boolean isExpired = false;
        long now = System.currentTimeMillis();
        // parseTime yields 0 for an unreadable time, so a bad effectTime never counts as too
        // early, since now < 0 is false.
        boolean isTooEarly = model.effectTime != null && now < parseTime(model.effectTime);
        // A bad exceedTime also parses to 0, and now > 0 always holds, so such an entry is always
        // treated as expired.
        if (model.exceedTime != null && now > parseTime(model.exceedTime)) {
            isExpired = true;
        }
        if (isTooEarly || isExpired)
            return true;
        return false;
    }

    private boolean isValidItem(BottomToolbarItemBean itemBean) {
        // These four fields are required for every entry; the later tag and icon checks also
        // require itemTag and localIcon to name registered enum constants.
        if (TextUtils.isEmpty(itemBean.name) || TextUtils.isEmpty(itemBean.status) || TextUtils.isEmpty(itemBean.itemTag) || TextUtils.isEmpty(itemBean.localIcon)) {
            return false;
        }
        // these tags open network content and need a switch mode and url
        if (PhoneHomeBottomToolbar.TagType.duobao.name().equals(itemBean.itemTag) || PhoneHomeBottomToolbar.TagType.mall.name().equals(itemBean.itemTag) || PhoneHomeBottomToolbar.TagType.read.name().equals(itemBean.itemTag)) {
            if (TextUtils.isEmpty(itemBean.switchMode) || TextUtils.isEmpty(itemBean.netUrl)) {
                return false;
            }
        }
        boolean isRegistered = false;
        // The itemTag must equal the name of a PhoneHomeBottomToolbar.TagType constant exactly,
        // including case.
        for (PhoneHomeBottomToolbar.TagType value : PhoneHomeBottomToolbar.TagType.values()) {
            if (value.name().equals(itemBean.itemTag)) {
                isRegistered = true;
                break;
            }
        }
        if (!isRegistered) {
            return false;
        }
        boolean isLocalIconRegistered = false;
        // The localIcon must name a PhoneHomeBottomToolbar.LocalIconType constant, and the result
        // of this lookup is the method's result.
        for (PhoneHomeBottomToolbar.LocalIconType value : PhoneHomeBottomToolbar.LocalIconType.values()) {
            if (value.name().equals(itemBean.localIcon)) {
                isLocalIconRegistered = true;
                break;
            }
        }
        return isLocalIconRegistered;
    }

    public ArrayList<BottomToolbarItemBean> getCachedItems() {
        ArrayList<BottomToolbarItemBean> listItem = null;
        try {
            // Uses the same group and language-suffixed key as saveItems, so each language reads
            // only the list saved for it; null is returned when nothing is saved.
            listItem = (ArrayList<BottomToolbarItemBean>) PersistentsMgr.getDefault().getObject("wps_push_info".concat("bottomToolbar"), "bottomToolbar" + ThemeUtils.getLanguageSuffix(ThemeUtils.isChinese()));
            if (listItem != null) {
                Iterator<BottomToolbarItemBean> iterator = listItem.iterator();
                while (iterator.hasNext()) {
                    BottomToolbarItemBean item = iterator.next();
                    // The checks short-circuit in this order, and removing through the iterator
                    // changes the list that storage returned.
                    if (isOutOfEffectTime(item) || !isStatusOn(item) || !isPremiumAllowed(item) || !isCrowdMatched(item) || !isValidItem(item)) {
                        iterator.remove();
                    }
                }
                // Ascending weight, so an entry with weight 1 comes before one with weight 5, and
                // entries with equal weight compare as equal.
                Collections.sort(listItem, new Comparator<BottomToolbarItemBean>() {
                    @Override
                    public int compare(BottomToolbarItemBean o1, BottomToolbarItemBean o2) {
                        return o1.weight - o2.weight;
                    }
                });
            }
        } catch (Exception e) {
            // An exception during filtering returns the list as it stands, with some entries
            // possibly still unchecked.
            e.printStackTrace();
        }
        return listItem;
    }

    public boolean saveItems(ArrayList<BottomToolbarItemBean> listItem) {
        // Saves the unfiltered list; the filtering happens each time getCachedItems reads it.
        return PersistentsMgr.getDefault().putObject("wps_push_info".concat("bottomToolbar"), "bottomToolbar" + ThemeUtils.getLanguageSuffix(ThemeUtils.isChinese()), listItem);
    }

    private String buildRequestParams() {
        OfficeApplication application = OfficeApplication.getInstanceFromBase();
        // zone is the raw offset converted to whole hours, for example 28,800,000 ms / 60 / 60000
        // = 8; a half-hour zone such as 19,800,000 ms truncates to 5.
        return StringUtils.format("version=%s&firstchannel=%s&channel=%s&deviceid=%s&package=%s&lang=%s&devicetype=%s&beta=%s&sdkversion=%s&zone=%d", new Object[]{application.getString(R.string.app_version), application.getCustomDefine(), application.getChannel(), Define.versionName, application.getPackageName(), Define.langCode, "", VersionManager.isBeta() ? "true" : "false", String.valueOf(Build.VERSION.SDK_INT), Integer.valueOf((TimeZone.getDefault().getRawOffset() / 60) / 60000)});
    }

    /**
     * Reads "yyyy-MM-dd HH:mm" in epoch milliseconds and returns 0 when the text is null,
     * unreadable or yields no date.
     */
    public long parseTime(String time) {
        try {
            Date date = DateUtil.parseWithPattern(time, "yyyy-MM-dd HH:mm");
            if (date != null) {
                return date.getTime();
            }
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Each call replaces the listener and starts a new task, because an AsyncTask instance runs
     * only once; an earlier task still running will report to the new listener. AsyncTask requires
     * execute to be called on the main thread.
     */
    public void startLoading(PhoneHomeBottomToolbar.ToolbarCallback listener) {
        this.listener = listener;
        this.loadTask = new LoadBottomToolbarTask();
        this.loadTask.execute(new Void[0]);
    }
}
