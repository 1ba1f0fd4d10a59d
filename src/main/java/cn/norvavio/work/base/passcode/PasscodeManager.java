/*
 * Keeps the app passcode in encrypted public storage with a static in-memory copy. The string
 * NULL_CODE_VALUE means no passcode is set.
 */
package cn.norvavio.work.base.passcode;

import cn.norvavio.work.base.datastorage.common.PublicPersistentKeys;
import cn.norvavio.work.base.datastorage.common.PublicStorage;

public class PasscodeManager {

    /**
     * Shared by all callers and, once loaded, never reread from storage, so writes must go through
     * savePasscode to keep the two in step.
     */
    private static String cachedPasscode = null;

    public static String getPasscode() {
        if (cachedPasscode == null) {
            // A missing stored value yields the sentinel, which hasPasscode reads as no passcode.
            cachedPasscode = PublicStorage.getInstance().getEncryptedString(PublicPersistentKeys.KEY_PASSCODE, "NULL_CODE_VALUE");
        }
        return cachedPasscode;
    }

    public static void savePasscode(final String passcode) {
        cachedPasscode = passcode;
        PublicStorage.getInstance().putEncryptedString(PublicPersistentKeys.KEY_PASSCODE, passcode);
    }

    public static boolean hasPasscode() {
        return !"NULL_CODE_VALUE".equals(getPasscode());
    }
}
