/*
 * Describes creating an empty file with a given name under a parent folder in a group; the group
 * id and the imPush value go into the path, and parent id and name are read through getters.
 */
package cn.norvavio.work.yunsdk.model.file;

import cn.norvavio.work.yunsdk.common.LocaleConstants;
import cn.norvavio.work.yunsdk.model.disk.FileRequest;

/**
 * 创建空文件的请求
 *
 */
public final class CreateEmptyFileRequest extends FileRequest {

    private long groupId;
    private long parentId;
    private String name;
    private int imPush = 0;


    public CreateEmptyFileRequest(long groupId, long parentId, String name) {
        // The only public constructor passes 0, and the four-argument one is private with no
        // setter, so imPush is always 0 for outside callers and the path always ends in
        // "?im_push=0".
        this(groupId, parentId, name, 0);
    }

    private CreateEmptyFileRequest(long groupId, long parentId, String name, int imPush) {
        this.groupId = groupId;
        this.parentId = parentId;
        this.name = name;
        this.imPush = imPush;
    }

    @Override
    public String getPath() {
        return String.format(LocaleConstants.usLocale, "/api/v3/groups/%d/files/new_empty?im_push=%d", groupId, imPush);
    }

    public long getGroupId() {
        return groupId;
    }

    public long getParentId() {
        return parentId;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "CreateEmptyFileRequest{" +
                "groupId=" + groupId +
                ", parentId=" + parentId +
                ", name='" + name + '\'' +
                ", im_push=" + imPush +
                '}';
    }
}
