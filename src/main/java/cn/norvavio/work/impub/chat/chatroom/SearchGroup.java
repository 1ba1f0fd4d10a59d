package cn.norvavio.work.impub.chat.chatroom;

/**
 * One group of the name-search reply (/mygroups/find "results"), read by Gson.
 */
public class SearchGroup {
    private String id;
    private String name;
    private String avatar;
    private int type;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getType() {
        return type;
    }
}
