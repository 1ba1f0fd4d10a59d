/*
 * Maps stored sex codes 0, 1 and 2 to display labels. The male and female labels are read from app
 * string resources when the enum first loads, so BaseApplication must already be running by then.
 */
package cn.norvavio.work.addressbook.type;

import cn.norvavio.work.addressbook.R;
import cn.norvavio.work.base.BaseApplication;

/**
 * 性别：
 * 0：未知
 * 1：男
 * 2：女
 */
public enum SexDefine {

    UNNOWN(0,""),
    MALE(1, BaseApplication.getInstance().getResources().getString(R.string.addressbook_male)),
    FEMAL(2, BaseApplication.getInstance().getResources().getString(R.string.addressbook_female));

    private int type;
    private String name;

    SexDefine(int type, String name) {
        this.type = type;
        this.name = name;
    }

    /**
     * Unmatched codes, like UNNOWN, return an empty string.
     */
    public static String getName(int type){
        for (SexDefine sexType : SexDefine.values()) {
            if (sexType.type == type) {
                return sexType.name;
            }
        }
        return "";
    }

}
