/*
 * Keeps the locally cached roaming list consistent as remote RoamingInfo batches and single
 * updates arrive; each call opens fresh data helpers on the SDK context. Writes maintain
 * breakpoints: when a row holding a real breakpoint changes or is deleted, its breakpoint is
 * handed to the row found by getRoamingListAboveSinOpv if that row has none. After most
 * single-item writes, handleRemoteDuplication links the roaming row to a local row through
 * LocalFileDao and leaves only the newer copy visible. The synchronized methods share the class
 * lock; the others run without it.
 */
package cn.norvavio.qing.sdk.cloud.roaminglist;

import cn.norvavio.qing.sdk.QingSdk;
import cn.norvavio.qing.sdk.cloud.dao.LocalFileDao;
import cn.norvavio.qing.sdk.cloud.db.LocalListDataHelper;
import cn.norvavio.qing.sdk.cloud.db.RoamingConfigDataHelper;
import cn.norvavio.qing.sdk.cloud.db.RoamingListDataHelper;
import cn.norvavio.qing.sdk.cloud.entry.RoamingConfigEntry;
import cn.norvavio.qing.sdk.data.RoamingInfo;
import cn.norvavio.qing.sdk.session.Session;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class RoamingListOperator {

    /**
     * Inserts or updates one roaming row, looked up by file id. It returns 1 only when an existing
     * row was updated and 0 after an insert; on update, the stored row's id and breakpoint are
     * reused.
     */
    private static long coverWithHandleBreakpoint(
            RoamingListDataHelper roamingListDataHelper,
            String serverName,
            String userId,
            RoamingListItem listItem){

        long successInsertCount = 0;
        RoamingListItem existItem = roamingListDataHelper.getItemByFileId(serverName, userId, listItem.getFileId());

        if (existItem == null) {
            //insert
            long maxLocalOpv = roamingListDataHelper.getMaxLocalOpv(serverName, userId);
            // On insert, an item newer than the largest stored opv takes its own mtime as its
            // breakpoint, unless the helper reports 0; e.g. max 5000 and mtime 7000 give
            // breakpoint "7000", while max 0 keeps the item's breakpoint as it was.
            if (listItem.getMtimeMs() > maxLocalOpv && 0 != maxLocalOpv) {
                listItem.setBreakpoint(String.valueOf(listItem.getMtimeMs()));
            }
            roamingListDataHelper.insert(listItem);
        } else {
            //update
            boolean needsUpdateBreakpoint = (listItem.getMtimeMs() - existItem.getMtimeMs() > 0);
            if (needsUpdateBreakpoint || listItem.isDeleted()) {
                // This must run before the breakpoint is copied below, because handleBreakpoint
                // may hand the stored row's breakpoint to the row above and reset it to the
                // sentinel in memory. That reset value is what the new item inherits; e.g. a
                // stored "9000" with a sentinel row above gives the row above "9000" and the
                // updated row "-1".
                handleBreakpoint(serverName, existItem, roamingListDataHelper, userId);
            }

            // Copying the row id makes update target the stored row.
            listItem.setRowId(existItem.getRowId());
            listItem.setBreakpoint(existItem.getBreakpoint());
            roamingListDataHelper.update(listItem);
            successInsertCount++;
        }

        //处理本地和远端重复的情况
        handleRemoteDuplication(serverName, userId, listItem.getFileId());

        return successInsertCount;
    }

    /**
     * Only calls the helper's deleteAll; local list visibility is not re-resolved here.
     */
    public synchronized static void deleteAllItems(String serverName,String userId){
        RoamingListDataHelper roamingListDataHelper = new RoamingListDataHelper(QingSdk.getSdkContext());
        roamingListDataHelper.deleteAll(serverName,userId);
    }

    /**
     * The row is looked up by the record's opversion first so its file id is still known after
     * deletion; when nothing matches, nothing is deleted and 0 is returned.
     */
    public synchronized static int deleteByOpv(String serverName, String userId, RoamingRecord record){
        int count = 0;
        RoamingListDataHelper roamingListDataHelper = new RoamingListDataHelper(QingSdk.getSdkContext());
        RoamingListItem item = roamingListDataHelper.getItemByOpv(serverName,userId,record.getOpversion());

        if(item != null){
            count = roamingListDataHelper.deleteByOpv(serverName, userId, record.getOpversion());
            // Re-resolves visibility for that file; if the roaming row is no longer found, the
            // linked local item is made visible.
            handleRemoteDuplication(serverName, userId, item.getFileId());
        }
        return count;
    }

    public synchronized static void deleteItems(String serverName,String userId,long opv,long bregin){
        RoamingListDataHelper roamingListDataHelper = new RoamingListDataHelper(QingSdk.getSdkContext());
        roamingListDataHelper.deleteItems(serverName,userId,opv,bregin);
    }

    /**
     * Before deletion, a real breakpoint is passed to the row above when that row has the
     * sentinel, so the breakpoint is kept; the deleted item's own breakpoint is not reset here,
     * unlike in handleBreakpoint. This method does not take the class lock.
     */
    public static void deleteItemByRoamingId(String serverName, Session session, String roamingId){
        String userId = session.getUserId();
        RoamingListDataHelper roamingListDataHelper = new RoamingListDataHelper(QingSdk.getSdkContext());
        RoamingListItem item = roamingListDataHelper.getItemByRoamingId(serverName,userId,roamingId);
        if(item != null){
            if(!item.isFaultBreakpoint()){
                // The item's mtime serves as the opv key for finding its neighbour.
                RoamingListItem preItem = roamingListDataHelper.getRoamingListAboveSinOpv(serverName,userId,item.getMtimeMs());
                if (preItem != null && preItem.isFaultBreakpoint()) {
                    preItem.setBreakpoint(item.getBreakpoint());
                    roamingListDataHelper.update(preItem);
                }
            }
            roamingListDataHelper.deleteByRoamingId(serverName, userId, roamingId);
            handleRemoteDuplication(serverName,userId,item.getFileId());
        }
    }

    public static LinkedList<RoamingListItem> getCollectRoamingListItems(
            String serverName,Session session,long collectTime,long endCollectTime
    ) {
        String userId = session.getUserId();
        RoamingListDataHelper roamingListDataHelper = new RoamingListDataHelper(QingSdk.getSdkContext());
        return roamingListDataHelper.getCollectRoamingListItems(serverName,userId,collectTime,endCollectTime);
    }

    /**
     * Returns -1 when no config entry exists for the server and user.
     */
    public static long getEndOpv(String serverName,String userId){
        RoamingConfigDataHelper roamingConfigDataHelper = new RoamingConfigDataHelper(QingSdk.getSdkContext());
        RoamingConfigEntry entry = roamingConfigDataHelper.getRoamingConfigEntry(serverName, userId);
        return (entry != null) ? entry.getOpv() : -1;
    }

    public static LinkedList<LocalListItem> getLocalListByCount(
            String serverName,
            String userId,
            long startOpv,
            boolean isAsc) {
        LocalListDataHelper localListDataHelper = new LocalListDataHelper(QingSdk.getSdkContext());
        return localListDataHelper.getLocalListItems(serverName, userId, startOpv,isAsc);
    }

    public static LinkedList<LocalListItem> getLocalListItemsByStartTime(String serverName,String userId,long startTime,long count,boolean asc){
        LocalListDataHelper localListDataHelper = new LocalListDataHelper(QingSdk.getSdkContext());
        return localListDataHelper.getLocalListItemsByStartTime(serverName, userId, startTime, count, asc);
    }

    public static long getMaxLocalOpv(String serverName, String userId){
        RoamingListDataHelper roamingListDataHelper = new RoamingListDataHelper(QingSdk.getSdkContext());
        return roamingListDataHelper.getMaxLocalOpv(serverName, userId);
    }

    public static RoamingListItem getRoamingItemByFileId(String serverName,String userId,String fileId){
        RoamingListDataHelper roamingListDataHelper = new RoamingListDataHelper(QingSdk.getSdkContext());
        return roamingListDataHelper.getItemByFileId(serverName,userId,fileId);
    }

    public static RoamingListItem getRoamingItemByPath(String serverName,String userId,String path){
        RoamingListDataHelper roamingListDataHelper = new RoamingListDataHelper(QingSdk.getSdkContext());
        return roamingListDataHelper.getItemByPath(serverName,userId,path);
    }

    public static RoamingListItem getRoamingItemByRoamingId(String serverName,String userId,String roamingId){
        RoamingListDataHelper roamingListDataHelper = new RoamingListDataHelper(QingSdk.getSdkContext());
        return roamingListDataHelper.getItemByRoamingId(serverName,userId,roamingId);
    }

    public static RoamingListItem getRoamingListAboveSinOpv(String serverName,String userId,long opv){
        RoamingListDataHelper roamingListDataHelper = new RoamingListDataHelper(QingSdk.getSdkContext());
        return roamingListDataHelper.getRoamingListAboveSinOpv(serverName,userId,opv);
    }
    public static RoamingListItem getRoamingListBeforeSinOpv(String serverName,String userId,long opv){
        RoamingListDataHelper roamingListDataHelper = new RoamingListDataHelper(QingSdk.getSdkContext());
        return roamingListDataHelper.getRoamingListBeforeSinOpv(serverName,userId,opv);
    }

    public static LinkedList<RoamingListItem> getRoamingListByCountWithopv(
            String serverName,
            String userId,
            long startOpv,
            boolean isAsc) {
        RoamingListDataHelper roamingListDataHelper = new RoamingListDataHelper(QingSdk.getSdkContext());
        return roamingListDataHelper.getRoamingListByCountWithOpv(serverName, userId, startOpv,isAsc);
    }

    public static LinkedList<RoamingListItem> getRoamingListBySinOpv(
            String serverName,
            String userId,
            long opv,
            long endOpv,
            boolean IsAsc) {
        RoamingListDataHelper roamingListDataHelper = new RoamingListDataHelper(QingSdk.getSdkContext());
        return roamingListDataHelper.getRoamingListBySinOpv(serverName, userId, opv,endOpv,IsAsc);
    }

    public static LinkedList<RoamingListItem> getRoamingRecordsByGapWithOpv(
            String serverName,
            String userId,
            long startOpv,
            long endOpv) {
        RoamingListDataHelper roamingListDataHelper = new RoamingListDataHelper(QingSdk.getSdkContext());
        return roamingListDataHelper.getRoamingListByGapWithOpv(serverName, userId, startOpv,endOpv);
    }

    /**
     * Acts only when the item holds a real breakpoint and a row above it exists. The row above
     * inherits the breakpoint if it had none, and the item is reset to the sentinel either way.
     * Only the row above is written here; the item's change stays in memory for the caller to
     * persist. Without a row above, the item keeps its breakpoint.
     */
    private static void handleBreakpoint(String serverName,RoamingListItem item,RoamingListDataHelper helper,String userId){
        if(!item.isFaultBreakpoint()) {
            RoamingListItem preItem = helper.getRoamingListAboveSinOpv(serverName,userId,item.getMtimeMs());
            if(preItem != null){
                if(preItem.isFaultBreakpoint()){
                    preItem.setBreakpoint(item.getBreakpoint());
                    helper.update(preItem);
                }
                item.setBreakpoint(RoamingListItem.FAULT_BREAK_POINT);
            }
        }
    }

    /**
     * Decides which of a roaming item and its matching local item stays visible, then writes both
     * back. If only one of them exists, it is made visible and saved; if neither exists, nothing
     * happens.
     */
    private static void handleDuplicationSituation(RoamingListItem roamingListItem,LocalListItem localListItem,RoamingListDataHelper roamingListDataHelper,LocalListDataHelper localListDataHelper){
        if (localListItem == null && roamingListItem == null){
            return;
        }else if(localListItem == null){
            roamingListItem.setItemVisible();
            roamingListDataHelper.update(roamingListItem);
            return;
        }else if(roamingListItem == null){
            localListItem.setItemVisible();
            localListDataHelper.update(localListItem);
            return;
        }
        // A tie counts as the remote copy being current. Example: remote 100 and local 120 give
        // -20, so the local item stays visible and the remote one is hidden.
        long detaT = roamingListItem.getMtimeS() - localListItem.getCtime();
        if (detaT < 0) {
            //本地列表数据新，远端不可见，本地可见
            roamingListItem.setItemInvisible();
            localListItem.setItemVisible();
        } else {
            //本地列表数据旧，远端可见，本地不可见
            roamingListItem.setItemVisible();
            localListItem.setItemInvisible();
        }
        roamingListDataHelper.update(roamingListItem);
        localListDataHelper.update(localListItem);
    }

    /**
     * Matches the local and roaming items by path rather than through LocalFileDao ids, then
     * applies the same visibility rule.
     */
    public static void handleLocal3rdDuplication(String serverName,String userId,String path){
        LocalListDataHelper localListDataHelper = new LocalListDataHelper(QingSdk.getSdkContext());
        LocalListItem localListItem = localListDataHelper.selectByPath(serverName,userId,path);
        RoamingListDataHelper roamingListDataHelper = new RoamingListDataHelper(QingSdk.getSdkContext());
        RoamingListItem roamingListItem = roamingListDataHelper.getItemByPath(serverName,userId,path);
        handleDuplicationSituation(roamingListItem,localListItem,roamingListDataHelper,localListDataHelper);
    }

    /**
     * Resolves from the local side: the local id is mapped to a file id through LocalFileDao. When
     * no mapping exists, the roaming side is treated as absent, so a local item that is found is
     * simply made visible.
     */
    public static void handleLocalDuplication(String serverName, String userId, String localId) {
        //本地已存在和远端重复了，判断本地和远端哪个是新的，新的可见，旧的不可见
        LocalListDataHelper localListDataHelper = new LocalListDataHelper(QingSdk.getSdkContext());
        LocalListItem localListItem = localListDataHelper.selectByLocalId(serverName, userId, localId);

        String fileid = LocalFileDao.getFileId(serverName, userId, localId);
        RoamingListItem roamingListItem = null;
        RoamingListDataHelper roamingListDataHelper = new RoamingListDataHelper(QingSdk.getSdkContext());
        if (fileid != null) {
            roamingListItem = roamingListDataHelper.getItemByFileId(serverName, userId, fileid);
        }

        handleDuplicationSituation(roamingListItem,localListItem,roamingListDataHelper,localListDataHelper);
    }

    /**
     * Mirror of handleLocalDuplication, starting from a file id; without a LocalFileDao mapping,
     * only the roaming row is made visible, if it exists.
     */
    public static void handleRemoteDuplication(String serverName,String userId,String fileId){
        RoamingListDataHelper roamingListDataHelper = new RoamingListDataHelper(QingSdk.getSdkContext());
        RoamingListItem item = roamingListDataHelper.getItemByFileId(serverName,userId,fileId);

        String localId = LocalFileDao.getLocalId(serverName, userId, fileId);
        LocalListItem localListItem = null;
        LocalListDataHelper localListDataHelper = new LocalListDataHelper(QingSdk.getSdkContext());
        if (localId != null) {
            localListItem = localListDataHelper.selectByLocalId(serverName,userId, localId);
        }

        handleDuplicationSituation(item,localListItem,roamingListDataHelper,localListDataHelper);
    }

    /**
     * Stores a batch of remote infos without touching breakpoints: update keeps a stored
     * breakpoint, and a newly built item starts with the sentinel. The returned list holds
     * records, in input order, only for infos whose roaming row stays visible and that are not
     * deleted.
     */
    public synchronized static List<RoamingRecord> handleRoamingInfosWithoutBreakpoint(String serverName,Session session, List<RoamingInfo> insertList) {
        List<RoamingRecord> newRecords = new ArrayList<RoamingRecord>(insertList.size());

        //本地已存在和远端重复
        LocalListItem localItem = null;
        LocalListDataHelper localListDataHelper = new LocalListDataHelper(QingSdk.getSdkContext());
        RoamingListDataHelper roamingListDataHelper = new RoamingListDataHelper(QingSdk.getSdkContext());

        String userId = session.getUserId();

        for (RoamingInfo ri : insertList) {
            // Reset on each pass so a local item found for an earlier info is not reused.
            localItem = null;
            String localId = LocalFileDao.getLocalId(serverName, userId, ri.fileid);
            if (localId != null) {
                localItem = localListDataHelper.selectByLocalId(serverName,userId, localId);
            }

            boolean isLocalExist = false;
            // The remote mtime is divided by 1000 with integer division before the comparison;
            // e.g. mtime 1700500 becomes 1700, so a local ctime of 1701 counts as newer and 1700
            // does not. Unlike handleDuplicationSituation, a newer remote copy does not hide the
            // local item here.
            if (localItem != null && (localItem.getCtime() > (ri.mtime / 1000))) {
                isLocalExist = true;
                // The local row is written only when it was hidden.
                if (localItem.isItemInvisible()) {
                    localItem.setItemVisible();
                    localListDataHelper.update(localItem);
                }
            }

            RoamingListItem ribody = roamingListDataHelper.getItemByFileId(serverName,userId, ri.fileid);
            // An existing row keeps its row id and breakpoint through update; otherwise a fresh
            // item is built from the info.
            if (ribody != null) {
                ribody.update(ri);
            } else {
                ribody = new RoamingListItem(ri,serverName);
            }

            if (isLocalExist) {
                ribody.setItemInvisible();
            } else {
                ribody.setItemVisible();
            }

            roamingListDataHelper.insertOrUpdate(ribody);
            // Deleted infos are still stored but produce no record.
            if (!isLocalExist && !ri.is_deleted) {
                newRecords.add(RoamingRecord.from(ri));
            }
        }
        return newRecords;
    }


    /**
     * Returns coverWithHandleBreakpoint's count: 1 for an update of an existing row, 0 for an
     * insert.
     */
    public synchronized static long saveOrUpdateItemWithOpv(String serverName,Session session,RoamingListItem listItem){
        String userId = session.getUserId();
        RoamingListDataHelper roamingListDataHelper = new RoamingListDataHelper(QingSdk.getSdkContext());
        return coverWithHandleBreakpoint(roamingListDataHelper,serverName,userId,listItem);
    }

    /**
     * Upserts the end opv: an existing config entry is updated, otherwise a new entry is inserted.
     */
    public static void setEndOpv(String serverName,String userId, long opv) {
        RoamingConfigDataHelper roamingConfigDataHelper = new RoamingConfigDataHelper(QingSdk.getSdkContext());
        RoamingConfigEntry entry = roamingConfigDataHelper.getRoamingConfigEntry(serverName, userId);
        if (entry != null) {
            entry.setOpv(opv);
            roamingConfigDataHelper.update(entry);
        } else {
            entry = new RoamingConfigEntry(serverName,userId, opv);
            roamingConfigDataHelper.insert(entry);
        }
    }

    /**
     * Applies one remote change to an existing row; if no row has the info's file id, the info is
     * ignored.
     */
    public synchronized static void updateItem(String serverName,Session session,RoamingInfo info){
        String userId = session.getUserId();
        RoamingListDataHelper roamingListDataHelper = new RoamingListDataHelper(QingSdk.getSdkContext());
        RoamingListItem oldItem = roamingListDataHelper.getItemByFileId(serverName,userId,info.fileid);

        if(oldItem != null){
            boolean needsUpdateBreakpoint = info.mtime - oldItem.getMtimeMs() > 0;
            if (needsUpdateBreakpoint || info.is_deleted) {
                handleBreakpoint(serverName,oldItem, roamingListDataHelper,userId);
            }

            oldItem.update(info);
            // Set after update so the breakpoint is the new mtime; e.g. info mtime 8000 gives
            // breakpoint "8000", even if handleBreakpoint has just reset it.
            oldItem.setBreakpoint(String.valueOf(oldItem.getMtimeMs()));
            roamingListDataHelper.update(oldItem);

            handleRemoteDuplication(serverName, userId, oldItem.getFileId());
        }
    }

    /**
     * Rewrites an existing row and returns insertOrUpdate's result, or false when no row has the
     * file id. With isRepalceBreakPoint true, the stored breakpoint is kept; with false, the
     * caller's breakpoint is written.
     */
    public synchronized static boolean updateLocalRoamingRecord(String serverName,String userId,RoamingListItem listItem,boolean isRepalceBreakPoint) {
        boolean isSuccess = false;
        RoamingListDataHelper roamingListDataHelper = new RoamingListDataHelper(QingSdk.getSdkContext());
        RoamingListItem TempItem = roamingListDataHelper.getItemByFileId(serverName,userId, listItem.getFileId());
        if (TempItem != null) {
            listItem.setRowId(TempItem.getRowId());
            if(isRepalceBreakPoint){
                listItem.setBreakpoint(TempItem.getBreakpoint());
            }

            isSuccess = roamingListDataHelper.insertOrUpdate(listItem);

            handleRemoteDuplication(serverName, userId, listItem.getFileId());
        }
        return isSuccess;
    }

    public synchronized static long updateLocalRoamingRecordsWithOpv(String serverName,Session session,List<RoamingInfo> items){
        long insetCount = 0 ;
        String userId = session.getUserId();
        for (RoamingInfo info:items) {
            RoamingListItem item = new RoamingListItem(info, serverName);
            // Adds 1 only when an existing row matched; the nested synchronized call reuses the
            // class lock already held.
            insetCount += saveOrUpdateItemWithOpv(serverName, session, item);

            // The row is then rewritten with the sentinel breakpoint, since false tells
            // updateLocalRoamingRecord not to keep the stored one.
            item.setBreakpoint(RoamingListItem.FAULT_BREAK_POINT);
            updateLocalRoamingRecord(serverName, userId, item,false);

            handleRemoteDuplication(serverName, session.getUserId(), info.fileid);
        }

        return  insetCount;
    }

    /**
     * Orders records by opversion, largest first, e.g. 5 before 3. Explicit comparisons avoid the
     * overflow that subtracting two longs and casting to int could cause, and equal opversions
     * compare as 0.
     */
    public static final class TimeComparator implements Comparator<RoamingRecord> {

        @Override
        public int compare(RoamingRecord object1, RoamingRecord object2) {
            long opversion1 = object1.getOpversion();
            long opversion2 = object2.getOpversion();
            return opversion1 == opversion2 ? 0 : (opversion1 > opversion2 ? -1 : 1);
        }
    }
}
