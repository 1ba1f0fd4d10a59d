package cn.norvavio.moffice.other.docsinfo;

/**
 * Where a document item came from, which decides how its info sheet treats it: recent documents
 * and files of the common folders are on this device, roaming records are in the cloud.
 */
public class DocsInfoUtil {
    public static final int FROM_HISTORY = 0;
    public static final int FROM_SCFOLDER = 1;
    public static final int FROM_ROAMING = 2;

    /** The source of the list shown now. */
    public static int currentType = FROM_HISTORY;

    public static boolean isHistoryType(int type) {
        return type == FROM_HISTORY;
    }

    public static boolean isLocalFileType(int type) {
        return type == FROM_SCFOLDER;
    }

    public static boolean isLocalType(int type) {
        return isHistoryType(type) || isLocalFileType(type);
    }

    public static boolean isRoamingType(int type) {
        return type == FROM_ROAMING;
    }

    /** Document records: recent and roaming ones. */
    public static boolean isDocType(int type) {
        return isHistoryType(type) || isRoamingType(type);
    }

    /** Plain files on this device. */
    public static boolean isFileType(int type) {
        return isLocalFileType(type);
    }

    /**
     * Roaming records open through their record, whatever the file's format.
     */
    public static boolean isDirectlyOpenable(int type) {
        return isRoamingType(type);
    }
}
