package cn.norvavio.moffice.main.intent;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import cn.norvavio.moffice.other.NetworkUtils;
import cn.norvavio.moffice.other.OfficeApplication;
import cn.norvavio.moffice.other.StatBroadcaster;
import cn.norvavio.moffice.other.FileUtil;
import cn.norvavio.moffice.other.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * Resolves the local file path that the activity was started with, or returns null.
 */
public class IncomingFileResolver {

    /**
     * Held for its intent and content resolver. All work, including network reads and file copies,
     * runs on the caller's thread.
     */
    private Activity activity;

    /**
     * Only the provider's display-name column is queried.
     */
    private final static String[] projection = { "_display_name" };

    public IncomingFileResolver(Activity activity) {
        this.activity = activity;
    }

    /**
     * Copies a content uri's document into its own new folder under the incoming directory, named
     * as the provider names it. Returns null (and removes the empty folder again) when it can't be
     * read.
     */
    private String copyContent(Uri uri, String mimeType) {
        String name = null;
        Cursor cursor = null;
        try {
            // Query failures are ignored and the name falls back to the uri's last path segment.
            // With neither available, the method returns null before creating any folder.
            cursor = activity.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (name == null || name.length() == 0) {
            name = uri.getLastPathSegment();
        }
        if (name == null || name.length() == 0) {
            return null;
        }
        // getName keeps only the last path component, so ../x.doc becomes x.doc and a/b.doc
        // becomes b.doc, keeping the copy inside the new folder.
        name = new File(name).getName();

        // A new random folder per call lets two documents with the same name coexist instead of
        // overwriting each other.
        File dir = new File(OfficeApplication.getInstanceFromBase().getStorage().getIncomingDirectory()
                + UUID.randomUUID().toString() + File.separator);
        dir.mkdirs();
        File copiedFile = new File(dir, name);
        try {
            InputStream in = activity.getContentResolver().openInputStream(uri);
            // Success returns the copied path at once; a false result or any exception falls
            // through to the cleanup below.
            if (FileUtil.writeStreamToFile(in, copiedFile.getPath())) {
                return copiedFile.getPath();
            }
        } catch (Exception e) {
        }
        // Removes any partly written copy before the folder is checked.
        copiedFile.delete();

        File[] files = dir.listFiles();
        // The folder is removed only when it is empty; a null listing leaves it in place.
        if (files != null && files.length == 0) {
            // Rename first, then delete the renamed directory
            File deleted = new File(dir.getAbsolutePath() + "_del");
            dir.renameTo(deleted);
            deleted.delete();
        }
        return null;
    }

    /**
     * Resolves content://, file:// and http(s):// uris; http(s) files are downloaded into the "net/" directory.
     */
    private String resolveUri(Uri uri, String mimeType) {
        String filePath = null;
        if (uri != null) {
            String scheme = uri.getScheme();
            if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                // The content event is sent before the copy, so it counts failed attempts too.
                StatBroadcaster.sendEvent("app_openfrom_otherapp_email");

                filePath = copyContent(uri, mimeType);
            } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                filePath = resolveFilePath(uri, mimeType);

                StatBroadcaster.sendEvent("app_openfrom_otherapp_filebrowser");
            } else if ("http".equals(scheme) || "https".equals(scheme)) {
                // Downloads go to a fixed net/ folder with the name taken from the URL, so
                // downloading the same name again replaces the earlier file.
                String file = OfficeApplication.getInstanceFromBase().getStorage().getIncomingDirectory() + "net/";
                File netDir = new File(file);
                if (!netDir.exists()) {
                    netDir.mkdirs();
                }
                filePath = uri.toString();
                String fileName = StringUtils.getFileName(filePath);
                StringUtils.getSuffix(filePath);
                // Refuses, before any network access, a URL whose derived file name resolves
                // outside net/, for example one that climbs up with .. segments.
                if (!isInsideDirectory(netDir, new File(file.concat(fileName)))) {
                    return null;
                }
                try {
                    InputStream is = NetworkUtils.openGetStream(filePath, null);
                    filePath = file.concat(fileName);
                    File f = new File(filePath);
                    // An existing file of that name is deleted first so the new download takes its
                    // place.
                    if (f.exists()) {
                        f.delete();
                    }
                    if (!FileUtil.writeStreamToFile(filePath, is)) {
                        f.delete();
                        filePath = null;
                    }
                } catch (IOException e) {
                    // An IOException while opening the stream yields null.
                    filePath = null;
                }
            }
        }
        return filePath;
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved first. The added
     * trailing separator stops a sibling such as /a/net2/f from matching the base /a/net. Any
     * IOException counts as outside.
     */
    private static boolean isInsideDirectory(File dir, File target) {
        try {
            String base = dir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return target.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Resolves a file:// uri to a local path.
     */
    private String resolveFilePath(Uri uri, String mimeType) {
        String filePath = uri.getPath();
        // The replacement swaps /sdcard/ including its trailing slash, so /sdcard/Docs/a.doc
        // becomes the root string followed directly by Docs/a.doc.
        if (filePath.startsWith("/sdcard/") && OfficeApplication.getInstanceFromBase().getStorage().getSdcardRoot() != null) {
            filePath = filePath.replaceFirst("/sdcard/", OfficeApplication.getInstanceFromBase().getStorage().getSdcardRoot());
        }
        String fileName = StringUtils.getFileName(filePath);
        String fileType = StringUtils.getExtensionName(fileName);
        if ("".equals(fileType) && mimeType != null) {
        }

        // On GT-I9100 files in the mail client's cache are copied out first
        if ("GT-I9100".equals(Build.MODEL)
                && OfficeApplication.getInstanceFromBase().getStorage().getSdcardRoot() != null
                && (filePath.startsWith(OfficeApplication.getInstanceFromBase().getStorage().getSdcardRoot()
                        .concat("Android/data/com.android.email/cache/")) || filePath
                        .startsWith(OfficeApplication.getInstanceFromBase().getStorage().getSdcardRoot()
                                .concat("cache/")))) {
            // The copy goes to a unique path in the incoming directory, so an existing file of the
            // same name is kept. The returned path is the copy, not the original.
            String newFilePath = OfficeApplication.getInstanceFromBase().getStorage().getIncomingDirectory() + fileName;
            newFilePath = FileUtil.getUniquePath(newFilePath);
            FileUtil.copyFile(filePath, newFilePath);
            return newFilePath;
        }
        return filePath;
    }

    /**
     * Sources are tried in order. A data uri wins; otherwise ACTION_SEND uses the EXTRA_STREAM
     * uri, and any other action returns the FILEPATH extra unchanged. With none of them the result
     * is null.
     */
    public String getPathFromIntent() {
        Intent intent = activity.getIntent();
        Uri uri = intent.getData();
        Bundle extras = intent.getExtras();
        String path = null;
        if (uri != null) {
            path = resolveUri(uri, intent.getType());
        } else if (extras != null) {
            if (Intent.ACTION_SEND.equals(intent.getAction())) {
                // When EXTRA_STREAM is absent the uri is null, and resolveUri returns null.
                uri = (Uri)extras.get(Intent.EXTRA_STREAM);
                path = resolveUri(uri, intent.getType());
            } else {
                path = extras.getString("FILEPATH");
            }
        }
        return path;
    }

}
