package cn.norvavio.work.appmarket.news.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one news item: its title, short description, HTML content and modify date.
 */
public class NewsItem {

    @SerializedName("title")
    @Expose()
    private String title;

    @SerializedName("description")
    @Expose()
    private String description;

    @SerializedName("content")
    @Expose()
    private String content;

    @SerializedName("modifyDate")
    @Expose()
    private long modifyDate;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getContent() {
        return content;
    }

    public long getModifyDate() {
        return modifyDate;
    }
}
