/*
 * Downloads KP-stored items using block information fixed at construction. Every file-type call
 * writes the same blocks into the target file, and thumbnails are delegated to QiNiu.
 */
package cn.norvavio.qing.sdk.transfer;

import cn.norvavio.qing.sdk.ProgressListener;
import cn.norvavio.qing.sdk.QingAPI;
import cn.norvavio.qing.sdk.data.KPDownloadBlocksInfo;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.session.Session;

import java.io.File;

public class KPDLTransmitter implements IDLTransmitter {

    /**
     * Block list, sizes, hashes and key supplied by the caller. The serverId and fileId passed to
     * the methods below are not used.
     */
    private KPDownloadBlocksInfo mDownloadBlocksInfo;

    public KPDLTransmitter(KPDownloadBlocksInfo info) {
        mDownloadBlocksInfo = info;
    }

    /**
     * Passes the file's current length as the start offset, so an existing partial file is resumed
     * rather than overwritten. A missing file has length 0 and starts fresh.
     */
    private void _downloadBlockFile(File file, KPDownloadBlocksInfo blockInfo, ProgressListener l) throws QingException {
        KPDownloader downloader = new KPDownloader(QingAPI.getNetworkClient());
        downloader.download(blockInfo, file.getAbsolutePath(), file.length(), l);
    }

    @Override
    public void donwloadFile(String serverId, Session session, String fileId, File file, ProgressListener progressListener) throws QingException {
        _downloadBlockFile(file, mDownloadBlocksInfo, progressListener);
    }

    @Override
    public void downloadHistoryFile(String serverId, Session session, String fileId, File file, ProgressListener progressListener) throws QingException {
        _downloadBlockFile(file, mDownloadBlocksInfo, progressListener);
    }

    /**
     * Thumbnails ignore the block info and go through a fresh QiNiu transmitter.
     */
    @Override
    public void downloadThumbnail(String serverId, Session session, String fileId, File file, ProgressListener listener) throws QingException {
        (new QiNiuDLTransmitter()).downloadThumbnail(serverId, session, fileId, file, listener);
    }

    @Override
    public void downloadUserResource(String serverId, Session session, String fileId, String filename, File file,
                                     ProgressListener progressListener) throws QingException {
        _downloadBlockFile(file, mDownloadBlocksInfo, progressListener);
    }
}
