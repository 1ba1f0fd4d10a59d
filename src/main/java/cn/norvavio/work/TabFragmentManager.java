/*
 * Maps bottom-tab positions to four tabs and lazily creates and caches one fragment per tab.
 * Whether the message tab is shown is read once from company settings in the constructor. When it
 * is off, positions shift down by one and the count drops from four to three. getFragment creates
 * fragments on demand, getExistingFragment only reads the cache and setFragment replaces a cached
 * instance; bindTabView and getTabLabelRes supply icon and label resources for a tab item.
 */
package cn.norvavio.work;

import android.support.v4.app.Fragment;

import cn.norvavio.cloud.filetalk.GroupListFragment;
import cn.norvavio.work.addressbook.ui.StructureFragment;
import cn.norvavio.work.appmarket.applist.AppListFragment;
import cn.norvavio.work.base.callback.SelectionListener;
import cn.norvavio.work.base.util.CompanySettingsUtils;
import cn.norvavio.work.homeview.TabItemView;
import cn.norvavio.work.impub.IMManager;

class TabFragmentManager {
    /**
     * With the message tab enabled, declaration order matches the tab positions; getTabCount
     * counts these values.
     */
    public static enum Tab {
        message,
        file_list,
        contact,
        user_center
    }

    private Fragment messageFragment;
    private Fragment fileListFragment;
    private Fragment contactFragment;
    private Fragment userCenterFragment;
    /**
     * Fixed at construction, so a later settings change does not alter this instance's tab layout.
     */
    private boolean messageTabEnabled;

    public TabFragmentManager() {
        messageTabEnabled = CompanySettingsUtils.getInstance().isMessageEnabled();
    }

    /**
     * Four values minus one gives three when messages are disabled.
     */
    public int getTabCount() {
        int tabCount = Tab.values().length;
        if (!messageTabEnabled) {
            tabCount = tabCount - 1;
        }
        return tabCount;
    }

    /**
     * Creates the fragment on first request and returns the cached one after that; the message
     * fragment comes from the IM component registry and is cast to Fragment.
     */
    public Fragment getFragment(Tab tab) {
        Fragment f = null;
        switch (tab) {
            case user_center:
                if (userCenterFragment == null) {
                    userCenterFragment = new UserCenterFragment();
                }
                f = userCenterFragment;
                break;
            case file_list:
                if (fileListFragment == null ) {
                    fileListFragment = new GroupListFragment();
                }
                f = fileListFragment;
                break;
            case contact:
                if (contactFragment == null) {
                    contactFragment = StructureFragment.newInstance();
                }
                f = contactFragment;
                break;
            case message:
                if (messageFragment == null) {
                    messageFragment = (Fragment) IMManager.getInstance().getComponentRegistry().get(null, R.id.im_conversation_list_fragment);
                }
                f = messageFragment;
                break;
            default:
                break;
        }
        return f;
    }

    /**
     * Returns null for positions outside 0 to count-1. With messages disabled, position 0 is
     * file_list; with them enabled, position 0 is message and the rest shift up by one.
     */
    public Tab getTabAt(int position) {
        Tab tab = null;
        if (!messageTabEnabled) {
            switch (position) {
                case 0:
                    tab = Tab.file_list;
                    break;
                case 1:
                    tab = Tab.contact;
                    break;
                case 2:
                    tab = Tab.user_center;
                    break;
                default:
                    break;
            }
        } else {
            switch (position) {
                case 0:
                    tab = Tab.message;
                    break;
                case 1:
                    tab = Tab.file_list;
                    break;
                case 2:
                    tab = Tab.contact;
                    break;
                case 3:
                    tab = Tab.user_center;
                    break;
                default:
                    break;
            }
        }
        return tab;
    }

    /**
     * Replaces the cached fragment, so later getFragment, getExistingFragment and setTabSelected
     * calls use the given instance.
     */
    public void setFragment(Tab tab, Fragment fragment) {
        switch (tab) {
            case contact:
                contactFragment = fragment;
                break;
            case user_center:
                userCenterFragment = fragment;
                break;
            case file_list:
                fileListFragment = fragment;
                break;
            case message:
                messageFragment = fragment;
                break;
            default:
                break;
        }
    }

    /**
     * Icon and label are set only when both resolve; every Tab value has both, so the -1 fallback
     * applies only to a value no case matches.
     */
    public void bindTabView(Tab tab, TabItemView itemView) {
        int labelResId  = getTabLabelRes(tab);
        int iconResId = -1;
        switch (tab) {
            case contact:
                iconResId = R.drawable.tab_contact_icon;
                break;
            case user_center:
                iconResId = R.drawable.tab_user_center_icon;
                break;
            case file_list:
                iconResId = R.drawable.tab_app_file_icon;
                break;
            case message:
                iconResId = R.drawable.tab_message_icon;
                break;
            default:
                break;
        }

        if (iconResId != -1 && labelResId != -1) {
            itemView.setIcon(iconResId);
            itemView.setLabel(labelResId);
        }
    }

    /**
     * Uses only cached fragments, so it never creates one; it notifies only fragments that
     * implement SelectionListener and are currently added.
     */
    public void setTabSelected(Tab tab, boolean selected) {
        Fragment fragment = getExistingFragment(tab);
        if (fragment instanceof SelectionListener) {
            if (fragment.isAdded()) {
                ((SelectionListener)fragment).onSelected(selected);
            }
        }

    }

    public Fragment getExistingFragment(Tab tab) {
        Fragment f = null;
        switch (tab) {
            case user_center:
                f = userCenterFragment;
                break;
            case file_list:
                f = fileListFragment;
                break;
            case contact:
                f = contactFragment;
                break;
            case message:
                f = messageFragment;
                break;
            default:
                break;
        }
        return f;
    }
    /**
     * Shares the user_center cache slot, creating a UserCenterFragment if it is empty, and casts
     * it to AppListFragment.
     */
    public AppListFragment getAppListFragment() {
        if (userCenterFragment == null) {
            userCenterFragment = new UserCenterFragment();
        }
        return (AppListFragment) userCenterFragment;
    }

    /**
     * -1 means no label for the given tab.
     */
    public int getTabLabelRes(Tab tab) {
        int resId = -1;
        switch (tab) {
            case contact:
                resId = R.string.tab_contact;
                break;
            case user_center:
                resId = R.string.tab_user_center;
                break;
            case file_list:
                resId = R.string.tab_file_list;
                break;
            case message:
                resId = R.string.tab_message;
                break;
            default:
                break;
        }

        return resId;
    }
}
