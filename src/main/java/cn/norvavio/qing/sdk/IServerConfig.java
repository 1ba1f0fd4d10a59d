/*
 * Declares a single method that reports the account server address.
 */
package cn.norvavio.qing.sdk;

public interface IServerConfig {
    String getAccountServer();
}
