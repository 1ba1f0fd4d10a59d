/*
 * Wraps one document uri and its context as a UriDocumentFile node. The name, readability,
 * writability, existence and directory checks each build a single-uri DocumentFile. createFile and
 * listFiles go through DocumentsContractUtil and wrap every uri they get back in a new
 * TreeDocumentFile whose parent is this node. Nodes therefore form a chain that leads back to the
 * parentless root built by UriDocumentFile.fromTreeUri.
 */
package cn.norvavio.moffice.other.documentfile;

import android.content.Context;
import android.net.Uri;
import android.support.v4.provider.DocumentFile;

import java.io.FileNotFoundException;

/**
 * Every query goes to the support DocumentFile or DocumentsContractUtil on each call. This object caches
 * nothing but the context and the uri.
 */
class TreeDocumentFile extends UriDocumentFile {
    private Context context;
    private Uri uri;

    TreeDocumentFile(UriDocumentFile uriDocumentFile, Context context, Uri uri) {
        super(uriDocumentFile);
        this.context = context;
        this.uri = uri;
    }

    @Override
    public Uri getUri() {
        return this.uri;
    }

    @Override
    public UriDocumentFile createFile(String mimeType, String displayName) {
        // The new node is created under this node's uri; a null uri from the helper makes this
        // method return null instead of a node.
        Uri result = DocumentsContractUtil.createFileUri(this.context, this.uri, mimeType, displayName);
        if (result != null) {
            return new TreeDocumentFile(this, this.context, result);
        }
        return null;
    }

    @Override
    public String getName() {
        // fromSingleUri treats the uri as a lone document, so only this document's own metadata is
        // read and its children are not.
        return DocumentFile.fromSingleUri(this.context, this.uri).getName();
    }

    @Override
    public boolean canRead() {
        return DocumentFile.fromSingleUri(this.context, this.uri).canRead();
    }

    @Override
    public boolean canWrite() {
        return DocumentFile.fromSingleUri(this.context, this.uri).canWrite();
    }

    @Override
    public boolean exists() throws FileNotFoundException {
        return DocumentFile.fromSingleUri(this.context, this.uri).exists();
    }

    @Override
    public boolean isDirectory() {
        return DocumentFile.fromSingleUri(this.context, this.uri).isDirectory();
    }

    @Override
    public UriDocumentFile[] listFiles() {
        // One wrapper is made per returned uri, in the helper's order, and each wrapper shares
        // this node's context and has this node as its parent.
        Uri[] uris = DocumentsContractUtil.listChildUris(this.context, this.uri);
        UriDocumentFile[] uriDocumentFiles = new UriDocumentFile[uris.length];
        for (int i = 0; i < uris.length; i++) {
            uriDocumentFiles[i] = new TreeDocumentFile(this, this.context, uris[i]);
        }
        return uriDocumentFiles;
    }
}
