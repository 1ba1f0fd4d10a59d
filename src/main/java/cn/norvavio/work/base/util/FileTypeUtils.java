package cn.norvavio.work.base.util;

import cn.norvavio.work.base.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * File kinds by name: office documents (".wdoc"/".wxls" are the online documents), pictures, and
 * the label icon that lists show for each kind.
 */
public class FileTypeUtils {

    private static final List<String> WORDS = Arrays.asList("doc", "docx", "dot", "dotx", "wps", "wpt", "rtf", "txt", "wdoc");
    private static final List<String> SHEETS = Arrays.asList("xls", "xlsx", "xlt", "xltx", "et", "ett", "csv", "wxls");
    private static final List<String> SLIDES = Arrays.asList("ppt", "pptx", "pot", "potx", "pps", "dps", "dpt");
    private static final List<String> IMAGES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp", "psd");

    /** Lower case, without the dot; empty when there is none. */
    public static String getExtension(String name) {
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }

    public static boolean isWdoc(String name) {
        return "wdoc".equals(getExtension(name));
    }

    public static boolean isWxlsSheet(String name) {
        return "wxls".equals(getExtension(name));
    }

    public static boolean isPsd(String name) {
        return "psd".equals(getExtension(name));
    }

    public static boolean isImage(String name) {
        return IMAGES.contains(getExtension(name));
    }

    public static boolean isOfficeFile(String name) {
        String ext = getExtension(name);
        return WORDS.contains(ext) || SHEETS.contains(ext) || SLIDES.contains(ext) || "pdf".equals(ext);
    }

    public static int getFileLabelRes(String name, boolean secure) {
        if (secure) {
            return R.drawable.public_file_label_secure;
        }
        String ext = getExtension(name);
        if (WORDS.contains(ext)) {
            return R.drawable.public_file_label_doc;
        } else if (SHEETS.contains(ext)) {
            return R.drawable.public_file_label_xls;
        } else if (SLIDES.contains(ext)) {
            return R.drawable.public_file_label_ppt;
        } else if ("pdf".equals(ext)) {
            return R.drawable.public_file_label_pdf;
        } else if (IMAGES.contains(ext)) {
            return R.drawable.public_file_label_image;
        }
        return R.drawable.public_file_label_other;
    }
}
