/*
 * Events a meeting web page raises through MeetingJsBridge for the hosting activity to handle:
 * closing, picking a time, picking attendees, sending, and reporting status.
 */
package cn.norvavio.work.appmarket.meeting;

public interface MeetingCallback {

    /**
     * 页面请求关闭时调用
     */
    void onClose();

    /**
     * 选择提醒时间时调用
     * @param tamp
     */
    void onSelectTime(long tamp, String tip);

    /**
     * 选择与会人时调用
     * @param tip
     */
    void onSelectUsers(String tip);

    /**
     * 发送会议信息
     * @param result
     */
    void onSendMeetingInfo(String result, String format);

    /**
     * webView状态
     * @param status
     */
    void onWebViewStatus(String status);
}
