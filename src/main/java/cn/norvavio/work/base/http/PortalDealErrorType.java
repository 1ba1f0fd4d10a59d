/*
 * Kinds of failure PortalRequest reports through ResponseCallback.onDealError.
 */
package cn.norvavio.work.base.http;

/**
 * Session 信息获取失败或者接口返回错误信息的错误类型
 * 
 * 
 */
public enum PortalDealErrorType {
    network, internal_network, json, other
}
