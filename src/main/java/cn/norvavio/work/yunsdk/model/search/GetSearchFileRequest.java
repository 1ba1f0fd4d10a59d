/*
 * Searches files by name using int offset and count for paging. The sole constructor requires all
 * three values, and getPath ignores them.
 */
package cn.norvavio.work.yunsdk.model.search;

import cn.norvavio.work.yunsdk.model.disk.FileRequest;

public final class GetSearchFileRequest extends FileRequest {
    private String searchName;
    private int offset;
    private int count;

    /**
     * Has no defaults, so callers must choose the page themselves. For example, offset 0 and count
     * 20 ask for the first page of up to 20 files.
     */
    public GetSearchFileRequest(String searchName, int offset, int count) {
        this.searchName = searchName;
        this.offset = offset;
        this.count = count;
    }

    @Override
    public String getPath() {
        return "/api/v3/search/files";
    }

    public String getSearchName() {
        return searchName;
    }

    public int getOffset() {
        return offset;
    }

    public int getCount() {
        return count;
    }

    /**
     * Wraps searchName in single quotes, so a null name prints as 'null'.
     */
    @Override
    public String toString() {
        return "GetSearchFileRequest{" +
                "searchName='" + searchName + '\'' +
                ", offset=" + offset +
                ", count=" + count +
                '}';
    }
}
