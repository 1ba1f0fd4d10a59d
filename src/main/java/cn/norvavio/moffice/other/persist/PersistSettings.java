/*
 * Wraps one AppPersistence as a set of named string flags, most stored as "on" or "off" and a few
 * as "true" or "false". Every setter puts its value and saves at once, so each call rewrites the
 * whole file. Getters go through AppPersistence.get, so they reload if the file changed on disk.
 */
package cn.norvavio.moffice.other.persist;

import android.content.Context;

/**持久化设置 */
public class PersistSettings {

    private AppPersistence settings;
    private Context context;

    public PersistSettings(Context context) {
        this.context = context;
        settings = new AppPersistence(context);
    }

    public String getDeviceId() {
        return settings.get("CHECK_DEVICEID");
    }

    public void setDeviceId(String id) {
        settings.put("CHECK_DEVICEID", id);
        settings.save();
    }

    public boolean matches(String key, String value){
        String storedValue = settings.get(key);
        // A missing key never matches, even when value is null; otherwise the comparison uses
        // case-sensitive String.equals.
        if (storedValue == null) {
            return false;
        }
        return storedValue.equals(value);
    }

    public void putIfEnabled(String key, String value, boolean enabled){
        // When enabled is false, nothing is stored and the file is not rewritten.
        if (enabled) {
            settings.put(key, value);
            settings.save();
        }
    }

    public boolean isFirstStart() {
        String pro = settings.get("FIRST_START");
        // A missing key counts as a first start. Once a value is stored, only the exact string
        // "on" counts, so "ON" or "true" read as false.
        return pro == null ? true : pro.equals("on");
    }

    public boolean isOn(String key) {
        String devStatus = settings.get(key);
        // Missing keys default to on, unlike matches, which treats a missing key as no match.
        if (devStatus == null) {
            return true;
        }
        return devStatus.equals("on");
    }

    public void setFirstStart(boolean isFirstStart) {
        settings.put("FIRST_START", isFirstStart ? "on" : "off");
        settings.save();
    }

    public void setUploadUrlPath(String host){
        settings.put("HTTPUPLOADURLPATH", host);
        settings.save();
    }

    public void setWriterInkStartOnce(boolean bWriterShowOnOnce) {
        // Stores "true" or "false" rather than "on" or "off", so isOn would report this key as off
        // even when it is set to true.
        if (bWriterShowOnOnce) {
            settings.put("WRITERINKSTARTONCE", "true");
        }
        else {
            settings.put("WRITERINKSTARTONCE", "false");
        }
        settings.save();
    }

    public void setWriterInkInsertOnce(boolean bWriterInsertOnce) {
        if (bWriterInsertOnce) {
            settings.put("WRITERINKINSERTONCE", "true");
        }
        else {
            settings.put("WRITERINKINSERTONCE", "false");
        }
        settings.save();
    }

    public void setEditionFlag(boolean on) {
        settings.put("EDITION_FLAG", on ? "on" : "off");
        settings.save();
    }

    public void setExitFlag(boolean on) {
        settings.put("EXIT_FLAG", on ? "on" : "off");
        settings.save();
    }

    public void setCleanupFlag(boolean on) {
        settings.put("CLEANUP_FLAG", on ? "on" : "off");
        settings.save();
    }

    public void setRestartFlag(boolean on) {
        settings.put("RESTART_FLAG", on ? "on" : "off");
        settings.save();
    }

    public void setTipShowing(boolean on) {
        settings.put("TIP_SHOWING", on ? "on" : "off");
        settings.save();
    }

    /**
     * On unless a setting turned the home tips off.
     */
    public boolean isTipEnabled() {
        return isOn("TIP_ENABLED");
    }

    public void setCanAlertLegalize(boolean bAlert) {
        settings.put("JP_CAN_ALERT_LEGALIZE", bAlert ? "on" : "off");
        settings.save();
    }

    public void setHandwriteStartOnce(boolean isOnce) {
        if (isOnce) {
            settings.put("HANDWRITESTARTONCE", "true");
        }
        else {
            settings.put("HANDWRITESTARTONCE", "false");
        }
        settings.save();
    }


}
