/*
 * The long counterpart of IntParser. It reads an optional sign and decimal digits up to a
 * delimiter, gathers them as a negative number so Long.MIN_VALUE fits, and flips the sign only for
 * non-negative input. An empty field yields 0.
 */
package cn.norvavio.work.base.contacts.common.analysispackage.dataformat;

public class LongParser extends BaseParser<Long> {
    private long readDigits(StringCursor cursor, boolean negative) throws ParseException {
        long result = 0;
        char c;
        // we think the format of 'Long' is:(-|+|ε)(0-9)*,"(-|+|ε)" means -|+|空字符
        while (cursor.hasNext()) {
            c = cursor.next();
            if (isDelimiter(c)) {
                break;
            }
            // A non-digit, non-delimiter char such as '.' or a space rejects the field.
            int n = digitValue(c);
            if (n == -1) {
                throw invalidParse(c, cursor.getPosition());
            }
            // Equal to Long.MIN_VALUE / 10. A smaller result would overflow when multiplied by 10,
            // so the field is rejected before that happens.
            if (-922337203685477580L > result) {
                throw invalidParse(c, cursor.getPosition());
            }
            // For example, "-45" accumulates 0, then -4, then -45, and keeps that value because
            // the sign is negative.
            long nextValue = 10 * result - n;

            // A wrap past Long.MIN_VALUE makes the value positive, so a result greater than the
            // previous one means overflow.
            if (nextValue > result) {
                // such number probably that big, so not support big number
                throw invalidParse(c, cursor.getPosition());
            } else {
                result = nextValue;
            }
        }
        // digits are accumulated as a negative value
        if (!negative){
            return -result;
        } else {
            return result;
        }
    }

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
        value = readLong(cursor);
    }

    public long readLong(StringCursor cursor) throws ParseException {
        boolean negative = false;
        char c = readChar(cursor);

        if (c == '-') {
            negative = true;
        }

        // Only '-' and '+' are consumed as signs; any other first char is stepped back over and
        // reread as a digit.
        if (c != '-' && c != '+') {
            cursor.back();
        }

        return readDigits(cursor, negative);
    }

    @Override
    public String toString() {
        return "Long{" + String.valueOf(value) + "}";
    }
}
