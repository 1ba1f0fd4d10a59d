package io.rong.imlib.model;

import android.net.Uri;

/** Stand-in for the RongCloud IM SDK's group info: id, name, portrait, and (in this SDK) member count and type. */
public class Group {
    private String id;
    private String name;
    private Uri portraitUri;
    private int userCount;
    private int type;

    public Group(String id, String name, Uri portraitUri) {
        this.id = id;
        this.name = name;
        this.portraitUri = portraitUri;
    }

    public Group(String id, String name, Uri portraitUri, int userCount, int type) {
        this(id, name, portraitUri);
        this.userCount = userCount;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Uri getPortraitUri() {
        return portraitUri;
    }

    public int getUserCount() {
        return userCount;
    }

    public int getType() {
        return type;
    }
}
