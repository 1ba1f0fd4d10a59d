/*
 * Banner item base with a click listener and overridable no-op release.
 */
package cn.norvavio.moffice.other.common;

public abstract class BannerItem {
    protected BannerViewPager.OnclickListener listener = null;

    public void release() {
    }
}
