/*
 * Builds URIs by appending an id as the last path segment, and reads string ids back out. String
 * ids are prefixed with ID-, so parseId returns only those and gives null for numeric ids.
 */
package cn.norvavio.work.base.contacts.util;

import android.net.Uri;

public class ContactUriBuilder {

    private static Uri.Builder appendSegment(Uri.Builder uriBuilder, Object segment) {
        // appendEncodedPath adds the text without escaping, so an id containing / adds extra
        // segments and parseId then sees only the last one.
        return uriBuilder.appendEncodedPath(String.valueOf(segment));
    }

    public static Uri buildIdUri(Uri uri, long id) {
        Uri.Builder uriBuilder = uri.buildUpon();
        return appendSegment(uriBuilder, id).build();
    }

    public static Uri buildIdUriFromString(Uri uri, String id) {
        String appendId = "ID-" + id;
        Uri.Builder uriBuilder = uri.buildUpon();
        return appendSegment(uriBuilder, appendId).build();
    }

    public static String parseId(Uri uri) {
        String id = null;
        if (uri != null) {
            String lastSegment = uri.getLastPathSegment();
            if (lastSegment != null && lastSegment.startsWith("ID-")) {
                // Example: a URI ending in ID-abc yields abc, while a numeric segment from
                // buildIdUri such as 42 yields null, as does a null uri.
                id = lastSegment.substring("ID-".length(), lastSegment.length());
            }
        }
        return id;
    }

}
