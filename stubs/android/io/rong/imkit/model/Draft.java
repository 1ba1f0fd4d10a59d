package io.rong.imkit.model;

/** Stand-in for the RongCloud IM kit's draft event: a conversation's unsent text. */
public class Draft {
    private final String id;
    private final int type;
    private final String content;

    public Draft(String id, int type, String content) {
        this.id = id;
        this.type = type;
        this.content = content;
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }
}
