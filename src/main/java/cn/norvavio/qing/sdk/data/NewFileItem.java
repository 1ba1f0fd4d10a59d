/*
 * Holds two immutable strings, fid and path, set once by the constructor; there is no JSON parser.
 */
package cn.norvavio.qing.sdk.data;

public class NewFileItem extends AbstractData {
    private static final long serialVersionUID = -443549430260033309L;

    public final String fid;
    public final String path;

    public NewFileItem(String fid, String path) {
        this.fid = fid;
        this.path = path;
    }
}
