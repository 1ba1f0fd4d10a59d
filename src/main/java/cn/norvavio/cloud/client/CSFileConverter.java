/*
 * Builds the app's CSFileData records from SDK beans for files, groups and share links, copying
 * names, ids, sizes, hashes, times and types. Numeric ids become strings through String.valueOf.
 * File and link conversion route the permission set through applyAcl, which both stores the ACL
 * object and copies each flag into the record's own fields.
 */
package cn.norvavio.cloud.client;

import cn.norvavio.cloud.CSFileData;
import cn.norvavio.work.yunsdk.model.bean.FileAclInfo;
import cn.norvavio.work.yunsdk.model.bean.FileInfo;
import cn.norvavio.work.yunsdk.model.bean.GroupInfo;
import cn.norvavio.work.yunsdk.model.bean.LinkInfo;

import java.util.ArrayList;
import java.util.List;

public final class CSFileConverter {

    /**
     * Converts one SDK file entry. mtime and ctime are multiplied by 1000L, so the product is a
     * long. A type of "folder" or "delfolder", in any letter case, marks a folder. The ACL and
     * star flags are filled only when the entry carries them, and otherwise keep the record's
     * defaults.
     */
    public static CSFileData fromFileInfo(FileInfo fileInfo) {
        CSFileData csFile = new CSFileData();
        csFile.groupid = String.valueOf(fileInfo.getGroupid());
        csFile.setFileId(String.valueOf(fileInfo.getFileid()));
        csFile.setName(fileInfo.getFname());
        csFile.setModifyTime(fileInfo.getMtime() * 1000L);
        csFile.setCreateTime(fileInfo.getCtime() * 1000L);
        csFile.setFolder("delfolder".equalsIgnoreCase(fileInfo.getFtype()) || "folder".equalsIgnoreCase(fileInfo.getFtype()));
        csFile.setFileSize(fileInfo.getFsize());
        csFile.setSha1(fileInfo.getFsha());
        csFile.setParentid(String.valueOf(fileInfo.getParentid()));
        csFile.setFtype(fileInfo.getFtype());
        csFile.setSecureGuid(fileInfo.getSecureGuid());
        FileAclInfo userAcl = fileInfo.getUserAcl();
        if (userAcl != null) {
            applyAcl(userAcl, csFile);
        }
        // Only the first label is checked; label id 1, the star label, marks the file as starred.
        if (fileInfo.getLabels() != null && fileInfo.getLabels().length > 0) {
            csFile.setStar(fileInfo.getLabels()[0].getLabelId() == 1);
        }
        return csFile;
    }

    /**
     * A group becomes a record whose file id and group id are both the group id. Its contact id,
     * contact type and the caller's role are copied, and no ACL is applied.
     */
    public static CSFileData fromGroupInfo(GroupInfo group) {
        CSFileData csFile = new CSFileData();
        csFile.setFileId(String.valueOf(group.getId()));
        csFile.setName(group.getName());
        csFile.setFtype(group.getType());
        csFile.setGroupid(String.valueOf(group.getId()));
        csFile.contactid = String.valueOf(group.getContactsId());
        csFile.contacttype = String.valueOf(group.getContactsType());
        csFile.setUserRole(group.getUserRole());
        return csFile;
    }

    /**
     * Link times are copied without the 1000 scaling used for file entries. The link's ACL goes to
     * applyAcl without a null check, so it must be present.
     */
    public static CSFileData fromLinkInfo(LinkInfo linkInfo) {
        CSFileData csFile = new CSFileData();
        csFile.setFileId(String.valueOf(linkInfo.getLink().getFileId()));
        csFile.setName(linkInfo.getFileName());
        csFile.setGroupid(String.valueOf(linkInfo.getGroupId()));
        csFile.setModifyTime(linkInfo.getMtime());
        csFile.setCreateTime(linkInfo.getCtime());
        csFile.setFileSize(linkInfo.getFileSize());
        csFile.setSha1(linkInfo.getFileSha());
        csFile.setParentid(String.valueOf(linkInfo.getParentId()));
        csFile.setFtype(linkInfo.getFileType());
        applyAcl(linkInfo.getFileAclInfo(), csFile);
        return csFile;
    }

    /**
     * Keeps the input order and presizes the result to the input size; a null input list throws.
     */
    public static List<CSFileData> fromFileInfos(List<FileInfo> fileInfos) {
        List<CSFileData> list = new ArrayList<>(fileInfos.size());
        for (FileInfo info : fileInfos) {
            list.add(fromFileInfo(info));
        }
        return list;
    }

    /**
     * Requires a non-null acl, because it is dereferenced at once. Every flag is copied as given,
     * and hasUserAcl is set here and nowhere else in this class.
     */
    public static void applyAcl(FileAclInfo acl, CSFileData csFile) {
        csFile.setFileAclInfo(acl);
        csFile.read = acl.getRead();
        csFile.new_empty = acl.getNewEmpty();
        csFile.upload = acl.getUpload();
        csFile.update = acl.getUpdate();
        csFile.rename = acl.getRename();
        csFile.move = acl.getMove();
        csFile.copy = acl.getCopy();
        csFile.share = acl.getShare();
        csFile.delete = acl.getDelete();
        csFile.download = acl.getDownload();
        csFile.secret = acl.getSecret();
        csFile.hasUserAcl = true;
    }

}
