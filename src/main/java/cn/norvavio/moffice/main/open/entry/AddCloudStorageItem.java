/*
 * Open-screen entry for cloud storage with a fixed icon, a localized title and no label. After the
 * base class's debounced click, it acts only when OpenItemFactory.shouldShowOpenFragment(enabled)
 * is true. Then enabled routes to addCloudStorage, and otherwise the ".cloudstorage" fragment is
 * entered with no arguments.
 */
package cn.norvavio.moffice.main.open.entry;

import android.content.Context;
import android.view.View;

import cn.norvavio.moffice.main.framework.pad.facade.FragmentFacade;
import cn.norvavio.moffice.main.open.factory.OpenItemFactory;
import cn.norvavio.moffice.other.OfficeApplication;
import cn.norvavio.moffice.res.R;

public class AddCloudStorageItem extends AbstractOpenItem {
    @Override
    public int getIconResId() {
        return R.drawable.home_open_add_storage_icon;
    }

    @Override
    public boolean isHighlighted() {
        return false;
    }

    public AddCloudStorageItem(boolean enabled) {
        super(enabled, null);
    }

    @Override
    public String getTitle() {
        // Read from the application instance on each call, so the title follows the current string
        // resources.
        return OfficeApplication.getInstanceFromBase().getString(R.string.public_add_cloudstorage);
    }

    @Override
    protected void onItemClick(View view) {
        if (OpenItemFactory.shouldShowOpenFragment(this.enabled)) {
            if (this.enabled) {
                addCloudStorage(view.getContext());
            } else {
                openCloudStorage();
            }
        }
    }

    private void openCloudStorage() {
        FragmentFacade.enterFragment(".cloudstorage", null);
    }

    private void addCloudStorage(Context context) {
    }
}
