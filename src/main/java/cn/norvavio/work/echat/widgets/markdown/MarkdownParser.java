package cn.norvavio.work.echat.widgets.markdown;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Splits markdown text into its blocks: the paragraphs between blank lines, in order.
 */
public class MarkdownParser {

    private final String markdown;

    public MarkdownParser(String markdown) {
        this.markdown = markdown;
    }

    public ArrayList<String> parse() {
        ArrayList<String> segments = new ArrayList<>();
        if (TextUtils.isEmpty(markdown)) {
            return segments;
        }
        for (String block : markdown.split("\\n\\s*\\n")) {
            if (!TextUtils.isEmpty(block.trim())) {
                segments.add(block);
            }
        }
        return segments;
    }
}
