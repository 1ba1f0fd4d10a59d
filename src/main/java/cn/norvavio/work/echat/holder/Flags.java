/*
 * Holds an enabled flag and a visible flag, both fixed at construction since there are no setters;
 * the one-argument constructor delegates with visible set to true.
 */
package cn.norvavio.work.echat.holder;

public class Flags {
    private boolean enabled = false;
    private boolean visible = true;

    public Flags(boolean value){
        this(value, true);
    }

    public Flags(boolean aValue, boolean isVisible) {
        enabled = aValue;
        visible = isVisible;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public boolean getVisible() {
        return visible;
    }
}
