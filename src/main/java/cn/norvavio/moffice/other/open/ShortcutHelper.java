/*
 * Builds, recognizes and decodes desktop shortcuts. sendToDesktop turns a DocsItem into
 * ShortcutInfo, wraps it in the launch Intent from ShortcutEntryActivity.buildSendIntent and
 * broadcasts a launcher INSTALL_SHORTCUT request; when the shortcut is tapped,
 * ShortcutEntryActivity and ShortcutDispatcher decode the same extras through
 * ShortcutInfo.fromIntent. writeToIntent and fromIntent share the extra keys, and the
 * IS_HANDLE_DESK_SHORTCUT_INFO mark tells the receiver that the Intent came through the entry
 * activity.
 */
package cn.norvavio.moffice.other.open;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import cn.norvavio.moffice.other.StringUtils;
import cn.norvavio.moffice.other.docsinfo.DocsInfoUtil;
import cn.norvavio.moffice.other.docsinfo.DocsItem;
import cn.norvavio.moffice.other.docsinfo.DocsType;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.moffice.resource.R;

import java.io.File;

public class ShortcutHelper {

    public static void sendToDesktop(Context activity, DocsItem item) {

        Intent intent = null;
        // item must be non-null; items that are neither document nor file types give null info, so
        // nothing is broadcast and no toast shows.
        ShortcutInfo info = ShortcutInfo.fromDocsInfo(item);
        String openFrom = "app_openfrom_home_shortcut";
        intent = buildInstallIntent(activity, info, openFrom);
        if (intent != null) {
            // open_app_from is put on the install broadcast, not on the shortcut's own launch
            // Intent.
            intent.putExtra("open_app_from", 3);
            activity.sendBroadcast(intent);
            ToastUtil.showToastText(activity, activity.getString(R.string.home_send_to_desktop_shortcut_done),1);
        }
    }

