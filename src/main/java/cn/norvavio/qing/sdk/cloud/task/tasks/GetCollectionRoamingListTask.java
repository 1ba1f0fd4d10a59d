/*
 * Loads collected roaming records either from the local cache or from the server, depending on
 * isCache. On the server path each returned entry is saved into the roaming list table and then
 * read back by file id. On an error response the error is recorded but the task falls back to the
 * cache instead of throwing. Both paths sort with TimeComparator and wrap the list with a
 * sort_time that stays 0 for cache reads and failures.
 */
package cn.norvavio.qing.sdk.cloud.task.tasks;

import cn.norvavio.qing.sdk.QingAPI;
import cn.norvavio.qing.sdk.cloud.roaminglist.CollectedRoamingRecords;
import cn.norvavio.qing.sdk.cloud.roaminglist.RoamingListItem;
import cn.norvavio.qing.sdk.cloud.roaminglist.RoamingListOperator;
import cn.norvavio.qing.sdk.cloud.roaminglist.RoamingRecord;
import cn.norvavio.qing.sdk.cloud.task.TaskDef;
import cn.norvavio.qing.sdk.cloud.task.UserTask;
import cn.norvavio.qing.sdk.data.RoamingInfo;
import cn.norvavio.qing.sdk.data.RoamingListInfo;
import cn.norvavio.qing.sdk.exception.QingApiError;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.net.ApiResponse;
import cn.norvavio.qing.sdk.session.Session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 返回给界面的有以下几种情况：
 *        1、从缓存读
 *        2、从网上拿
 *        3、网络异常，从缓存读
 */
public class GetCollectionRoamingListTask extends UserTask {
    private long mOffset;
    private long mCount;
    private String mAppType;
    /**
     * Passed through unchanged to the server query; it is not used on the cache path.
     */
    private Long mSortTime;
    private boolean mIsCache;

    /**
     * @param isCache true 从缓存读入
     * @param sortTime 排序值
     * @param offset 起始位置
     * @param count 加载数量
     *
     */
    public GetCollectionRoamingListTask(boolean isCache, Long sortTime, long offset, long count,String appType) {
        mIsCache = isCache;
        mOffset = offset;
        mCount = count;
        mAppType = appType;
        mSortTime = sortTime;
    }
    /**
     * Reads one offset and count page of collected items from the local table, keeping only
     * visible items that convert to a record.
     */
    private ArrayList<RoamingRecord> getCacheCollectRoamingRecords(String dbName,Session session){
        ArrayList<RoamingRecord> roamingRecords = new ArrayList<RoamingRecord>();
        List<RoamingListItem> roamingListItems = RoamingListOperator.getCollectRoamingListItems(dbName,session,mOffset,mCount);
        for (RoamingListItem item : roamingListItems) {
            if (item.isItemVisible()) {
                RoamingRecord record = RoamingRecord.from(item);
                if (record!=null) {
                    roamingRecords.add(record);
                }
            }
        }
        return roamingRecords;
    }
    @Override
    protected int getExecuteType() {
        return TaskDef.EXECUTE_NEUTRAL;
    }

    @Override
    protected void onExecute(String dbName, Session session) throws QingException {
        ArrayList<RoamingRecord> records = new ArrayList<RoamingRecord>();
        CollectedRoamingRecords collectedRoamingRecords;
        // Stays 0 unless a successful server response replaces it.
        Long sort_time = 0L;
        if (mIsCache) {
            records.addAll(getCacheCollectRoamingRecords(dbName,session));
        }else{
            final ApiResponse<RoamingListInfo> response = QingAPI.getCollectedRoamingFileInfos(dbName,session,mSortTime,mOffset,mCount,mAppType);
            if(!response.isOk()){
                // Recording the error without throwing lets the cached records below still be
                // returned along with the failure.
                setError(new QingApiError(response.result,response.msg));
                records.addAll(getCacheCollectRoamingRecords(dbName,session));
            }else {
                sort_time = response.data.sort_time;
                for(RoamingInfo roamingInfo:response.data.roamingInfos){
                    RoamingListItem roamingItem = new RoamingListItem(roamingInfo,dbName);
                    // The breakpoint is set to the item's mtime in milliseconds before the item is
                    // saved.
                    roamingItem.setBreakpoint(String.valueOf(roamingItem.getMtimeMs()));
                    RoamingListOperator.saveOrUpdateItemWithOpv(dbName, session, roamingItem);
                    // The record is built from the stored row read back by file id, not from the
                    // object built from the server entry; a null read-back is skipped.
                    RoamingListItem item = RoamingListOperator.getRoamingItemByFileId(dbName, session.getUserId(), roamingInfo.fileid);
                    if(item != null && !item.isItemInvisible()) {
                        RoamingRecord record = RoamingRecord.from(item);
                        if(record != null) {
                            records.add(record);
                        }
                    }
                }
            }
        }
        // Sorting runs after both branches, so cached and server results come back in the same
        // TimeComparator order whatever order the server used.
        Collections.sort(records, new RoamingListOperator.TimeComparator());
        collectedRoamingRecords = new CollectedRoamingRecords(sort_time,records);
        setData(collectedRoamingRecords);
    }
}
