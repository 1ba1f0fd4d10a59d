/*
 * Resolves a key to a RoamingRecord, either from the local roaming list database or from the
 * server's latest roaming file info. onExecute chooses the source from the two flags. localDBOnly
 * limits the lookup to the database. Otherwise cachable tries the database first, and on a miss
 * the server is queried only for keys that are neither third-party paths nor local ids. The
 * outcome goes through setData, with null meaning no record was found or the server marks the file
 * as deleted.
 */
package cn.norvavio.qing.sdk.cloud.task.tasks;

import android.text.TextUtils;

import cn.norvavio.qing.sdk.QingAPI;
import cn.norvavio.qing.sdk.cloud.dao.LocalFileDao;
import cn.norvavio.qing.sdk.cloud.roaminglist.RoamingListItem;
import cn.norvavio.qing.sdk.cloud.roaminglist.RoamingListOperator;
import cn.norvavio.qing.sdk.cloud.roaminglist.RoamingRecord;
import cn.norvavio.qing.sdk.cloud.roaminglist.RoamingUtil;
import cn.norvavio.qing.sdk.cloud.task.TaskDef;
import cn.norvavio.qing.sdk.cloud.task.UserTask;
import cn.norvavio.qing.sdk.data.RoamingInfo;
import cn.norvavio.qing.sdk.exception.QingApiError;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.net.ApiResponse;
import cn.norvavio.qing.sdk.session.Session;
import cn.norvavio.qing.sdk.util.Util;

public class GetRoamingRecordByKeyTask extends UserTask {
	private final String mKey;
	private final boolean mLocalDBOnly;
	private final boolean mCachable;
	
	/**
	 * 
	 * @param localDBOnly 只使用本地数据库, 本地数据库中没有对应的miniitem就返回null
	 * @param cachable 首先从本地读取
	 */
	public GetRoamingRecordByKeyTask(String key, boolean localDBOnly, boolean cachable) {
		mKey = key;
		mLocalDBOnly = localDBOnly;
		mCachable = cachable;
	}
	
	/** 从本地db中查询roamingrecord, 如果找到了就返回一个非null的对象, 否则返回null */
	private RoamingRecord getRoamingRecordFromLocalDB(String userServer, String userId, String key) {
		RoamingListItem item = null;
		if (RoamingUtil.is3rd(key)) {
			item = RoamingListOperator.getRoamingItemByPath(userServer, userId, key);
		} else if (!Util.isLocalId(key)) {
			item = RoamingListOperator.getRoamingItemByFileId(userServer, userId, key);
		} else {
			String fileId = LocalFileDao.getFileId(userServer, userId, key);
			if (!TextUtils.isEmpty(fileId)) {
				item = RoamingListOperator.getRoamingItemByFileId(userServer, userId, fileId);
			}
		}
		
		return item != null ? RoamingRecord.from(item) : null;
	}

	@Override
	protected int getExecuteType() {
		return TaskDef.EXECUTE_NEUTRAL;
	}

	@Override
	protected void onExecute(String userServer, Session session)
			throws QingException {
		// In this mode a database miss simply yields null data, and no network call is made.
		if (mLocalDBOnly) {
			setData(getRoamingRecordFromLocalDB(userServer, session.getUserId(), mKey));
		} else {
			RoamingRecord localRecord = null;
			if (mCachable) {
				localRecord = getRoamingRecordFromLocalDB(userServer, session.getUserId(), mKey);
			}
			
			if (localRecord != null) {
				setData(localRecord);
			} else {
				// These key kinds have no server file id to query, so a local miss ends with null
				// instead of an API call.
				if (RoamingUtil.is3rd(mKey) || Util.isLocalId(mKey)) {
					setData(null);
				} else {
					ApiResponse response = QingAPI.getLastRoamingFileInfo(userServer, session, mKey);
					if (response.isOk()) {
						// A record the server reports as deleted is treated the same as not found.
						if (!((RoamingInfo)response.data).is_deleted) {
							setData(RoamingRecord.from((RoamingInfo)response.data));
						} else {
							setData(null);
						}
					} else {
						// A non-ok response fails the task with the server's result code and
						// message.
						throw new QingApiError(response.result, response.msg);
					}
				}
			}
		}
	}

}
