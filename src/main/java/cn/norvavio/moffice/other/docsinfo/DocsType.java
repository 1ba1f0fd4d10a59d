/*
 * Derives a document's display attributes from its path: an icon resource, a resolved title color
 * and a type label. The application's activity type for the path picks the broad category. Three
 * extension lists, filled once in the static block, refine it: images when there is no activity
 * type, text versus plain and code files for the writer type, and plain and code files for the ET
 * type.
 */
package cn.norvavio.moffice.other.docsinfo;

import android.content.Context;

import cn.norvavio.moffice.other.FileTypeUtil;
import cn.norvavio.moffice.other.OfficeApplication;
import cn.norvavio.moffice.other.StringUtils;
import cn.norvavio.moffice.other.bean.LabelRecord;
import cn.norvavio.moffice.res.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DocsType {
    /**
     * Matched with List.contains, which compares exactly, so the entries are lowercase to pair
     * with the lowercased extension.
     */
    private final static List<String> TEXT_EXTENSIONS = new ArrayList<String>();
    private final static List<String> IMAGE_EXTENSIONS = new ArrayList<String>();
    private final static List<String> PLAIN_CODE_EXTENSIONS = new ArrayList<String>();

    static {
        String[] imageExtensions = new String[]{
                "jpg", "jpeg", "jpe", "png", "bmp", "emf", "wmf", "gif"
        };
        IMAGE_EXTENSIONS.addAll(Arrays.asList(imageExtensions));

        String[] textExtensions = new String[]{
                "txt", "text"
        };
        TEXT_EXTENSIONS.addAll(Arrays.asList(textExtensions));

        String[] plainExtensions = new String[]{
                "log", "lrc", "c", "cpp", "h", "asm", "s", "java", "asp",
                "bat", "bas", "prg", "cmd", "xml", "htm", "html", "mht",
                "mhtm", "mhtml",};
        PLAIN_CODE_EXTENSIONS.addAll(Arrays.asList(plainExtensions));
    }

    /**
     * Starts from the generic icon, which is also returned for any activity type not listed here.
     * With WRITER, "notes.txt" gets the text icon, "main.java" the generic icon and "report.docx"
     * the document icon.
     */
    private static int iconFor(LabelRecord.ActivityType activityType, String path) {
        int defaultRes = R.drawable.home_icon_other;

        if (activityType == null) {
            if (hasExtension(path, ExtType.EXT_PIC)) {
                defaultRes = R.drawable.home_icon_picturenormal;
            } else {
                defaultRes = R.drawable.home_icon_other;
            }
        } else if (LabelRecord.ActivityType.WRITER == activityType) {
            if (hasExtension(path, ExtType.EXT_TEXT)) {
                defaultRes = R.drawable.documents_icon_text;
            } else if (hasExtension(path, ExtType.EXT_OTHER)) {
                defaultRes = R.drawable.home_icon_other;
            } else {
                defaultRes = R.drawable.documents_icon_doc;
            }
        } else if (LabelRecord.ActivityType.PDF == activityType) {
            defaultRes = R.drawable.documents_icon_pdf;
        } else if (LabelRecord.ActivityType.PPT == activityType) {
            defaultRes = R.drawable.documents_icon_ppt;
        } else if (LabelRecord.ActivityType.ET == activityType) {
            if (hasExtension(path, ExtType.EXT_OTHER)) {
                defaultRes = R.drawable.home_icon_other;
            } else {
                defaultRes = R.drawable.documents_icon_xls;
            }
        }

        return defaultRes;
    }

    /**
     * Returns a drawable resource id, whereas getTitleColor returns an already resolved color
     * value.
     */
    public static int iconForPath(String path) {
        LabelRecord.ActivityType activityType = OfficeApplication.getInstanceFromBase().getActivityTypeForPath(path);
        return iconFor(activityType, path);
    }

    public static String getDocTypeName(Context context, String path) {
        String filename = StringUtils.getFileName(path);
        String ext = StringUtils.getExtensionName(filename);
        // A null or empty extension gives the localized unknown-type string; otherwise
        // FileTypeUtil names the type from the file name.
        if (ext == null || "".equals(ext)) {
            return context.getResources().getString(R.string.documentmanager_file_property_unknown);
        }

        return FileTypeUtil.getDisplayName(filename);
    }

    private enum ExtType {
        EXT_PIC,
        EXT_TEXT,
        EXT_OTHER
    }

    private static boolean hasExtension(String path, ExtType type) {
        boolean result = false;

        if (path != null) {
            // The extension comes from the last path segment only and is lowercased, so
            // "PHOTO.JPG" matches "jpg".
            String ext = StringUtils.getExtensionName(new File(path).getName()).toLowerCase();
            if (type == ExtType.EXT_TEXT) {
                result = TEXT_EXTENSIONS.contains(ext);
            } else if (type == ExtType.EXT_PIC) {
                result = IMAGE_EXTENSIONS.contains(ext);
            } else if (type == ExtType.EXT_OTHER) {
                result = PLAIN_CODE_EXTENSIONS.contains(ext);
            }
        }

        return result;
    }

    public static int getTitleColor(String path) {
        LabelRecord.ActivityType activityType = OfficeApplication.getInstanceFromBase().getActivityTypeForPath(path);
        int colorRes = R.color.phone_docinfos_title_other;

        // With no activity type, pictures get their own color and everything else gets the generic
        // one.
        if (activityType == null) {
            if (hasExtension(path, ExtType.EXT_PIC)) {
                colorRes = R.color.phone_docinfos_title_pic;
            } else {
                colorRes = R.color.phone_docinfos_title_other;
            }
        } else if (LabelRecord.ActivityType.WRITER == activityType) {
            // The plain and text lists share no entries, so checking plain before text, the
            // reverse of iconFor, gives the same outcome.
            if (hasExtension(path, ExtType.EXT_OTHER)) {
                colorRes = R.color.phone_docinfos_title_other;
            } else if (hasExtension(path, ExtType.EXT_TEXT)) {
                colorRes = R.color.phone_docinfos_title_txt;
            } else {
                colorRes = R.color.phone_docinfos_title_docs;
            }
        } else if (LabelRecord.ActivityType.PDF == activityType) {
            colorRes = R.color.phone_docinfos_title_pdf;
        } else if (LabelRecord.ActivityType.PPT == activityType) {
            colorRes = R.color.phone_docinfos_title_ppt;
        } else if (LabelRecord.ActivityType.ET == activityType) {
            // ET files with a plain or code extension fall back to the generic color.
            if (hasExtension(path, ExtType.EXT_OTHER)) {
                colorRes = R.color.phone_docinfos_title_other;
            } else {
                colorRes = R.color.phone_docinfos_title_et;
            }
        } else {
            colorRes = R.color.phone_docinfos_title_other;
        }

        // Resolves the color through the application's resources rather than a caller's context,
        // so the returned int is a color value, not a resource id.
        return OfficeApplication.getInstanceFromBase().getResources().getColor(colorRes);
    }
}
