/*
 * Vertical list of entry rows on the open page: a device root entry, then one entry per recent
 * folder, then one per child of the app-folder catalog. The rows are rebuilt through
 * OpenItemFactory whenever the mode is set or an open_refresh_common_view event reaches
 * RefreshListener. postRefresh does not rebuild directly; it sends that event, and the rebuild
 * runs in onEvent. Rows are drawn into this layout itself by CommonAdapter.
 */
package cn.norvavio.moffice.main.open.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.norvavio.moffice.main.framework.eventcenter.EventCenter;
import cn.norvavio.moffice.main.framework.eventcenter.EventName;
import cn.norvavio.moffice.main.framework.eventcenter.EventSubscriber;
import cn.norvavio.moffice.main.local.scfolder.SCFolderManager;
import cn.norvavio.moffice.main.open.entry.DebouncedClickItem;
import cn.norvavio.moffice.main.open.factory.OpenItemFactory;

public class OpenCommonView extends LinearLayout {
    private CommonAdapter adapter;
    private SCFolderManager appFolderProvider;
    /**
     * Stays false until setPhoneMode is called; refreshItems passes it to every factory call.
     */
    private boolean phoneMode;

    public OpenCommonView(Context context) {
        super(context);
        // Every constructor creates a RefreshListener, the inner subscriber whose onEvent calls
        // refreshItems.
        registerListener();
    }

    public OpenCommonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        registerListener();
    }

    @SuppressLint("NewApi")
    public OpenCommonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        registerListener();
    }

    private CommonAdapter getAdapter() {
        if (null == adapter) {
            adapter = new CommonAdapter(getContext());
        }
        return adapter;
    }

    private SCFolderManager getAppFolderProvider() {
        if (null == appFolderProvider) {
            appFolderProvider = new SCFolderManager(getContext());
        }
        return appFolderProvider;
    }

    private void refreshItems() {
        // Notification is switched off so the clear and the three adds below do not each redraw
        // the rows. The single refresh at the end redraws once and turns notification back on.
        getAdapter().setNotifyEnabled(false);
        getAdapter().clearItems();
        // 设备
        DebouncedClickItem deviceItem = OpenItemFactory.createDeviceItem(getContext(), phoneMode);
        // createDeviceItem returns null when building the root entry throws; the list then starts
        // with the recent entries.
        if (null != deviceItem) {
            getAdapter().addItem(deviceItem);
        }
        // 今日
        getAdapter().addItems(OpenItemFactory.createRecentItems(phoneMode));
        // 文档app目录
        getAdapter().addItems(OpenItemFactory.createFolderItems(getContext(), getAppFolderProvider(), phoneMode));

        getAdapter().refresh();
    }

    /**
     * RefreshListener reacts to the refresh event by rebuilding the items.
     */
    public void postRefresh() {
        EventCenter.getInstance().sendEvent(EventName.open_refresh_common_view, null);
    }

    private void registerListener() {
        new RefreshListener();
    }

    public void setPhoneMode(boolean isPhoneMode) {
        this.phoneMode = isPhoneMode;
        refreshItems();
    }

    private class CommonAdapter extends OpenListAdapter<DebouncedClickItem> {

        public CommonAdapter(Context context) {
            super(context);
        }

        @Override
        protected ViewGroup getContainer() {
            // The adapter adds and removes row views directly on the enclosing OpenCommonView.
            return OpenCommonView.this;
        }
    }

    private class RefreshListener extends EventSubscriber {
        @Override
        public EventName getEventName() {
            return EventName.open_refresh_common_view;
        }

        @Override
        public void onEvent(Object[] args, Object[] result) {
            refreshItems();
        }
    }
}
