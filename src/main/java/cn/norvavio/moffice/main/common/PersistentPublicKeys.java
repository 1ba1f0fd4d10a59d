/*
 * Names every value the app keeps in its persistent key store: each constant is one key, and
 * getKey hands over the constant's own name. The constants are grouped by feature: home screen,
 * rating prompts, file browser, cloud accounts, push and promotion timing, third-party apps,
 * sharing, permissions and ads. Many push entries come in _CN and _EN pairs that are stored as
 * separate values.
 */
package cn.norvavio.moffice.main.common;

import cn.norvavio.moffice.main.framework.datastorage.Key;

public enum PersistentPublicKeys implements Key {
    /**
     * 记录mainPadActivity是否已经创建
     */
    MAIN_PAD_HOMEACITIVY_CREATED,
    /**
     * 统计跳转WPSI\WP\ET\PPT的单一maintabactivity的使用次数
     */
    APP_CONTINUE_OPEN_TIMES,
    /**
     * 评分引导提示每天显示次数
     */
    RATING_GUIDE_PROMPT_DAILY_DISPLAY_TIMES,
    /**
     * 评分引导提示显示参数
     */
    RATING_GRADE_PARAM,
    /**
     * 评分引导提示显示开关
     */
    RATING_GRADE_SWITCH,
    /**
     * 浏览器排序的键值
     */
    BROWSER_SORT_NAME,
    /**
     * 浏览器视图模式打开文件的键值
     */
    BROWSER_OPEN_MODE,
    /**
     * 浏览器按名字搜索记录
     */
    BROWSER_SEARCH_ITEM_HISTORY1,
    /**
     * HISTORY1 to HISTORY3 give exactly three search-history slots; keeping a fourth entry needs a
     * new constant here.
     */
    BROWSER_SEARCH_ITEM_HISTORY2,
    BROWSER_SEARCH_ITEM_HISTORY3,
    /**
     * ALLDOC最后选择文件类型
     */
    ALLDOC_LAST_SELECTED_TYPE,
    COMPRESS_FILE_SORT_FLAG,

    CLOUD_CS_KUAIPAN_LOGINTYPE,
    /**
     * 云服务排序的键值
     */
    CLOUD_CS_SORT_FLAG,
    CLOUD_CS_CONFIG_INIT_FLAG,
    CLOUD_CS_CONFIG_INIT_LANGUAGE,
    CLOUD_CS_EVERNOTE_LOGIN_SERVER,
    CLOUD_CS_EVERNOTE_BUSINESS_ACCOUONT,
    CLOUD_CS_EVERNOTE_QUOTA_REMAINING,
    CLOUD_CS_ARRANGE_FLAG,
    CLOUD_CS_EVERNOTE_NOTECOUNT,//保存至印象同步笔记数量
    CLOUD_CS_MIGRATED,

    /**
     * 金山文档服务器
     */
    CLOUD_QING_ACCOUNT_SERVER,
    /**
     * 金山文档session
     */
    CLOUD_QING_SESSION,
    /**
     * previous wps user info
     */
    CLOUD_QING_WPS_USERINFO,
    /**
     * previous roaming network type
     */
    CLOUD_QING_ROAMING_NETWORK_TYPE,
    /**
     * 用户头像存放的地址
     */
    CLOUD_QING_USER_AVATAR,
    /**
     * 临时文件map表地址（注意，后台只保证临时文件名字存在可用）
     */
    CLOUD_QING_ID_TEMP_FILE_MAP,
    /**
     * user selected server
     */
    CLOUD_QING_SERVER_URL,
    CLOUD_QING_SERVER_TYPE,
    /**
     * login user list, data model is LoginUser
     */
    CLOUD_QING_FIRST_LOGIN_USER_LIST,
    /**
     * show roaming instruction dialog
     */
    CLOUD_QING_FLAG_SHOW_ROAMING_INSTRUCTION_DIALOG,
    /**
     * 记录金山云是否迁移过旧版云数据
     */
    CLOUD_QING_MIGRATED,
    /**
     * title bar show roaming setting banner
     */
    CLOUD_QING_SHOW_ROAMING_SETTING_BANNER,
    /**
     * my office page show the tip to user log in roaming
     */
    CLOUD_QING_FIRST_LOGIN_MYOFFICE,
    /**
     * 登录时服务器IP list
     */
    CLOUD_QING_LOGIN_IP_LIST,
    /**
     * 登录时服务器代理IP list
     */
    CLOUD_QING_LOGIN_PROXY_IP_LIST,
    /**
     * 登录前拉取IP上次时间(ms)
     */
    CLOUD_QING_LOGIN_GET_IP_LAST_TIME,
    /**
     * 上次登录成功的服务器IP
     */
    CLOUD_QING_LOGIN_SUCCESS_IP,
    /**
     * 上次登录失败的账户
     */
    CLOUD_QING_LOGIN_LAST_ACCOUNT,

