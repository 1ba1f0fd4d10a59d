/*
 * Theme settings page that shows color items (ThemeItemBinder) and image patterns
 * (ThemeGridController) in one ArrayAdapter, sending binding and taps to a helper by item type.
 * Helpers are created lazily. Pattern items, the download listener and PushManager updates are set
 * up only on phones when the network is not disabled, and release removes those registrations. As
 * ThemeHost it moves the title bar to the new theme and rebinds the grid. It passes title actions
 * on to ThemeTitleActions, forcing them off outside phone, "cn" channel and Chinese UI.
 */
package cn.norvavio.moffice.main.local.home.newui.theme;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import cn.norvavio.moffice.main.framework.AbstractPage;
import cn.norvavio.moffice.main.framework.TitleBarActivity;
import cn.norvavio.moffice.main.local.home.newui.theme.bean.ThemeItem;
import cn.norvavio.moffice.main.local.home.newui.theme.title.ThemeTitleLinearLayout;
import cn.norvavio.moffice.main.local.home.theme.HomeTheme;
import cn.norvavio.moffice.main.local.home.theme.ImageTheme;
import cn.norvavio.moffice.main.local.home.theme.Theme;
import cn.norvavio.moffice.main.local.home.theme.ThemeCache;
import cn.norvavio.moffice.main.local.home.theme.ThemeManager;
import cn.norvavio.moffice.other.Define;
import cn.norvavio.moffice.other.DeviceUtil;
import cn.norvavio.moffice.other.OfficeApplication;
import cn.norvavio.moffice.other.UILanguage;
import cn.norvavio.moffice.other.VersionManager;
import cn.norvavio.moffice.other.common.PushBean;
import cn.norvavio.moffice.other.common.PushManager;
import cn.norvavio.moffice.res.R;

import java.util.List;

/**
 * 我的皮肤主界面
 */

public class ThemeListFragment extends AbstractPage implements AbsListView.OnScrollListener, ThemeHost {

    /**
     * Fixed at construction. It chooses the layout, decides whether pattern items load, and gates
     * the title action.
     */
    private boolean isPhone;

    private ThemeGridController gridController;

    private ThemeItemBinder titleController;

    /**
     * 纹理图片管理
     */
    private ThemeImageManager imageManager;

    private View rootView;
    private ThemeGridView gridView;

    private ThemeItemAdapter adapter;

    private ThemeTitleActions titleActions;

    public ThemeListFragment(Activity activity, ThemeTitleActions actions) {
        super(activity);
        isPhone = DeviceUtil.isPhone(activity);
        titleActions = actions;
    }

    private ThemeItemBinder getTitleController() {
        if (titleController == null) {
            titleController = new ThemeItemBinder(this);
        }
        return titleController;
    }

    /**
     * The controller keeps the grid view it is given, so the first call has to happen after
     * createView assigns gridView.
     */
    private ThemeGridController getGridController() {
        if (gridController == null) {
            gridController = new ThemeGridController(getActivity(), gridView, this);
        }
        return gridController;
    }

    private ThemeImageManager getImageManager() {
        if (imageManager == null) {
            imageManager = new ThemeImageManager();
        }
        return imageManager;
    }

    private void loadThemes() {
        // Change notifications are turned off so both addAll calls end in one refresh; color items
        // always come before patterns.
        adapter.setNotifyOnChange(false);
        adapter.addAll(getTitleController().buildItems());

        if (!VersionManager.isNoNetwork()) {
            // 目前只有 phone 的列表上有数据
            if (isPhone) {
                adapter.addAll(getGridController().loadLocalThemes());
                getGridController().registerListener();
                // PushManager may deliver fresher beans later through dataListener, which then
                // rebuilds the list.
                PushManager.getInstance().setPushBeanListener(dataListener);
                PushManager.getInstance().register();
            }
        }
        adapter.notifyDataSetChanged();

        // Applies the saved theme to the title bar on first load.
        if (activity instanceof TitleBarActivity) {
            TitleBarActivity titleBarActivity = (TitleBarActivity) activity;
            ThemeManager.applyTheme(titleBarActivity, titleBarActivity.getTitleBar().getLayout());
        }
    }

