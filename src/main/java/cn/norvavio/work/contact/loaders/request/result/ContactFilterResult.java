/*
 * Holds the filter settings for a contact query as a loader result: a watermark, a keyword and
 * three flags. A watermark of -5 means it has not been set.
 */
package cn.norvavio.work.contact.loaders.request.result;

import android.text.TextUtils;

import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;

public class ContactFilterResult extends BaseResult {

    // -5 表示未设置时间戳
    private long watermark = -5L;
    private String keyword;
    private boolean filtered = false;
    private boolean ascending;
    private boolean withDetails;

    public void setWatermark(long watermark) {
        this.watermark = watermark;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setFiltered(boolean filtered) {
        this.filtered = filtered;
    }

    public void setAscending(boolean ascending) {
        this.ascending = ascending;
    }

    public void setWithDetails(boolean withDetails) {
        this.withDetails = withDetails;
    }

    @Override
    public boolean hasData() {
        // Only the watermark and the keyword count as data; the boolean flags alone never make
        // hasData true. A watermark explicitly set to -5 looks unset.
        return watermark != -5L || !TextUtils.isEmpty(keyword);
    }

    /**
     * Copies all five fields, including ascending and withDetails, which clear does not reset.
     */
    public ContactFilterResult copy() {
        ContactFilterResult res = copyFieldsTo(new ContactFilterResult());
        res.watermark = watermark;
        res.keyword = keyword;
        res.filtered = filtered;
        res.ascending = ascending;
        res.withDetails = withDetails;
        return res;
    }

    @Override
    public void clear() {
        // Resets only watermark, keyword and filtered. Ascending and withDetails keep their
        // values, so after clear hasData is false while those two flags may still be true.
        watermark = -5L;
        keyword = null;
        filtered = false;
    }

    public long getWatermark() {
        return watermark;
    }

    @Override
    public ResultBase2 duplicate() {
        return copy();
    }

    public String getKeyword() {
        return keyword;
    }

    public boolean isFiltered() {
        return filtered;
    }

    public boolean isWithDetails() {
        return withDetails;
    }
}
