/*
 * Defines the screen types that can be opened and the two callbacks registered for each: one
 * builds the Intent for a screen, the other restores a screen from a Bundle.
 */
package cn.norvavio.work.base.contacts.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public interface ILauncher {

    enum UIType {
        SelectUsersUI,
        UserDetailInfoUI,
        PrivateChatUI,
        GroupChatUI,
        Discussion,
        GroupChatUITWO,
        GroupChatListUI,
        ChatListUI,
        VideoUI,
        BeInviteVideoUI,
        ChatroomSelectUsersUI;

        /**
         * Returns null when the extra is absent and throws ClassCastException if it holds another
         * Serializable type.
         */
        public static UIType fromIntent(Intent intent, String key) {
            return (UIType) intent.getSerializableExtra(key);
        }
    }

    interface LaunchIntentBuilder {
        /**
         * Build the jump Intent for a UI type
         */
        Intent buildIntent(Context context, Bundle bundle) throws Exception;
    }

    interface RecoveryHandler {
        boolean recover(Bundle bundle);
    }
}
