/*
 * Builds implicit Intents for the contacts screens. Each factory stores its arguments as extras
 * and sets an action made of the running app's package name plus a fixed suffix. It also adds the
 * default category, so only an activity whose filter declares that full action string receives it.
 * selectIntentWithMax reuses selectIntent and only adds a cap; the isMode checks compare an int
 * with 1, 2 or 3.
 */
package cn.norvavio.work.base.contacts.addressbook;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.norvavio.work.base.BaseApplication;

/**
 * 通讯录相关跳转
 */
public class AddressBookIntents {
    /**
     * 独立通讯录跳转到用户详情页
     */
    public static Intent userDetailIntent(long contactId) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putLong("user_id", contactId);
        intent.putExtras(bundle);
        // The prefix comes from getAppPackage, so the same suffix gives a different action string
        // in each app package that runs this code.
        intent.setAction(getAppPackage() + ".cn.norvavio.work.addressbook.userdetail");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * 独立通讯录跳转到选取用户页面
     */
    public static Intent selectIntent(boolean fromGroup) {
        Intent intent = new Intent();
        // The boolean is sent as an int: 1 when called for a group, 2 otherwise, so a receiver has
        // to compare against those numbers.
        intent.putExtra("from", fromGroup ? 1 : 2);
        intent.setAction(getAppPackage() + ".cn.norvavio.work.addressbook.select");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * Example: selectIntentWithMax(true, 9) carries from=1 and max_select_count=9 on the select
     * action.
     */
    public static Intent selectIntentWithMax(boolean fromGroup, int max) {
        Intent intent = selectIntent(fromGroup);
        intent.putExtra("max_select_count", max);
        return intent;
    }


    /**
     * 独立通讯录跳转到搜索页面
     */
    public static Intent searchIntent(boolean is_group, int limit, int tab_index, long mNsfid) {
        Intent intent = new Intent();
        // Keys don't follow the parameter names: tab_index is stored under mode and limit under
        // search_type, so a receiver must read them by these keys.
        intent.putExtra("ACTIVITY_ALLDOC_ENTER_SEARCH_MODE", is_group);
        intent.putExtra("mode", tab_index);
        intent.putExtra("search_type", limit);
        intent.putExtra("file_id", mNsfid);
        intent.setAction(getAppPackage() + ".cn.norvavio.work.addressbook.search");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    private static String getAppPackage() {
        // Falls back to the fixed package prefix when the application reports a null or empty
        // package name.
        if (BaseApplication.getInstance().getPackageName() == null || TextUtils.isEmpty(BaseApplication.getInstance().getPackageName()))
            return "cn.norvavio.work";
        else {
            return BaseApplication.getInstance().getPackageName();
        }
    }

    /**
     * Plain equality tests, e.g. isModeTwo(2) is true and isModeTwo(3) is false.
     */
    public static boolean isModeOne(int mode) {
        return mode == 1;
    }

    public static boolean isModeTwo(int mode) {
        return mode == 2;
    }

    public static boolean isModeThree(int mode) {
        return mode == 3;
    }
}
