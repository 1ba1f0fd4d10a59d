/*
 * Keys for values in the messaging module's persistent storage, each stored under its enum
 * constant name.
 */
package cn.norvavio.work.impub.common.persistent;

import cn.norvavio.work.base.datastorage.StorageKey;

public enum PersistentKey implements StorageKey {

    ALL_CHATROOMS_DATA_READY, CHATROOMS_NAMES_READY,

    /**聊天室相关信息*/

    CURRENT_CHATROOM_ID,

    CURRENT_CHATROOM_USER_COUNT,


    AUDIO_CALL_MODE,
    ENTER_SEND_MSG,
    MARKED_CONVERSATION,
    MARKED_NOT_INTERRUPT,
    PUBLIC_SERVICE_UN_READ,

    EASTER_EGG_SHOWED
    ;


    /**
     * Renaming a constant changes its stored key, so values saved under the old name are no longer
     * found.
     */
    @Override
    public String getKeyName() {
        return name();
    }

}
