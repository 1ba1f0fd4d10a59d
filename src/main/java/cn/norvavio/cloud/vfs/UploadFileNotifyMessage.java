/*
 * Carries the ids and name of an uploaded item, optionally with its GroupInfo and a list of
 * PathItem entries, in public fields that are set only through the constructors.
 */
package cn.norvavio.cloud.vfs;

import cn.norvavio.cloud.widget.gallery.PathItem;
import cn.norvavio.work.yunsdk.model.bean.GroupInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class UploadFileNotifyMessage implements Serializable {
    public String parentid;//父目录ID
    public String fileid;//上传的文件夹ID
    public String groupid;
    public String name;
    public GroupInfo groupInfo;
    public ArrayList<PathItem> pathItems;
    /**
     * Leaves groupInfo and pathItems null; use the six-argument constructor when they are needed.
     */
    public UploadFileNotifyMessage(String parentid, String fileid, String groupid,String name) {
        this.parentid = parentid;
        this.fileid = fileid;
        this.groupid = groupid;
        this.name=name;
    }

    public UploadFileNotifyMessage(String parentid, String fileid, String groupid, String name, GroupInfo groupInfo, ArrayList<PathItem> pathItems) {
        this.parentid = parentid;
        this.fileid = fileid;
        this.groupid = groupid;
        this.name=name;
        this.groupInfo=groupInfo;
        this.pathItems=pathItems;
    }
}
