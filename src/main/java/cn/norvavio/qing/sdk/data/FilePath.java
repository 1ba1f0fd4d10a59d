/*
 * Turns a JSON array of path entries, each with "fname" and "fileid", into one path joined by
 * backslashes, and records the fileid for every prefix. getFileId fills the map from inside the
 * constructor, which works because the map's field initializer runs before the constructor body.
 */
package cn.norvavio.qing.sdk.data;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilePath extends AbstractData {
    private static final long serialVersionUID = -6236844660408821891L;
    private final String path;
    private Map<String, String> mPathAndFileidMap = new HashMap<String, String>();
    
    /**
     * Example: [{a,1},{b,2}] first maps "a\" to "1" and "a\b\" to "2". The full path is then
     * re-keyed as "a\b" to "2", and "a\b" is returned. An empty array returns "".
     */
    private String getFileId(JSONArray arr) throws JSONException {
        StringBuilder path = new StringBuilder();
        String lastFileId = "";
        for (int i = 0, count = arr.length(); i < count; ++i) {
            JSONObject jsonObj = arr.getJSONObject(i);
            path.append(jsonObj.getString("fname")).append('\\');
            lastFileId = jsonObj.optString("fileid");
            mPathAndFileidMap.put(path.toString(), jsonObj.optString("fileid"));
        }
        
        // 完整路径去掉末尾的分隔符，并以最后一项的fileid重新登记
        if (!mPathAndFileidMap.isEmpty()) {
            mPathAndFileidMap.remove(path.toString());
            path.deleteCharAt(path.length() - 1);
            mPathAndFileidMap.put(path.toString(), lastFileId);
        }
        
        return path.toString();
    }
    
    public FilePath(JSONArray arr) throws JSONException {
        path = getFileId(arr);
    }

    public String getFilePath() {
        return path;
    }

    public String getFileidByFilePath(String path) {
        return mPathAndFileidMap.get(path);
    }
}
