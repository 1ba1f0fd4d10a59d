/*
 * Requests a security key from the login server's portal endpoint and keeps the returned "key"
 * string as the data of a NormalResult. The base request drives the flow: createResult supplies
 * the holder, and onResponse casts it and passes the reply to parseKey. The local-load and network
 * hooks go through saveResult, which returns false, and bindResult, which does nothing.
 */
package cn.norvavio.work.impub.network.requests;

import android.content.Context;

import cn.norvavio.work.base.contacts.dataloader.result.NormalResult;
import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;
import cn.norvavio.work.base.util.CompanySettingsUtils;
import cn.norvavio.work.impub.network.ImBaseRequest;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import okhttp3.Response;

public class ApplySecurityKeyRequest extends ImBaseRequest {
    public ApplySecurityKeyRequest() {
        // The URL is built once from the login server setting read at construction, so a later
        // settings change does not reach an existing instance.
        setUrl(CompanySettingsUtils.getInstance().getLoginServerUrl() + "/portal/security-key/apply");
        setFromCache(true);
    }

    @Override
    protected NormalResult createResult() {
        return new NormalResult();
    }

    protected void bindResult(Context context, NormalResult target) {
    }

    @Override
    protected void onResponse(Response response, ResultBase2 target) {
        NormalResult result = (NormalResult) target;
        parseKey(response, result);
    }

    protected void parseKey(Response response, NormalResult result) {
        JsonObject rootJo = parseJson(response, result);
        // Data is set only when the body parses to an object with a "key" member.
        // getAsJsonPrimitive throws if "key" holds an object or an array.
        if (rootJo != null && rootJo.has("key")) {
            JsonPrimitive jpKey = rootJo.get("key").getAsJsonPrimitive();
            result.setData(jpKey.getAsString());
        }
    }

    @Override
    protected boolean loadLocal(Context context, ResultBase2 target) {
        NormalResult result = (NormalResult) target;
        return saveResult(context, result);
    }

    @Override
    protected void requestNetwork(Context context, ResultBase2 target) {
        NormalResult result = (NormalResult) target;
        bindResult(context, result);
    }

    protected boolean saveResult(Context context, NormalResult result) {
        return false;
    }
}
