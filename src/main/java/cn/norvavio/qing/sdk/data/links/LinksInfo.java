/*
 * Parses one entry of a links listing into an immutable LinksInfo: the file's own metadata plus
 * its share link, group and link member details. Scalar keys are read directly, and each nested
 * object goes to the matching type's fromJsonObject, which returns null when that key is missing
 * or is not a JSON object. Primitives are therefore always filled (0, false or "" when absent),
 * but creator, modifier, link, group and link_members may each be null, so readers must check
 * them.
 */
package cn.norvavio.qing.sdk.data.links;

import cn.norvavio.qing.sdk.data.AbstractData;
import cn.norvavio.qing.sdk.data.v3.FileCreatorInfo;
import cn.norvavio.qing.sdk.data.v3.GroupInfo;
import cn.norvavio.qing.sdk.data.v3.LinkMembersInfo;
import cn.norvavio.qing.sdk.data.v3.ModifierInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {
    "id": 资源ID (long)
    "groupid": 群组ID (long)
    "parentid": 父目录（long）
    "deleted": 文件是否在回收站
    "fname": 文件名 (string)
    "fsize": 文件大小 (long)
    "ftype": 文件类型 (string)
    "fver": 文件版本 (long)
    "user_permission"
    "creator": user_base_struct
    "modifier": user_base_struct
    "ctime": 1459232826
    "mtime": 1459232826
    "link": link_info
    "group": group_link_info
    "link_members":link_member_info
}
 */
public class LinksInfo extends AbstractData{

    public final long id;
    public final long groupid;
    public final long parentid;
    /**
     * False when the key is missing, because optBoolean defaults to false.
     */
    public final boolean deleted;
    public final String fname;
    public final long fsize;
    public final String ftype;
    public final long fver;
    public final String user_permission;
    public final FileCreatorInfo creator;
    public final ModifierInfo modifier;
    /**
     * Copied as given, with no unit conversion: the sample value 1459232826 from the schema is
     * stored unchanged.
     */
    public final long ctime;
    public final long mtime;
    public final LinkInfo link;
    public final GroupInfo group;
    /**
     * Parsed as a single object, not an array, so each entry keeps only one link member.
     */
    public final LinkMembersInfo link_members;

    public LinksInfo(long id, long groupid, long parentid, boolean deleted, String fname, long fsize, String ftype,
                     long fver, String user_permission, FileCreatorInfo creator, ModifierInfo modifier, long ctime,
                     long mtime, LinkInfo link, GroupInfo group, LinkMembersInfo link_members) {
        this.id = id;
        this.groupid = groupid;
        this.parentid = parentid;
        this.deleted = deleted;
        this.fname = fname;
        this.fsize = fsize;
        this.ftype = ftype;
        this.fver = fver;
        this.user_permission = user_permission;
        this.creator = creator;
        this.modifier = modifier;
        this.ctime = ctime;
        this.mtime = mtime;
        this.link = link;
        this.group = group;
        this.link_members = link_members;
    }

    /**
     * Returns null only when the argument is null. The arguments must stay in the same order as
     * the constructor's parameters. id, groupid and parentid are all long, so swapping two of them
     * would still compile.
     */
    public static LinksInfo fromJsonObject(JSONObject jsonObject) throws JSONException {
        LinksInfo linksInfo = null;
        if (jsonObject != null) {
            long id = jsonObject.optLong("id");
            long groupid = jsonObject.optLong("groupid");
            long parentid = jsonObject.optLong("parentid");
            boolean deleted = jsonObject.optBoolean("deleted");
            String fname = jsonObject.optString("fname");
            long fsize = jsonObject.optLong("fsize");
            String ftype = jsonObject.optString("ftype");
            long fver = jsonObject.optLong("fver");
            String user_permission = jsonObject.optString("user_permission");
            FileCreatorInfo creator = FileCreatorInfo.fromJsonObject(jsonObject.optJSONObject("creator"));
            ModifierInfo modifier = ModifierInfo.fromJsonObject(jsonObject.optJSONObject("modifier"));
            long ctime = jsonObject.optLong("ctime");
            long mtime = jsonObject.optLong("mtime");
            LinkInfo link = LinkInfo.fromJsonObject(jsonObject.optJSONObject("link"));
            GroupInfo group = GroupInfo.fromJsonObject(jsonObject.optJSONObject("group"));
            LinkMembersInfo link_members = LinkMembersInfo.fromJsonObject(jsonObject.optJSONObject("link_members"));
            linksInfo = new LinksInfo(id, groupid, parentid, deleted, fname, fsize, ftype, fver, user_permission, creator, modifier, ctime, mtime, link, group, link_members);
        }

        return linksInfo;
    }
}
