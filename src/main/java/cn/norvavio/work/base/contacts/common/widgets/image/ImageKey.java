/*
 * Wraps an optional Uri as a lookup key. Equality and hashing depend only on the Uri, which is
 * compared null-safely, and the name field plays no part in either.
 */
package cn.norvavio.work.base.contacts.common.widgets.image;

import android.net.Uri;
import android.text.TextUtils;

public class ImageKey {
    private Uri uri;
    private String name;

    public ImageKey() {
    }

    public ImageKey(Uri uri) {
        this.uri = uri;
    }

    public ImageKey(String url) {
        this.uri = Uri.parse(url);
    }

    public Uri getUri() {
        return uri;
    }

    public boolean isSameUri(ImageKey key) {
        // Follows the same rule as equals but without the type check. Two null Uris match, a null
        // Uri never matches a non-null one, and otherwise Uri.equals decides.
        return key != null && !(key.getUri() == null && getUri() != null)
                && (key.getUri() == null || key.getUri().equals(getUri()));
    }

    public String getName() {
        return name;
    }

    public boolean isEmpty() {
        return uri == null || TextUtils.isEmpty(uri.toString());
    }

    @Override
    public boolean equals(Object obj) {
        return (obj instanceof ImageKey) && !(((ImageKey) obj).getUri() == null && getUri() != null)
                && (((ImageKey) obj).getUri() == null || ((ImageKey) obj).getUri().equals(getUri()));
    }

    @Override
    public int hashCode() {
        // A null Uri hashes to -1, so every null-Uri key, all equal to each other, gets the same
        // hash.
        return uri != null ? uri.toString().hashCode() : -1;
    }
}
