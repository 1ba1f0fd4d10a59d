/*
 * Names each event that EventCenter can route; each constant is a key with at most one registered
 * listener at a time.
 */
package cn.norvavio.moffice.main.framework.eventcenter;

/**
 * postEvent sends a constant as its ordinal and the main-thread handler maps it back with
 * values(), so both sides rely on the same constant order within the running app.
 */
public enum EventName {

    //首页刷新
    homepage_refresh,
    //首页刷新试用期view
    home_refreshTryView,
    //告知首页登录及激活情况
    home_popActivation,
    //首页显示归档中进度条
    home_showCircleProgressBar,
    //关闭归档中进度条
    home_hideCircleProgressBar,
    //告知首页归档进度条是否在显示
    home_isCircleProgressBarShowing,

    //开启任务，crud存储列表
    qing_roamingdoc_list_crud,
    //首次打开漫游页，刷新列表
    qing_roamingdoc_list_refresh_first,
    //刷新全部漫游文件列表
    qing_roaming_file_list_refresh_all,
    qing_roaming_star_list_refresh_all,
    //开启任务，crud存储列表
    qing_roaming_star_list_crud,
    //提示被顶下线的用户
    qing_clouddocs_kickout_user,
    qing_clouddocs_save_as,
    qing_clouddocs_get_groupId,
    //获取父fileId事件
    qing_clouddocs_get_parentId,
    //evernote保存前检查事件
    home_cloudstorage_evrnote_presavecheck,

    //星标tab可见性
    documentManager_homepage_star_tab_visibility,
    documentManager_file_roaming_tab_enable,
    documentManager_updateMultiDocumentView,

    home_add_more_popup_view,
    home_clear_more_popup_view,
    open_refresh_common_view,

    home_splash_new_push,

    home_tips_new_push,
    home_read_tips_new_push,
    home_infoflow_tips_new_push,

    //检测小红点显示
    home_read_new_tips,
    home_infoflow_new_tips,
    home_close_dailog,
    //自动弹banner
    home_banner_push_auto,
    //弹出banner
    home_banner_push_show,
    //隐藏banner
    home_banner_push_dissmiss,
    //显示漫游刷新提示
    home_show_roaming_reload_tips;
}
