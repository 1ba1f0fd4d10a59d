/*
 * Switches which fragment is shown in the document_root container and records the choice in a
 * FragmentStateStore as a category plus a tag. The public static methods forward to one shared
 * instance and do nothing while it is null. Selecting and entering both run showFragment, which
 * finds or creates the fragment and hides the current one in a single transaction. They save state
 * only when a category is already stored and the switch succeeds. Entering also hands the
 * arguments to the fragment and broadcasts them locally, while clearing shows the fragment tagged
 * with the stored category and then empties the store.
 */
package cn.norvavio.moffice.main.framework.pad.fragment;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.norvavio.moffice.main.PadFragmentFactory;
import android.support.v4.content.LocalBroadcastManager;
import cn.norvavio.moffice.res.R;

/**
 * 首页Fragment切换器。
 */
public final class FragmentSwitcher extends FragmentHost {
    // 家
    private PadFragmentFactory host;

    // 状态存储
    private FragmentStateStore stateStore;

    // Fragment管理器
    private FragmentManager fragmentManager;

    // 单例对象
    private static FragmentSwitcher instance = null;

    /**
     * Returns null for an empty tag or when the host cannot create the fragment, and then changes
     * nothing; a fragment already in the manager is reused, not added again.
     */
    private BaseFragment showFragment(BaseFragment current, String fragmentTag) {
        if(TextUtils.isEmpty(fragmentTag)) {
            return null;
        }

        FragmentTransaction trans = fragmentManager.beginTransaction();
        BaseFragment fragment = findFragment(fragmentTag);

        if(fragment == null) {
            fragment = host.createFragment(fragmentTag);

            if(fragment != null) {
                // Added under its tag so findFragment returns it on the next switch.
                trans.add(R.id.document_root, fragment, fragmentTag);
            }
        }

        if(fragment != null) {
            if(current != null) {
                trans.hide(current);
            }

            // commitAllowingStateLoss does not throw after the activity has saved its state; the
            // change may then be lost on restore.
            trans.show(fragment).commitAllowingStateLoss();
        }

        return fragment;
    }

    // 清除对Fragment的逻辑切换。
    public static void clearFragments() {
        if(instance != null) {
            instance.restoreCurrentFragment();
        }
    }

    // 进入Fragment的逻辑切换。
    public static void enterFragment(Bundle arguments) {
        if(instance != null) {
            instance.restoreFragment(arguments);
            // Sent even when no switch happened; the action comes from ACTION_TYPE in the bundle.
            sendBroadcast(arguments);
        }
    }

    // 选择Fragment的逻辑切换。
    public static void selectFragment(String fragmentTag) {
        if(instance != null) {
            instance.saveFragmentTag(fragmentTag);
        }
    }

    @SuppressLint("NewApi")
    private BaseFragment findFragment(String fragmentTag) {
        return TextUtils.isEmpty(fragmentTag) ? null
                : (BaseFragment) fragmentManager.findFragmentByTag(fragmentTag);
    }

    // 获取当前显示的Fragment标签。
    public static String getCurrentTag() {
        return (instance == null ? null : instance.getStoredTag());
    }

    public static void sendBroadcast(Bundle bundle) {
        if(instance != null) {
            Intent intent = new Intent();

            intent.putExtra("KEY_HOME_FRAGMENT_TAG", bundle);
            // bundle must not be null here.
            intent.setAction(bundle.getString("ACTION_TYPE"));
            LocalBroadcastManager.getInstance(instance.activity).sendBroadcast(intent);
        }
    }

    public static String getCurrentCategory() {
        return (instance == null ? null : instance.getStoredCategory());
    }

    private String extractTag(Bundle args) {
        if(args != null) {
            String fragmentTag = args.getString("KEY_HOME_FRAGMENT_TAG");

            // Tags the host does not know are rejected, so restoreFragment then does nothing.
            if(!TextUtils.isEmpty(fragmentTag) && host.hasFragment(fragmentTag)) {
                return fragmentTag;
            }
        }

        return null;
    }

    /**
     * 切换到指定的Fragment并保存其标签。
     * 
     * @param fragmentTag 标签
     */
    private void saveFragmentTag(String fragmentTag) {
        if(!TextUtils.isEmpty(fragmentTag)) {
            String category = getStoredCategory();

            // With an empty or null stored category nothing is shown and nothing is saved.
            if(!TextUtils.isEmpty(category) && showFragment(getCurrentFragment(), fragmentTag) != null) {
                stateStore.save(category, fragmentTag);
            }
        }
    }

    /**
     * 恢复（显示）指定的Fragment。
     */
    private void restoreFragment(Bundle arguments) {
        String fragmentTag = extractTag(arguments);

        if(!TextUtils.isEmpty(fragmentTag)) {
            String category = getStoredCategory();

            if(!TextUtils.isEmpty(category)) {
                BaseFragment fragment = showFragment(getCurrentFragment(), fragmentTag);

                if(fragment != null) {
                    // The fragment gets the whole bundle, including the tag and action keys added
                    // by FragmentFacade.
                    fragment.setFragmentArguments(arguments);
                    stateStore.save(category, fragmentTag);
                }
            }
        }
    }

    /**
     * 清除之前存储的状态。
     */
    private void clearState() {
        stateStore.clear();
    }

    /**
     * 获取上次保存的Fragment标签。
     * 
     * @return 可能是null
     */
    private String getStoredTag() {
        return stateStore.getTag();
    }

    private String getStoredCategory() {
        return stateStore.getCategory();
    }

    /**
     * 逻辑切换到之前选中的Fragment。
     */
    private void restoreCurrentFragment() {
        BaseFragment current = findFragment(getCurrentTag());

        // The stored category is used as a fragment tag here: with category A and tag B, fragment
        // B is hidden, fragment A is shown, and the store is cleared.
        if(null != showFragment(current, getCurrentCategory())) {
            clearState();
        }
    }

    /**
     * 获取当前界面显示的Fragment。
     * 
     * @return 可能是null
     */
    public BaseFragment getCurrentFragment() {
        return findFragment(getStoredTag());
    }
}
