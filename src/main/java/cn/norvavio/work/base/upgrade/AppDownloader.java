/*
 * Hands an upgrade package URL to the system DownloadManager and records the returned download id
 * in UpgradePrefs. UpgradeReceiver later uses that id to recognize the matching completion
 * broadcast.
 */
package cn.norvavio.work.base.upgrade;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import cn.norvavio.work.base.upgrade.model.UpgradeInfo;

public class AppDownloader {

    public void download(Context context, UpgradeInfo info) {
        DownloadManager downloadManager
            = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(info.url);
        String scheme = uri.getScheme();
        // A URL without a scheme, or with one other than http or https, is logged and dropped, so
        // nothing is enqueued and the stored id is unchanged.
        if ( (null == scheme)
                || ( !"http".equalsIgnoreCase(scheme)
                    && !"https".equalsIgnoreCase(scheme) ) ) {
            Log.e("Downloader", "only supports http/https url=" + info.url);
            return;
        }

        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
                                        | DownloadManager.Request.NETWORK_WIFI);
        request.setMimeType(MimeTypeMap.getSingleton().getMimeTypeFromExtension("apk"));
        request.setVisibleInDownloadsUi(true);
        // Saved in the app-specific external files directory, named after the URL's last path
        // segment.
        request.setDestinationInExternalFilesDir(context,
                null,
                uri.getLastPathSegment()
                );
        long downloadId = downloadManager.enqueue(request);
        UpgradePrefs.setDownloadId(downloadId);
    }
}
