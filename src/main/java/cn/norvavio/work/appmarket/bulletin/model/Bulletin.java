/*
 * Holds one bulletin decoded by Gson from the JSON keys title, text, richText and modifyDate. The
 * class has no setters, so Gson fills the private fields by reflection and callers can only read
 * them.
 */
package cn.norvavio.work.appmarket.bulletin.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Bulletin {

    @SerializedName("title")
    @Expose()
    private String title;

    @SerializedName("text")
    @Expose()
    private String text;

    /**
     * The rich form is a separate JSON key and is not derived from text.
     */
    @SerializedName("richText")
    @Expose()
    private String richText;

    @SerializedName("modifyDate")
    @Expose()
    private long modifyDate;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public long getModifyDate() {
        return modifyDate;
    }

    public String getRichText() {
        return richText;
    }
}
