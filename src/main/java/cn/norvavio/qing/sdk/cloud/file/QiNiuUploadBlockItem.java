/*
 * Converts a QiNiu upload state to and from a three-line text record: a fixed marker line, a
 * version line, and the state's JSON, with a single space written when there is no state. toString
 * builds the record, and parse reads back only the third line, without checking the marker or
 * version.
 */
package cn.norvavio.qing.sdk.cloud.file;

import android.text.TextUtils;

import cn.norvavio.qing.sdk.log.QingLog;
import cn.norvavio.qing.sdk.transfer.QiNiuUploadState;

public class QiNiuUploadBlockItem {
    private static final String MAGIC = "qing.wps.cn.qnblock.config";
    private static final String VERSION = "1";
    private static final String SEPARATOR = "\n";
    private static final String EMPTY_NODE = " ";

    public QiNiuUploadBlockItem(QiNiuUploadState qiNiuUploadState) {
        this.qiNiuUploadState = qiNiuUploadState;
    }

    public QiNiuUploadState getQiNiuUploadState() {
        return qiNiuUploadState;
    }

    public void setQiNiuUploadState(QiNiuUploadState qiNiuUploadState) {
        this.qiNiuUploadState = qiNiuUploadState;
    }

    private QiNiuUploadState qiNiuUploadState;

    public static QiNiuUploadBlockItem parse(String content) {
        // The -1 limit keeps trailing empty strings, so "m\n1\n" still gives three entries, with a
        // blank third one.
        String[] lines = content.split(SEPARATOR, -1);
        int len = lines.length;
        try {
            if (len >= 3) {
                // A blank third line, such as the single space toString writes for a null state,
                // gives a null state without calling fromJson.
                QiNiuUploadState qiNiuUploadState = !TextUtils.isEmpty(lines[2].trim()) ? QiNiuUploadState.fromJson(lines[2]) : null;
                return new QiNiuUploadBlockItem(qiNiuUploadState);
            }
        } catch (Exception e) {
            QingLog.d("qiNiuUploadBlockItem.parse() : parse content fail : %s", content);
            // Only a failure inside this block, such as fromJson throwing, returns null; content
            // with fewer than three lines falls through to an item with no state.
            return null;
        }

        return new QiNiuUploadBlockItem(null);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        String qiNiuUploadStateJson = getQiNiuUploadState() != null ? qiNiuUploadState.toJson() : EMPTY_NODE;

        sb.append(MAGIC).append(SEPARATOR);
        sb.append(VERSION);
        sb.append(SEPARATOR).append(qiNiuUploadStateJson);
        return sb.toString();
    }
}
