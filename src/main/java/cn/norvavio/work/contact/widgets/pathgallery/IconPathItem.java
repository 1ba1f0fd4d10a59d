package cn.norvavio.work.contact.widgets.pathgallery;

/**
 * One picked contact in the selection's bottom gallery: its name, its server id and the path of
 * its portrait (empty for a drawn initial).
 */
public class IconPathItem {
    public String displayName;
    public String serverId;
    public String iconPath;

    public IconPathItem(String displayName, String serverId, String iconPath) {
        this.displayName = displayName;
        this.serverId = serverId;
        this.iconPath = iconPath;
    }
}
