/*
 * Gson-mapped record of one public service as the server returns it, plus a local pending flag.
 * Its JSON fields are package-private, so PublicServiceInfo in the same package reads them
 * directly. The manager replaces whole records with server data, and it sets followed in place
 * when a subscription call succeeds.
 */
package cn.norvavio.work.base.publicservice.beans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PublicService {
    @Expose
    @SerializedName("publicServiceId")
    String publicServiceId;

    @Expose
    @SerializedName("appKey")
    String appKey;

    @Expose
    @SerializedName("name")
    String name;

    @Expose
    @SerializedName("serviceUri")
    String serviceUri;

    @Expose
    @SerializedName("portraitUri")
    String portraitUri;

    /**
     * Read from the JSON key "publicServiceType", not "type".
     */
    @Expose
    @SerializedName("publicServiceType")
    int type;

    /**
     * Read from "isFollowed". The list fetch also forces it to true for every entry of the
     * subscribed list, and subscribe and unsubscribe set it on the cached copy.
     */
    @Expose
    @SerializedName("isFollowed")
    boolean followed;

    @Expose
    @SerializedName("introduction")
    String introduction;

    @Expose
    @SerializedName("isGlobal") // 是否是全局
    boolean global;

    /**
     * Holds the menu as a raw JSON string; PublicServiceInfo.getMenu parses it into a MenuGroup
     * when asked.
     */
    @Expose
    @SerializedName("menu")
    String menu;

    @Expose
    @SerializedName("purview") // 可访问范围
    String purview;


    private boolean pending;

    public String getPublicServiceId() {
        return publicServiceId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPublicServiceId(String publicServiceId) {
        this.publicServiceId = publicServiceId;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setGlobal(boolean global) {
        this.global = global;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public String getServiceUri() {
        return serviceUri;
    }

    public void setServiceUri(String serviceUri) {
        this.serviceUri = serviceUri;
    }

    public String getPortraitUri() {
        return portraitUri;
    }

    public void setPortraitUri(String portraitUri) {
        this.portraitUri = portraitUri;
    }

    public int getType() {
        return type;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setMenu(String menu) {
        this.menu = menu;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setPurview(String purview) {
        this.purview = purview;
    }

    public boolean isGlobal() {
        return global;
    }

    public String getMenu() {
        return menu;
    }

    public String getPurview() {
        return purview;
    }

    public boolean isPending() {
        return pending;
    }
}
