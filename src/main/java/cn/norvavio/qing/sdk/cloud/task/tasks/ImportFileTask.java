/*
 * Imports a local file into the user's file cache and local roaming list as an upload-type
 * transfer. importFile first looks for a cached origin entry with the same source path and
 * modification time; when one is found, its local id is reused and the file is copied again if the
 * cache copy is missing. Otherwise the file is copied into a new cache entry and its SHA-1 and
 * times are recorded. FileCacheDao, CurrentFileCacheDao and LocalListDao rows are then written,
 * with the list row marked "toupload". A roaming change event follows, the local id becomes the
 * data, and a SyncImportFileTask is queued. Copy progress drives progress() and honours
 * cancellation.
 */
package cn.norvavio.qing.sdk.cloud.task.tasks;

import cn.norvavio.qing.sdk.ProgressListener;
import cn.norvavio.qing.sdk.cloud.FileHelper;
import cn.norvavio.qing.sdk.cloud.dao.CurrentFileCacheDao;
import cn.norvavio.qing.sdk.cloud.dao.FileCacheDao;
import cn.norvavio.qing.sdk.cloud.dao.LocalListDao;
import cn.norvavio.qing.sdk.cloud.entry.CurrentFileCacheItem;
import cn.norvavio.qing.sdk.cloud.entry.FileCacheItem;
import cn.norvavio.qing.sdk.cloud.file.FileCache;
import cn.norvavio.qing.sdk.cloud.roaminglist.LocalListItem;
import cn.norvavio.qing.sdk.cloud.task.FileTask;
import cn.norvavio.qing.sdk.cloud.task.TaskDef;
import cn.norvavio.qing.sdk.event.events.RoamingEventAgent;
import cn.norvavio.qing.sdk.exception.QingCancelException;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.exception.QingLocalIoException;
import cn.norvavio.qing.sdk.internal.SdkHelper;
import cn.norvavio.qing.sdk.log.QingLog;
import cn.norvavio.qing.sdk.session.Session;
import cn.norvavio.qing.sdk.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

public class ImportFileTask extends FileTask {
	private String mFilePath;
	private String mAppType;
	
	public ImportFileTask(String filePath, String appType) {
		mFilePath = filePath;
		mAppType = appType;
	}

	@Override
	protected int getExecuteType() {
		return TaskDef.EXECUTE_TRANSFER;
	}

	@Override
	public int getFileTaskType() {
		return TaskDef.UP;
	}
	
	/**
	 * The listener reports each step through progress() and returns false once the task is
	 * cancelled, which stops copyFileEx. On an IOException or a cancel, every file in the
	 * destination's parent directory is deleted before rethrowing, and the IOException is wrapped
	 * as QingLocalIoException.
	 */
	private String copyFile(final File oriFile, final File dstFile) throws QingException {
		try {
			String sha1 = FileHelper.copyFileEx(oriFile, dstFile, new ProgressListener() {
				@Override
				public boolean onProgress(long now, long total) {
					progress(now, total);
					return !ImportFileTask.this.isCancelled();
				}
			});

			return sha1;
		} catch (IOException e) {
			FileHelper.delAllFiles(dstFile.getParentFile());
			QingLog.e("copy file fail.");
			throw new QingLocalIoException(e);
		} catch (QingCancelException e) {
			FileHelper.delAllFiles(dstFile.getParentFile());
			QingLog.e("user cancel copy file.");
			throw e;
		}
	}
	
	/** 根据items 找到 找到返回其localId, 没找到返回null */
	private String _findDuplicateFile(String userServer, Session session, List<FileCacheItem> items) throws QingException {
		String data = null;
		if (items != null && !items.isEmpty()) {
			for (FileCacheItem item : items) {
				if (item.isOrigin()) {
					List<FileCacheItem> itemList = FileCacheDao.getItemsByLocalId(userServer, session, item.getLocalId());
					if (itemList != null && itemList.size() > 1) {
						continue;
					} else {
						File file = FileCache.getFile(userServer, session, item);
						if (!file.exists()) {
							copyFile(new File(mFilePath), file);
						}
						
						data = item.getLocalId();
						break;
					}
				}
			}
		}
		
		return data;
	}
	
