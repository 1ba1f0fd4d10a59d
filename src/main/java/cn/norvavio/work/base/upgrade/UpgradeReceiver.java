/*
 * Handles DownloadManager completion broadcasts for the upgrade package. It acts only on the
 * download id that AppDownloader stored and looks up the file the system saved. It installs that
 * file when its MD5 matches the cached upgrade info and its package name and signature set match
 * the installed app; otherwise it deletes the downloaded APKs. The stored id is reset afterwards,
 * so the same completion is not handled twice.
 */
package cn.norvavio.work.base.upgrade;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import cn.norvavio.work.base.Md5Utils;
import cn.norvavio.work.base.upgrade.model.UpgradeInfo;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class UpgradeReceiver extends BroadcastReceiver {

    /**
     * Accepts the archive only if it parses, has this app's package name, and carries a non-empty
     * signature set equal to the installed one; comparing them as sets ignores order.
     */
    private static boolean isSignedAsInstalledApp(Context context, String path) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
        if (null == archive || !context.getPackageName().equals(archive.packageName)
                || null == archive.signatures || 0 == archive.signatures.length) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            return null != installed.signatures
                    && new HashSet<>(Arrays.asList(installed.signatures))
                        .equals(new HashSet<>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void handleDownloadComplete(Context context, Intent intent) {
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
        long lastId = UpgradePrefs.getDownloadId();
        // Broadcasts for other downloads carry a different id and are ignored, as is any broadcast
        // once the id has been reset to 0.
        if (0 == id || id != lastId) {
            return;
        }
        DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);
        Cursor cursor = downloadManager.query(query);
        try {
            if ( cursor.moveToFirst() ) {
                String uriString = cursor.getString(
                    cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI)
                );
                Uri uri = Uri.parse(uriString);
                String path = uri.getPath();
                UpgradeInfo info = UpgradePrefs.getUpgradeInfo();
                UpgradeManager manager = UpgradeManager.getInstance(context);
                // The download is the stored one either way, so that clearDownloads finds its folder.
                UpgradePrefs.setDownloadPath(path);
                // All three checks must pass; null info, an MD5 mismatch or a signature mismatch
                // sends the file to clearDownloads instead.
                if ( (null != info)
                            && (info.md5.equalsIgnoreCase(Md5Utils.md5OfFile(new File(path))))
                            && isSignedAsInstalledApp(context, path) ) {
                    UpgradePrefs.setDialogShown(true);
                    manager.installDownloadedApk();
                }
                else {
                    manager.clearDownloads();
                }
            }
        }
        catch ( IllegalArgumentException | NullPointerException e ) {
        }
        finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        // Runs after the try, even when an IllegalArgumentException from getColumnIndexOrThrow or
        // a NullPointerException was swallowed, so a failed completion is not handled again.
        UpgradePrefs.setDownloadId(0);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            handleDownloadComplete(context, intent);
        }
    }
}
