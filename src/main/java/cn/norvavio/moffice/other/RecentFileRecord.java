/*
 * Holds one recently used file as a path and a time value; Gson writes these fields under the keys
 * "filePath" and "time" when exposed-only serialization is used.
 */
package cn.norvavio.moffice.other;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RecentFileRecord {
    @Expose
    @SerializedName("filePath")
    public String filePath;
    @Expose
    @SerializedName("time")
    public long time;
}
