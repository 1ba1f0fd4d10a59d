/*
 * Key and secret credential reporting type 22; signRequest handles any type other than 11 by using
 * the stored key pair.
 */
package cn.norvavio.work.yunsdk.common.auth;

public class AppCredentials extends Credentials {
    private String key;
    private String secret;

    public AppCredentials(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }

    @Override
    public int getType() {
        return 22;
    }
}
