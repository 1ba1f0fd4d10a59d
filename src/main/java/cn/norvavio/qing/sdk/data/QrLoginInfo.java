/*
 * Holds the result of a QR login step: an action string from the JSON reply and a Session field.
 * The parser fills only the action.
 */
package cn.norvavio.qing.sdk.data;

import cn.norvavio.qing.sdk.session.Session;

import org.json.JSONException;
import org.json.JSONObject;

public class QrLoginInfo extends AbstractData {
    private static final long serialVersionUID = -5493798414136040552L;

    public final Session session;
    public final String action;

    public QrLoginInfo(Session session, String action) {
        this.session = session;
        this.action = action;
    }

    /**
     * Only "action" is read, and it is required. session is always null in the returned object.
     */
    public static QrLoginInfo fromJsonObject(JSONObject jsonObject) throws JSONException {
        return new QrLoginInfo(
                null,
                jsonObject.getString("action")
        );
    }
}
