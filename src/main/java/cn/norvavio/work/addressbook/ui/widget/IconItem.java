package cn.norvavio.work.addressbook.ui.widget;

import android.net.Uri;

/**
 * One selected user or team in the bottom gallery: its name and id, and its avatar as a URL or,
 * for a local picture, a content uri.
 */
public class IconItem {

    public String name;

    public String id;

    public String avatarUrl;

    public Uri avatarUri;

    public IconItem(String name, String id, String avatarUrl) {
        this.name = name;
        this.id = id;
        this.avatarUrl = avatarUrl;
    }

    public IconItem(String name, String id, Uri avatarUri) {
        this.name = name;
        this.id = id;
        this.avatarUri = avatarUri;
    }
}
