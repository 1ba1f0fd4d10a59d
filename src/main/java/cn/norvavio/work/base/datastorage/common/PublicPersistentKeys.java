/*
 * Defines the keys for stored values. getKeyName returns name(), so the stored key string is
 * exactly the constant's identifier.
 */
package cn.norvavio.work.base.datastorage.common;

import cn.norvavio.work.base.datastorage.StorageKey;

public enum PublicPersistentKeys implements StorageKey {
    PUBLIC_FIRST_START,
    PUBLIC_TEST_ENCRYPT,
    /**
     * 解锁密码
     */
    KEY_PASSCODE,
    /**
     * 是否发过预定义消息
     */
    KEY_INIT_DEF_MESSAGE,

    KEY_INIT_DEF_MESSAGE_VERSION,
    /**
     * 重要通知上次提醒的消息
     */
    KEY_IMPORTANT_LAST_NOTIFY_CACHE,
    /**
     * 一般通知上次提醒的消息
     */
    KEY_NORMAL_LAST_NOTIFY_CACHE,
    /**
     * 市场上次提醒的消息
     */
    KEY_MARKET_LAST_NOTIFY_CACHE,
    // start session
    KEY_SESSION,
    KEY_LAST_LOGIN_NAME,
    INNER_APPS_SORT_IDS,
    ENTER_APP_CENTER_BEFORE,
    UPDATE_EMM_VERSION_CODE,
    APP_INSTALL_AND_REMOVE_KEY,
    NEWEST_BULLETIN_MODIFY_DATE,//缓存首页新闻和公告模块时间
    NEWEST_NEWS_MODIFY_DATE,//缓存首页介绍
    KEY_SERVER_CONFIG,//公有服务器地址
    KEY_SERVER_HOST,//当前后台服务器地址
    CHAT_USER_MAX_COUNT,
    KEY_LAST_UPGRADE_TIME,
    KEY_UPGRADE_DOWNLOAD_ID,
    KEY_UPGRADE_INFO,
    KEY_UPGRADE_DOWNLOAD_PATH,
    LAST_LOGIN_ACCOUNT,
    KEY_UPGRADE_DIALOG_SHOW,
    /**
     * 公有服务器的配置信息
     */
    KEY_COMPANY_CONFIG,
    //公有服务器，是否显示部门列表
    ORGANISE_VISIBILITY,
    //公有服务器，是否显示一起写
    YIQIXIE_VISIBILITY,

    /**
     * 是否允许截屏 true：允许  false：不允许
     */
    ALLOW_SCREENSHOT,

    ACCOUNT_SERVER,//账号服务器地址

    FILE_SERVER,//文件服务器地址

    DOMAIN,//公司域名

    DDPUSH_IP,//公司推送IP

    DDPUSH_PORT,//公司推送端口

    RONGCLOUD_NAV_HOST,

    RONG_CLOUND_APP_KEY,

    KMO_HOST,

    SECURITY_DOC_HOST,

    SHARE_LINK_SRC_PATTERN,

    SHARE_LINK_DES_PATTERN,
    KEY_LOGIN_RORROR_COUNT,
    KEY_CLOUD_ACCOUNT_SERVER_HOST,
    /**
     * 标记外部流程是否完成
     */
    LOAD_WEB_VIEW,
    LOGIN_JS_CALLBACK,
    LOGIN_SUCCESS,
    CONTACT_DB_IS_ENCRYPTED,
    SEARCH_DB_IS_ENCRYPTED,
    KEY_KEYBOARD_HEIGHT;
    /**
     * The key comes from name(), not ordinal(), so reordering or inserting constants leaves saved
     * data readable. Renaming a constant changes its key, and values saved under the old name are
     * no longer found.
     */
    @Override
    public String getKeyName() {
        return name();
    }
}
