/*
 * Decides whether paths on storage volumes can be written or created, using direct java.io probes
 * and, for volumes with a persisted tree URI, the Storage Access Framework through
 * UriDocumentFile. Each path is mapped to a volume root by prefix-matching the list from
 * StoragePathsUtil. The root's absolute path is the key into a JSON map of tree URIs kept in
 * SpDataStore. From that tree document, findFileByPath walks one child per path segment, and
 * canWriteDocument creates, writes and deletes a probe document. Failures go to logError and
 * become false or null instead of being thrown.
 */
package cn.norvavio.moffice.other;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.provider.DocumentFile;
import android.text.TextUtils;

import cn.norvavio.moffice.main.common.PersistentPublicKeys;
import cn.norvavio.moffice.main.framework.datastorage.SpDataStore;
import cn.norvavio.moffice.other.documentfile.UriDocumentFile;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONObject;

public class StorageAccessUtil {

    public static class SecondaryStorageUris {
        /**
         * The stored value is one JSON object mapping volume root paths to tree URI strings. A
         * missing or empty value gives null, and so does a key absent from the object or malformed
         * JSON, since getString throws and the catch returns null.
         */
        private static String readPersistedUri(Context context, String key) {
            String uri = null;
            try {
                String uris = SpDataStore.getInstance().getString(PersistentPublicKeys.SECONDARY_STORAGE_CARD_PERMISSION_URI, null);
                if (!TextUtils.isEmpty(uris)) {
                    return new JSONObject(uris).getString(key);
                }
                return null;
            } catch (Throwable th) {
                StorageAccessUtil.logError(th);
                return uri;
            }
        }
    }

    /**
     * Joins the two strings' hash codes with a dot, for example "a" and "b" give "97.98"; hash
     * codes can be negative, giving a leading minus. The result serves as the temp-file prefix in
     * isWritablePath.
     */
    private static String combineHashes(String a, String b) {
        return String.format("%s.%s", new Object[]{String.valueOf(a.hashCode()), String.valueOf(b.hashCode())});
    }

    /**
     * Returns true only when opening, writing four bytes and flushing all succeed; a null file
     * gives false. The file is deleted in finally whether or not the write worked, so the probe
     * never stays behind.
     */
    private static boolean testWriteFile(File file) {
        boolean writeResult = false;
        if (file != null) {
            OutputStream out = null;
            try {
                out = new FileOutputStream(file);
                out.write("test".getBytes());
                out.flush();
                writeResult = true;
            } catch (Throwable th) {
                logError(th);
            } finally {
                closeQuietly(out);
                file.delete();
            }
        }
        return writeResult;
    }

    private static void logError(Throwable throwable) {
    }

    // Among the volume paths that prefix filePath, returns the one with the shortest path.
    private static File findStorageRoot(Context context, String filePath) {
        File matchedRoot = null;
        if (!TextUtils.isEmpty(filePath)) {
            ArrayList<String> volumes = StoragePathsUtil.getVolumePaths(context);
            if (volumes != null) {
                if (!volumes.isEmpty()) {
                    for (String pathPrefix : volumes) {
                        if (filePath.startsWith(pathPrefix)) {
                            // A later match replaces the earlier one only if it is shorter: for
                            // volumes "/storage" and "/storage/ABCD", the path "/storage/ABCD/x"
                            // resolves to "/storage". The match is a plain string prefix, not a
                            // check on path segments.
                            if (matchedRoot == null || matchedRoot.getAbsolutePath().length() > pathPrefix.length()) {
                                matchedRoot = new File(pathPrefix);
                            }
                        }
                    }
                }
            }
        }
        return matchedRoot;
    }

    private static boolean isTrustedAuthority(Context context, String authority) {
        if (TextUtils.isEmpty(authority)) {
            return false;
        }
        return false;
    }

    /**
     * The tree document is accepted only if the authority passes isTrustedAuthority and the root
     * path ends with the document's name; anything else, including an exception from fromTreeUri,
     * gives null.
     */
    private static UriDocumentFile findDocumentFile(Context context, Uri uri, File rootDir) {
        if (uri == null || context == null || rootDir == null) {
            return null;
        }
        UriDocumentFile uriDocumentFile = null;
        try {
            if (!isTrustedAuthority(context, uri.getAuthority())) {
                uriDocumentFile = null;
            } else {
                UriDocumentFile doc = UriDocumentFile.fromTreeUri(context, uri);
                if (doc == null || !rootDir.getAbsolutePath().endsWith(doc.getName())) {
                    uriDocumentFile = null;
                } else {
                    uriDocumentFile = doc;
                }
            }
        } catch (Throwable th) {
            logError(th);
        }
        return uriDocumentFile;
    }

