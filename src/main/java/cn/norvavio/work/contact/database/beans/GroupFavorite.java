package cn.norvavio.work.contact.database.beans;

/**
 * A starred group (department or team) in the /favorites/list reply.
 */
public class GroupFavorite {
    private String id;
    private int type;
    private String name;
    private String avatar;

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }
}
