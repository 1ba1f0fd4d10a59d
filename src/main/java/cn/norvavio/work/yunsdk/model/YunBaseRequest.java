package cn.norvavio.work.yunsdk.model;

/**
 * Base of the request models. Every request starts cacheable, and each subclass supplies its path.
 */
public abstract class YunBaseRequest {
    abstract public String getPath();

    private boolean cacheable = true;

    private long timestamp;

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
