/*
 * Shared base for contact list rows: the constructor pulls the action listener, selection
 * listener, item type and selection cap out of the factory config, and each bind turns the row's
 * Contact2 into a SearchFilter kept in the contact field for subclasses to pass to the selection
 * listener. Subclasses look up their own views in bindViews after calling this one, override
 * bindContact to route to their own binding, and reuse the divider toggles, portrait loading and
 * load cancellation here.
 */
package cn.norvavio.work.contact.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvavio.work.base.contacts.common.widgets.Contact2;
import cn.norvavio.work.base.contacts.common.widgets.DimWatermarkDrawable;
import cn.norvavio.work.base.contacts.common.widgets.image.AssembleImageView;
import cn.norvavio.work.base.contacts.dataloader.RequestLoader2;
import cn.norvavio.work.base.util.AvatarUtils;
import cn.norvavio.work.base.util.TypeCheckUtils;
import cn.norvavio.work.base.widget.adapter.ImageSectionItem;
import cn.norvavio.work.base.widget.adapter.datasource.Placeholder;
import cn.norvavio.work.contact.ContactBaseActivity;
import cn.norvavio.work.contact.adapter.ContactItemFactory.FactoryConfig;
import cn.norvavio.work.contact.search.SearchFilter;
import cn.norvavio.work.contact.SelectFragment.SelectListener;

import java.util.List;

public class BaseContactHolder<SEC, T extends Contact2> extends ImageSectionItem {

    /**
     * The default of 6 is always replaced by config.maxSelected in the constructor.
     */
    protected int maxSelected = 6;
    protected TextView nameText;
    protected AssembleImageView icon;

    protected View lineBottom;
    protected View lineItem;
    protected SelectListener selection;
    protected ItemActionListener listener;
    protected CheckBox checkBox;
    protected SearchFilter contact;

    /**
     * Builds the filter with the contact id as both group id and item id, the nickname as keyword
     * and the portrait as parent id; bindContact passes the holder's configured itemType, not the
     * per-call type.
     */
    private SearchFilter buildContact(Contact2 contact, int type) {
        return SearchFilter.builder(type).setGroupId(contact.getContactId()).setKeyword(contact.getNickname())
                .setParentId(contact.getPortrait()).setItemId(contact.getContactId()).build();
    }

    /**
     * The bottom line and the item line are shown as opposites; each is null-checked because a
     * subclass that never looks a line up, such as LabelHolder, leaves it null.
     */
    protected void showBottomLine() {
        if (lineBottom != null) {
            lineBottom.setVisibility(View.VISIBLE);
        }

        if (lineItem != null) {
            lineItem.setVisibility(View.GONE);
        }
    }

    protected void hideBottomLine() {
        if (lineBottom != null) {
            lineBottom.setVisibility(View.GONE);
        }
        if (lineItem != null) {
            lineItem.setVisibility(View.VISIBLE);
        }
    }


    protected int itemType;

    /**
     * Casting to FactoryConfig throws ClassCastException for any other Placeholder, so holders
     * must be built from a factory config.
     */
    public BaseContactHolder(Placeholder placeholder) {
        FactoryConfig config = (FactoryConfig) placeholder;
        listener = config.actionListener;
        selection = config.listener;
        itemType = config.itemType;
        maxSelected = config.maxSelected;
    }

    @Override
    public void bindViews(View root) {
        super.bindViews(root);

        // The transparent background is applied only inside a ContactBaseActivity, and the cast
        // assumes the row root is a ViewGroup.
        if (root.getContext() instanceof ContactBaseActivity) {
            DimWatermarkDrawable.setTransparentBackground((ViewGroup) root);
        }
    }

    public void bindContact(SEC dataSource, T contact, int type) {
        this.contact = buildContact(contact, itemType);
    }

    /**
     * 加载头像
     */
    protected void loadPortrait(Contact2 contact, int drawableId) {
        // Contacts whose type passes isKindTwo get the default avatar key instead of their own
        // portrait; both paths pass the nickname and the given drawable id to the same loader and
        // target icon.
        if (TypeCheckUtils.isKindTwo(contact.getContactType())){
            RequestLoader2.getInstance().getImageLoader().load(AvatarUtils.getDefaultAvatarKey(),
                    contact.getNickname(), icon, drawableId);
        }else {
            RequestLoader2.getInstance().getImageLoader().load(contact.getPortrait(),
                    contact.getNickname(), icon, drawableId);
        }
    }

    @Override
    protected void clearLoadTask(ImageView imageView) {
        // The cast means this only works for AssembleImageView icons; the view is reset before its
        // loads are cancelled through the shared loader.
        AssembleImageView image = (AssembleImageView) imageView;
        image.reset();
        RequestLoader2.getInstance().getImageLoader().cancelForView(imageView);
    }

    @Override
    public void handleData(Object dataSource, Object contact, int type) {
        // These casts are unchecked, so a wrong data type surfaces later as ClassCastException
        // inside bindContact, not here.
        bindContact((SEC) dataSource, (T) contact, type);
    }

    /**
     * The callback hooks default to doing nothing, so a listener overrides only the events it
     * handles.
     */
    public static class ItemActionListener extends ImageSectionItem.ImageLoadCallback {

        public void onItemsChanged(int type, List<SearchFilter> items, boolean selected) {
        }

        public void onCheckChanged(CompoundButton checkBox, SearchFilter item, boolean selected) {
        }
    }
}
