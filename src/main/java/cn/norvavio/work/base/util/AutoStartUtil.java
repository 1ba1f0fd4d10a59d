/*
 * Shows a prompt asking the user to let the app start automatically, and opens the system screen
 * where that is set. The "setOpenStart" flag in a private preferences file decides whether the
 * prompt appears. Only the positive button sets that flag, so choosing exit lets the prompt show
 * again on the next call. The settings screen is chosen from the ROM type that RomUtil reports,
 * with the general settings screen as a fallback.
 */
package cn.norvavio.work.base.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import cn.norvavio.work.base.R;
import cn.norvavio.work.base.widget.CustomDialog;

public class AutoStartUtil {

    /**
     * The listener may be null and is forwarded only the negative button's click.
     */
    public static void showAutoStartDialog(final Context context, final DialogInterface.OnClickListener listener) {
        final SharedPreferences sp = context.getSharedPreferences("WPSWorkSetting", Context.MODE_PRIVATE);
        boolean hasShow = sp.getBoolean("setOpenStart", false);
        if (hasShow) {
            return;
        }

        CustomDialog dialog = new CustomDialog(context);
        String s = String.format(context.getResources().getString(R.string.public_openstartrun),
            ChannelUtils.getAppName());
        dialog.setMessage(s);
        dialog.setNegativeButton(R.string.public_exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(dialog, which);
                }
            }
        });

        dialog.setPositiveButton(R.string.public_go, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                openAutoStartSettings(context);
                // Written only on this path, so the prompt never shows again once the user chose
                // to go, even below API 23 where nothing opened.
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("setOpenStart", true);
                editor.apply();
            }
        });
        dialog.show();
    }


    public static boolean isEmui(){
        // Below API 23 (M) this reports false whatever the ROM is, the same cutoff
        // openAutoStartSettings uses.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            return false;
        }else{
            String systemType = RomUtil.getRomType();
            if(systemType.equals("sys_emui")){
                return true;
            }else{
                return false;
            }
        }
    }

    private static void  openAutoStartSettings(Context context){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            return;
        }
        String systemType = RomUtil.getRomType();
        Intent intent = new Intent();
        // For any other ROM type the intent has neither component nor action, so starting it is
        // expected to fail and land in the catch.
        if(systemType.equals("sys_emui")){
            // open for Huawei
            intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"));
        }else if (systemType.equals("sys_miui")) {
            intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // Any failure to start the chosen screen falls back to the system's main settings.
            Intent settingsIntent = new Intent(Settings.ACTION_SETTINGS);
            context.startActivity(settingsIntent);
        }
    }
}
