/*
 * HTTP verbs; addCommonHeaders keeps a preset Content-Type only for POST and PUT.
 */
package cn.norvavio.work.yunsdk.common;

public enum HttpMethod {
    DELETE,
    GET,
    HEAD,
    POST,
    PUT,
    OPTIONS
}
