/*
 * Describes creating a file in a group folder, from a bare name up to size, sha1, parent path,
 * storeId and store. The two shorter constructors chain into the longest one, filling every
 * omitted value with null and, in the name-only form, size with -1. Only groupId goes into the
 * path; every other value is read through a getter.
 */
package cn.norvavio.work.yunsdk.model.file;

import cn.norvavio.work.yunsdk.common.LocaleConstants;
import cn.norvavio.work.yunsdk.model.disk.FileRequest;

import java.util.Arrays;

/**
 * 创建文件接口请求
 *
 */
public final class CreateFileRequest extends FileRequest {

    /**
     * Nothing in this class assigns fileId after this initializer, so getFileId returns -1 for
     * every instance.
     */
    private long fileId = -1;

    private long parentId;
    private long groupId;
    private String name;
    private long size;

    private String sha1;
    private String[] parentPath;
    private String storeId;

    private String store;

    /**
     * parentId comes before groupId here, the reverse of most requests in this package; both are
     * long, so swapping them still compiles.
     */
    public CreateFileRequest(long parentId, long groupId, String name) {
        this(parentId, groupId, name, -1, null, null, null);
    }

    public CreateFileRequest(long parentId, long groupId, String name, long size, String sha1, String storeId, String store) {
        // Passes null for parentPath, so only the eight-argument constructor sets it.
        this(parentId, groupId, name, size, sha1, null, storeId, store);
    }

    public CreateFileRequest(long parentId, long groupId, String name, long size, String sha1,
                             String[] parentPath, String storeId, String store) {
        this.parentId = parentId;
        this.groupId = groupId;
        this.name = name;
        this.size = size;
        this.sha1 = sha1;
        this.parentPath = parentPath;
        this.storeId = storeId;
        this.store = store;
    }

    @Override
    public String getPath() {
        return String.format(LocaleConstants.usLocale, "/api/v3/groups/%d/files", groupId);
    }

    public long getParentId() {
        return parentId;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public String getSha1() {
        return sha1;
    }

    public String[] getParentPath() {
        return parentPath;
    }

    public String getStoreId() {
        return storeId;
    }

    public long getFileId() {
        return fileId;
    }

    public String getStore() {
        return store;
    }

    @Override
    public String toString() {
        return "CreateFileRequest{" +
                "parentId=" + parentId +
                ", groupId=" + groupId +
                ", name='" + name + '\'' +
                ", size=" + size +
                ", sha1='" + sha1 + '\'' +
                ", parentPath=" + Arrays.toString(parentPath) +
                ", storeId='" + storeId + '\'' +
                ", fileId=" + fileId +
                ", store='" + store + '\'' +
                '}';
    }
}
