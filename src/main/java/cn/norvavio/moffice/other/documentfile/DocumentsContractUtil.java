/*
 * Each of the three static methods returns null whatever its arguments, and the package-private
 * constructor keeps the class inside this package.
 */
package cn.norvavio.moffice.other.documentfile;

import android.content.Context;
import android.net.Uri;

class DocumentsContractUtil {
    DocumentsContractUtil() {
    }

    public static Uri toDocumentUri(Uri uri) {
        return null;
    }

    public static Uri[] listChildUris(Context context, Uri uri) {
        return null;
    }

    public static Uri createFileUri(Context context, Uri uri, String mimeType, String filename) {
        return null;
    }
}
