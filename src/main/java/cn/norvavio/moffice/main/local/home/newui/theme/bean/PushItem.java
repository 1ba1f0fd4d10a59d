/*
 * Wraps a PushBean as a ThemeItem tagged pattern. It returns the bean itself as its data and the
 * bean's hashCode as its hash.
 */
package cn.norvavio.moffice.main.local.home.newui.theme.bean;

import cn.norvavio.moffice.other.common.PushBean;

/**
 * Push皮肤
 */
public class PushItem implements ThemeItem {
    private PushBean pushBean;

    public PushItem(PushBean pushBean) {
        this.pushBean = pushBean;
    }

    @Override
    public ThemeType getType() {
        return ThemeType.pattern;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getData() {
        // The cast is unchecked, so the caller picks T; asking for anything other than a PushBean
        // fails with ClassCastException where the result is assigned.
        return (T) pushBean;
    }

    @Override
    public Object getHashCode() {
        return pushBean.hashCode();
    }
}
