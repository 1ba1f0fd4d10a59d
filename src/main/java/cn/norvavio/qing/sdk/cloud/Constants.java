/*
 * Shared sentinel values: -1 marks an unset history id, hash, file version, size or access value,
 * and a separate constant marks an unset file name.
 */
package cn.norvavio.qing.sdk.cloud;

public final class Constants {

    private Constants(){}

    public static final String LINE_FEED = "\n";
    public static final String INVALID_HISTORY_ID = "-1";
    public static final String INVALID_SHA1 = "-1";
    public static final long INVALID_FVER = -1;
    public static final long INVALID_SIZE = -1;
    public static final long INVALID_ACCESS = -1;
    public static final String INVALID_FNAME = "";
}
