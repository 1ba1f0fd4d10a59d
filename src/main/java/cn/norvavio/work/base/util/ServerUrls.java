/*
 * Chooses server base URLs: a value from ServerConfig wins when set, otherwise built-in defaults
 * apply, and for the account URL the default is picked by the channel from ChannelUtils.
 */
package cn.norvavio.work.base.util;

import android.text.TextUtils;

public class ServerUrls {

    public static String getCloudUrl() {
        // The check is made on the host, while the value returned is the full URL from getYunUrl.
        if (!TextUtils.isEmpty(ServerConfig.getInstance().getYunHost())) {
            return ServerConfig.getInstance().getYunUrl();
        }
        return "http://cloud.example";
    }

    public static String getAccountUrl() {
        if (!TextUtils.isEmpty(ServerConfig.getInstance().getAccountUrl())) {
            // Channel names are compared case-insensitively and the first match wins, so the exact
            // names are checked before the park and partner flags; an unknown channel gets the
            // final default.
            return ServerConfig.getInstance().getAccountUrl();
        }else if ( "pub_inner".equalsIgnoreCase(ChannelUtils.getChannel())){
            return "http://10.20.189.218:35000";
        } else if ( "pub_test".equalsIgnoreCase(ChannelUtils.getChannel())) {
            return "https://account.example";
        } else if ("privatisation_dev".equalsIgnoreCase(ChannelUtils.getChannel())) {
            return "http://account.dev.example";
        } else if ("privatisation_icbc".equalsIgnoreCase(ChannelUtils.getChannel())) {
            return "http://account.bank.example";
        } else if ("privatisation_icbc_test".equalsIgnoreCase(ChannelUtils.getChannel())) {
            return "http://account.bank.example";
        } else if(ChannelUtils.isParkChannel()){
            return "http://account.campus.example";
        }else if (ChannelUtils.isPartnerChannel()) {
            return "http://account.partner.example";
        }else {
            return "https://account.example";
        }
    }
}
