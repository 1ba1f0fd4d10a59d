/*
 * Serialises upload block state as five newline-separated lines: a fixed marker, a version, the
 * BlockInfos JSON, the KPUploadBlocksInfo JSON in Base64, and the KPUploadState JSON. Any of the
 * three parts may be null. toString writes a null part as a single space so the line count never
 * changes, and parse turns a blank line back into null.
 */
package cn.norvavio.qing.sdk.cloud.file;

import android.text.TextUtils;

import cn.norvavio.qing.sdk.data.BlockInfos;
import cn.norvavio.qing.sdk.data.KPUploadBlocksInfo;
import cn.norvavio.qing.sdk.log.QingLog;
import cn.norvavio.qing.sdk.transfer.KPUploadState;
import cn.norvavio.qing.sdk.util.Util;

import org.json.JSONObject;

public class KPUploadBlockItem {

    private static final String MAGIC = "qing.wps.cn.kpblock.config";
    /**
     * Written in place of a null part; parse trims each field, so this reads back as empty and
     * becomes null.
     */
    private static final String EMPTY_NODE = " ";
    private static final String SEPARATOR = "\n";
    private static final String VERSION = "1";

    private BlockInfos blockInfos;
    private KPUploadBlocksInfo kpBlockUploadInfo;
    private KPUploadState kpUploadState;

    public KPUploadBlockItem(BlockInfos blockInfos, KPUploadBlocksInfo kpBlockUploadInfo,
            KPUploadState kpUploadState) {
        this.blockInfos = blockInfos;
        this.kpBlockUploadInfo = kpBlockUploadInfo;
        this.kpUploadState = kpUploadState;
    }

    public static KPUploadBlockItem parse(String content) {
        final String[] fields = content.split(SEPARATOR, -1);
        try {
            // Needs at least five fields; text read by KPUploadBlockConfig carries a trailing
            // newline and gives six. Fields 0 and 1 are not checked.
            if (fields.length >= 5) {
                BlockInfos blockInfos = null;
                if (!TextUtils.isEmpty(fields[2].trim())) {
                    blockInfos = BlockInfos.fromJson(fields[2]);
                }

                KPUploadBlocksInfo kpBlockUploadInfo = null;
                if (!TextUtils.isEmpty(fields[3].trim())) {
                    // This field is Base64-decoded before JSON parsing, matching the encoding in
                    // toString.
                    kpBlockUploadInfo = KPUploadBlocksInfo.fromJsonObject(new JSONObject(
                            Util.decodeFromBase64(fields[3])));
                }

                KPUploadState kpUploadState = null;
                if (!TextUtils.isEmpty(fields[4].trim())) {
                    kpUploadState = KPUploadState.fromJson(fields[4]);
                }

                return new KPUploadBlockItem(blockInfos, kpBlockUploadInfo, kpUploadState);
            } else {
                // Too few lines gives an all-null item, not null.
                return new KPUploadBlockItem(null, null, null);
            }
        } catch (Exception e) {
            // Any failure in JSON or Base64 decoding returns null, which KPUploadBlockConfig.load
            // treats as a corrupt file to delete.
            QingLog.d("KPUploadBlockItem.parse() : parse content fail : %s", content);
            return null;
        }
    }

    public BlockInfos getBlockInfos() {
        return blockInfos;
    }

    public KPUploadBlocksInfo getKpBlockUploadInfo() {
        return kpBlockUploadInfo;
    }

    public KPUploadState getKpUploadState() {
        return kpUploadState;
    }

    public void setBlockInfos(BlockInfos blockInfos) {
        this.blockInfos = blockInfos;
    }

    public void setKpBlockUploadInfo(KPUploadBlocksInfo kpBlockUploadInfo) {
        this.kpBlockUploadInfo = kpBlockUploadInfo;
    }

    public void setKpUploadState(KPUploadState kpUploadState) {
        this.kpUploadState = kpUploadState;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append(MAGIC);
        buf.append(SEPARATOR);
        buf.append(VERSION);

        // blockInfos and kpUploadState are written without encoding, so their JSON text must hold
        // no newline, or parse would read shifted fields.
        String blockInfosJson = EMPTY_NODE;
        if (getBlockInfos() != null) {
            blockInfosJson = blockInfos.toJson();
        }

        String kpBlockUploadInfoJson = EMPTY_NODE;
        if (getKpBlockUploadInfo() != null) {
            kpBlockUploadInfoJson = Util.encodeToBase64(kpBlockUploadInfo.toJsonObject().toString());
        }

        String kpUploadStateJson = EMPTY_NODE;
        if (getKpUploadState() != null) {
            kpUploadStateJson = kpUploadState.toJson();
        }

        buf.append(SEPARATOR).append(blockInfosJson);
        buf.append(SEPARATOR).append(kpBlockUploadInfoJson);
        buf.append(SEPARATOR).append(kpUploadStateJson);

        return buf.toString();
    }

}
