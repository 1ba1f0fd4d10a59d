/*
 * Holds one locally created list entry, keyed by a local roaming id and a local id, with a
 * visibility flag. The roaming list operator flips that flag when the same file also appears in
 * the remote roaming list. The server and user id are passed to the BaseEntry parent before the
 * entry's own fields are set, and every new entry starts visible. Apart from the visibility
 * helpers, the methods only read or overwrite single fields.
 */
package cn.norvavio.qing.sdk.cloud.roaminglist;

import cn.norvavio.qing.sdk.cloud.entry.BaseEntry;
import cn.norvavio.qing.sdk.param.JSONParam;

public class LocalListItem extends BaseEntry {

    /**
     * Visibility codes kept in the visibility field; the operator sets INVISIBLE when it judges
     * the matching remote copy to be the current one.
     */
    private static final int INVISIBLE = 0;

    private static final int VISIBLE = 1;

    private String local_roamingid;
    private String fname;
    private long fsize;
    private long ctime;
    private long collection_time;
    private String localid;
    private String apptype;
    private String status;
    private String file_src;
    private boolean is_temp;
    private String path;
    private JSONParam external;
    /**
     * Only 0 and 1 are tested by the helpers below; setVisibility accepts any int, and a value
     * such as 2 makes both isItemVisible and isItemInvisible return false.
     */
    private int visibility;

    private String failMsg;

    public LocalListItem(String server,
                         String userId,
                         String local_roamingid,
                         String fname,
                         long fsize,
                         long ctime,
                         long collection_time,
                         String localid,
                         String apptype,
                         String status,
                         String file_src,
                         boolean is_temp,
                         String path,
                         JSONParam external,
                         String failMsg) {
        // The identity fields live in BaseEntry, so they are set through its setters rather than
        // assigned here.
        setUserId(userId);
        setServer(server);

        this.local_roamingid = local_roamingid;
        this.fname = fname;
        this.fsize = fsize;
        this.ctime = ctime;
        this.collection_time = collection_time;
        this.localid = localid;
        this.apptype = apptype;
        this.status = status;
        this.file_src = file_src;
        this.is_temp = is_temp;
        this.path = path;
        this.external = external;
        // Visibility is not a constructor argument: every new item starts visible, and duplicate
        // resolution may hide it later.
        this.visibility = VISIBLE;
        this.failMsg = failMsg;
    }

    public String getAppType(){
        return apptype;
    }
    public long getCollectionTime() {
        return collection_time;
    }

    /**
     * The operator compares this value directly against a remote item's getMtimeS when deciding
     * which copy stays visible.
     */
    public long getCtime() {
        return ctime;
    }

    public JSONParam getExternal() {
        return external;
    }

    public String getFailMsg() {
        return failMsg;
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

    public String getLocalId() {
        return localid;
    }

    public String getLocalRoamingId() {
        return local_roamingid;
    }

    public String getPath() {
        return path;
    }

    public String getStatus() {
        return status;
    }

    public int getVisibility() {
        return visibility;
    }

    /**
     * Only an exact 0 counts as invisible.
     */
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
     * Writes collection_time, the value that getCollectionTime returns.
     */
    public void setCollctionTime(long collection_time) {
        this.collection_time = collection_time;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public void setExternal(JSONParam external) {
        this.external = external;
    }

    public void setFailMsg(String failMsg) {
        this.failMsg = failMsg;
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
     * Only changes the in-memory flag; storage sees it once the caller passes this item to the
     * local list helper's update, as the operator does right after.
     */
    public void setItemInvisible() {
        this.visibility = INVISIBLE;
    }

    public void setItemVisible() {
        this.visibility = VISIBLE;
    }

    public void setLocalId(String localid) {
        this.localid = localid;
    }

    public void setLocalRoamingId(String local_roamingid) {
        this.local_roamingid = local_roamingid;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Stores the raw int; values other than 0 and 1 are recognised by neither visibility check.
     */
    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }
}
