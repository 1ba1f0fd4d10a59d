/*
 * Holds how far a download got and whether it finished, and converts that to and from the
 * line-based text that DownloadStateConfig stores.
 */
package cn.norvavio.qing.sdk.cloud.file;

import cn.norvavio.qing.sdk.log.QingLog;

/**
 * Saved as four lines: magic, version, lastOffset and isDownloadOK. Offset 1024, unfinished, gives
 * "qing.norvavio.cn.dl.config\n1\n1024\nfalse".
 */
public class DownloadStateItem {
    private static final String MAGIC = "qing.norvavio.cn.dl.config";
    private static final String SEPARATOR = "\n";
    private static final String VERSION = "1";

    private long lastOffset;
    private boolean isDownloadOK;

    public DownloadStateItem() {

    }

    public DownloadStateItem(long lastOffset, boolean isDownloadOK) {
        this.lastOffset = lastOffset;
        this.isDownloadOK = isDownloadOK;
    }

    public static DownloadStateItem parse(String content) {
        // The -1 limit keeps trailing empty strings, so text read back with a final newline splits
        // into five fields; only fields 2 and 3 are used, and the magic and version lines are not
        // checked.
        final String[] fields = content.split(SEPARATOR, -1);
        try {
            if (fields.length >= 4) {
                // Boolean.parseBoolean never throws and gives false for anything but "true" in any
                // case; Long.parseLong throws on bad digits, which lands in the catch and returns
                // null.
                return new DownloadStateItem(Long.parseLong(fields[2]), Boolean.parseBoolean(fields[3]));

            } else {
                // Fewer than four fields gives offset 0 and not finished, rather than null.
                return new DownloadStateItem();
            }
        } catch (Exception e) {
            QingLog.d("DownloadStateItem.parse() : parse content fail : %s", content);
            return null;
        }
    }

    public long getLastOffset() {
        return lastOffset;
    }

    public boolean isDownloadOK() {
        return isDownloadOK;
    }

    public void setLastOffset(long lastOffset) {
        this.lastOffset = lastOffset;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append(MAGIC);
        buf.append(SEPARATOR);
        buf.append(VERSION);

        buf.append(SEPARATOR);
        buf.append(lastOffset);

        buf.append(SEPARATOR);
        buf.append(isDownloadOK);

        return buf.toString();
    }

}