    /**
     * the following are for recently update
     */
    /**
     * 中文本地最新版本号
     */
    PUSH_LOCAL_RECENT_MAX_VERSION_CN,
    /**
     * 国外本地最新版本号
     */
    PUSH_LOCAL_RECENT_MAX_VERSION_EN,
    /**
     * 上次最近文档推广请求时间
     */
    PUSH_LAST_RECENT_REQUEST_TIME,
    /**
     * 上次最近文档推广显示时间
     */
    PUSH_LAST_RECENT_SHOW_TIME,
    /**
     * the following are for resume dialog
     */
    PUSH_LOCAL_OPEN_VERSION_CN,
    /**
     * Each key in this block has a partner with the same stem and the other of _CN or _EN. They
     * are distinct stored values, so reading one never returns what was written under the other.
     */
    PUSH_LOCAL_OPEN_VERSION_EN,
    PUSH_LOCAL_NEW_TOP_VERSION_CN,
    PUSH_LOCAL_NEW_TOP_VERSION_EN,
    PUSH_LOCAL_NEW_BOTTOM_VERSION_CN,
    PUSH_LOCAL_NEW_BOTTOM_VERSION_EN,
    PUSH_LOCAL_TV_HOME_VERSION_CN,
    PUSH_LOCAL_TV_HOME_VERSION_EN,
    /**
     * The LAST_REQUEST_TIME and LAST_SHOW_TIME keys come in pairs per feature and are kept
     * separately, so one being set says nothing about the other.
     */
    PUSH_TV_HOME_LAST_REQUEST_TIME,
    PUSH_TV_HOME_LAST_SHOW_TIME,
    PUSH_TV_HOME_LAST_PAGE_INDEX,
    PUSH_OPEN_LAST_REQUEST_TIME,
    PUSH_OPEN_LAST_SHOW_TIME,
    PUSH_NEW_TOP_LAST_REQUEST_TIME,
    PUSH_NEW_TOP_LAST_SHOW_TIME,
    PUSH_NEW_BOTTOM_LAST_REQUEST_TIME,
    PUSH_NEW_BOTTOM_LAST_SHOW_TIME,
    PUSH_EXPLORE_CN,
    PUSH_EXPLORE_EN,
    PUSH_EXPLORE_LAST_REQUEST_TIME,
    PUSH_EXPLORE_LAST_SHOW_TIME,
    PUSH_EXPLORE_HAS_SHOW_CN,
    PUSH_EXPLORE_HAS_SHOW_EN,
    PUSH_EXPLORE_SHOW_CN,
    PUSH_EXPLORE_SHOW_EN,
    PUSH_HOME_INFOFLOW_LAST_REQUEST_TIME,
    PUSH_HOME_INFOFLOW_LAST_SHOW_TIME,
    /**
     * the following are for popularize resume dialog
     */
    /**
     * 中文新版本推广值
     */
    PUSH_POPULARIZE_CN,
    /**
     * 国外新版本推广值
     */
    PUSH_POPULARIZE_EN,
    /**
     * 上次新版本推广请求时间
     */
    PUSH_POPULARIZE_LAST_REQUEST_TIME,
    PUSH_POPULARIZE_LAST_SHOW_TIME,

    /**
     * 中文换肤推广
     */
    PUSH_THEME_CN,
    /**
     * 国际换肤推广
     */
    PUSH_THEME_EN,
    /**
     * 最近一次换肤请求时间
     */
    PUSH_THEME_LAST_REQUEST_TIME,

    /**
     * 收到小米推送
     */
    PUSH_HAVE_RECEIVE_XIAO_MIPUSH,
    /**
     * the following are for floatmenu
     */
    /**
     * 中文悬浮推广
     */
    PUSH_FLOAT_MENU_CN,
    /**
     * 国际悬浮推广
     */
    PUSH_FLOAT_MENU_EN,
    /**
     * 最近一次显示悬浮的请求时间
     */
    PUSH_FLOAT_MENU_LAST_REQUEST_TIME,
    /** The number of floating window display */
    PUSH_FLOAT_MENU_ACTUAL_TIMES,

    PUSH_BACKKEY_AD_LAST_REQUEST_TIME,

    PUSH_DOC_BOTTOM_AD_MAX_VERSION,
    PUSH_DOC_BOTTOM_AD_LAST_REQUEST_TIME,

    // 透明雷达开关
    FILE_RADAR, 
    PUSH_RECOMMEND_APPS_MAX_VERSION,
    PUSH_RECOMMEND_APPS_LAST_REQUEST_TIME,
    /**
     * add for 3rd
     */
    KEY_QQ, KEY_QQ_I18N, KEY_QQ_LITE,
    KEY_WECHAT,
    KEY_UC,
    KEY_QQBROWSER,
    KEY_QQMAIL,
    KEY_MAILMASTER,
    KEY_GMAIL,
    KEY_YAHOO,
    KEY_DOWNLOAD,
    /**
     * add for nfc status
     */
    KEY_NFC,
    //For app lock
    KEY_PASSCODE,
    //main page ui upgrade
    PUBLIC_THEME_V2,
    PUBLIC_THEME_HAD_CLICK,

