/*
 * Reads the server parameter set "newthemeshop" and returns a ShopConfig holding the shop URL and
 * a feature switch, both taken from its key/value extras. It returns null when the parameters are
 * missing, report a non-zero result, have a status other than "on", carry no extras, or throw.
 */
package cn.norvavio.moffice.main.local.home.newui.theme.newtheme;

import android.text.TextUtils;

import cn.norvavio.moffice.main.common.ServerParamsUtil;

/**
 * 
 * 皮肤商店加载类
 *
 */

public class ThemeShopConfigLoader {

    static public class ShopConfig {
        /**
         * Becomes true only when a newthemeswitch extra equals exactly "on". url stays null if
         * there is no newthemeurl extra.
         */
        public boolean switchOn = false;
        public String url;
    }

    public static ShopConfig loadShopConfig() {
        ShopConfig shopConfig = null;
        try {
            ServerParamsUtil.Params params = ServerParamsUtil.getParams("newthemeshop");

            if (params == null || params.result != 0) {
                return null;
            }
            if (!"on".equals(params.status)) {// 关闭
                return null;
            } else {
                if (params.extras == null) {
                    return null;
                }
                shopConfig = new ShopConfig();
                for (ServerParamsUtil.Extras e : params.extras) {
                    // Entries with an empty key or value are skipped, and a repeated newthemeurl
                    // keeps its last value.
                    if (TextUtils.isEmpty(e.key) || TextUtils.isEmpty(e.value)) {
                        continue;
                    }
                    if ("newthemeswitch".equals(e.key)) {
                        if ("on".equals(e.value)) {
                            shopConfig.switchOn = true;
                        }
                    }
                    if ("newthemeurl".equals(e.key)) {
                        shopConfig.url = e.value;
                    }

                }
            }
        } catch (Exception e) {
            shopConfig = null;
        }
        return shopConfig;
    }

}
