/*
 * Pages through the local file list in the database and returns the visible, named entries as
 * RoamingRecord objects. A zero offset time loads the first mCount items; any other value loads
 * items from that start time. Favorites are filtered only by the flag passed to the query, not
 * again in this class.
 */
package cn.norvavio.qing.sdk.cloud.task.tasks;

import android.text.TextUtils;

import cn.norvavio.qing.sdk.cloud.roaminglist.LocalListItem;
import cn.norvavio.qing.sdk.cloud.roaminglist.RoamingListOperator;
import cn.norvavio.qing.sdk.cloud.roaminglist.RoamingRecord;
import cn.norvavio.qing.sdk.cloud.task.TaskDef;
import cn.norvavio.qing.sdk.cloud.task.UserTask;
import cn.norvavio.qing.sdk.session.Session;

import java.util.ArrayList;
import java.util.List;

public class GetLocalListTask extends UserTask {
    private long mLocalOffsetTime;
    private int mCount;
    private boolean mIncludeCollected;
    public GetLocalListTask(long offsetTime, int count, boolean includeCollect) {
        mLocalOffsetTime = offsetTime;
        mCount = count;
        mIncludeCollected = includeCollect;
    }

    @Override
    protected int getExecuteType() {
        return TaskDef.EXECUTE_NEUTRAL;
    }

    @Override
    protected void onExecute(String dbName, Session session) {
        List<LocalListItem> items = null;
        // Zero means no cursor: (0, 30, true) asks for 30 items by count, and (t, 30, true) asks
        // for 30 items from time t.
        if(mLocalOffsetTime == 0L) {
            items = RoamingListOperator.getLocalListByCount(dbName, session.getUserId(), mCount, mIncludeCollected);
        } else {
            items = RoamingListOperator.getLocalListItemsByStartTime(dbName, session.getUserId(),mLocalOffsetTime, mCount, mIncludeCollected);
        }
        ArrayList<RoamingRecord> records = new ArrayList<RoamingRecord>();
        for(LocalListItem item: items) {
            // Entries with an empty file name are dropped along with invisible ones, and items
            // that fail to convert are skipped, so a page can hold fewer than mCount records.
            if(item.isItemVisible() &&!TextUtils.isEmpty(item.getFname())) {
                RoamingRecord  record = RoamingRecord.from(item);
                if(record!=null) {
                    records.add(record);
                }
            }
        }
        setData(records);
    }
}
