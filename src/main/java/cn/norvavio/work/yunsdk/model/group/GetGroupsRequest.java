/*
 * Requests the group list with optional include and ignore strings and a multiIncluded flag. These
 * values affect only the getters, because the path stays fixed whatever they hold.
 */
package cn.norvavio.work.yunsdk.model.group;

import cn.norvavio.work.yunsdk.model.disk.FileRequest;

public final class GetGroupsRequest extends FileRequest {
    private String include;
    private String ignore;
    private boolean multiIncluded;

    /**
     * Leaves include and ignore null and multiIncluded false.
     */
    public GetGroupsRequest() {
    }

    public GetGroupsRequest(String include, String ignore, boolean multiIncluded) {
        this.include = include;
        this.ignore = ignore;
        this.multiIncluded = multiIncluded;
    }

    /**
     * Returns the same path for every combination of include, ignore and multiIncluded.
     */
    @Override
    public String getPath() {
        return "/api/v3/groups";
    }

    public String getInclude() {
        return include;
    }

    public String getIgnore() {
        return ignore;
    }

    public boolean isMultiIncluded() {
        return multiIncluded;
    }

    @Override
    public String toString() {
        return "GetGroupsRequest{" +
                "include='" + include + '\'' +
                ", ignore='" + ignore + '\'' +
                ", multi_included=" + multiIncluded +
                '}';
    }
}
