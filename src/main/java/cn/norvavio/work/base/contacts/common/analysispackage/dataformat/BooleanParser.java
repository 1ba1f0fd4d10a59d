package cn.norvavio.work.base.contacts.common.analysispackage.dataformat;

public class BooleanParser extends BaseParser<Boolean> {
    static char TRUE_CHARS[] = {'t', 'r', 'u', 'e'};
    static char FALSE_CHARS[] = { 'f', 'a', 'l', 's', 'e' };

    @Override
    public void parse(StringCursor cursor) throws ParseException {
        char[] chars = null;
        boolean result = false;

        // Peek at the first char, then step back so the loop rereads it (nothing read, no step).
        char c = readChar(cursor);
        if (c != 0) {
            cursor.back();
        }
        if (c == TRUE_CHARS[0]) {
            chars = TRUE_CHARS;
        } else if (c == FALSE_CHARS[0]) {
            chars = FALSE_CHARS;
        }
        int count = 0;
        // Reads up to ',' or a delimiter, counting chars that match the expected word in order.
        // Non-matching chars are skipped rather than rejected.
        while (cursor.hasNext() && (c = cursor.next()) != ',') {
            if (isDelimiter(c)) {
                break;
            }
            if (c == chars[count]) {
                count++;
            }
        }

        // Only a complete "true" sets true. A complete "false", a partial match or an empty field
        // leaves false.
        if (chars != null && count == chars.length) {
            if (chars == TRUE_CHARS) {
                result = true;
            }
        }

        value = result;
    }

    @Override
    public String toString() {
        return "Boolean{" + String.valueOf(value) + "}";
    }
}
