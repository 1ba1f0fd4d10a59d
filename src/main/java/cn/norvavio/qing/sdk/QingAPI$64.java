/*
 * Parses a NoteInfo from the "note" object of an ok result; any other status returns null, and a
 * missing key throws JSONException.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.data.NoteInfo;
import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import org.json.JSONException;

final class QingAPI$64 extends ApiResponseExtractor<NoteInfo> {
    @Override
    public NoteInfo extractFrom(final ApiResult result) throws JSONException {
        return result.isOk() ? NoteInfo.fromJsonObject(result.data.getJSONObject("note")) : null;
    }
}