    /**
     * Returns null when info is null, when no name can be formed (an app without displayName, a
     * file with an empty path) or when the send Intent is null.
     */
    private static Intent buildInstallIntent(Context activity, ShortcutInfo info, String openFrom) {
        if (info == null)
            return null;
        String name = null;
        if (ShortcutInfo.TYPE_APP == info.type) {
            name = info.displayName;
        } else if (ShortcutInfo.TYPE_FILE == info.type && !TextUtils.isEmpty(info.filePath)) {
            File file = new File(info.filePath);
            // For a file shortcut the label source is the last path segment, e.g.
            // /sdcard/a/report.docx gives report.docx; the full name, extension included, also
            // picks the icon below.
            name = file.getName();
        }
        if (TextUtils.isEmpty(name))
            return null;
        //record shortcutInfo
        Intent shortcutIntent = ShortcutEntryActivity.buildSendIntent(activity, openFrom);
        if (shortcutIntent == null)
            return null;
        ShortcutInfo.writeToIntent(shortcutIntent, info);
        Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // duplicate=false asks the launcher not to add a second shortcut with the same name.
        intent.putExtra("duplicate", false);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, StringUtils.removeExtension(name));
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(activity, DocsType.iconForPath(name));
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        return intent;
    }

    public static boolean isEnterHomeIntent(Intent intent) {
        // Matches the action startHomeActivity sets on the Intent it sends to OpenFileCheck.
        return intent == null ? false : "cn.norvavio.moffice.intent.action.deskshortcut.enter_home".equals(intent.getAction());
    }

    public static void markHandleDeskShortcut(Intent intent, boolean mark) {
        if (intent != null) {
            intent.putExtra("IS_HANDLE_DESK_SHORTCUT_INFO", mark);
        }
    }

    public static boolean isHandleShortcut(Intent intent) {
        // Requires both the mark and a parseable ShortcutInfo, so a marked Intent with missing
        // keys is rejected.
        return intent != null && //
                intent.getBooleanExtra("IS_HANDLE_DESK_SHORTCUT_INFO", false) //
                && ShortcutInfo.fromIntent(intent) != null;
    }

    static boolean isAppShortcut(ShortcutInfo shortcutInfo) {
        return shortcutInfo != null && ShortcutInfo.TYPE_APP == shortcutInfo.type;
    }

    static boolean isFileShortcut(ShortcutInfo shortcutInfo) {
        return shortcutInfo != null && ShortcutInfo.TYPE_FILE == shortcutInfo.type;
    }

    /**
     * Checks only that the manifest requests the launcher INSTALL_SHORTCUT permission, not whether
     * it is granted; any failure while reading package info returns false.
     */
    public static boolean hasInstallPermission(Context activity) {
        activity = activity.getApplicationContext();
        try {
            PackageManager pm = activity.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] permissions = pi.requestedPermissions;
            if (permissions != null && permissions.length > 0) {
                for (String perm : permissions) {
                    if ("com.android.launcher.permission.INSTALL_SHORTCUT".equals(perm))
                        return true;
                }
            }
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * Flat carrier of shortcut data: app shortcuts use displayName, appFilePath, sourceName,
     * sourceUrl and inRecent, file shortcuts only filePath.
     */
    static class ShortcutInfo {
        static final int TYPE_APP = 1;
        /**
         * TYPE_FILE is 0, the default of an int field, so a new ShortcutInfo counts as a file
         * shortcut until type is set.
         */
        static final int TYPE_FILE = 0;

        int type;
        String displayName;
        String appFilePath;
        String sourceName; // app使用
        String sourceUrl;
        String filePath; // file使用
        boolean inRecent = false;

        /**
         * intent must be non-null. A missing k_t reads as -1 and gives null; an app shortcut needs
         * all four strings non-empty and a file shortcut a non-empty path, otherwise null;
         * inRecent defaults to false.
         */
        static ShortcutInfo fromIntent(Intent intent) {
            int type = intent.getIntExtra("k_t", -1);
            if (TYPE_APP == type) {
                ShortcutInfo info = new ShortcutInfo();
                info.type = type;
                String value = intent.getStringExtra("k_r_s");
                if (TextUtils.isEmpty(value)) {
                    return null;
                }
                info.sourceName = value;
                value = intent.getStringExtra("k_r_u");
                if (TextUtils.isEmpty(value)) {
                    return null;
                }
                info.sourceUrl = value;
                value = intent.getStringExtra("k_r_f");
                if (TextUtils.isEmpty(value)) {
                    return null;
                }
                info.appFilePath = value;
                value = intent.getStringExtra("k_r_n");
                if (TextUtils.isEmpty(value)) {
                    return null;
                }
                info.displayName = value;
                info.inRecent = intent.getBooleanExtra("k_i_r_3", false);
                return info;
            }
            if (TYPE_FILE == type) {
                ShortcutInfo info = new ShortcutInfo();
                info.type = type;
                String value = intent.getStringExtra("k_f_p");
                if (TextUtils.isEmpty(value)) {
                    return null;
                }
                info.filePath = value;
                return info;
            }
            return null;
        }

        /**
         * docsInfo must be non-null; any type that is neither document nor file returns null.
         */
        static ShortcutInfo fromDocsInfo(DocsItem docsInfo) {
            ShortcutInfo info = new ShortcutInfo();
            if (DocsInfoUtil.isDocType(docsInfo.type) || DocsInfoUtil.isFileType(docsInfo.type)) {
                info.type = TYPE_FILE;
                info.filePath = docsInfo.path;
            } else {
                info = null;
            }
            return info;
        }

        /**
         * info must be non-null. The keys written here are the ones fromIntent reads, so a round
         * trip restores the same fields, though an app record with any empty string won't parse
         * back; other types add nothing to the Intent.
         */
        static void writeToIntent(Intent intent, ShortcutInfo info) {
            Bundle b = new Bundle();
            if (TYPE_APP == info.type) {
                b.putInt("k_t", info.type);
                b.putString("k_r_n", info.displayName);
                b.putString("k_r_f", info.appFilePath);
                b.putString("k_r_s", info.sourceName);
                b.putString("k_r_u", info.sourceUrl);
                b.putBoolean("k_i_r_3", info.inRecent);
            } else if (TYPE_FILE == info.type) {
                b.putInt("k_t", info.type);
                b.putString("k_f_p", info.filePath);
            } else {
                return;
            }
            // putExtras merges into the existing extras, so the KEY_GA_TO_SEND value from
            // buildSendIntent stays.
            intent.putExtras(b);
        }
    }
}
