/*
 * Describes one page of a group folder listing, sorted by "mtime" in "DESC" order, with an
 * optional filter. The group id goes into the path, while parent id, paging, sort and filter are
 * read through getters. A caller builds the request, then adjusts offset, count or filter through
 * the setters before it is sent.
 */
package cn.norvavio.work.yunsdk.model.file;

import cn.norvavio.work.yunsdk.common.LocaleConstants;
import cn.norvavio.work.yunsdk.model.disk.FileRequest;

/**
 * 获取文件列表的请求
 *
 *
 */
public final class GetFileListRequest extends FileRequest {

    private long groupId;
    private long parentId;
    private long offset;
    /**
     * The defaults give the first 30 entries; the next page needs setOffset(30) with the same
     * count. orderBy and order have no setters, so the sort is fixed.
     */
    private long count = 30;
    private String orderBy = "mtime";
    private String order = "DESC";
    private String filter;

    public GetFileListRequest(long groupId) {
        // The one-argument form passes parent id 0.
        this(groupId, 0);
    }

    public GetFileListRequest(long groupId, long parentId) {
        this.groupId = groupId;
        this.parentId = parentId;
    }

    /**
     * 按指定条件过滤
     */
    public void setFilter(String filter) {
        this.filter = filter;
    }

    @Override
    public String getPath() {
        return String.format(LocaleConstants.usLocale, "/api/v3/groups/%d/files", groupId);
    }

    /**
     * 设置偏移量
     */
    public void setOffset(long offset) {
        this.offset = offset;
    }

    /**
     * 设置获取数量
     */
    public void setCount(long count) {
        this.count = count;
    }


    public long getGroupId() {
        return groupId;
    }

    public long getParentId() {
        return parentId;
    }

    public long getOffset() {
        return offset;
    }

    public long getCount() {
        return count;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public String getOrder() {
        return order;
    }

    public String getFilter() {
        return filter;
    }

    @Override
    public String toString() {
        return "GetFileListRequest{" +
                "groupId=" + groupId +
                ", parentId=" + parentId +
                ", offset=" + offset +
                ", count=" + count +
                ", orderBy='" + orderBy + '\'' +
                ", order='" + order + '\'' +
                ", filter='" + filter + '\'' +
                '}';
    }
}
