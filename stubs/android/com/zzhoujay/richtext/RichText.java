package com.zzhoujay.richtext;

import android.content.Context;
import android.text.Html;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the zzhoujay RichText library (markdown in a TextView): the markdown is turned into
 * simple HTML and shown through Android's own Html rendering.
 */
public final class RichText {
    private static File cacheDir;

    private RichText() {
    }

    public static RichTextConfig.RichTextConfigBuild fromMarkdown(String source) {
        return new RichTextConfig.RichTextConfigBuild(source);
    }

    /** Where loaded images may be kept; created if missing. */
    public static void initCacheDir(Context context) {
        cacheDir = new File(context.getCacheDir(), "richText");
        cacheDir.mkdirs();
    }

    public static File getCacheDir() {
        return cacheDir;
    }

    /** Releases what the last renders hold (nothing is kept between renders here). */
    public static void recycle() {
    }

    /** Headings, bold, italics, images, links, list items and line breaks as HTML. */
    static String markdownToHtml(String markdown) {
        StringBuilder html = new StringBuilder();
        for (String line : (markdown == null ? "" : markdown).split("\n", -1)) {
            Matcher heading = Pattern.compile("^(#{1,6})\\s+(.*)$").matcher(line);
            if (heading.matches()) {
                int level = heading.group(1).length();
                line = "<h" + level + ">" + inline(heading.group(2)) + "</h" + level + ">";
            } else if (line.matches("^\\s*[-*+]\\s+.*")) {
                line = "&#8226; " + inline(line.replaceFirst("^\\s*[-*+]\\s+", "")) + "<br>";
            } else {
                line = inline(line) + "<br>";
            }
            html.append(line);
        }
        return html.toString();
    }

    private static String inline(String text) {
        String s = Html.escapeHtml(text);
        s = s.replaceAll("!\\[([^\\]]*)\\]\\(([^)\\s]+)\\)", "<img src=\"$2\" alt=\"$1\">");
        s = s.replaceAll("\\[([^\\]]+)\\]\\(([^)\\s]+)\\)", "<a href=\"$2\">$1</a>");
        s = s.replaceAll("\\*\\*(.+?)\\*\\*", "<b>$1</b>");
        s = s.replaceAll("(?<![*\\w])\\*(?!\\s)(.+?)\\*", "<i>$1</i>");
        return s;
    }
}
