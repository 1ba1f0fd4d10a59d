/*
 * Recognises public account ids: either one fixed main id, or any 32-character id made of a fixed
 * prefix followed only by digits.
 */
package cn.norvavio.work.impub.utils;

import android.text.TextUtils;

public class AccountIdUtils {
    private static final String MAIN_ACCOUNT_ID = "Gk096TZWcXZvbFr39P23dg";

    private static final String PREFIX = "264_";

    private static final int ID_LENGTH = 32;

    public static boolean isValidAccount(String id) {
        boolean result = false;

        // The main id is accepted before the length check, so it need not meet the other rules.
        if (MAIN_ACCOUNT_ID.equals(id)) {
            result = true;
        } else if (TextUtils.isEmpty(id) || id.length() != ID_LENGTH) {
            result = false;
        } else if (!id.startsWith(PREFIX)) {
            result = false;
        } else {
            // The 28 characters after the 4-character prefix must all be digits; for example
            // "264_" followed by 28 digits passes.
            id = id.substring(PREFIX.length());
            result = TextUtils.isDigitsOnly(id);
        }

        return result;
    }

    /**
     * 判断某个id是否是ownerId的其中一个公共号
     *
     * @param ownerId   拥有者的id, 目前未使用
     * @param accountId 公共号id
     * @return true,  公共号id是ownerId的另外一个
     */
    public static boolean isValidAccountOf(String ownerId, String accountId) {
        return isValidAccount(accountId);
    }

    public static String getOfficialAccountLabel(String ownerId, String accountId) {
        return "公众号";
    }

    public static boolean isMainAccount(String accountId) {
        // Only the fixed main id matches, not other valid accounts.
        return MAIN_ACCOUNT_ID.equals(accountId);
    }
}
