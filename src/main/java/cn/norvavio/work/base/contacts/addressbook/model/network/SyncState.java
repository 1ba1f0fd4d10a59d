/*
 * Plain mutable holder of an item's id, name, mode and its pinned and muted switches, with no Gson
 * annotations. pinned and muted start false and mode starts at 0 until set.
 */
package cn.norvavio.work.base.contacts.addressbook.model.network;

public class SyncState {
    private long id;
    private String name;
    /**
     * mode is an open int: setMode checks nothing and keeps any number as given.
     */
    private int mode;
    private boolean pinned = false;
    private boolean muted = false;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public long getId() {
        return id;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public String getName() {
        return name;
    }

    public boolean isPinned() {
        return pinned;
    }

    public boolean isMuted() {
        return muted;
    }
}
