/*
 * Reads an optional sign and then decimal digits up to a delimiter. The digits are gathered as a
 * negative number, so Integer.MIN_VALUE fits without overflow. The sign is applied only at the
 * end, and an empty field yields 0.
 */
package cn.norvavio.work.base.contacts.common.analysispackage.dataformat;

public class IntParser extends BaseParser<Integer> {
    private int readDigits(StringCursor cursor, boolean negative) throws ParseException {
        int result = 0;
        char c;
        // we think the format of 'Int' is:(-|+|ε)(0-9)*,"(-|+|ε)" means -|+|空字符
        while (cursor.hasNext()) {
            c = cursor.next();
            if (isDelimiter(c)) {
                break;
            }
            // Any char that is neither a delimiter nor a digit, including a space, rejects the
            // whole field.
            int next = digitValue(c);
            if (next == -1) {
                throw invalidParse(c, cursor.getPosition());
            }
            // Equal to Integer.MIN_VALUE / 10. A smaller result would overflow when multiplied by
            // 10, so it is rejected before that happens.
            if (-214748364 > result) {
                throw invalidParse(c, cursor.getPosition());
            }
            // Subtracting the digit keeps the result non-positive. For example, reading "123"
            // gives -1, then -12, then -123.
            next = result * 10 - next;
            // A wrap past MIN_VALUE turns positive. For example, -214748364 * 10 - 9 wraps to
            // 2147483647, which is greater than the result and is rejected. The digit 8 instead
            // gives -2147483648 and is kept.
            if (next > result) {
                // such number probably that big, so not support big number
                throw invalidParse(c, cursor.getPosition());
            } else {
                result = next;
            }
        }
        // digits are accumulated as a negative value
        if (!negative){
            return -result;
        } else {
            return result;
        }
    }

    /**
     * Returns 0 to 9 for '0' to '9' and -1 otherwise. For example, '7' - '0' is 7, and 'a' gives
     * -1.
     */
    public static int digitValue(char c) {
        int o = '0';
        int n = c - o;
        if (n >= 0 && n <= 9) {
            return n;
        }
        return -1;
    }
    @Override
    public void parse(StringCursor cursor) throws ParseException {
        value = readInt(cursor);
    }

    public int readInt(StringCursor cursor) throws ParseException {
        boolean negative = false;
        char c = readChar(cursor);

        if (c == '-') {
            negative = true;
        }

        // A char that is not a sign is stepped back over so readDigits reads it as the first
        // digit. A '+' is simply consumed.
        if (c != '-' && c != '+') {
            cursor.back();
        }

        return readDigits(cursor, negative);
    }

    @Override
    public String toString() {
        return "Int{" + String.valueOf(value) + "}";
    }
}
