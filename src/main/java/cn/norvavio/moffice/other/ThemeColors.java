/*
 * Maps an app id to the color resource ids for its theme, its text and its title bar, and also
 * builds a one-button OK dialog. getPanelBgColor is the only method here that consults the
 * VersionManager singleton, so its result depends on the market id that singleton holds.
 */
package cn.norvavio.moffice.other;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.norvavio.moffice.res.R;

public class ThemeColors {

    /**
     * appID_home has no case here and falls to the default, which is the home theme color. A null
     * appid makes the switch throw NullPointerException.
     */
    public static int getThemeColor(Define.AppID appid) {
        switch (appid) {
            case appID_writer:
                return R.color.phone_public_writer_theme_color;
            case appID_spreadsheet:
                return R.color.phone_public_ss_theme_color;
            case appID_presentation:
                return R.color.phone_public_ppt_theme_color;
            case appID_pdf:
                return R.color.phone_public_pdf_theme_color;
            default:
                return R.color.phone_public_home_theme_color;
        }
    }

    /**
     * The OK button's listener runs action only when it is non-null, so callers may pass null. No
     * other button is added here.
     */
    public static Dialog createOkDialog(Context context, String tips, final Runnable action) {
        CustomDialog2 alert = new CustomDialog2(context);
        return alert.setMessage(tips).setPositiveButton(context.getString(R.string.public_ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (action != null) {
                    action.run();
                }
            }
        });
    }

    /**
     * Unlike getThemeColor, home has its own case here, and the default covers every other app id.
     */
    public static int getTextColor(Define.AppID appid) {
        switch (appid) {
            case appID_writer:
                return R.color.public_writer_theme_textcolor;
            case appID_spreadsheet:
                return R.color.public_ss_theme_textcolor;
            case appID_presentation:
                return R.color.public_ppt_theme_textcolor;
            case appID_pdf:
                return R.color.public_pdf_theme_textcolor;
            case appID_home:
                return R.color.public_home_theme_textcolor;
            default:
                return R.color.public_default_theme_textcolor;
        }
    }

    public static int getTitlebarBg(Define.AppID appid) {
        switch (appid) {
            case appID_writer:
                return R.color.public_titlebar_writer_bg;
            case appID_spreadsheet:
                return R.color.public_titlebar_ss_bg;
            case appID_presentation:
                return R.color.public_titlebar_ppt_bg;
            case appID_pdf:
                return R.color.public_titlebar_pdf_bg;
            default:
                return R.color.public_titlebar_default_bg;
        }
    }

    /**
     * Presentation gets the dedicated panel color unless the singleton's market check on this line
     * passes. Every other app, and presentation on the markets that check matches, falls back to
     * getThemeColor.
     */
    public static int getPanelBgColor(Define.AppID appid) {
        if (appid.equals(Define.AppID.appID_presentation) && !VersionManager.getInstance().isAmazon()) {
            return R.color.phone_public_panel_bg_color;
        }
        return ThemeColors.getThemeColor(appid);
    }
}
