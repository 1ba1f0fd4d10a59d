/*
 * Models one entry of the remote roaming list for a server and user. It is built either from a
 * RoamingInfo received from the service or from individual column values. Besides file metadata it
 * carries a breakpoint string, where FAULT_BREAK_POINT means none and other values hold an mtime
 * as text. It also carries a visibility flag, used when a local copy of the same file exists.
 * update refreshes the metadata from a RoamingInfo for the same file id but leaves breakpoint,
 * visibility, user id and server as they were, so callers manage those separately.
 */
package cn.norvavio.qing.sdk.cloud.roaminglist;

import cn.norvavio.qing.sdk.cloud.entry.BaseEntry;
import cn.norvavio.qing.sdk.data.RoamingInfo;
import cn.norvavio.qing.sdk.param.JSONParam;

public class RoamingListItem extends BaseEntry {

    /**
     * Sentinel breakpoint meaning the item carries no breakpoint of its own; isFaultBreakpoint
     * compares against it by value.
     */
    public static final String FAULT_BREAK_POINT = "-1";

    /**
     * Same encoding as in LocalListItem: 0 hidden, 1 shown.
     */
    private static final int INVISIBLE = 0;

    private static final int VISIBLE = 1;

    private String fileid;
    private String fname;
    private long fsize;
    private long ctime;
    private String apptype;
    private String status;
    private long collection_time;
    private String roamingid;
    private String original_device_id;
    private String device_name;
    private String device_type;
    private String file_src;
    private boolean is_temp;
    private String path;
    private JSONParam external;
    /**
     * Starts as the sentinel, so an item built without an explicit breakpoint reports
     * isFaultBreakpoint as true.
     */
    private String breakpoint = FAULT_BREAK_POINT;
    private boolean is_deleted;
    /**
     * Raw modification time returned by getMtimeMs; the operator also passes this value as the opv
     * key when it looks up neighbouring rows.
     */
    private long mtime;
    private int visibility;

    /**
     * The info's name, size, is_tmp and original_device_* fields map onto differently named
     * members, and the breakpoint is forced to the sentinel, so items built from service data
     * start without one.
     */
    public RoamingListItem(RoamingInfo info, String server) {
        setUserId(info.userid);
        setServer(server);

        this.fileid = info.fileid;
        this.fname = info.name;
        this.fsize = info.size;
        this.ctime = info.ctime;
        this.apptype = info.app_type;
        this.status = info.status;

        this.collection_time = info.collection_time;
        this.roamingid = info.roamingid;
        this.original_device_id = info.original_device_id;
        this.device_name = info.original_device_name;
        this.device_type = info.original_device_type;
        this.file_src = info.file_src;
        this.is_temp = info.is_tmp;
        this.path = info.path;
        this.external = info.external;
        this.breakpoint = FAULT_BREAK_POINT;
        this.is_deleted = info.is_deleted;
        this.mtime = info.mtime;
        this.visibility = VISIBLE;
    }

    /**
     * Row-style constructor that keeps whatever breakpoint it is given; a null breakpoint makes
     * isFaultBreakpoint false because equals is called on the constant.
     */
    public RoamingListItem(String server,
                           String userId,
                           String fileid,
                           String fname,
                           long fsize,
                           long ctime,
                           String apptype,
                           String status,
                           long collection_time,
                           String roamingid,
                           String original_device_id,
                           String device_name,
                           String device_type,
                           String file_src,
                           boolean is_temp,
                           String path,
                           JSONParam external,
                           String breakpoint,
                           boolean is_deleted,
                           long mtime
    ) {
        setUserId(userId);
        setServer(server);

        this.fileid = fileid;
        this.fname = fname;
        this.fsize = fsize;
        this.ctime = ctime;
        this.apptype = apptype;
        this.status = status;

        this.collection_time = collection_time;
        this.roamingid = roamingid;
        this.original_device_id = original_device_id;
        this.device_name = device_name;
        this.device_type = device_type;
        this.file_src = file_src;
        this.is_temp = is_temp;
        this.path = path;
        this.external = external;

        this.breakpoint = breakpoint;

        this.is_deleted = is_deleted;
        this.mtime = mtime;
        this.visibility = VISIBLE;
    }

