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
     * An id without a type part gets type 0 and keeps the whole id as its value.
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
        return new DecodedId(0, id);
    }

    /**
     * Drops leading zeros of a numeric value, so "3_042" and "3_42" name one contact.
     */
    public static String normalizeId(String id) {
        DecodedId decoded = decodeId(id);
        if (decoded.contactType == 0) {
            return id;
        }
        String value = decoded.contactValue;
        if (value.matches("\\d+")) {
            value = String.valueOf(Long.parseLong(value));
        }
        return encodeId(decoded.contactType, value);
    }
}
