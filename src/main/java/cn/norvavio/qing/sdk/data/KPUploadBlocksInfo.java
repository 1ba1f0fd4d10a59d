/*
 * Holds an upload plan in one of two shapes: a stoid alone, or a block list together with
 * file_meta, secure_key and node URLs. fromJsonObject chooses the shape by whether the JSON has
 * "stoid". toJsonObject writes the same shape back, choosing by whether stoid is non-null, so the
 * two methods round-trip. The constructor is private, so fromJsonObject is the only way to build
 * an instance. Whether a block exists is decided by KPUploadBlockInfo.isExist.
 */
package cn.norvavio.qing.sdk.data;

import cn.norvavio.qing.sdk.log.QingLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件分块列表信息。
 */
public class KPUploadBlocksInfo extends AbstractData {
    private static final long serialVersionUID = -1463136389010589345L;
    public final String file_meta;
    public final String secure_key;
    public final String stoid;
    public final ArrayList<String> node_urls;
    public final ArrayList<KPUploadBlockInfo> block_metas;
    
    /**
     * 构造函数。
     * @param stoid 存储id。
     * @param file_meta 文件元数据。
     * @param secure_key 安全码。
     * @param node_urls 上传到指定节点的url列表。
     * @param block_metas 文件块列表。
     * @see KPUploadBlocksInfo
     */
    private KPUploadBlocksInfo(String stoid, String file_meta, String secure_key, ArrayList<String> node_urls, ArrayList<KPUploadBlockInfo> block_metas) {
        super();
        this.stoid = stoid;
        this.file_meta = file_meta;
        this.secure_key = secure_key;
        this.node_urls = node_urls;
        this.block_metas = block_metas;
    }
    
    /**
     * 解析json对象。
     * @param obj 待解析的json对象。
     * @return 解析后得到的文件分块对象。
     * @throws JSONException 解析异常。
     * @see KPUploadBlocksInfo
     */
    public static KPUploadBlocksInfo fromJsonObject(JSONObject obj) throws JSONException {
        String stoid = null;
        String file_meta = null;
        String secure_key = null;
        ArrayList<String> node_urls = null;
        ArrayList<KPUploadBlockInfo> blocks = null;
        // When "stoid" is present, the other keys are ignored and their fields stay null. Without
        // it, node_urls, file_meta, secure_key and block_metas are all required, and a missing one
        // throws JSONException.
        if (obj.has("stoid")) {
            stoid = obj.getString("stoid");
        } else {
            JSONArray arr = obj.getJSONArray("node_urls");
            node_urls = new ArrayList<String>(arr.length());
            for (int i = 0; i < arr.length(); ++i) {
                node_urls.add(arr.getString(i));
            }
            file_meta = obj.getString("file_meta");
            secure_key = obj.getString("secure_key");
            blocks = KPUploadBlockInfo.fromJsonArray(obj.getJSONArray("block_metas"));
        }
        return new KPUploadBlocksInfo(stoid, file_meta, secure_key, node_urls, blocks);
    }

    
    /**
     * 获取指定索引的块。
     * @param i 索引值。
     * @return 返回指定索引的块。
     * @see KPUploadBlocksInfo
     */
    public KPUploadBlockInfo getBlock(int i) {
        // Returns null for an index below 0 or at or past the count. For example, with two blocks,
        // index 2 gives null.
        if (i < 0 || i > (getBlockCount() - 1)) {
            return null;
        }
        
        return block_metas.get(i);
    }
    
    /**
     * 获取文件块总数目。
     * @return 文件块总数目。
     * @see KPUploadBlocksInfo
     */
    public int getBlockCount() {
        // block_metas is filled only in the block-list shape, when the JSON had no "stoid".
        return block_metas.size();
    }
    
    /**
     * 判断指定索引的块是否存在。
     * @param i 索引。
     * @return 当前块是否存在。
     * @see KPUploadBlocksInfo
     */
    public boolean isBlockExist(int i) {
        KPUploadBlockInfo block = getBlock(i);
        // An index outside the list counts as not existing.
        return block != null ? block.isExist() : false;
    }
    
    /**
     * 转换成json对象。
     * @return 转换后的json对象。
     * @see KPUploadBlocksInfo
     */
    public JSONObject toJsonObject() {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            if (stoid != null) {
                obj.put("stoid", stoid);
            } else {
                obj.put("secure_key", secure_key);
                obj.put("file_meta", file_meta);
                // JSONArray's collection constructor copies the URL strings into a new array.
                obj.put("node_urls", new JSONArray(node_urls));
                JSONArray arr = new JSONArray();
                // Each block is written by KPUploadBlockInfo.toJsonObject, which adds commit_meta
                // if the block already exists and block_meta if it does not.
                for (KPUploadBlockInfo block : block_metas) {
                    arr.put(block.toJsonObject());
                }
                obj.put("block_metas", arr);
            }
        } catch (JSONException e) {
            // A failed put is logged and null is returned, so callers must handle a null result.
            QingLog.e(e, "can not convert to json object.");
            obj = null;
        }
        
        return obj;
    }
}
