package cn.norvavio.work.yunsdk.common.auth;

/**
 * The app's own key pair (type 11): it signs the session request, whose path carries the
 * encrypted wps_sid.
 */
public class AccessCredentials extends Credentials {
    private String key;
    private String secret;

    public AccessCredentials(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }

    public String getKey() {
        return key;
    }

    public String getSecret() {
        return secret;
    }

    @Override
    public int getType() {
        return 11;
    }
}
