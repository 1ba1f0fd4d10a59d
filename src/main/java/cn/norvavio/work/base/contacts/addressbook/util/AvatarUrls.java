/*
 * Builds the default avatar reference: a thumbnail image URL on a host chosen by channel, or a
 * local avatar key when no thumbnail is wanted.
 */
package cn.norvavio.work.base.contacts.addressbook.util;

import cn.norvavio.work.base.util.AvatarUtils;
import cn.norvavio.work.base.util.ChannelUtils;
import cn.norvavio.work.base.util.CompanySettingsUtils;

public class AvatarUrls {
    public static String getDefaultAvatarUrl() {
        return getAvatarUrl(true);
    }

    public static String getAvatarUrl(boolean isThumbnail) {
        // A false isThumbnail returns early, so the ternary below only ever sees true and picks
        // 00_0.png.
        if(isThumbnail == false){
            return AvatarUtils.getDefaultAvatarKey();
        }
        // Channels that are not private use a fixed storage host; the rest take the company
        // document server URL and append /images/avatars/.
        return (ChannelUtils.isNotPrivatisationChannel() ? "https://storage.example/yun/avatars/" :
                getAvatarHost() + "/images/avatars/") + (isThumbnail ? "00_0.png" : "11_1.png");
    }


    private static String getAvatarHost() {
        return CompanySettingsUtils.getInstance().getDocServerUrlMain();
    }
}
