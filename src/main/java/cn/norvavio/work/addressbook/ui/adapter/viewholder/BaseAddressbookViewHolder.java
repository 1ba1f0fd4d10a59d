/*
 * Common base for address book row holders. It keeps the ViewHolderListener and the icon, name and
 * line views that the shown subclasses look up in their own bindViews, plus helpers for avatars
 * and the selection cap. When the row's context is AddressBookSelectActivity or StructureActivity,
 * backgrounds are made transparent: the root through DimWatermarkDrawable at bind time, and child
 * views through setChildViewAlpha when a subclass asks for it.
 */
package cn.norvavio.work.addressbook.ui.adapter.viewholder;

import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvavio.work.addressbook.R;
import cn.norvavio.work.addressbook.ui.AddressBookSelectActivity;
import cn.norvavio.work.addressbook.ui.StructureActivity;
import cn.norvavio.work.addressbook.ui.adapter.listener.ViewHolderListener;
import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.NeededForReflection;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.contacts.addressbook.util.AvatarLoader;
import cn.norvavio.work.base.contacts.common.widgets.DimWatermarkDrawable;
import cn.norvavio.work.base.widget.adapter.ImageSectionItem;

@NeededForReflection
public class BaseAddressbookViewHolder<SEC, CON> extends ImageSectionItem<SEC, CON> {
    protected ViewHolderListener viewHolderListener;
    protected TextView name;
    protected ImageView icon;
    protected View itemLine;
    protected View bottomLine;

    public BaseAddressbookViewHolder(ViewHolderListener listener) {
        this.viewHolderListener = listener;
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        // Called after super.bindViews; the activity check is made on the root view's context.
        setBaseAddressbookAlpha(mRootView);
    }

    protected void setChildViewAlpha(View view) {
        // Only rows whose context is one of those two activities are changed; the cast assumes the
        // root is a ViewGroup.
        if (view.getContext() instanceof AddressBookSelectActivity || view.getContext() instanceof StructureActivity) {
            setBaseChildViewAlhp((ViewGroup) view);
        }
    }

    private void setBaseAddressbookAlpha(View view) {
        if (view.getContext() instanceof AddressBookSelectActivity || view.getContext() instanceof StructureActivity) {

            DimWatermarkDrawable.setTransparentBackground((ViewGroup) view);
        }
    }

    /**
     * Walks the whole subtree depth-first and gives every descendant, group or leaf, a background
     * with alpha 0, which is fully transparent whatever the RGB part.
     */
    private void setBaseChildViewAlhp(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof ViewGroup) {
                // A group is cleared before its own children are visited.
                view.setBackgroundColor(Color.argb(0, 255, 0, 255));
                setBaseChildViewAlhp((ViewGroup) view);
            } else {
                view.setBackgroundColor(Color.argb(0, 255, 0, 255));
            }
        }
    }

    @Override
    public void handleData(SEC sec, CON con, int pos) {
        super.handleData(sec, con, pos);
    }

    protected boolean checkSelectLimit() {
        // True when one more pick would pass the cap. With 5 selected and a limit of 5, 5 + 1 > 5,
        // so the toast shows with the limit filled into the format string and true is returned.
        // With 4 selected it returns false and shows nothing.
        if (viewHolderListener.getSelectedCount() + 1 > viewHolderListener.getSelectLimit()) {
            String content = BaseApplication.getInstance().getResources().getString(R.string.contact_select_limit_tips);
            ToastUtil.showToastString(BaseApplication.getInstance(), String.format(content, viewHolderListener.getSelectLimit()));

            return true;
        }
        return false;
    }

    protected void glideSetIcon(Uri uri, int id) {
        // Both overloads draw into icon, so a subclass must assign icon in bindViews first; id is
        // the placeholder drawable.
        AvatarLoader.loadUri(icon, uri, id);
    }

    protected void glideSetIcon(String url, int id) {
        AvatarLoader.loadUrl(icon, url, id);
    }


}