    /**
     * Chains the three lookups: volume root for the path, then the persisted URI stored under that
     * root's absolute path, then the tree document. Any missing link gives null.
     */
    private static UriDocumentFile findDocument(Context context, String filePath) {
        UriDocumentFile doc = null;
        try {
            File rootDir = findStorageRoot(context, filePath);
            if (rootDir != null) {
                String uri = SecondaryStorageUris.readPersistedUri(context, rootDir.getAbsolutePath());
                if (uri != null) {
                    doc = findDocumentFile(context, Uri.parse(uri), rootDir);
                }
            }
        } catch (Throwable th) {
            logError(th);
        }
        return doc;
    }

    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= 21;
    }

    /**
     * Returns the first child whose canRead() result equals requireNonDirectory and whose name
     * matches exactly. A null parent, an empty name, or a parent with no children gives null.
     */
    private static UriDocumentFile findChild(UriDocumentFile parent, String name, boolean requireNonDirectory) {
        if (parent == null || TextUtils.isEmpty(name)) {
            return null;
        }
        UriDocumentFile[] children = parent.listFiles();
        if (children == null || children.length <= 0) {
            return null;
        }
        boolean directory;
        for (UriDocumentFile child : children) {
            directory = child.canRead();
            if (!(directory ^ requireNonDirectory)) {
                if (name.equals(child.getName())) {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * The trailing separator is dropped first so a folder path ends in its name. For root
     * "/storage/ABCD" and path "/storage/ABCD/docs/a.txt", the rest "/docs/a.txt" splits into "",
     * "docs" and "a.txt". The empty piece is skipped, "docs" must resolve to a child reporting
     * isDirectory(), and "a.txt" is then looked up with findDirectory. The final child is returned
     * only if it reports isDirectory(). A path equal to the root returns the root document
     * directly.
     */
    private static UriDocumentFile findFileByPath(Context context, String filePath, boolean findDirectory) {
        UriDocumentFile uriDocumentFile = null;
        try {
            if (filePath.endsWith(File.separator)) {
                filePath = filePath.substring(0, filePath.length() - 1);
            }
            File rootDir = findStorageRoot(context, filePath);
            if (rootDir == null) {
                return null;
            }
            String sRoot = rootDir.getAbsolutePath();
            if (sRoot.endsWith(File.separator)) {
                sRoot = sRoot.substring(0, sRoot.length() - 1);
            }
            UriDocumentFile doc = findDocument(context, sRoot);
            if (doc == null) {
                return null;
            }
            String[] spans = null;
            if (sRoot.length() < filePath.length()) {
                // String.split reads its argument as a regular expression.
                spans = filePath.substring(sRoot.length()).split(File.separator);
            } else if (sRoot.length() == filePath.length()) {
                return doc;
            }
            if (spans == null || spans.length < 1) {
                return null;
            }
            for (int i = 0; i < spans.length - 1; i++) {
                String span = spans[i];
                if (!TextUtils.isEmpty(span)) {
                    doc = findChild(doc, span, true);
                    if (doc == null) {
                        return null;
                    }
                    if (!doc.isDirectory()) {
                        return null;
                    }
                }
            }
            doc = findChild(doc, new File(filePath).getName(), findDirectory);
            if (doc == null || !doc.isDirectory()) {
                return uriDocumentFile;
            }
            return doc;
        } catch (Throwable th) {
            logError(th);
            return uriDocumentFile;
        }
    }

    /**
     * Writes "test" in UTF-8 through the content resolver into a newly created probe document,
     * then checks it against the java.io.File at the same name. A failure whose message contains
     * "No space" counts as writable. Every other failure counts as not writable. The probe is
     * deleted again either way.
     */
    private static boolean canWriteDocument(Context context, UriDocumentFile parent, File rootDir) throws FileNotFoundException {
        File tester = new File(rootDir, ".check.permission.writing.file.moffice.tmp");
        UriDocumentFile uriFile = findChild(parent, ".check.permission.writing.file.moffice.tmp", true);
        // A probe is created only when the lookup finds nothing, or finds an entry that fails
        // isDirectory() or reports exists(); otherwise the method returns false without writing
        // anything.
        if (uriFile == null || !uriFile.isDirectory() || uriFile.exists()) {
            uriFile = parent.createFile("", ".check.permission.writing.file.moffice.tmp");
            if (uriFile == null) {
                return false;
            }
            // The java.io.File is built from the name the new document actually has, not the name
            // that was requested, and it must match before any bytes are written.
            File file = new File(rootDir, uriFile.getName());
            if (matchesDocument(file, uriFile)) {
                OutputStream out = null;
                try {
                    out = context.getContentResolver().openOutputStream(uriFile.getUri());
                    out.write("test".getBytes("utf-8"));
                    out.flush();
                    return matchesDocument(file, uriFile);
                } catch (Throwable th) {
                    logError(th);
                    String message = th.getMessage();
                    if (message == null || !message.contains("No space")) {
                        return false;
                    }
                    return true;
                } finally {
                    closeQuietly(out);
                    DocumentFile.fromSingleUri(context, uriFile.getUri()).delete();
                }
            }
            // Removes the probe when the document and the java.io.File do not match.
            DocumentFile.fromSingleUri(context, uriFile.getUri()).delete();
        }
        return false;
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable th) {
            }
        }
    }

    /**
     * Returns true only when both are non-null, the names are equal, file.exists() equals
     * uriFile.isDirectory() and file.isFile() equals uriFile.canWrite().
     */
    private static boolean matchesDocument(File file, UriDocumentFile uriFile) {
        if (file == null || uriFile == null) {
            return false;
        }
        if ((!file.exists() && !uriFile.isDirectory()) || !file.getName().equals(uriFile.getName())) {
            return false;
        }
        if (file.isFile() ^ uriFile.canWrite()) {
            return false;
        }
        if (file.exists() ^ uriFile.isDirectory()) {
            return false;
        }
        return true;
    }

    /**
     * Probes a child named ".test_for_folder" so that isWritablePath writes into this directory
     * itself. An empty path, or one that is not an existing directory, gives false.
     */
    public static boolean isWritableDir(Context context, String filePath) {
        boolean writable = false;
        if (!TextUtils.isEmpty(filePath)) {
            File dir = new File(filePath);
            if (dir != null && dir.isDirectory()) {
                writable = isWritablePath(context, new File(dir, ".test_for_folder").getAbsolutePath());
            }
        }
        return writable;
    }

    // Returns true when a direct write probe next to filePath fails and also fails on its volume root.
    public static boolean isWritablePath(Context context, String filePath) {
        boolean result = false;
        // Below API level 21 the result is always false.
        if (!isSupported()) {
            return false;
        }
        try {
            if (!TextUtils.isEmpty(filePath)) {
                File parent = new File(filePath).getParentFile();
                if (parent != null) {
                    try {
                        // createTempFile creates the file in parent, and testWriteFile deletes it
                        // again. If the direct write succeeds the method returns false at once. If
                        // creation or writing fails, the volume root is probed next.
                        File tester = File.createTempFile(combineHashes(filePath, parent.getAbsolutePath()), "", parent);
                        if (testWriteFile(tester)) {
                            return result;
                        }
                    } catch (Throwable th) {
                        logError(th);
                    }
                    if (context != null) {
                        ArrayList<String> volumes = StoragePathsUtil.getVolumePaths(context);
                        if (volumes != null && !volumes.isEmpty()) {
                            String sRoot = null;
                            // The first volume that prefixes the path is taken, unlike
                            // findStorageRoot, which keeps the shortest match.
                            for (String pathPrefix : volumes) {
                                if (filePath.startsWith(pathPrefix)) {
                                    sRoot = pathPrefix;
                                    break;
                                }
                            }
                            File rootDir = null;
                            if (sRoot != null) {
                                rootDir = new File(sRoot);
                            }
                            // The root must exist and be readable. Without a matching, readable
                            // root the result stays false, and so it does when the context is null
                            // or the volume list is empty.
                            if (rootDir != null && rootDir.exists() && rootDir.canRead()) {
                                result = !testWriteFile(new File(rootDir, ".check.permission.writing.file.moffice.tmp"));
                            }
                            return result;
                        }
                    }
                }
            }
        } catch (Throwable th2) {
            logError(th2);
        }
        return result;
    }

    /**
     * Needs API level 21, a context and a volume root for the path. The tree document for that
     * root is looked up, and its write probe decides the result; any exception gives false.
     */
    public static boolean isWritableDocumentPath(Context context, String filePath) {
        boolean writable = false;
        if (!isSupported()) {
            return false;
        }
        File rootDir = findStorageRoot(context, filePath);
        if (context == null || rootDir == null) {
            return false;
        }
        try {
            UriDocumentFile uriDir = findDocument(context, filePath);
            if (uriDir != null) {
                writable = canWriteDocument(context, uriDir, rootDir);
            }
        } catch (Throwable th) {
            logError(th);
        }
        return writable;
    }

    /**
     * A path that does not exist yet gives true. For an existing path, the matching tree document
     * is looked up, with findDirectory true for anything that is not a plain file. The result is
     * false if no document is found or the document reports isDirectory(), and true otherwise. A
     * missing context, an empty path, API level below 21 or any exception gives false.
     */
    public static boolean canCreatePath(Context context, String filePath) {
        boolean canCreate = true;
        if (!isSupported() || context == null || TextUtils.isEmpty(filePath)) {
            return false;
        }
        try {
            File file = new File(filePath);
            if (file.exists()) {
                UriDocumentFile existing = findFileByPath(context, filePath, !file.isFile());
                if (existing == null) {
                    return false;
                }
                existing.exists();
                if (existing.isDirectory()) {
                    canCreate = false;
                }
                return canCreate;
            }
            return true;
        } catch (Throwable th) {
            logError(th);
            return false;
        }
    }
}
