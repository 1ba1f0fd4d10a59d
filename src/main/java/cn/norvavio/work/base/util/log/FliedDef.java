/*
 * Names the log categories. LogHelper prints each constant's name() inside the log tag, so
 * renaming a constant changes the tag.
 */
package cn.norvavio.work.base.util.log;

public enum FliedDef {
    USER_CHAT_LIST,    // 消息列表
    CONVERSATION,      // 会话
    CONTACT,           // 联系人
    NORMAL,            // 普通
    NETWORK,           // 网络
    LOGIN,             // 登录
    UPLOAD_FILE, // 文件上传
    RONGCLIENT, // 融云服务


    INCREMENT, // 增量
    TEAMUPDATE, // 群升级
    SHARE_LINK // 分享链接
}
