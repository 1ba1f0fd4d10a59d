/*
 * Groups the blocks of one downloadable file with its secure_key and sha1. fromJsonObject parses
 * each element of "blocks" through KPDownloadBlockInfo.fromJsonObject. The accessors index that
 * list, and getSize adds up the block sizes to give the file's total length.
 */
package cn.norvavio.qing.sdk.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件块信息。
 */
public class KPDownloadBlocksInfo extends AbstractData {
    private static final long serialVersionUID = -7009182714488757772L;
    public final String secure_key;
    public final String sha1;
    public final ArrayList<KPDownloadBlockInfo> blocks;
    
    /**
     * 构造函数。
     * @param secure_key 安全码。
     * @param sha1 文件sha1。
     * @param blocks 块文件列表。
     */
    public KPDownloadBlocksInfo(String secure_key, String sha1, ArrayList<KPDownloadBlockInfo> blocks) {
        super();
        this.secure_key = secure_key;
        this.sha1 = sha1;
        this.blocks = blocks;
    }


    /**
     * 解析json对象。
     * @param obj 待解析的json对象。
     * @return 解析后的文件块对象。
     * @throws JSONException 解析异常。
     * @see KPDownloadBlocksInfo
     */
    public static KPDownloadBlocksInfo fromJsonObject(JSONObject obj) throws JSONException {
        JSONArray arr = obj.getJSONArray("blocks");
        ArrayList<KPDownloadBlockInfo> blocks = new ArrayList<KPDownloadBlockInfo>(arr.length());
        for (int i = 0; i < arr.length(); ++i) {
            blocks.add(KPDownloadBlockInfo.fromJsonObject(arr.getJSONObject(i)));
        }
        
        // secure_key is required, while sha1 falls back to "" when missing.
        return new KPDownloadBlocksInfo(obj.getString("secure_key"), obj.optString("sha1"), blocks);
    }
    
    /**
     * 获得指定索引块的信息。
     * @param i 待查找的索引值。
     * @return 指定索引值的块。
     * @see KPDownloadBlocksInfo
     */
    public KPDownloadBlockInfo getBlock(int i) {
        // Returns null for an out-of-range index instead of throwing. For example, with three
        // blocks, i = 3 is rejected because 3 > 2.
        if (i < 0 || i > (getBlockCount() - 1) || blocks == null) {
            return null;
        }
        
        return blocks.get(i);
    }
    
    /**
     * 获取文件的所有块的数目。
     * @return 文件的所有块的数目。
     * @see KPDownloadBlocksInfo
     */
    public int getBlockCount() {
        return blocks != null ? blocks.size() : 0;
    }
    
    /**
     * 获得文件大小。
     * @return 文件大小。
     * @see KPDownloadBlocksInfo
     */
    public long getSize() {
        // Adds up every block's size; blocks of 4, 4 and 2 give 10. With no blocks the result is
        // 0.
        long size = 0;
        if (blocks != null) {
            for (KPDownloadBlockInfo block : blocks) {
                size += block.size;
            }
        }
        
        return size;
    }
}