	/** 根据sha1查找本地缓存中的重复文件 */
	private String findDuplicateFile(String userServer, Session session, String fid) throws QingException {
		// Candidates are cache items whose SHA-1 equals the value passed in as fid.
		return _findDuplicateFile(userServer, session, FileCacheDao.getItemsBySha1(userServer, session, fid));
	}
	
	/** 根据srcPath查找本地缓存中的重复文件 */
	private String findDuplicateFile(String userServer, Session session, String srcPath, long srcMtime) throws QingException {
		// Matching needs both the path and the modification time, so a source file edited since
		// its import, and so having a new lastModified, gets a new cache entry instead of being
		// reused.
		return _findDuplicateFile(userServer, session, FileCacheDao.getItemsBySrc(userServer, session, srcPath, srcMtime));
	}

	@Override
	protected void onExecute(String userServer, Session session)
			throws QingException {
		importFile(userServer, session);
	}
	
	private void importFile(String userServer, Session session) throws QingException {
		QingLog.d("ImportFileTask.onExecute() begin.");
		
		File sourceFile = new File(mFilePath);
		// A missing source fails the task before any lookup or database write.
		if (!sourceFile.exists()) {
			QingLog.e("original file = %s does not exist.", mFilePath);
			throw new QingLocalIoException("original file does not exist.");
		}
		
		// The reuse path sets only the data: it writes no rows, fires no event and queues no sync
		// task.
		String dupLdid = findDuplicateFile(userServer, session, mFilePath, sourceFile.lastModified());
		if (dupLdid != null) {
			setData(dupLdid);
			QingLog.d("recopy file.");
		} else {
			String localId = getLocalId();
			// Each import gets a fresh random guid and a name passed through convertToValidName;
			// sha1 and mtime start empty and are filled in after the copy.
			FileCacheItem cacheItem = new FileCacheItem(userServer, session.getUserId(),
					localId, UUID.randomUUID().toString(), SdkHelper.convertToValidName(sourceFile.getName()), System.currentTimeMillis(), null, 0L, null, null);
			cacheItem.setSrcPath(mFilePath);
			cacheItem.setSrcMtime(sourceFile.lastModified());
			File cacheFile = FileCache.getFile(userServer, session, cacheItem);
			// The SHA-1 is returned by the copy itself, so the file is read only once.
			String sha1 = copyFile(sourceFile, cacheFile);
			cacheItem.setSha1(sha1);
			// Both mtime and originMtime take the cache file's lastModified as it stands after the
			// copy.
			cacheItem.setMtime(cacheFile.lastModified());
			cacheItem.setOriginMtime(cacheFile.lastModified());
			FileCacheDao.saveOrUpdateItem(userServer, session, cacheItem);
			CurrentFileCacheDao.saveOrUpdateItem(userServer, session,
					new CurrentFileCacheItem(userServer, cacheItem.getUserId(), localId, cacheItem.getGuid()));
			
			// The local list row gets a new local roaming id, the source size, and status
			// "toupload", and it points back to the cache local id and the source path.
			LocalListItem localListItem = new LocalListItem(userServer, session.getUserId(), Util.createLocalRoamingId(), 
					cacheItem.getFname(), sourceFile.length(), Util.getCurrentSTime(), 0L, localId, mAppType, "toupload", null, true, mFilePath, null, null);
			LocalListDao.saveOrUpdateItemWithCheck(userServer, session, localListItem);
			
			// Fired after all three database writes, so listeners reacting to the change find the
			// new rows.
			RoamingEventAgent.change();
			
			setData(localId);
			
			// The sync is only queued here; this task finishes with the local id already set as
			// data, while the queued task runs separately.
			SyncImportFileTask task = new SyncImportFileTask(localId, mFilePath, mAppType, localListItem.getLocalRoamingId());
			getTaskQueue().add(task);
		}
		
		QingLog.d("ImportFileTask.onExecute() end.");
	}
}