    PUBLIC_TASK_HAD_CLICK_ID,
    PUBLIC_TASK_HAD_CLICK,

    PUBLIC_RECOMMEND_APP_HAD_CLICK,

    PUBLIC_VIEW_AD_CLICK,
    
    PUBLIC_MY_PURSING_HAD_CLICK,

    // 记录当前版本号
    PUBLIC_CURRENT_VERSION,
    /**
     * PUBLIC_FIRST_START and VERSION_FIRST_START are two independent keys with their own stored
     * values.
     */
    PUBLIC_FIRST_START,
    VERSION_FIRST_START,
    SHARE_STARTPAGE_NEEDPOPUP,
    SHARE_RESULT,
    SHARE_CANCEL,
    SHARE_HASPRIZE,
    //是否接受beta测试升级
    PUBLIC_ACCEPT_BETA_UPDATE,
    //是否正在使用beta升级
    PUBLIC_USING_BETA_VERSION,

    //记录SD卡访问权限
    SECONDARY_STORAGE_CARD_PERMISSION_URI,

    LAST_REQUEST_SERVER_PARAMS_TIME,//上次请求server_params的时间
    LAST_REFRESH_USERTYPE_TIME,//上次刷新UserType的时间
    LAST_REQUEST_CARD_TIME,//上次从服务器请求卡片的时间
    GCM_NOTIFICATION_ID,//再次收到GCM推送的时候判断是否在通知栏给过提示了
    CLOSE_SPREAD_MESSAGE,//关闭 悬浮推广
    OVERSEA_MEMBER_CENTER,//海外会员中心的国家信息
    /**
     * 存储授权
     */
    PERMISSIONS_RECORD,
    /**
     * 存储授权状况
     */
    PERMISSIONS_STATE,
    //保存homeactivity访问时间
    HOMEACTIVITY_TIME,
    //保存alldocumentactivity访问时间
    ALLDOCUMENTACTIVITY_TIME,
    //文件分类是否展开
    FILEBROWSER_SHOWALL,
    //后退广告信息
    BACKKEY_AD_INFO,
    //后退推广,当天已显示
    BACKKEY_PUSHBEAN_SHOW,
    //主页显示入口的时间
    HOMEMEMBER_SIGN_TIME,

    PARITIONCARD_SHOW,//会员页面移动手机nofity显示

    PREVIOUS_PAY_WAY,
    LAST_MAIN_SPLASH_TIME,//本地存储上一次登录页面的请求时间
    LAST_THIRD_SPLASH_TIME,
    WEBVIEW_USER_AGENT,//WebView默认的userAgent

    SERVER_DESKTOP_ITEM,//server数据持久化

    MORNING_CARD_DATE,//我的页面早安晚安卡片记录日期，每天只显示一次

    SERVER_AD_CACHED_TIME,//服务器数据上次请求时间+广告数据上次更新时间

    PUSH_READ_LAST_REQUEST_TIME,
    PUBLIC_GIFTS_HAD_CLICK_ID,
    PUBLIC_GIFTS_HAD_CLICK,
    PUBLIC_LOTTORY_HAD_CLICK,
    PUBLIC_MEMBER_NOTIFICATION_CLICK_IDS,
    PUBLIC_MEMBER_NOTIFICATION_CLOSE_IDS,
    PUSH_READ_LAST_SHOW_TIME,
    LAST_DOWNLOAD_TYPE,/*最近一次下载图标的点击*/
    FIRST_OPEN_SCREENSAVER_AD,//第一次点开锁屏广告
    PUSH_HOME_BANNER_PRE_TIME,//记录上次显示的时间
    PUSH_HOME_BANNER_CACHE_NUMBER,//记录上次待推广数量
    PUSH_HOME_BANNER_SHOW_SUCESSED,//记录List<PushManager.ShowablePushBean>，主要用于读取
    PUSH_HOME_BANNER_CLOSE_ALL,//记录close_all 如果是close~都是一天之内
    PUSH_HOME_BANNER_DOC_CLOUD_DISSMISS,//最近一次关闭云与文档推广的时间
    //线上资料库点击次数
    PUBLIC_ONLINE_SECURITY_INSTRUCTION_UI_ENTER_TIMES;

    /**
     * The key string comes from name(), not ordinal(). Constants can therefore be inserted or
     * reordered without touching stored data. Renaming one, even by a single letter, leaves the
     * values saved under the old name unreachable.
     */
    @Override
    public String getKey() {
        return name();
    }
}
