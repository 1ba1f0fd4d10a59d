/*
 * Holds one file or folder entry parsed from JSON. fromJsonArray passes each array element, in
 * order, to fromJsonObject. Parsing falls back to defaults for missing keys. The only calls that
 * can throw are getJSONObject in fromJsonArray and getString on "parentid", "parent" or "userid"
 * when that key is present. The type checks compare ftype, ignoring case, against the TYPE_
 * constants.
 */
package cn.norvavio.qing.sdk.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件信息数据类。
 */
public class FileInfo extends AbstractData {

    /**
     * 文件类型，表示普通文件。
     */
    public static final String TYPE_FILE = "file";
    /**
     * 文件类型，表示共享文件。
     */
    public static final String TYPE_SHAREFILE = "sharefile";
    /**
     * 文件类型，表示文件夹。
     */
    public static final String TYPE_FOLDER = "folder";
    /**
     * 文件类型，表示已删除文件。
     */
    public static final String TYPE_DEL_FILE = "delfile";
    /**
     * 文件类型，表示已删除文件夹。
     */
    public static final String TYPE_DEL_FOLDER = "delfolder";
    
    private static final long serialVersionUID = -6236844660408821891L;
    public final String fsha;
    public final long ctime;
    public final String parent;
    public final long fsize;
    public final long fver;
    public final String userid;
    public final String ftype;
    public final String fname;
    public final long mtime;
    public final String groupid;
    public final String fileid;
    public final String user_nickname;
    public final boolean isstar;
    public final UserAcl userAcl;
    public final String secure_guid;
    
    public FileInfo(String fsha, long ctime, String parent, long fsize,
            long fver, String userid, String ftype, String fname, long mtime,
            String groupid, String fileid, String user_nickname,
            boolean isstar, UserAcl userAcl, String secure_guid) {
        super();
        this.fsha = fsha;
        this.ctime = ctime;
        this.parent = parent;
        this.fsize = fsize;
        this.fver = fver;
        this.userid = userid;
        this.ftype = ftype;
        this.fname = fname;
        this.mtime = mtime;
        this.groupid = groupid;
        this.fileid = fileid;
        this.user_nickname = user_nickname;
        this.isstar = isstar;
        this.userAcl = userAcl;
        this.secure_guid = secure_guid;
    }

    /**
     * Sizes the list to the array length and keeps element order. An empty array gives an empty
     * list.
     */
    public static ArrayList<FileInfo> fromJsonArray(JSONArray arr) throws JSONException {
        ArrayList<FileInfo> list = new ArrayList<FileInfo>(arr.length());
        for (int i = 0; i < arr.length(); ++i) {
            list.add(fromJsonObject(arr.getJSONObject(i)));
        }
        return list;
    }

    public static FileInfo fromJsonObject(JSONObject obj) throws JSONException {
        // Any non-empty "labels" array marks the file as starred, whatever the labels contain. A
        // missing or empty array leaves isStar false.
        boolean isStar = false;
        JSONArray array = obj.optJSONArray("labels");
        if (array != null && array.length() > 0) {
            isStar = true;
        }

        // Tries "parentid" first, then "parent", and uses "0" when neither key exists.
        String parent;
        if (obj.has("parentid")) {
            parent = obj.getString("parentid");
        } else if (obj.has("parent")) {
            parent = obj.getString("parent");
        } else {
            parent = "0";
        }

        // A missing "userid" becomes "0", so parent and userId are never null here.
        String userId;
        if (obj.has("userid")) {
            userId = obj.getString("userid");
        } else {
            userId = "0";
        }

        String nickName;

        // A "creator" object takes priority over a top-level "user_nickname". If that object has
        // no "name", the result is an empty string and there is no fallback to the top-level key.
        JSONObject creator = obj.optJSONObject("creator");
        if (creator != null) {
            nickName = creator.optString("name");
        } else {
            nickName = obj.optString("user_nickname");
        }

        // userAcl stays null when "user_acl" is missing or is not an object.
        UserAcl userAcl = null;
        JSONObject acl = obj.optJSONObject("user_acl");
        if (acl != null) {
            userAcl = UserAcl.fromJsonObject(acl);
        }
        
        String secureGuid = obj.optString("secure_guid", ""); 

        // The other string fields become "" when missing, and the numeric fields become 0, through
        // optString and optLong.
        return new FileInfo(obj.optString("fsha"), obj.optLong("ctime"), parent,
                obj.optLong("fsize"), obj.optLong("fver"), userId, obj.optString("ftype"),
                obj.optString("fname"), obj.optLong("mtime"), obj.optString("groupid"), 
                obj.optString("fileid"), nickName, isStar, userAcl, secureGuid);
    }
    
    /**
     * True for both live and deleted folders. "Folder" also matches because case is ignored, and a
     * null ftype gives false.
     */
    public boolean isFolder() {
        return TYPE_FOLDER.equalsIgnoreCase(ftype)
                || TYPE_DEL_FOLDER.equalsIgnoreCase(ftype);
    }
    
    public boolean isShareFile() {
        return TYPE_SHAREFILE.equalsIgnoreCase(ftype);
    }
}
