/*
 * Holds one built-in app's id, its string and drawable resource ids, and a mutable sortId that
 * InnerAppRegistry assigns and persists.
 */
package cn.norvavio.work.appmarket.applist;

class InnerAppInfo {
    public final String appId;
    public final int iconRes;
    public final int nameRes;
    public int sortId;

    public InnerAppInfo(String appId, int nameRes, int iconRes) {
        this.nameRes = nameRes;
        this.iconRes = iconRes;
        this.appId = appId;
    }
}