    /**
     * Clears the list and re-adds the color items before the new patterns, so an update replaces
     * the items instead of duplicating them.
     */
    private PushManager.PushBeanListener dataListener = new PushManager.PushBeanListener() {
        @Override
        public void onDataLoaded(List<PushBean> data) {
            adapter.setNotifyOnChange(false);
            adapter.clear();
            adapter.addAll(getTitleController().buildItems());
            adapter.addAll(getGridController().toThemeItems(data));
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Only relays to the grid, which exists once createView has run.
     */
    public void onConfigChanged(Configuration config) {
        gridView.relayout();
    }

    /**
     * A HomeTheme becomes a background color and an ImageTheme becomes a bitmap drawable; any
     * other type passes a null drawable and color 0 to transitionTo. Any Throwable is swallowed,
     * so the adapter refresh after it still runs.
     */
    @Override
    public void onThemeChanged(Theme from, Theme to) {
        try {
            if (activity instanceof TitleBarActivity) {
                TitleBarActivity titleBarActivity = (TitleBarActivity) activity;
                LinearLayout titleLayout = titleBarActivity.getTitleBar().getLayout();
                if (titleLayout instanceof ThemeTitleLinearLayout) {
                    ThemeTitleLinearLayout trialTitle = (ThemeTitleLinearLayout) titleLayout;
                    BitmapDrawable bgDrawable = null;
                    int bgColor = 0;
                    Resources resources = titleBarActivity.getResources();
                    if (to instanceof HomeTheme) {
                        HomeTheme color = (HomeTheme) to;
                        bgColor = resources.getColor(color.getColorRes());
                    } else if (to instanceof ImageTheme) {
                        ImageTheme imageTheme = (ImageTheme) to;
                        bgDrawable = new BitmapDrawable(getActivity().getResources(), imageTheme.getBitmap());
                    }
                    trialTitle.transitionTo(bgDrawable, bgColor);
                    ThemeManager.applyTheme(titleBarActivity, trialTitle);
                }

                if (to != null && to instanceof ImageTheme) {
                    ImageTheme imageTheme = (ImageTheme) to;
                    imageTheme.getThemeName();
                }
            }
        } catch (Throwable t) {
        }
        // Rebinding every cell redraws selection state for both color and pattern items.
        adapter.notifyDataSetChanged();
    }

    /**
     * 仅手机版、cn 渠道且中文界面时显示该按钮
     */
    @Override
    public void setTitleAction(boolean selected, View.OnClickListener listener) {
        // Forcing false overrides whatever the caller asked for; for example, a tablet never shows
        // the action, even for a selected theme.
        if (!isPhone) {
            selected = false;
        } else if (!OfficeApplication.getInstanceFromBase().getChannel().startsWith("cn") || Define.uiLanguage != UILanguage.UILanguage_chinese) {
            selected = false;
        }
        titleActions.setTitleAction(selected, listener);
    }

    @Override
    public String getTitle() {
        return getActivity().getString(R.string.home_user_theme);
    }

    @Override
    public int getTitleResId() {
        return 0;
    }

    @Override
    public View createView() {
        // The view is inflated once and cached, so later calls return the same view without
        // loading themes again.
        if (rootView == null) {
            int layout = isPhone ? R.layout.phone_home_theme_layout : R.layout.pad_home_theme_layout;
            rootView = LayoutInflater.from(getActivity()).inflate(layout, null);

            gridView = (ThemeGridView) rootView.findViewById(R.id.gridview);
            gridView.setOnScrollListener(this);

            adapter = new ThemeItemAdapter(getActivity());
            // The adapter has to be attached before loadThemes fills it.
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(itemClickListener);
            gridView.attachTo(rootView);

            loadThemes();
        }
        return rootView;
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Rejects positions outside the adapter's range before getItem is called.
            if (position < 0 || position >= adapter.getCount()) {
                return;
            }

            ThemeItem item = adapter.getItem(position);
            if (item != null) {
                // 标题栏正在处理渐变效果时，不处理点击事件
                LinearLayout layout = ((TitleBarActivity) activity).getTitleBar().getLayout();
                if (layout instanceof ThemeTitleLinearLayout) {
                    ThemeTitleLinearLayout titleLayout = (ThemeTitleLinearLayout) layout;
                    if (titleLayout.isTransitioning()) {
                        return;
                    }
                }

                // Types other than pattern and color are ignored.
                switch (item.getType()) {
                    case pattern:
                        getGridController().onThemeClicked(item);
                        break;
                    case color:
                        getTitleController().onItemClick(item, ThemeListFragment.this);
                        break;
                }
            }
        }

    };

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Forwards the grid's scroll state to the image manager.
        getImageManager().updateScrollState(scrollState);
    }

    /**
     * Reuses convertView when one is given, and sizes every cell from the grid's icon size. For
     * example, an icon height of 200 px with 8 px padding gives a cell 216 px tall.
     */
    private class ThemeItemAdapter extends ArrayAdapter<ThemeItem> {
        int itemPadding;

        public ThemeItemAdapter(Context context) {
            super(context, 0);
            itemPadding = context.getResources().getDimensionPixelOffset(R.dimen.home_theme_item_padding);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.home_theme_gridview_item, parent, false);
            }

            // 设置默认的宽高
            convertView.getLayoutParams().width = gridView.getIconWidth();
            convertView.getLayoutParams().height = gridView.getIconHeight() + itemPadding * 2;

            ThemeItem item = getItem(position);
            // 下载回调通过该 tag 查找视图以显示进度
            convertView.setTag(item.getHashCode());

            switch (item.getType()) {
                case pattern:
                    getGridController().bindView(convertView, getImageManager(), gridView.getIconWidth(), gridView.getIconHeight(), item);
                    break;
                case color:
                    getTitleController().bindItem(convertView, item);
                    break;
            }
            return convertView;
        }
    }

    /**
     * The null checks allow release even when the helpers were never created. The PushManager
     * listener is removed unconditionally, and the theme cache is pruned last.
     */
    public void release() {
        if (gridController != null) {
            gridController.unregisterListener();
        }
        if (imageManager != null) {
            imageManager.destroy();
        }
        PushManager.getInstance().removePushBeanListener(dataListener);

        ThemeCache.pruneThemes();
    }

}
