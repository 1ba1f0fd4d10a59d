package cn.norvavio.work.base.http;

import org.json.JSONObject;

/**
 * handleResponse calls exactly one of onSuccess, onServerError and onDealError for each parsed
 * response. If shouldHandle returns false, a handled code goes to onServerError with no dialog.
 */
public interface ResponseCallback {

    /**
     * 当请求失败，且错误代码未被处理时调用
     * 
     * @param errorCode
     *            错误代码
     * @param msg
     *            错误消息
     * 
     */
    public void onServerError(int errorCode, String msg);

    /**
     * 当请求失败，且错误类型为表中所列
     * 
     * @param errorType
     *            错误类型
     * 
     */
    public void onDealError(PortalDealErrorType errorType);

    /**
     * 当请求成功
     * 
     * @param response
     *            服务器返回内容
     * 
     */
    public void onSuccess(JSONObject response);
    
    /**
     * 网络错误时是否需要提示重试
     * @return
     */
    public boolean shouldRetry();
    
    /**
     * 指定错误代码是否交由统一逻辑处理
     * @param errorCode
     * @return
     */
    public boolean shouldHandle(int errorCode);
    
    /**
     * 网络错误的重试回调
     */
    public void onComplete();
}
