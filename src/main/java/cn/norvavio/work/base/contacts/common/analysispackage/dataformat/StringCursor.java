package cn.norvavio.work.base.contacts.common.analysispackage.dataformat;

/**
 * Forward-only reader over a string. position starts at -1, so the first next() returns char 0,
 * and current() and back() fail until then.
 */
public class StringCursor {
    private String source;

    private int position;

    private int length;

    public StringCursor(String source) {
        setSource(source);
    }

    private void setSource(String source) {
        this.source = source;
        this.position = -1;
        // A null source gives length 0, so hasNext() is false at once.
        this.length = source != null ? this.source.length() : 0;
    }

    String substring(int start, int end) {
        String str = null;
        try {
            // An out-of-range range or a null source returns null instead of throwing.
            str = this.source.substring(start, end);
        } catch (Exception e) {
        }
        return str;
    }

    public void reset(String source) {
        setSource(source);
    }

    public boolean hasNext() {
        // For "ab" this is true at positions -1 and 0, and false once position is 1.
        return (this.position + 1) < this.length;
    }

    public int getPosition() {
        return this.position;
    }

    public char next() {
        return this.source.charAt(++this.position);
    }

    void back() {
        if (this.position == -1) {
            throw new Error("This cursor haven't started to move, please invoke the hasNext() and next()");
        }
        this.position--;
    }

    char current() {
        if (this.position == -1) {
            throw new Error("This cursor haven't started to move, please invoke the hasNext() and next()");
        }
        return this.source.charAt(this.position);
    }
}
