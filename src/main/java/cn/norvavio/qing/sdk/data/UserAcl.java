/*
 * Holds twelve integer permission values, one per operation name, and builds them from a JSON
 * object in which every key is optional.
 */
package cn.norvavio.qing.sdk.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are public and not final, so callers may change a value after parsing.
 */
public class UserAcl {
    public int read;
    public int new_empty;
    public int upload;
    public int update;
    public int rename;
    public int move;
    public int copy;
    public int share;
    public int delete;
    public int download;
    public int history;
    public int secret;

    public UserAcl(int read,
                    int new_empty,
                    int upload,
                    int update,
                    int rename,
                    int move,
                    int copy,
                    int share,
                    int delete,
                    int download,
                    int history,
                    int secret) {
        this.read = read;
        this.new_empty = new_empty;
        this.upload = upload;
        this.update = update;
        this.rename = rename;
        this.move = move;
        this.copy = copy;
        this.share = share;
        this.delete = delete;
        this.download = download;
        this.history = history;
        this.secret = secret;
    }

    /**
     * Each value is read with optInt, which gives 0 for a missing key or one that cannot be read
     * as a number; for example {"read":1} yields read=1 and the other eleven fields 0, with no
     * exception for absent keys.
     */
    public static UserAcl fromJsonObject(JSONObject jsonObj) throws JSONException {
        if(jsonObj.has("history")){
            jsonObj.optInt("history");
        }

            // All twelve arguments are int, so the compiler cannot catch a swap; their order must
            // match the constructor's parameter order exactly.
            return new UserAcl(
                    jsonObj.optInt("read"),
                    jsonObj.optInt("new_empty"),
                    jsonObj.optInt("upload"),
                    jsonObj.optInt("update"),
                    jsonObj.optInt("rename"),
                    jsonObj.optInt("move"),
                    jsonObj.optInt("copy"),
                    jsonObj.optInt("share"),
                    jsonObj.optInt("delete"),
                    jsonObj.optInt("download"),
                    jsonObj.optInt("history"),
                    jsonObj.optInt("secret")
            );
    }
}
