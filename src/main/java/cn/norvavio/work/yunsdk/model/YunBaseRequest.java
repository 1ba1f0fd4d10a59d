package cn.norvavio.work.yunsdk.model;

/**
 * Base of the request models. Every request starts cacheable, and each subclass supplies its path.
 */
public abstract class YunBaseRequest {
    abstract public String getPath();

    /**
     * A request has no server of its own: the dispatcher puts the file server (or, for direct
     * uploads, the upload url) in its place.
     */
    public String getBaseUrl() {
        return null;
    }

    private boolean cacheable = true;

    private long timestamp;

    /**
     * A request to a url handed out by the server (a signed upload form) goes out unsigned.
     */
    private boolean needAccessToken = true;

    public void setNeedAccessToken(boolean needAccessToken) {
        this.needAccessToken = needAccessToken;
    }

    public boolean isNeedAccessToken() {
        return needAccessToken;
    }

    public void setTimestamp(long time){ timestamp = time; }

    public void setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
    }

    public boolean isCacheable() {
        return cacheable;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
