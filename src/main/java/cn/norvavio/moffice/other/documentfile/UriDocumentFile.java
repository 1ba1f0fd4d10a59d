/*
 * Abstract base for document nodes addressed by a uri, each remembering the node it was created
 * from as its parent. fromTreeUri is the only shown way to obtain a root node.
 */
package cn.norvavio.moffice.other.documentfile;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import java.io.FileNotFoundException;

public abstract class UriDocumentFile {
    /**
     * Null for a root node; child nodes hold the node whose createFile or listFiles produced them.
     */
    private final UriDocumentFile parent;

    UriDocumentFile(UriDocumentFile uriDocumentFile) {
        this.parent = uriDocumentFile;
    }

    public static UriDocumentFile fromTreeUri(Context context, Uri uri) {
        // Below API level 21 no node is built and callers get null.
        if (Build.VERSION.SDK_INT >= 21) {
            return new TreeDocumentFile(null, context, DocumentsContractUtil.toDocumentUri(uri));
        }
        return null;
    }

    public abstract UriDocumentFile createFile(String str, String str2);

    public abstract boolean canRead();

    public abstract boolean canWrite();

    public abstract boolean exists() throws FileNotFoundException;

    public abstract String getName();

    public abstract Uri getUri();

    public abstract boolean isDirectory();

    public abstract UriDocumentFile[] listFiles();
}
