/*
 * Helpers for incremental contact sync: they pick the operation implied by a record's latest
 * timestamp and keep per-user sync water levels. A water level is a SyncState keyed by uid and a
 * mode type (1 departments, 3 users, 4 members), with its id holding a timestamp in seconds. The
 * queue methods hand the writes to TaskFactory. The matching ...SyncRecent methods read them back
 * to decide whether that timestamp lies within the last seven days. parseServerTime turns a server
 * date string into such seconds.
 */
package cn.norvavio.work.addressbook.network.utils;

import android.util.Log;

import cn.norvavio.work.addressbook.database.DaoManager;
import cn.norvavio.work.addressbook.database.dao.WaterLevelDao;
import cn.norvavio.work.addressbook.task.SimpleProcess;
import cn.norvavio.work.addressbook.task.TaskFactory;
import cn.norvavio.work.base.contacts.addressbook.model.network.SyncState;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class IncOperationUtils {


    /**
     * The latest timestamp wins, and ties go to INSERT, then DELETE. Insert 5, update 5, delete 3
     * gives INSERT; insert 2, update 7, delete 7 gives DELETE; only a strictly larger update gives
     * UPDATE.
     */
    public static OperationType resolveOperation(long timeInsert, long timeUpdate, long timeDelete) {
        if (timeInsert >= timeDelete && timeInsert >= timeUpdate) {
            return OperationType.INSERT;
        } else if (timeDelete >= timeInsert && timeDelete >= timeUpdate) {
            return OperationType.DELETE;
        }
        return OperationType.UPDATE;
    }

    /**
     * The timestamp goes into the record's id field, which the recency checks below compare with
     * the current time.
     */
    public static SyncState createRecord(String uid, int type, long timestamp) {
        SyncState record = new SyncState();
        record.setName(uid);
        record.setMode(type);
        record.setId(timestamp);
        return record;

    }

    /**
     * Type 1 is the same type that isDepartmentsSyncRecent reads through findWaterLevelType1.
     */
    public static void queueDepartmentsWaterLevel(String uid, long timestamp) {
        TaskFactory.executeSilently(new SaveOperationTask(uid, timestamp, 1));
    }

    /**
     * Wraps saveTimestamp as a SimpleProcess so it can be passed to TaskFactory.executeSilently.
     */
    private static class SaveOperationTask extends SimpleProcess {

        private String uid;
        private long timestamp;
        private int type;

        public SaveOperationTask(String uid, long timestamp, int type) {
            this.uid = uid;
            this.timestamp = timestamp;
            this.type = type;
        }

        @Override
        public Void doProcess() throws InterruptedException {
            saveTimestamp(uid, timestamp, type);
            return null;
        }
    }

    private static void saveTimestamp(String uid, long timestamp, int type) {
        // A zero timestamp is skipped, which matches the read side, where an id of 0 counts as
        // never synced.
        if (timestamp == 0) {
            return;
        }
        WaterLevelDao syncStateDao = DaoManager.getInstance().getSyncStateDao();
        // Reuses the existing record for this uid and type when one is found and only moves its
        // timestamp; otherwise it creates a new one.
        SyncState record = syncStateDao.findWaterLevelOfType(uid, type);
        if (record == null) {
            record = createRecord(String.valueOf(uid), type, timestamp);
        } else {
            record.setId(timestamp);
        }
        syncStateDao.save(record);
    }

    /**
     * 7天内
     */
    public static boolean isRecentTime(long timestampSecond) {

        long currTime = System.currentTimeMillis() / 1000;
        long second = 7 * 24 * 60 * 60;// 7天

        // Expects seconds. With now at 1,000,000 and a stamp of 400,000, the gap is 600,000, which
        // is under 604,800, so it is recent. A stamp in the future gives a negative gap and also
        // counts as recent.
        return currTime - timestampSecond < second;
    }

    public static boolean isDepartmentsSyncRecent(String uid) {
        WaterLevelDao syncStateDao = DaoManager.getInstance().getSyncStateDao();
        SyncState waterLevel = syncStateDao.findWaterLevelType1(String.valueOf(uid));
        // 判断最后一次更新的时间小于7天
        if (waterLevel != null && waterLevel.getId() != 0) {
            if (isRecentTime(waterLevel.getId())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same check as isDepartmentsSyncRecent, but for type 3.
     */
    public static boolean isUsersSyncRecent(String uid) {
        WaterLevelDao syncStateDao = DaoManager.getInstance().getSyncStateDao();
        SyncState waterLevel = syncStateDao.findWaterLevelType3(String.valueOf(uid));
        // 判断最后一次更新的时间小于7天
        if (waterLevel != null && waterLevel.getId() != 0) {
            if (isRecentTime(waterLevel.getId())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Type 3 is read back by isUsersSyncRecent.
     */
    public static void queueUsersWaterLevel(String uid, long timestamp) {
        TaskFactory.executeSilently(new SaveOperationTask(uid, timestamp, 3));
    }

    public static long maxOfThree(long timeInsert, long timeDelete, long timeUpdate) {
        long timeMax;
        // Compares insert with delete, then the winner with update: insert 3, delete 9, update 5
        // gives 9 after the first step and 9 again after the second.
        timeMax = timeInsert > timeDelete ? timeInsert : timeDelete;
        timeMax = timeMax > timeUpdate ? timeMax : timeUpdate;
        return timeMax;
    }

    /**
     * Same check as isDepartmentsSyncRecent, but for type 4.
     */
    public static boolean isMembersSyncRecent(String uid) {
        WaterLevelDao syncStateDao = DaoManager.getInstance().getSyncStateDao();
        SyncState waterLevel = syncStateDao.findWaterLevelType4(String.valueOf(uid));
        // 判断最后一次更新的时间小于7天
        if (waterLevel != null && waterLevel.getId() != 0) {
            if (isRecentTime(waterLevel.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Type 4 is read back by isMembersSyncRecent.
     */
    public static void queueMembersWaterLevel(String uid, long timestamp) {
        TaskFactory.executeSilently(new IncOperationUtils.SaveOperationTask(uid, timestamp, 4));

    }

    public static long parseServerTime(String timeString) {
        // The pattern ends at the space after the seconds. parse reads only that prefix, so a
        // trailing "GMT", as HttpDate writes it, is ignored, and the zone is taken as GMT.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss ", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            Date d = sdf.parse(timeString);
            long millis = d.getTime();
            if (d != null) {
                return d.getTime() / 1000;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Reached when parsing throws; the current time in seconds is returned instead, so a bad
        // string still yields a recent stamp.
        Log.d("IncOperationUtils", "save current time");
        return System.currentTimeMillis() / 1000;
    }
}
