package cn.norvavio.work.echat.message2;

/**
 * Whether the open chat shows only the messages of its starred members. The chat window sets it
 * when it switches the filter and resets it when it opens; the group settings read it to know
 * whether a new star list must be applied to the open chat at once.
 */
public class StarFilterManager {

    private static final StarFilterManager INSTANCE = new StarFilterManager();

    private boolean filterEnabled;

    public static StarFilterManager getInstance() {
        return INSTANCE;
    }

    public void reset() {
        filterEnabled = false;
    }

    public void setFilterEnabled(boolean enabled) {
        filterEnabled = enabled;
    }

    public boolean isEnabled() {
        return filterEnabled;
    }
}
