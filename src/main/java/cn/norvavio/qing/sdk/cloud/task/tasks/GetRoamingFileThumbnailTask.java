/*
 * Supplies the thumbnail file for a local file that has a roaming id. It downloads the thumbnail
 * again only when the server's thumbnail value differs from the one saved in the cache config, or
 * when the cached file is missing. The config is loaded before any request and saved only after a
 * successful download. When no new image is needed or it cannot be fetched, the existing file is
 * delivered if it exists.
 */
package cn.norvavio.qing.sdk.cloud.task.tasks;

import android.text.TextUtils;

import cn.norvavio.qing.sdk.QingAPI;
import cn.norvavio.qing.sdk.cloud.dao.LocalFileDao;
import cn.norvavio.qing.sdk.cloud.file.FileCache;
import cn.norvavio.qing.sdk.cloud.file.ThumbnailCacheConfig;
import cn.norvavio.qing.sdk.cloud.file.ThumbnailConfigItem;
import cn.norvavio.qing.sdk.cloud.task.FileTask;
import cn.norvavio.qing.sdk.cloud.task.TaskDef;
import cn.norvavio.qing.sdk.data.RoamingInfo;
import cn.norvavio.qing.sdk.exception.QingApiError;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.log.QingLog;
import cn.norvavio.qing.sdk.net.ApiResponse;
import cn.norvavio.qing.sdk.session.Session;
import cn.norvavio.qing.sdk.transfer.FileTransmitter;

import java.io.File;

public class GetRoamingFileThumbnailTask extends FileTask {

	public GetRoamingFileThumbnailTask(String localFileId) {
		super();
		setFid(localFileId);
	}
	
	@Override
	protected void onExecute(final String server, final Session session) throws QingException {
		QingLog.d("GetRoamingFileThumbnailTask.onExecute() begin.");
		File thumbFile = FileCache.getThumnailFile(server, session, getLocalId());		
		ThumbnailCacheConfig thumbnailCache = new ThumbnailCacheConfig(thumbFile);		
		thumbnailCache.load();
		ThumbnailConfigItem cachedItem = thumbnailCache.getItem();
		final String localFileId = getLocalId();
		String roamingid = LocalFileDao.getFileId(server, session.getUserId(), localFileId);
		// Without a roaming id no request is made, and only a file already on disk is delivered.
		if (null == roamingid) {
			deliverThumbnail(thumbFile);
			return;
		}
		try {
			ApiResponse<RoamingInfo> response = QingAPI.getLastRoamingFileInfo(server, session, roamingid);
			if(!response.isOk()){
				throw new QingApiError(response.result, response.msg);
			}

			RoamingInfo roamingInfo = response.data;
			if (TextUtils.isEmpty(roamingInfo.thumbnail)) {
				deliverThumbnail(thumbFile);
				return;
			}

			// The same thumbnail value with the file present means the cached image is current.
			if ((null != cachedItem) && (roamingInfo.thumbnail.equals(cachedItem.getThumbnail()))
					&& thumbFile.exists()) {
				deliverThumbnail(thumbFile);
				return;
			}

			File downloadFile = FileCache.getDownloadThumnailFile(server, session, getLocalId());
			// Downloads into a separate file and then renames it over the thumbnail, so a failed
			// download throws before the old file is touched.
			new FileTransmitter().downloadThumbnail(server, session, roamingInfo.roamingid, downloadFile, null);
			downloadFile.renameTo(thumbFile);
			
			setData(thumbFile);
			// Saves the file's modification time and the thumbnail value that the next call
			// compares against.
			thumbnailCache.setItem(new ThumbnailConfigItem(thumbFile.lastModified(), roamingInfo.thumbnail));
			thumbnailCache.save();

		} catch (QingException e) {
			deliverThumbnail(thumbFile);
			throw e;
		}
		QingLog.d("GetRoamingFileThumbnailTask.onExecute() end.");
	}
	
	/**
	 * Sets data only when the file exists, so with nothing cached the task yields no data.
	 */
	private void deliverThumbnail(File thumbFile){
		if (thumbFile.exists()) {
			setData(thumbFile);
		}
	}

	@Override
	protected int getExecuteType() {
		return TaskDef.EXECUTE_NEUTRAL;
	}
	
	@Override
	public int getFileTaskType() {
		return TaskDef.NONE;
	}
	
}
