/*
 * Wraps a download response by its "store" value while keeping the whole JSON object, and offers
 * helpers that parse such an object into a store-specific info type, turning JSON errors into
 * QingParseException.
 */
package cn.norvavio.qing.sdk.data;

import cn.norvavio.qing.sdk.exception.QingParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class UnivDownloadInfo extends AbstractData {
    private static final long serialVersionUID = 7843249047554646361L;
    public final String store;
    public final JSONObject jsonObject;

    /**
     * jsonObject holds the same reference the caller passed, so later edits to that object are
     * seen through this field.
     */
    public UnivDownloadInfo(String store, JSONObject jsonObject) {
        this.store = store;
        this.jsonObject = jsonObject;
    }

    /**
     * getString throws JSONException when "store" is absent, so an object without it cannot be
     * wrapped.
     */
    public static UnivDownloadInfo fromJsonObject(JSONObject jsonObj) throws JSONException {
        return new UnivDownloadInfo(
                jsonObj.getString("store"),
                jsonObj
        );
    }

    public static KPDownloadBlocksInfo getKPDownloadLBlocksInfo(JSONObject jsonObj)
            throws QingParseException {
        try {
            return KPDownloadBlocksInfo.fromJsonObject(jsonObj);
        } catch (JSONException e) {
            throw new QingParseException(e);
        }
    }

    public static QiNiuDownloadInfo getQiNiuDownloadInfo(JSONObject jsonObj)
            throws QingParseException {
        try {
            return QiNiuDownloadInfo.fromJsonObject(jsonObj);
        } catch (JSONException e) {
            throw new QingParseException(e);
        }
    }
}
