package cn.norvavio.work.base;

import android.text.TextUtils;

/**
 * Contact ids as "type_value", e.g. "3_42" for group 42 and "4_7" for user 7.
 */
public class ContactIdCodec {

    public static String encodeId(int type, String value) {
        return type + "_" + value;
    }

    /**
     * An id without a type part keeps the whole id as its value: a person's user id (digits only,
     * as the contact book and the chat name people) has type 4, any other type 0.
     */
    public static DecodedId decodeId(String id) {
        if (TextUtils.isEmpty(id)) {
            return new DecodedId(0, "");
        }
        int sep = id.indexOf('_');
        if (sep > 0) {
            try {
                return new DecodedId(Integer.parseInt(id.substring(0, sep)), id.substring(sep + 1));
            } catch (NumberFormatException e) {
                // not a typed id
            }
        }
        return new DecodedId(TextUtils.isDigitsOnly(id) ? 4 : 0, id);
    }

    /**
     * Drops leading zeros of a numeric value, so "3_042" and "3_42" name one contact.
     */
    public static String normalizeId(String id) {
        DecodedId decoded = decodeId(id);
        if (decoded.contactValue.equals(id)) {
            return id;
        }
        String value = decoded.contactValue;
        if (value.matches("\\d+")) {
            value = String.valueOf(Long.parseLong(value));
        }
        return encodeId(decoded.contactType, value);
    }
}
