/*
 * Contract for storage-specific downloaders. Each method writes the requested item into the given
 * local file and reports progress through the listener.
 */
package cn.norvavio.qing.sdk.transfer;

import cn.norvavio.qing.sdk.ProgressListener;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.session.Session;

import java.io.File;

public interface IDLTransmitter {

    void donwloadFile(String serverId, Session session, String fileId, File file, ProgressListener progressListener) throws QingException;

    void downloadHistoryFile(String serverId, Session session, String fileId, File file, ProgressListener progressListener) throws QingException;

    /**
     * A thumbnail is identified by fileId alone.
     */
    void downloadThumbnail(String serverId, Session session, String fileId, File file, ProgressListener listener) throws QingException;

    void downloadUserResource(String serverId, Session session, String fileId, String filename, File file, ProgressListener progressListener) throws QingException;
}
