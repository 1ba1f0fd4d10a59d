/*
 * Uploads a local file in blocks through the KP path and then commits it as a cloud file, a
 * roaming file or a user resource. The per-file KPUploadBlockConfig is what makes an upload
 * resumable. initKPUploadBlockConfig loads it and computes block infos if none are cached. Each
 * upload method then either resumes from a saved block-upload info or asks the server for a new
 * one. _uploadBlockFile streams the data and saves or clears the progress. A commit method finally
 * registers the file and deletes the config unless the server answers "tryLate".
 */
package cn.norvavio.qing.sdk.transfer;

import cn.norvavio.qing.sdk.ProgressListener;
import cn.norvavio.qing.sdk.QingAPI;
import cn.norvavio.qing.sdk.cloud.FileHelper;
import cn.norvavio.qing.sdk.cloud.file.KPUploadBlockConfig;
import cn.norvavio.qing.sdk.cloud.file.KPUploadBlockItem;
import cn.norvavio.qing.sdk.data.BlockInfos;
import cn.norvavio.qing.sdk.data.FileInfo;
import cn.norvavio.qing.sdk.data.KPUploadBlocksInfo;
import cn.norvavio.qing.sdk.data.ResourceInfo;
import cn.norvavio.qing.sdk.exception.QingApiError;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.exception.QingLocalIoException;
import cn.norvavio.qing.sdk.net.ApiResponse;
import cn.norvavio.qing.sdk.session.Session;
import cn.norvavio.qing.sdk.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class KPULTransmitter implements IULTransmitter {
    /**
     * 上传文件错误
     */
    public volatile static boolean uploadFailStatus = false;

    /**
     * Clears the server block-upload info, the cached block infos and the saved upload state, then
     * persists the config. The next initKPUploadBlockConfig therefore recomputes block infos from
     * the file and the next upload asks the server for a fresh block-upload info.
     */
    private void _resetKpUploadConfig(KPUploadBlockConfig config) throws QingLocalIoException {
        KPUploadBlockItem item = config.getItem();
        item.setKpBlockUploadInfo(null);
        item.setBlockInfos(null);
        item.setKpUploadState(null);
        config.save();
    }

    /**
     * Streams the file through a KPUploader, starting from any saved KPUploadState. The finally
     * block runs on success and on failure alike: a resumable uploader has its state saved,
     * otherwise the config is reset. If opening the file fails, no uploader exists and the config
     * is left untouched.
     */
    private KPUploader _uploadBlockFile(KPUploadBlockConfig config, KPUploadBlocksInfo blocksInfo, File file, ProgressListener listener) throws QingException {
        FileInputStream in = null;
        KPUploader uploader = null;
        try {
            KPUploadState state = config.getItem().getKpUploadState();
            // With no saved state the uploader gets a new KPUploadState, whose offset starts at 0,
            // so the whole file is sent.
            if (null == state) {
                state = new KPUploadState();
            }

            in = new FileInputStream(file);
            uploader = new KPUploader(QingAPI.getNetworkClient(), in, file.length(), blocksInfo);
            uploader.setContinue(state);
            uploader.upload(listener);
        } catch (FileNotFoundException e) {
            throw new QingLocalIoException(e);
        } finally {
            // The stream is closed before the config is saved, whether upload returned or threw.
            Util.silentlyClose(in);
            if (null != uploader) {
                if (uploader.canResume()) {
                    // Passing null block infos keeps the cached ones, because saveKPBlockItem only
                    // overwrites non-null fields; the block-upload info and current state are
                    // stored so a later call takes the resume branch.
                    saveKPBlockItem(config, null, blocksInfo, uploader.getUploadState());
                } else {
                    // 上传文件错误
                    uploadFailStatus = true;
                    // A non-resumable outcome discards all saved progress so the next attempt
                    // starts over.
                    _resetKpUploadConfig(config);
                }
            }
        }
        return uploader;
    }

    /**
     * Returns the committed FileInfo or throws. When a block-upload info was saved by an earlier
     * attempt, the server request is skipped and the upload resumes with it. Otherwise a new one
     * is requested using the file length and block infos.
     */
    private FileInfo _uploadCloudFile(String team, Session session, String folderId, String cloudDir, String cloudName, File file, ProgressListener listener) throws QingException {
        final KPUploadBlockConfig config = initKPUploadBlockConfig(file);
        final KPUploadBlocksInfo kpUploadBlocksInfo = config.getItem().getKpBlockUploadInfo();

        FileInfo fileInfo;
        if (null != kpUploadBlocksInfo) {
            final BlockInfos blockInfos = config.getItem().getBlockInfos();
            final KPUploader uploader = _uploadBlockFile(config, kpUploadBlocksInfo, file, listener);
            // Block infos are read before uploading; _uploadBlockFile only overwrites the upload
            // info and state, so the SHA-1 stays the one computed for this file.
            fileInfo = commitCloudFile(team, session, folderId, cloudDir, file, cloudName, config, blockInfos.getSha1(), kpUploadBlocksInfo.stoid, kpUploadBlocksInfo.file_meta, uploader.getCommitMetas(), listener);
        } else {
            final BlockInfos blockInfos = config.getItem().getBlockInfos();
            // The request sends the file length and block infos, so the server can answer "exist"
            // instead of asking for the data.
            final ApiResponse<KPUploadBlocksInfo> response = QingAPI.requestBlockedUploadFile(team, session, folderId, cloudDir, file.length(), cloudName, blockInfos);
            KPUploadBlocksInfo result = response.data;
            if (response.isOk()) {
                final KPUploader uploader = _uploadBlockFile(config, result, file, listener);
                fileInfo = commitCloudFile(team, session, folderId, cloudDir, file, cloudName, config, blockInfos.getSha1(), result.stoid, result.file_meta, uploader.getCommitMetas(), listener);
            } else {
                // "exist" means the server already holds this content. No bytes are sent: progress
                // jumps to 100% and the commit goes out with the returned stoid, a null file meta
                // and null commit metas.
                if ("exist".equalsIgnoreCase(response.result)) {
                    progressSuccess(listener);
                    fileInfo = commitCloudFile(team, session, folderId, cloudDir, file, cloudName, config, blockInfos.getSha1(), result.stoid, null, (String[]) null, listener);
                } else {
                    // Any other non-ok result aborts without touching the saved config.
                    throw new QingApiError(response.result, response.msg);
                }
            }
        }
        return fileInfo;
    }

    /**
     * Same resume/request/"exist" flow as _uploadCloudFile, but it uses the roaming request and
     * commits by relativePath.
     */
    private FileInfo _uploadRoamingFile(String team, Session session, String folderId, String cloudDir, String cloudName, String relativePath, File file, ProgressListener listener) throws QingException {
        final KPUploadBlockConfig config = initKPUploadBlockConfig(file);
        final KPUploadBlocksInfo kpUploadBlocksInfo = config.getItem().getKpBlockUploadInfo();

        FileInfo fileInfo;
        if (null != kpUploadBlocksInfo) {
            final KPUploader uploader = _uploadBlockFile(config, kpUploadBlocksInfo, file, listener);
            final BlockInfos blockInfos = config.getItem().getBlockInfos();
            fileInfo = commitRoamingFile(team, session, folderId, cloudDir, file, relativePath, cloudName, config, blockInfos.getSha1(), kpUploadBlocksInfo.stoid, kpUploadBlocksInfo.file_meta, uploader.getCommitMetas(), listener);
        } else {
            final BlockInfos blockInfos = config.getItem().getBlockInfos();
            final ApiResponse<KPUploadBlocksInfo> response = QingAPI.requestBlockedUploadRoamingFile(team, session, folderId, cloudDir, file.length(), cloudName, blockInfos);
            KPUploadBlocksInfo result = response.data;
            if (response.isOk()) {
                final KPUploader uploader = _uploadBlockFile(config, result, file, listener);
                fileInfo = commitRoamingFile(team, session, folderId, cloudDir, file, relativePath, cloudName, config, blockInfos.getSha1(), result.stoid, result.file_meta, uploader.getCommitMetas(), listener);
            } else {
                if ("exist".equalsIgnoreCase(response.result)) {
                    progressSuccess(listener);
                    // sha1 already exist, commit stoid already exist.
                    fileInfo = commitRoamingFile(team, session, folderId, cloudDir, file, relativePath, cloudName, config, blockInfos.getSha1(), result.stoid, null, (String[]) null, listener);
                } else {
                    throw new QingApiError(response.result, response.msg);
                }
            }
        }
        return fileInfo;
    }

    /**
     * Same flow as _uploadCloudFile for a user resource. The commit receives cloudDir in its
     * groupId position and the file length as size.
     */
    private ResourceInfo _uploadUserResource(String team, Session session, String cloudDir, String cloudName, File file, ProgressListener listener) throws QingException {
        final KPUploadBlockConfig config = initKPUploadBlockConfig(file);
        final KPUploadBlocksInfo kpUploadBlocksInfo = config.getItem().getKpBlockUploadInfo();

        ResourceInfo result;
        if (null != kpUploadBlocksInfo) {
            final KPUploader uploader = _uploadBlockFile(config, kpUploadBlocksInfo, file, listener);

            final BlockInfos blockInfos = config.getItem().getBlockInfos();
            result = commitUserResource(team, session, file.length(), cloudName, config, blockInfos.getSha1(), cloudDir, kpUploadBlocksInfo.stoid, kpUploadBlocksInfo.file_meta, uploader.getCommitMetas());
        } else {
            final BlockInfos blockInfos = config.getItem().getBlockInfos();
            // Folder id and cloud directory are passed as null because a resource is not placed in
            // a folder at request time.
            final ApiResponse<KPUploadBlocksInfo> response = QingAPI.requestBlockedUploadFile(team, session, null, null, file.length(), cloudName, blockInfos);
            KPUploadBlocksInfo blocksInfo = response.data;
            if (response.isOk()) {
                final KPUploader uploader = _uploadBlockFile(config, blocksInfo, file, listener);
                result = commitUserResource(team, session, file.length(), cloudName, config, blockInfos.getSha1(), cloudDir, blocksInfo.stoid, blocksInfo.file_meta, uploader.getCommitMetas());
            } else {
                if ("exist".equalsIgnoreCase(response.result)) {
                    progressSuccess(listener);
                    result = commitUserResource(team, session, file.length(), cloudName, config, blockInfos.getSha1(), cloudDir, blocksInfo.stoid, null, (String[]) null);
                } else {
                    throw new QingApiError(response.result, response.msg);
                }
            }
        }
        return result;
    }


    @Override
    public FileInfo uploadCloudFile(String team, Session session, String folderId, String cloudDir, String cloudName, File file, ProgressListener listener) throws QingException {
        return _uploadCloudFile(team, session, folderId, cloudDir, cloudName, file, listener);
    }

    @Override
    public FileInfo uploadRoamingFile(String team, Session session, String folderId, String cloudDir, String cloudName, String relativePath, File file, ProgressListener listener) throws QingException {
        return _uploadRoamingFile(team, session, folderId, cloudDir, cloudName, relativePath, file, listener);
    }

    @Override
    public String uploadThumbnail(String team, Session session, String folderId, File file, ProgressListener listener) throws QingException {
        // Thumbnails do not go through the KP block path; a new instance of the other transmitter
        // handles each call.
        return new QiNiuULTransmitter().uploadThumbnail(team, session, folderId, file, listener);
    }

    @Override
    public ResourceInfo uploadUserResource(String team, Session session, String cloudDir, String cloudName, File file, ProgressListener listener) throws QingException {
        return _uploadUserResource(team, session, cloudDir, cloudName, file, listener);
    }

    /**
     * Commits the uploaded blocks under the "kp" type. When data comes back, the resume config is
     * deleted because the upload is finished. On failure the config is kept only for "tryLate", so
     * a retry can commit again without re-uploading. Any other failure deletes it and throws.
     */
    private FileInfo commitCloudFile(String team, Session session, String folderId, String cloudDir, File file, String cloudName, KPUploadBlockConfig config, String sha1, String stoid, String fileMeta, String[] commitMetas, ProgressListener listener) throws QingException {
        final ApiResponse<FileInfo> response = QingAPI.commitUnivBlockFile(team, session, folderId, cloudDir, cloudName, file.length(), sha1, "kp", stoid, fileMeta, commitMetas);
        final FileInfo result = response.data;
        if (null != result) {
            FileHelper.deleteFile(config.getConfigFile());
        } else {
            if (!"tryLate".equalsIgnoreCase(response.result)) {
                FileHelper.deleteFile(config.getConfigFile());
            }
            throw new QingApiError(response.result, response.msg);
        }
        return result;
    }

    private FileInfo commitRoamingFile(String team, Session session, String folderId, String cloudDir, File file, String relativePath, String cloudName, KPUploadBlockConfig config, String sha1, String stoid, String fileMeta, String[] commitMetas, ProgressListener listener) throws QingException {
        final ApiResponse<FileInfo> response = QingAPI.commitUpdateUnivBlockRoamingFile(team, session, relativePath, cloudName, file.length(), sha1, "kp", stoid, fileMeta, commitMetas);
        final FileInfo result = response.data;
        if (null != result) {
            FileHelper.deleteFile(config.getConfigFile());
        } else {
            if (!"tryLate".equalsIgnoreCase(response.result)) {
                FileHelper.deleteFile(config.getConfigFile());
            }
            throw new QingApiError(response.result, response.msg);
        }
        return result;
    }

    private ResourceInfo commitUserResource(String team, Session session, long size, String cloudName, KPUploadBlockConfig config, String sha1, String groupId, String stoid, String fileMeta, String[] commitMetas) throws QingException {
        final ApiResponse<ResourceInfo> response = QingAPI.commitUserResource(team, session, cloudName, size, sha1, groupId, "kp", stoid, fileMeta, commitMetas);
        final ResourceInfo result = response.data;
        if (null != result) {
            FileHelper.deleteFile(config.getConfigFile());
        } else {
            if (!"tryLate".equalsIgnoreCase(response.result)) {
                FileHelper.deleteFile(config.getConfigFile());
            }
            throw new QingApiError(response.result, response.msg);
        }
        return result;
    }

    /**
     * Loads any saved resume data for the file. Block infos are computed from the file only when
     * none are cached, so a resumed upload reuses the stored SHA-1 and block list.
     */
    private KPUploadBlockConfig initKPUploadBlockConfig(File file) throws QingException {
        final KPUploadBlockConfig config = new KPUploadBlockConfig(file);
        config.load();
        KPUploadBlockItem item = config.getItem();
        BlockInfos blockInfos = item.getBlockInfos();

        if (null == blockInfos) {
            blockInfos = BlockInfos.parseFile(file);
            if (null == blockInfos) {
                // A null parse result is turned into a local I/O error before any network call is
                // made.
                throw new QingLocalIoException("compute block infos fail.");
            }
            // Persisting right away lets an interrupted upload reuse these block infos without
            // rehashing the file.
            saveKPBlockItem(config, blockInfos, null, null);
        }
        return config;
    }

    /**
     * Used for the "exist" case, where no data is transferred; it reports completion as 100 of
     * 100.
     */
    private void progressSuccess(ProgressListener listener) {
        if (null == listener) {
            return;
        }
        listener.onProgress(100, 100);
    }

    /**
     * Merges non-null arguments into the stored item and saves it; a null argument leaves that
     * field's current value in place rather than clearing it.
     */
    private void saveKPBlockItem(KPUploadBlockConfig config, BlockInfos blockInfos, KPUploadBlocksInfo blocksInfo, KPUploadState state) throws QingException {
        KPUploadBlockItem item = config.getItem();
        if (null != blockInfos) {
            item.setBlockInfos(blockInfos);
        }
        if (null != blocksInfo) {
            item.setKpBlockUploadInfo(blocksInfo);
        }
        if (null != state) {
            item.setKpUploadState(state);
        }
        config.save();
    }
}
