/*
 * The shared base for field parsers. It holds the parsed value and the rule for where a field
 * ends: a ',' always ends it, and an optional matcher can add more end chars.
 */
package cn.norvavio.work.base.contacts.common.analysispackage.dataformat;

public abstract class BaseParser<T> implements Parser<T> {

    protected T value;
    // extra end-of-field matcher, in addition to ','
    protected CharMatcher delimiter;

    /**
     * Builds the exception without throwing it, so callers write "throw invalidParse(...)" and the
     * compiler sees the branch end.
     */
    protected static ParseException invalidParse(char c, int position) {
        return new ParseException("Invalid parse: '" + c + "', index" + position);
    }

    public T getValue() {
        return value;
    }

    public void setDelimiter(CharMatcher delimiter) {
        this.delimiter = delimiter;
    }

    protected boolean isDelimiter(char c) {
        // The ',' is always a delimiter; the matcher can only add more, never remove it.
        return c == ',' || (delimiter != null && delimiter.matches(c));
    }

    // reads the next char, or '\0' when the cursor is exhausted
    protected char readChar(StringCursor cursor) {
        return cursor.hasNext() ? cursor.next() : 0;
    }

    protected interface CharMatcher {
        boolean matches(char c);
    }
}
