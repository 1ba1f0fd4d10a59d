/*
 * Startup phases that HomeActivity keeps on its HomePage to choose focus-time startup work.
 */
package cn.norvavio.moffice.main.local.home;

public enum HomeStartState {
    FIRST_START,//HomeActivity新建时
    EXITING,
    AFTER_EXIT,
    NORMAL// 正常状态
}
