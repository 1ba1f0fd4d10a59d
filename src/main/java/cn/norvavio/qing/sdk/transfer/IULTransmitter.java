/*
 * Contract for storage-specific uploaders that send a local file and return what the server
 * reports about the stored item.
 */
package cn.norvavio.qing.sdk.transfer;

import cn.norvavio.qing.sdk.ProgressListener;
import cn.norvavio.qing.sdk.data.FileInfo;
import cn.norvavio.qing.sdk.data.ResourceInfo;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.session.Session;

import java.io.File;

public interface IULTransmitter {

    FileInfo uploadCloudFile(String serverId, Session session, String parentId, String groupId, String filename, File file, ProgressListener progressListener) throws QingException;

    /**
     * Unlike the cloud upload, the roaming upload also carries a caller-supplied hash.
     */
    FileInfo uploadRoamingFile(String serverId, Session session, String parentId, String groupId, String filename, String hash, File file, ProgressListener progressListener) throws QingException;

    /**
     * Returns a string rather than a FileInfo.
     */
    String uploadThumbnail(String serverId, Session session, String fileId, File file, ProgressListener listener) throws QingException;

    ResourceInfo uploadUserResource(String serverId, Session session, String parentId, String groupId, File file, ProgressListener pProgressListener) throws QingException;
}
