/*
 * Static front for FragmentSwitcher used by the pad home screen: each method forwards to it, and
 * enterFragment first builds the Bundle the switcher expects.
 */
package cn.norvavio.moffice.main.framework.pad.facade;

import android.os.Bundle;

import cn.norvavio.moffice.main.framework.pad.fragment.FragmentSwitcher;

/**
 * 平板UI的首页Fragment导航封装
 */
public class FragmentFacade {

    /**
     * 恢复首页原本选中的Fragment。
     */
    public static void clearFragments() {
        FragmentSwitcher.clearFragments();
    }

    /**
     * 切换到指定的Fragment并记录。
     * 
     * @param tag Fragment的Tag
     */
    public static void selectFragment(String tag) {
        FragmentSwitcher.selectFragment(tag);
    }

    /**
     * 切换到指定的Fragment界面，并通过arguments传递参数。
     * 
     * @param tag       Fragment的Tag
     * @param arguments 参数
     */
    public static void enterFragment(String tag, Bundle arguments) {
        Bundle bundle = new Bundle();

        bundle.putString("KEY_HOME_FRAGMENT_TAG", tag);
        // The action doubles as the broadcast action, so fragments registered for
        // AC_TYPE_FRAGMENT_ENTER receive this bundle.
        bundle.putString("ACTION_TYPE", "AC_TYPE_FRAGMENT_ENTER");

        if(arguments != null) {
            // Copied after the two keys, so caller arguments holding either key override them.
            bundle.putAll(arguments);
        }

        FragmentSwitcher.enterFragment(bundle);
    }

    /**
     * 获取首页Fragment切换类别。
     * 
     * @return 可能是null
     */
    public static String getCurrentTag() {
        // Returns the stored category, not the stored tag.
        return FragmentSwitcher.getCurrentCategory();
    }
}
