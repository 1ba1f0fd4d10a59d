package cn.norvavio.qing.sdk.data;

import cn.norvavio.qing.sdk.log.QingLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件单个块信息。
 */
public class KPUploadBlockInfo extends AbstractData {
    private static final long serialVersionUID = 1780484487332390438L;
    public final String block_meta;
    public final String commit_meta;
    public final long is_existed;
    
    /**
     * 构造函数。
     * @param block_meta 块元信息。
     * @param commit_meta 提交元信息。
     * @param is_existed 是否存在。
     * @see KPUploadBlockInfo
     */
    public KPUploadBlockInfo(String block_meta, String commit_meta, long is_existed) {
        super();
        this.block_meta = block_meta;
        this.commit_meta = commit_meta;
        this.is_existed = is_existed;
    }

    /**
     * 解析json数组。
     * @param arr 待解析的json对象。
     * @return 解析后得到的文件块数组。
     * @throws JSONException 解析异常。
     * @see KPUploadBlockInfo
     */
    public static ArrayList<KPUploadBlockInfo> fromJsonArray(JSONArray arr) throws JSONException {
        ArrayList<KPUploadBlockInfo> list = new ArrayList<KPUploadBlockInfo>(arr.length());
        for (int i = 0; i < arr.length(); ++i) {
            list.add(fromJsonObject(arr.getJSONObject(i)));
        }
        
        return list;
    }
    
    /**
     * 解析json对象。
     * @param obj 待解析的json对象。
     * @return 解析后得到的文件块对象。
     * @throws JSONException 解析异常。
     * @see KPUploadBlockInfo
     */
    public static KPUploadBlockInfo fromJsonObject(JSONObject obj) throws JSONException {
        // is_existed is required. The meta strings are optional and become "" when missing.
        return new KPUploadBlockInfo(obj.optString("block_meta"), obj.optString("commit_meta"), obj.getLong("is_existed"));
    }
    
    /**
     * 当前块是否存在。
     * @return 块是否存在。
     * @see KPUploadBlockInfo
     */
    public boolean isExist() {
        return 0L != is_existed;
    }
    
    /**
     * 转换成json对象。
     * @return 转换后的json对象。
     * @see KPUploadBlockInfo
     */
    public JSONObject toJsonObject() {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("is_existed", is_existed);
            if (isExist()) {
                obj.put("commit_meta", commit_meta);
            } else {
                obj.put("block_meta", block_meta);
            }
        } catch (JSONException e) {
            QingLog.e(e, "can not convert to json object.");
            obj = null;
        }
        
        return obj;
    }
}
