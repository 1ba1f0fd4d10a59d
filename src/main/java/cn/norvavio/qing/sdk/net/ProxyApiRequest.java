/*
 * An ApiRequest subtype that adds nothing beyond passing the method and URL through.
 */
package cn.norvavio.qing.sdk.net;

public class ProxyApiRequest extends ApiRequest {

    public ProxyApiRequest(int method, String url) {
        super(method, url);
    }

}
