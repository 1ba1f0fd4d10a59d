package cn.norvavio.work.echat.widgets.provider;

import android.net.Uri;

import io.rong.imkit.RongContext;
import io.rong.imlib.model.UserInfo;

/**
 * Row provider for "private" conversations: the same row as a group's, with the title and portrait
 * of the other user.
 */
public class CustomConversationProvider extends ConversationListProvider {

    @Override
    public String conversationType() {
        return "private";
    }

    @Override
    public String getTitle(String userId) {
        UserInfo userInfo = RongContext.getInstance().getUserInfoFromCache(userId);
        return (userInfo != null && userInfo.getName() != null) ? userInfo.getName() : userId;
    }

    @Override
    public Uri getPortraitUri(String userId) {
        UserInfo userInfo = RongContext.getInstance().getUserInfoFromCache(userId);
        return userInfo != null ? userInfo.getPortraitUri() : null;
    }
}
