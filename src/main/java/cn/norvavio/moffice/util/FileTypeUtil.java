/*
 * Classifies file names by their extension against fixed lists of lowercase extensions, and keeps
 * a shared static list named openedFiles. isCodeOrWebFile lowercases the extension first, so
 * matching ignores case.
 */
package cn.norvavio.moffice.util;

import cn.norvavio.moffice.other.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class FileTypeUtil {
    /**
     * Single static list shared by every caller; final fixes only the reference, so its contents
     * can still be added to or removed.
     */
    public static final List<String> openedFiles = new ArrayList();
    public static final String[] webExtensions = new String[]{"xml", "htm", "html", "mht", "mhtm", "mhtml"};
    private static final String[] writerExtensions = new String[]{"wps", "wpt", "doc", "dot", "docx", "dotx", "docm", "dotm", "rtf"};
    private static final String[] spreadsheetExtensions = new String[]{"et", "ett", "xls", "xlsx", "xlt", "xltx", "csv", "xlsm", "xltm", "xlsb"};
    private static final String[] presentationExtensions = new String[]{"ppt", "pot", "pps", "dps", "dpt", "pptx", "potx", "ppsx", "pptm", "potm", "ppsm"};
    private static final String[] pdfExtensions = new String[]{"pdf"};
    private static final String[] textExtensions = new String[]{"txt"};
    private static final String[] codeExtensions = new String[]{"log", "lrc", "c", "cpp", "h", "asm", "s", "java", "asp", "bat", "bas", "prg", "cmd"};

    public static boolean isCodeOrWebFile(String fileName) {
        // Lowering the case lets "README.LOG" match "log"; every listed extension is lowercase and
        // has no leading dot.
        String extension = StringUtils.getExtensionName(fileName).toLowerCase();
        String[] extensions = FileTypeUtil.codeExtensions;
        int count = extensions.length;
        int i;
        for (i = 0; i < count; ++i) {
            if (extensions[i].equals(extension)) {
                return true;
            }
        }

        // Reached only when no code extension matched; for example "page.HTML" ends up here and
        // returns true.
        extensions = FileTypeUtil.webExtensions;
        count = extensions.length;
        for (i = 0; i < count; ++i) {
            if (extensions[i].equals(extension)) {
                return true;
            }
        }

        return false;
    }
}
