/*
 * Describes one row of a contact detail list: its labels, icon path, click listener and display
 * flags. Rows are made only through Builder, whose setters have side effects. Setting a title,
 * subtitle or hint also turns on the top divider, the enabled flag or the bottom divider, and
 * locking a row hides it. build hands the builder to the private constructor, which copies either
 * every field or, for header-only rows, just two of them.
 */
package cn.norvavio.work.contact.adapter2;

import android.text.TextUtils;
import android.view.View;

public class ContactItemInfo {

    String title;
    String subtitle;
    String hint;
    String iconUrl;
    boolean fullWidth;
    boolean headerOnly;
    boolean showArrow;
    boolean clickable;
    boolean enabled;
    boolean topDivider;
    boolean bottomDivider;
    boolean visible;
    boolean locked;
    private boolean showDivider;
    private boolean showBadge;
    private View.OnClickListener clickListener;
    private String name;
    private String avatar;
    private String summary;

    /**
     * For a header-only row every other field keeps its default, so visible and enabled are false
     * and the strings and listener are null.
     */
    private ContactItemInfo(Builder builder) {
        if(!builder.headerOnly) {
            enabled = builder.enabled;
            topDivider = builder.topDivider;
            bottomDivider = builder.bottomDivider;
            clickable = builder.clickable;
            visible = builder.visible;
            locked = builder.locked;
            title = builder.title;
            subtitle = builder.subtitle;
            hint = builder.hint;
            showDivider = builder.showDivider;
            showBadge = builder.showBadge;
            showArrow = builder.showArrow;
            iconUrl = builder.iconUrl;
            clickListener = builder.clickListener;
            fullWidth = builder.fullWidth;
            name = builder.name;
            avatar = builder.avatar;
            summary = builder.summary;
        } else {
            // header-only items keep just the header and locked flags
            headerOnly = builder.headerOnly;
            locked = builder.locked;
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isTopDivider() {
        return topDivider;
    }

    public boolean isBottomDivider() {
        return bottomDivider;
    }

    public boolean isClickable() {
        return clickable;
    }

    public boolean isVisible() {
        return visible;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getHint() {
        return hint;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public boolean isShowArrow() {
        return showArrow;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public boolean isShowDivider() {
        return showDivider;
    }

    public boolean isShowBadge() {
        return showBadge;
    }

    public boolean isHeaderOnly() {
        return headerOnly;
    }

    public boolean isFullWidth() {
        return fullWidth;
    }

    public boolean isLocked() {
        return locked;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getSummary() {
        return summary;
    }

    public static class Builder {
        private boolean enabled;
        private boolean topDivider;
        private boolean bottomDivider;
        private boolean clickable;
        private boolean visible;
        private boolean locked;
        private String title;
        private String subtitle;
        private String hint;
        private String iconUrl;
        private View.OnClickListener clickListener;
        private boolean showDivider;
        private boolean showBadge;
        private boolean showArrow;
        private boolean fullWidth;
        private boolean headerOnly;
        private String name;
        private String avatar;
        private String summary;

        /**
         * Rows start visible; setLocked or setVisible can change this.
         */
        public Builder() {
            visible = true;
        }

        public Builder asFullWidth() {
            fullWidth = true;
            return this;
        }

        public Builder setClickListener(View.OnClickListener listener) {
            clickListener = listener;
            return this;
        }

        /**
         * This makes every titled row have a top divider; call setTopDivider(false) afterwards to
         * drop it.
         */
        public Builder setTitle(String title) {
            setTopDivider(true);
            this.title = title;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        /**
         * Locks the row, which also makes it invisible, and the constructor then keeps only the
         * header and locked flags.
         */
        public Builder asHeaderOnly() {
            headerOnly = true;
            setLocked(true);
            return this;
        }

        /**
         * Setting a subtitle enables the row; call setEnabled(false) afterwards to disable it, as
         * department rows after the first do.
         */
        public Builder setSubtitle(String subtitle) {
            setEnabled(true);
            this.subtitle = subtitle;
            return this;
        }

        public Builder setTopDivider(boolean topDivider) {
            this.topDivider = topDivider;
            return this;
        }

        public ContactItemInfo build() {
            return new ContactItemInfo(this);
        }

        /**
         * Every row with a hint gets a bottom divider.
         */
        public Builder setHint(String hint) {
            setBottomDivider(true);
            this.hint = hint;
            return this;
        }

        public Builder setBottomDivider(boolean bottomDivider) {
            this.bottomDivider = bottomDivider;
            return this;
        }

        /**
         * Null or empty paths are ignored and leave the icon and arrow unchanged; a non-empty path
         * also shows the arrow.
         */
        public Builder setIconUrl(String iconUrl) {
            if (!TextUtils.isEmpty(iconUrl)) {
                setShowArrow(true);
                this.iconUrl = iconUrl;
            }
            return this;
        }

        public Builder setShowArrow(boolean showArrow) {
            this.showArrow = showArrow;
            return this;
        }

        public Builder setClickable(boolean clickable) {
            this.clickable = clickable;
            return this;
        }

        /**
         * Between setVisible and setLocked, the last call wins: setLocked(true).setVisible(true)
         * gives a row that is both visible and locked.
         */
        public Builder setVisible(boolean visible) {
            this.visible = visible;
            return this;
        }

        /**
         * visible is overwritten with !locked, so setLocked(false) also makes a hidden row visible
         * again.
         */
        public Builder setLocked(boolean locked) {
            visible = !locked;
            this.locked = locked;
            return this;
        }

        public Builder setShowDivider(boolean showDivider) {
            this.showDivider = showDivider;
            return this;
        }

        public Builder setShowBadge(boolean showBadge) {
            this.showBadge = showBadge;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setAvatar(String avatar) {
            this.avatar = avatar;
            return this;
        }

        public Builder setSummary(String summary) {
            this.summary = summary;
            return this;
        }
    }
}
