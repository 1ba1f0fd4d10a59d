/*
 * Builds a CardInfo from the "card" object of an ok result's data through CardInfo.fromJsonObject;
 * other results give null.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.data.CardInfo;
import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import org.json.JSONException;

final class QingAPI$92 extends ApiResponseExtractor<CardInfo> {
    @Override
    public CardInfo extractFrom(ApiResult res) throws JSONException {
        return res.isOk() ? CardInfo.fromJsonObject(res.data.getJSONObject("card")) : null;
    }
}