    public String getAppType(){
        return apptype;
    }

    public String getBreakpoint() {
        return breakpoint;
    }

    public long getCollectionTime() {
        return collection_time;
    }

    public long getCtime() {
        return ctime;
    }

    public String getDeviceName() {
        return device_name;
    }

    public String getDeviceType() {
        return device_type;
    }

    public JSONParam getExternal() {
        return external;
    }

    public String getFileId() {
        return fileid;
    }

    public String getFileSrc() {
        return file_src;
    }

    public String getFname() {
        return fname;
    }

    public long getFsize() {
        return fsize;
    }

    public long getMtimeMs() {
        return mtime;
    }

    /**
     * Converts mtime through RoamingUtil.getSTime; duplicate resolution subtracts a local item's
     * ctime directly from this result.
     */
    public long getMtimeS() {
        return RoamingUtil.getSTime(mtime);
    }

    public String getOriginalDeviceId() {
        return original_device_id;
    }

    public String getPath() {
        return path;
    }

    public String getRoamingId() {
        return roamingid;
    }

    public String getStatus() {
        return status;
    }

    public int getVisibility() {
        return visibility;
    }

    public boolean isDeleted() {
        return is_deleted;
    }

    /**
     * Null-safe because equals is called on the constant; any other stored string, including an
     * mtime such as "0", counts as a real breakpoint.
     */
    public boolean isFaultBreakpoint() {
        return FAULT_BREAK_POINT.equals(breakpoint);
    }

    public boolean isItemInvisible() {
        return visibility == INVISIBLE;
    }

    public boolean isItemVisible() {
        return visibility == VISIBLE;
    }

    public boolean isTemp() {
        return is_temp;
    }

    public void setAppType(String apptype){
        this.apptype = apptype;
    }

    /**
     * Any value other than "-1" turns this item into one holding a real breakpoint.
     */
    public void setBreakpoint(String breakpoint) {
        this.breakpoint = breakpoint;
    }

    public void setCollectionTime(long collection_time) {
        this.collection_time = collection_time;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public void setDeviceName(String device_name) {
        this.device_name = device_name;
    }

    public void setDeviceType(String device_type) {
        this.device_type = device_type;
    }

    public void setExternal(JSONParam external) {
        this.external = external;
    }

    public void setFileId(String fileid) {
        this.fileid = fileid;
    }

    public void setFileSrc(String file_src) {
        this.file_src = file_src;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public void setFsize(long fsize) {
        this.fsize = fsize;
    }

    public void setIsTemp(boolean is_temp) {
        this.is_temp = is_temp;
    }

    /**
     * Only the in-memory flag changes; the operator persists it through the roaming list helper
     * afterwards.
     */
    public void setItemInvisible() {
        this.visibility = INVISIBLE;
    }

    public void setItemVisible() {
        this.visibility = VISIBLE;
    }

    public void setMtime(long mtime) {
        this.mtime = mtime;
    }

    public void setOriginalDeviceId(String original_device_id) {
        this.original_device_id = original_device_id;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setRoamingId(String roamingid) {
        this.roamingid = roamingid;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Stores any int; only 0 and 1 are recognised by the visibility checks.
     */
    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    /**
     * Rejects info for a different file with IllegalArgumentException; a null info.fileid throws
     * NullPointerException instead, since equals is called on it.
     */
    public void update(RoamingInfo info) {
        if (!info.fileid.equals(this.fileid)) {
            throw new IllegalArgumentException("not the same fileid!");
        }
        // Breakpoint, visibility, user id and server are not copied, so a caller that needs a new
        // breakpoint sets it afterwards, as updateItem does.
        this.roamingid = info.roamingid;
        this.fileid = info.fileid;
        this.fname = info.name;
        this.fsize = info.size;
        this.ctime = info.ctime;
        this.apptype = info.app_type;
        this.status = info.status;

        this.collection_time = info.collection_time;
        this.original_device_id = info.original_device_id;
        this.device_name = info.original_device_name;
        this.device_type = info.original_device_type;
        this.file_src = info.file_src;
        this.is_temp = info.is_tmp;
        this.path = info.path;
        this.external = info.external;

        this.is_deleted = info.is_deleted;
        this.mtime = info.mtime;
    }
}
