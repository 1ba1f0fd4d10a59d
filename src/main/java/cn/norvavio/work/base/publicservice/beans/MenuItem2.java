/*
 * One node of a Gson-mapped menu tree: a name, a URL and child nodes of the same type, nested to
 * any depth.
 */
package cn.norvavio.work.base.publicservice.beans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MenuItem2 {
    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("url")
    private String url;

    /**
     * Empty by default, so JSON without a "subMenuItems" key leaves an empty list, not null.
     */
    @Expose
    @SerializedName("subMenuItems")
    private ArrayList<MenuItem2> subMenuItems = new ArrayList<MenuItem2>();

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public ArrayList<MenuItem2> getSubMenuItems() {
        return subMenuItems;
    }
}
