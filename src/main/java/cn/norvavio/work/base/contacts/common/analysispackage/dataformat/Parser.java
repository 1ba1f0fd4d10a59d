/*
 * The contract for parsers that consume one field from a StringCursor and report bad input with
 * the checked ParseException.
 */
package cn.norvavio.work.base.contacts.common.analysispackage.dataformat;

public interface Parser<T> {
    void parse(StringCursor cursor) throws ParseException;

    class ParseException extends Exception {

        public ParseException(String detailMessage) {
            super(detailMessage);
        }
    }
}
