/*
 * Gson-mapped root of a parsed service menu, holding the top-level entries read from the JSON key
 * "menuItems".
 */
package cn.norvavio.work.base.publicservice.beans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MenuGroup {
    @Expose
    @SerializedName("menuItems")
    private ArrayList<MenuItem2> menuItems;

    public ArrayList<MenuItem2> getMenuItems() {
        return menuItems;
    }
}
