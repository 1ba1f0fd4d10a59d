package cn.norvavio.qing.sdk.util;

import android.text.TextUtils;

/**
 * Builds a request url: a base, path segments and query parameters (values url-encoded).
 */
public class UrlHelper {

    private final StringBuilder mPath;
    private final StringBuilder mQuery = new StringBuilder();

    public UrlHelper(String url) {
        mPath = new StringBuilder(url);
    }

    /**
     * A null value adds nothing.
     */
    public UrlHelper addQueryParam(String key, Object value) {
        if (value == null) {
            return this;
        }
        mQuery.append(mQuery.length() == 0 ? "" : "&")
                .append(Util.urlencode(key)).append('=')
                .append(Util.urlencode(String.valueOf(value)));
        return this;
    }

    public UrlHelper addQueryParamIfNotEmpty(String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            addQueryParam(key, value);
        }
        return this;
    }

    public UrlHelper addQueryParamIfCondition(String key, Object value, boolean condition) {
        if (condition) {
            addQueryParam(key, value);
        }
        return this;
    }

    /**
     * Adds a path segment, with one '/' between it and the url so far.
     */
    public UrlHelper appendPath(String segment) {
        if (mPath.length() == 0 || mPath.charAt(mPath.length() - 1) != '/') {
            mPath.append('/');
        }
        mPath.append(segment);
        return this;
    }

    public String getUrl() {
        if (mQuery.length() == 0) {
            return mPath.toString();
        }
        return mPath + (mPath.indexOf("?") < 0 ? "?" : "&") + mQuery;
    }
}
