/*
 * Holds a thumbnail reference and a modification time, and converts them to and from a four-line
 * record: marker, version, mtime, then the thumbnail, or a single space when it is null.
 */
package cn.norvavio.qing.sdk.cloud.file;

import android.text.TextUtils;

import cn.norvavio.qing.sdk.log.QingLog;

public class ThumbnailConfigItem {
    private static final String MAGIC = "qing.wps.cn.t.cache";
    private static final String VERSION = "1";
    private static final String SEPARATOR = "\n";
    private static final String EMPTY_NODE = " ";

    private String thumbnail;
    private long mtime;

    public ThumbnailConfigItem(long mtime, String thumbnail) {
        this.mtime = mtime;
        this.thumbnail = thumbnail;
    }

    public long getMtime() {
        return mtime;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setMtime(long mtime) {
        this.mtime = mtime;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public static ThumbnailConfigItem parse(String content) {
        // Without a limit, trailing empty strings are dropped, so the reader's final newline does
        // not add a line; "m\n1\n1500\n \n" gives four entries, mtime 1500 and a null thumbnail.
        String[] lines = content.split(SEPARATOR);
        int len = lines.length;
        try {
            if (len >= 4) {
                long mtime = Long.parseLong(lines[2]);
                String thumbnail = !TextUtils.isEmpty(lines[3].trim()) ? lines[3] : null;
                return new ThumbnailConfigItem(mtime, thumbnail);
            }
        } catch (Exception e) {
            // A non-numeric mtime ends up here. Like a record with fewer than four lines, it gives
            // null, which load treats as a file to delete.
            QingLog.d("ULConfigItem.parse() : parse content fail : %s", content);
        }

        return null;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();

        String thumbnail = getThumbnail();
        thumbnail = thumbnail == null ? EMPTY_NODE : thumbnail;

        sb.append(MAGIC).append(SEPARATOR);
        sb.append(VERSION);
        sb.append(SEPARATOR).append(mtime);
        sb.append(SEPARATOR).append(thumbnail);
        return sb.toString();
    }

}
