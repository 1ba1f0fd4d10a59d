/*
 * Returns the text between the cursor and the next delimiter. The delimiter is consumed, and an
 * empty field becomes null.
 */
package cn.norvavio.work.base.contacts.common.analysispackage.dataformat;

public class StringParser extends BaseParser<String> {
    private static final String NULL_VALUE = null;

    @Override
    public void parse(StringCursor cursor) {
        // For example, a fresh cursor over "ab,c" gives a start of 0. Reading 'a' and 'b' moves
        // the end to 2, and the ',' stops the loop, so the value is "ab".
        int position = cursor.getPosition() + 1; // +1 is the first char
        int end = position;
        while (cursor.hasNext()) {
            char c = cursor.next();
            if (isDelimiter(c)) {
                break;
            }
            end++;
        }
        String str;
        // An empty field, such as two commas in a row, gives null rather than "".
        if (end == position) {
            str = NULL_VALUE;
        } else {
            str = cursor.substring(position, end);
            if (str == null) {
                str = NULL_VALUE;
            }
        }
        value = str;
    }

    @Override
    public String toString() {
        return "String{'"+value + "'}";
    }
}
