/*
 * Gson data model for a pushed item. The top-level fields describe the push (id, validity times,
 * type, server type, version, url, name, platform, locale, md5), and remark holds a nested
 * RemarkBean with display and jump settings. equals and hashCode both use only name and
 * serverType, so beans that differ in any other field count as the same entry in sets and maps.
 */
package cn.norvavio.moffice.other.common;

import cn.norvavio.work.base.datastorage.DataModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PushBean implements DataModel {
    
    private static final long serialVersionUID = 1L;
    @Expose
    @SerializedName("_id")
    public String _id;
    /** 过期时间 */
    @Expose
    @SerializedName("expired")
    public long expired;
    @Expose
    @SerializedName("md5")
    public String md5;
    @Expose
    @SerializedName("effected")
    public long effected;

    /** 推送类型 */
    @Expose
    @SerializedName("type")
    public String type;

    @Expose
    @SerializedName("serverType")
    public String serverType;

    @Expose
    @SerializedName("version")
    public int version;
    @Expose
    @SerializedName("url")
    public String url;
    @Expose
    @SerializedName("name")
    public String name;
    @Expose 
    @SerializedName("platform")
    public String platform;

    @Expose
    @SerializedName("locale")
    public String locale;

    @Override
    public boolean equals(Object object) {

        // The same instance short-circuits to true; null and any other runtime class, subclasses
        // included, compare unequal because the classes are compared exactly.
        if (this == object) {
            return true;
        }
        if (object == null) {
            return false;
        }
        if (getClass() != object.getClass()) {
            return false;
        }

        PushBean other = (PushBean) object;

        // Two null names count as equal, while a null and a non-null name do not; serverType is
        // checked the same way below.
        if (this.name == null) {
            if (other.name != null) {
                return false;
            }
        } else if(!this.name.equals(other.name)) {
            return false;
        }
        
        if(this.serverType == null) {
            if(other.serverType != null) {
                return false;
            }
        } else if(!this.serverType.equals(other.serverType)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode(){
        
        // Combines the same two fields as equals so that equal beans hash alike; with both fields
        // null the result is 31 × (31 × 1 + 0) + 0 = 961.
        final int prime = 31;
        int result = 1;

        result = prime * result + ((this.name == null) ? 0 : this.name.hashCode());
        result = prime * result + ((this.serverType == null) ? 0 : this.serverType.hashCode());

        return result;
    }

    @Expose
    @SerializedName("remark")
    public RemarkBean remark;

    @Override
    public String toString() {
        // Lists fields for logging but leaves out _id and serverType.
        return "PushBean [expired=" + expired + ", md5=" + md5 + ", effected=" + effected + ", type=" + type + ", version=" + version + ", url=" + url + ", name=" + name + ", platform=" + platform + ", locale=" + locale + ", remark=" + remark + "]";
    }

    /**
     * Nested remark object. Some field names match PushBean's but use other types, e.g. expired
     * and effected are strings here and longs in PushBean.
     */
    public static class RemarkBean implements DataModel {
        
        private static final long serialVersionUID = 1L;
        
        @Expose
        @SerializedName("headline")
        public String headline;
        @Expose
        @SerializedName("countperday")
        public  int countperday;
        @Expose
        @SerializedName("jump")
        public String jump;
        @Expose
        @SerializedName("location")
        public String location;
        @Expose
        @SerializedName("item")
        public String item;
        @Expose
        @SerializedName("list")
        public String list;
        @Expose
        @SerializedName("activity")
        public  String activity;
        @Expose
        @SerializedName("mode")
        public String mode;
        @Expose
        @SerializedName("jumpType")
        public String jumpType;
        
        @Expose
        @SerializedName("itemId")
        public String itemId;
        
        @Expose
        @SerializedName("resourceUrl")
        public String resourceUrl;
        
        @Expose
        @SerializedName("resourceUrlMd5")
        public String resourceUrlMd5;
        
        @Expose
        @SerializedName("resourceVersion")
        public String resourceVersion;

        @Expose
        @SerializedName("netUrl")
        public String netUrl;
        
        @Expose
        @SerializedName("device")
        public String device;  
        
        @Expose
        @SerializedName("redDot")
        public String redDot;
        
        @Expose
        @SerializedName("icon_url")
        public String icon_url;
        
        @Expose
        @SerializedName("id")
        public int id;
        
        /**
         * -1 stays when the JSON has no "frequency" key, because Gson builds the object through
         * its no-arg constructor, which runs these initializers. splashTime, splashCount,
         * thirdFrequency and the allow_ flags keep their defaults the same way.
         */
        @Expose
        @SerializedName("frequency")
        public int frequency = -1;
        
        @Expose
        @SerializedName("title")
        public String title;
        
        @Expose
        @SerializedName("content")
        public String content;
        
        @Expose
        @SerializedName("experience_button")
        public String experience_button;
        
        @Expose
        @SerializedName("download_button")
        public String download_button;
        
        @Expose
        @SerializedName("expired")
        public String expired;
        
        @Expose
        @SerializedName("effected")
        public String effected;
        
        /** 开屏页面显示时长，默认为2 */
        @Expose
        @SerializedName("splashTime")
        public int splashTime = 2;
        /** 开屏页面间隔，默认为4 */
        @Expose
        @SerializedName("splashCount")
        public int splashCount = 4;
        
        /**
         * The Java name differs from the JSON key: this field is read from "close_url".
         */
        @Expose
        @SerializedName("close_url")
        public String closeUrl;
        
        @Expose
        @SerializedName("close_polling")
        public String close_polling;
        
        @Expose
        @SerializedName("third_splash")
        public String third_splash;
        @Expose
        @SerializedName("thirdFrequency")
        public int thirdFrequency = -1;    
        
        @Expose
        @SerializedName("allow_jump_to_app")
        public int allow_jump_to_app = 0;
        
        @Expose
        @SerializedName("allow_download")
        public int allow_download = 0;
        
        /**
         * Filled from a JSON array of strings; stays null when the key is absent.
         */
        @Expose
        @SerializedName("redTips_type")
        public String[] redTips_type;
        
        @Expose
        @SerializedName("severUpdateTime")
        public String severUpdateTime;
        
        /**
         * timeToHide and timeToDismiss default to 0 when their keys are missing.
         */
        @Expose
        @SerializedName("timeToHide")
        public int timeToHide;
        
        @Expose
        @SerializedName("timeToDismiss")
        public int timeToDismiss;
        
        @Expose
        @SerializedName("imageUrl")
        public String imageUrl;
        
        @Expose
        @SerializedName("imageUrlMd5")
        public String imageUrlMd5;
        
        @Expose
        @SerializedName("iconUrl")
        public String iconUrl;
        
        @Expose
        @SerializedName("iconUrlMd5")
        public String iconUrlMd5;
    }
}
