package cn.norvavio.work.contact.database.beans;

/**
 * A starred user in the /favorites/list reply.
 */
public class UserFavorite {
    private long id;
    private String nick_name;
    private String avatar;

    public long getId() {
        return id;
    }

    public String getNick_name() {
        return nick_name;
    }

    public String getAvatar() {
        return avatar;
    }
}
