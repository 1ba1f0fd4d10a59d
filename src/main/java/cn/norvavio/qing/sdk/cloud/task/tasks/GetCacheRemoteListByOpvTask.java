/*
 * Reads one page of roaming records from the local database, never from the network, and returns
 * them as RoamingRecord objects. A start opv of zero loads the first page by count; any other
 * value loads the page starting from that opv. The results are then filtered by visibility and by
 * whether they convert, and favorites are dropped unless collected items were asked for.
 */
package cn.norvavio.qing.sdk.cloud.task.tasks;

import cn.norvavio.qing.sdk.cloud.roaminglist.RoamingListItem;
import cn.norvavio.qing.sdk.cloud.roaminglist.RoamingListOperator;
import cn.norvavio.qing.sdk.cloud.roaminglist.RoamingRecord;
import cn.norvavio.qing.sdk.cloud.task.TaskDef;
import cn.norvavio.qing.sdk.cloud.task.UserTask;
import cn.norvavio.qing.sdk.session.Session;

import java.util.ArrayList;
import java.util.List;

public class GetCacheRemoteListByOpvTask extends UserTask{
    private long mStartOpv;
    private int mCount;
    private boolean mIncludeCollected;

    public GetCacheRemoteListByOpvTask(long opvTime, int count ,boolean includeCollect){
        mStartOpv = opvTime;
        mCount = count;
        mIncludeCollected = includeCollect;
    }
    @Override
    protected int getExecuteType() {
        return TaskDef.EXECUTE_NEUTRAL;
    }

    @Override
    protected void onExecute(String dbName, Session session) {
        List<RoamingListItem> items;
        // Zero means no cursor: (0, 20, false) reads 20 items by count, while (opv, 20, false)
        // reads 20 items starting from that opv.
        if(0 == mStartOpv){
            items = RoamingListOperator.getRoamingListByCountWithopv(dbName, session.getUserId(), mCount, mIncludeCollected);
        }else{
            items = RoamingListOperator.getRoamingListBySinOpv(dbName, session.getUserId(), mStartOpv, mCount, mIncludeCollected);
        }
        setData(getRecords(items));
    }

    private List<RoamingRecord> getRecords(List<RoamingListItem> items) {
        List<RoamingRecord> records = new ArrayList<RoamingRecord>();
        for(RoamingListItem item: items) {
            if(item.isItemVisible()) {
                RoamingRecord record = RoamingRecord.from(item);
                // Favorites are dropped here even though the flag also goes to the query, so with
                // mIncludeCollected false no favorite is returned. Items that fail to convert are
                // skipped, so a page can hold fewer than mCount records.
                if(record!=null && (mIncludeCollected||!record.isFavorite())) {
                    records.add(record);
                }
            }
        }
        return records;
    }
}
