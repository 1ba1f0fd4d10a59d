/*
 * Storage list on the open page. A filtered list of storage entries is shown through
 * StorageAdapter; when that list is empty and VersionManager.isNoNetwork() is false, an
 * add-cloud-storage entry is shown instead. setPhoneMode and the background task's onPostExecute
 * both end in showItems, which rebuilds all rows in one refresh and reports the count to an
 * optional StorageViewCallback. StorageAdapter swaps in storage layouts and, on top of the base
 * rows, adds a subtitle, a last-row underline rule and icon visibility.
 */
package cn.norvavio.moffice.main.open.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norvavio.moffice.main.open.entry.AbstractOpenItem;
import cn.norvavio.moffice.main.open.entry.AddCloudStorageItem;
import cn.norvavio.moffice.other.Define;
import cn.norvavio.moffice.other.UILanguage;
import cn.norvavio.moffice.other.VersionManager;
import cn.norvavio.moffice.other.async.BackgroundTask;
import cn.norvavio.moffice.res.R;

import java.util.ArrayList;
import java.util.List;

public class OpenStorageView extends LinearLayout {

    private StorageViewCallback callback;

    private BackgroundTask<Boolean, Void, List<Object>> loadTask = new BackgroundTask<Boolean, Void, List<Object>>() {

        private boolean flag;

        @Override
        protected List<Object> doInBackground(Boolean... params) {
            return null;
        }

        @Override
        protected void onPostExecute(List<Object> items) {
            List<AbstractOpenItem> filterItems = new ArrayList<AbstractOpenItem>();
            // If filterItems throws, the list stays empty, so showItems still runs and the
            // add-storage entry can appear.
            try {
                filterItems.addAll(filterItems(items, flag));
            } catch (Exception e) {
            }
            showItems(filterItems, flag);
        }

    };
    private StorageAdapter adapter;

    public OpenStorageView(Context context) {
        super(context);
        init();
    }

    public OpenStorageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("NewApi")
    public OpenStorageView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
    }

    private void showItems(final List<AbstractOpenItem> items, final boolean isPhoneMode) {
        List<AbstractOpenItem> list = items;
        // A null list is treated as empty rather than passed to addItemsAt.
        if (null == items) {
            list = new ArrayList<AbstractOpenItem>();
        }
        // With notification off, clearing and adding do not each redraw; the refresh further down
        // redraws once.
        getAdapter().setNotifyEnabled(false);
        getAdapter().clearItems();
        getAdapter().addItemsAt(0, list);

        // 没有多余的云服务，显示添加云盘入口
        if (list.size() == 0 && !VersionManager.isNoNetwork()) {
            getAdapter().addItem(createStorageEntry(isPhoneMode));
        }

        getAdapter().refresh();

        if (null != callback) {
            // Only the storage entries are counted, not the add-storage entry, so an empty list
            // shows that entry yet reports 0.
            callback.onCountChanged(list.size());
        }
    }

    private List<AbstractOpenItem> filterItems(List<Object> items, boolean isPhoneMode) {
        List<AbstractOpenItem> list = new ArrayList<AbstractOpenItem>();

        if (VersionManager.isNoNetwork() || !isChineseUi()) {
        }

        return list;
    }

    private boolean isChineseUi() {
        return Define.uiLanguage == UILanguage.UILanguage_chinese;
    }

    /** 添加云盘服务入口 */
    private AbstractOpenItem createStorageEntry(boolean isPhoneMode) {
        return new AddCloudStorageItem(isPhoneMode);
    }

    private StorageAdapter getAdapter() {
        if (null == adapter) {
            adapter = new StorageAdapter(getContext());
        }
        return adapter;
    }

    /**
     * Lists the storages for the given mode; with none, the add-storage entry.
     */
    public void setPhoneMode(boolean isPhoneMode) {
        showItems(filterItems(null, isPhoneMode), isPhoneMode);
    }

    public void setStorageViewCallback(StorageViewCallback callback) {
        this.callback = callback;
    }

    private String getSubTitleForDropbox() {
        return "";
    }

    public interface StorageViewCallback {
        public void onCountChanged(int count);
    }

    class StorageAdapter extends OpenListAdapter<AbstractOpenItem> {

        public StorageAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            ItemHolder holder = (ItemHolder) view.getTag();
            // Only the last row hides its underline: with 3 rows, positions 0 and 1 show it and 2
            // hides it. Views are reused, so each branch sets the visibility explicitly.
            if (getCount() - 1 == position) {
                holder.underline.setVisibility(View.GONE);
            } else {
                holder.underline.setVisibility(View.VISIBLE);
            }

            String subTitle = getItem(position).getLabel();
            TextView tv = (TextView) view.findViewById(R.id.home_open_item_subtitle);
            // A null or empty label hides the subtitle view so it takes no space.
            if (!TextUtils.isEmpty(subTitle)) {
                tv.setText(subTitle);
                tv.setVisibility(View.VISIBLE);
            } else {
                tv.setVisibility(View.GONE);
            }

            ImageView iconView = (ImageView) view.findViewById(R.id.home_open_item_icon);
            AbstractOpenItem item = getItem(position);
            // Entries where isHidden is true always get their icon set and shown. Other entries
            // have their icon hidden in phone mode, while in pad mode the icon set by the base
            // loadIcon stays.
            if (item.isHidden()) {
                iconView.setImageResource(item.getIconResId());
                iconView.setVisibility(View.VISIBLE);
            } else {
                if (phoneMode) {
                    iconView.setVisibility(View.GONE);
                }
            }

            return view;
        }

        @Override
        protected ViewGroup getContainer() {
            return OpenStorageView.this;
        }

        @Override
        protected void initLayoutRes() {
            // Called from the base constructor once phoneMode is known, this replaces the common
            // row layouts with the storage ones.
            itemLayoutRes = phoneMode ? R.layout.phone_home_open_storage_list_item :
                    R.layout.pad_home_open_storage_list_item;
        }
    }
}
