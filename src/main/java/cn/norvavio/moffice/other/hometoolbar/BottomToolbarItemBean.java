/*
 * Gson data model for one home bottom toolbar entry, stored and reloaded as a DataModel. Each
 * field maps to the JSON key named in @SerializedName, and @Expose lets the expose-only Gson used
 * by BottomToolbarService read it. Besides the top-level keys, BottomToolbarService fills itemTag,
 * the icons, the tips fields, switchMode, crowd, premium and netUrl from the extras key-value list
 * after parsing, so those fields may come from either place.
 */
package cn.norvavio.moffice.other.hometoolbar;

import cn.norvavio.work.base.datastorage.DataModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BottomToolbarItemBean implements DataModel {
    private static final long serialVersionUID = 1;
    @Expose
    @SerializedName("cardType")
    public String cardType;
    @Expose
    @SerializedName("crowd")
    public String crowd;
    @Expose
    @SerializedName("effectTime")
    public String effectTime;
    @Expose
    @SerializedName("exceedTime")
    public String exceedTime;
    /**
     * Raw key-value pairs from the server; a pair whose key matches a BottomToolbarService.keyType
     * name is copied onto the field of the same name.
     */
    @Expose
    @SerializedName("extras")
    public List<Extras> extras;
    @Expose
    @SerializedName("id")
    public String id;
    @Expose
    @SerializedName("itemTag")
    public String itemTag;
    @Expose
    @SerializedName("localIcon")
    public String localIcon;
    @Expose
    @SerializedName("name")
    public String name;
    @Expose
    @SerializedName("netUrl")
    public String netUrl;
    @Expose
    @SerializedName("onlineIcon")
    public String onlineIcon;
    @Expose
    @SerializedName("premium")
    public String premium;
    @Expose
    @SerializedName("showTipsType")
    public String showTipsType;
    /**
     * Gson constructs the bean with its no-arg constructor, so an entry whose JSON lacks a status
     * key keeps "on" and passes the status check.
     */
    @Expose
    @SerializedName("status")
    public String status = "on";
    @Expose
    @SerializedName("switchMode")
    public String switchMode;
    @Expose
    @SerializedName("tipsText")
    public String tipsText;
    /**
     * Compared with the highest version saved per item in HomeBottomToolbarItemView; stays 0 if
     * neither JSON nor extras give a number.
     */
    @Expose
    @SerializedName("tipsVersion")
    public int tipsVersion;
    /**
     * Sort key for getCachedItems, with lower weights placed first; together with itemTag it also
     * forms the per-item key for stored tips state.
     */
    @Expose
    @SerializedName("weight")
    public int weight;

    /**
     * One key-value pair from the server's extras array; both values are kept as strings, and
     * tipsVersion is converted to an int later.
     */
    public static final class Extras implements DataModel {
        private static final long serialVersionUID = 2990071590866599599L;
        @Expose
        @SerializedName("key")
        public String key;
        @Expose
        @SerializedName("value")
        public String value;
    }
}
