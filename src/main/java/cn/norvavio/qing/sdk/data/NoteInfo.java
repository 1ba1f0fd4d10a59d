/*
 * Holds one note, with its title, content, owner ids and timestamps, as immutable public fields.
 * fromJsonObject builds it from a JSON object and requires all seven keys.
 */
package cn.norvavio.qing.sdk.data;

import org.json.JSONException;
import org.json.JSONObject;

public class NoteInfo extends AbstractData {
    private static final long serialVersionUID = -859085299640369620L;

    public final long ctime;
    public final String title;
    public final String userid;
    public final String groupid;
    public final String content;
    public final long mtime;
    public final String id;

    public NoteInfo(long ctime, String title, String userid,
                     String groupid, String content, long mtime, String id) {
        this.ctime = ctime;
        this.title = title;
        this.userid = userid;
        this.groupid = groupid;
        this.content = content;
        this.mtime = mtime;
        this.id = id;
    }

    /**
     * This parser is strict: any missing key makes getString or getLong throw JSONException, and
     * no NoteInfo is built. The arguments follow the constructor order, which puts ctime first and
     * id last.
     */
    public static NoteInfo fromJsonObject(JSONObject jsonObject) throws JSONException {
        return new NoteInfo(
                jsonObject.getLong("ctime"),
                jsonObject.getString("title"),
                jsonObject.getString("userid"),
                jsonObject.getString("groupid"),
                jsonObject.getString("content"),
                jsonObject.getLong("mtime"),
                jsonObject.getString("id")
        );
    }
}
