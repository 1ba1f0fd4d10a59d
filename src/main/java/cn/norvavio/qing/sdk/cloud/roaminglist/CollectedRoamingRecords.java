/*
 * Holds a sort time and a list of roaming records; the constructor keeps the given list reference
 * as is, without copying it.
 */
package cn.norvavio.qing.sdk.cloud.roaminglist;

import java.util.ArrayList;

public class CollectedRoamingRecords {

    public final long sort_time;
    public final ArrayList<RoamingRecord> records;

    public CollectedRoamingRecords(long sort_time, ArrayList<RoamingRecord> records) {
        this.sort_time = sort_time;
        this.records = records;
    }
}
