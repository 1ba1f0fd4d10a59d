package cn.norvavio.work.contact.holder;

import cn.norvavio.work.base.widget.adapter.ImageSectionItem;
import cn.norvavio.work.contact.ContactResources;

/**
 * 分割符
 */
public class DividerHolder extends ImageSectionItem {

    @Override
    public int getLayoutResId() {
        return ContactResources.LayoutRes.contact_list_divider;
    }
}
