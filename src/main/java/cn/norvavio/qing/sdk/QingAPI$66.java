/*
 * Builds a NoteInfo from the "note" object in an ok result's data through NoteInfo.fromJsonObject;
 * a result that is not ok yields null.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.data.NoteInfo;
import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import org.json.JSONException;

final class QingAPI$66 extends ApiResponseExtractor<NoteInfo> {
    @Override
    public NoteInfo extractFrom(ApiResult res) throws JSONException {
        return res.isOk() ? NoteInfo.fromJsonObject(res.data.getJSONObject("note")) : null;
    }
}
