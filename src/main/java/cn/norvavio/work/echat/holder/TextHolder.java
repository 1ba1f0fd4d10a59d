/*
 * Wraps one string, set by the constructor and never changed.
 */
package cn.norvavio.work.echat.holder;

public class TextHolder {
    private String text;

    public TextHolder(String aText) {
        text = aText;
    }

    public String getText() {
        return text;
    }
}
