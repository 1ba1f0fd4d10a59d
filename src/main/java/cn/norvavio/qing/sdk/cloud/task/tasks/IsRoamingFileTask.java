/*
 * Decides whether a local id refers to a roaming file. If the local id maps to a file id, the
 * answer comes from FileOperator.isRoamingFile. Otherwise it is true only when the current cache
 * entry for the local id resolves, by guid, to a cache item whose file exists on disk.
 */
package cn.norvavio.qing.sdk.cloud.task.tasks;

import cn.norvavio.qing.sdk.cloud.dao.CurrentFileCacheDao;
import cn.norvavio.qing.sdk.cloud.dao.FileCacheDao;
import cn.norvavio.qing.sdk.cloud.dao.LocalFileDao;
import cn.norvavio.qing.sdk.cloud.entry.CurrentFileCacheItem;
import cn.norvavio.qing.sdk.cloud.entry.FileCacheItem;
import cn.norvavio.qing.sdk.cloud.file.FileCache;
import cn.norvavio.qing.sdk.cloud.file.FileOperator;
import cn.norvavio.qing.sdk.cloud.task.FileTask;
import cn.norvavio.qing.sdk.cloud.task.TaskDef;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.log.QingLog;
import cn.norvavio.qing.sdk.session.Session;

import java.io.File;

public class IsRoamingFileTask extends FileTask {
	
	public IsRoamingFileTask(String localId) {
		// The local id is stored through setFid and read back later with getLocalId.
		setFid(localId);
	}
	
	@Override
	protected int getExecuteType() {
		return TaskDef.EXECUTE_NEUTRAL;
	}

	@Override
	protected void onExecute(String userServer, Session session)
			throws QingException {
		QingLog.d("IsRoamingFileTask.onExecute() begin.");
		
		boolean data = false;
		
		String fileId = LocalFileDao.getFileId(userServer, session.getUserId(), getLocalId());
		
		// Only null is checked here, so an empty file id still goes to FileOperator.isRoamingFile.
		if (fileId == null) {
			QingLog.d("fileid == null");
			// Each step of the current entry, then the cache item, then the file on disk, must be
			// present; any missing step leaves data false.
			CurrentFileCacheItem curItem = CurrentFileCacheDao.getItem(userServer, session, getLocalId());
			if (curItem != null) {
				QingLog.d("curItem != null");
				FileCacheItem cacheItem = FileCacheDao.getItemByGuid(userServer, session, curItem.getGuid());
				if (cacheItem != null) {
					File file = FileCache.getFile(userServer, session, cacheItem);
					if (file != null && file.exists()) {
						data = true;
					}
				}
			}
		} else {
			data = FileOperator.isRoamingFile(userServer, session, fileId);
		}
		
		setData(data);
		QingLog.d("task success, data = %b.", data);
		QingLog.d("IsRoamingFileTask.onExecute() end");
	}

	@Override
	public int getFileTaskType() {
		return TaskDef.NONE;
	}
}
