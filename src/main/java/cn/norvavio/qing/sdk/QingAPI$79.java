/*
 * Converts the "cards" array of an ok result's data into an ArrayList of CardInfo via
 * CardInfo.fromJsonArray; otherwise null, and a missing array throws JSONException.
 */
package cn.norvavio.qing.sdk;

import cn.norvavio.qing.sdk.data.CardInfo;
import cn.norvavio.qing.sdk.net.ApiResponseExtractor;
import cn.norvavio.qing.sdk.net.ApiResult;

import java.util.ArrayList;

import org.json.JSONException;

final class QingAPI$79 extends ApiResponseExtractor<ArrayList<CardInfo>>{
    @Override
    public ArrayList<CardInfo> extractFrom(ApiResult res) throws JSONException {
        return res.isOk() ? CardInfo.fromJsonArray(res.data.getJSONArray("cards")) : null;
    }
}
