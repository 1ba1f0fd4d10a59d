/*
 * Parses a bracketed list such as "[1,2]" into an ArrayList. A fresh element parser of the given
 * class is created for each element, and ']' is added to its delimiters so each element stops at
 * ',' or ']'. For example, "[1,2]" with IntParser reads '[' first. The first element parser reads
 * "1" and consumes ','. The loop continues because current() is ','. The second parser reads "2"
 * and stops on ']', which ends the list with [1, 2].
 */
package cn.norvavio.work.base.contacts.common.analysispackage.dataformat;

import java.util.ArrayList;

public class ArrayParser extends BaseParser<ArrayList> {
    /**
     * Extra delimiter given to each element parser, so an element also ends at the closing
     * bracket.
     */
    private BaseParser.CharMatcher endMatcher = new BaseParser.CharMatcher() {
        @Override
        public boolean matches(char c) {
            return c == ']';
        }
    };

    private Class<? extends BaseParser> elementType;

    public ArrayParser(Class<? extends BaseParser> clz) {
        this.elementType = clz;
        this.value = new ArrayList();
    }

    @Override
    public void parse(StringCursor cursor) throws ParseException {
        char c;
        // With nothing left to read, the value stays as it was: empty from the constructor, or the
        // result of an earlier parse.
        if (cursor.hasNext()) {
            c = readChar(cursor);
            if (c != ',') {
                if (c != '[') {
                    throw invalidParse(c, cursor.getPosition());
                }
                // Clearing lets a reused parser start fresh instead of appending to the earlier
                // elements.
                value.clear();
                do {
                    try {
                        // elementType needs an accessible no-arg constructor. If instantiation
                        // fails, parsing stops with a ParseException.
                        BaseParser carrier = elementType.newInstance();
                        carrier.setDelimiter(endMatcher);
                        carrier.parse(cursor);
                        value.add(carrier.getValue());
                    } catch (java.lang.InstantiationException e) {
                        e.printStackTrace();
                        throw new ParseException("Array element create error! index:" + cursor.getPosition());
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                        throw new ParseException("Array element create error! index:" + cursor.getPosition());
                    }
                    // The char the element parser stopped on; a ']' ends the list.
                    c = cursor.current();
                } while (cursor.hasNext() && c != ']');
                // After ']', the next char must be ',' or the input must end.
                if (cursor.hasNext() && ',' != cursor.next()) {
                    throw new ParseException("Array end error! index:" + cursor.getPosition());
                }
            } else {
                // A field that starts with ',' has no brackets and yields an empty list.
                value.clear();
            }
        }
    }

    @Override
    public String toString() {
        return "Array{" + String.valueOf(value) + "}";//Array{[]}
    }
}
