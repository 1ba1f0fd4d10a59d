/*
 * Session request that carries the session id used for the auth path.
 */
package cn.norvavio.work.yunsdk.model.auth;

public class GetSessionRequest extends AuthRequest {

    private String wpsSid;

    public GetSessionRequest(String wpsSid) {
        this.wpsSid = wpsSid;
    }

    @Override
    public String getPath() {
        // The path is a format template with one %s slot, not a literal path.
        return "/api/session/%s";
    }

    @Override
    public String getWpsSid() {
        return wpsSid;
    }

    public String toString() {
        return "GetSessionRequest{" +
                "wpsSid='" + wpsSid + "\n" +
                "path=" + getPath() + '\'' +
                '}';
    }
}
