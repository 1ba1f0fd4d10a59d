/*
 * Sends a text message from a public service to the app through the login server and keeps the
 * reply as raw JSON text. The constructor posts four values taken from the message as string
 * parameters: the service id, user id, content and extra. onResponse hands the reply to parseBody,
 * which stores the parsed object as a JSON string in a StringHolder. The local and network hooks
 * only call the empty bindResult or a saveResult that returns false.
 */
package cn.norvavio.work.impub.network.requests;

import android.content.Context;

import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;
import cn.norvavio.work.base.util.CompanySettingsUtils;
import cn.norvavio.work.impub.chat.message.messagecontents.EPublicServiceTextMessage;
import cn.norvavio.work.impub.network.ImBaseRequest;
import cn.norvavio.work.impub.network.request.StringHolder;

import com.google.gson.JsonObject;

import okhttp3.Response;

public class SendPublicServiceMessageRequest extends ImBaseRequest {
    public SendPublicServiceMessageRequest(String session, EPublicServiceTextMessage msg) {
        // The base URL comes from the company settings at construction time, so a later change to
        // that setting does not reach an existing request.
        setUrl(getBaseUrl() + "/pubsvr/msg/send-to-app");
        addStringParam("publicServiceId", msg.getPublicServiceId());
        addStringParam("userId", msg.getUserId());
        addStringParam("content", msg.getContent());
        addStringParam("extra", msg.getExtra());
    }

    private static String getBaseUrl() {
        return CompanySettingsUtils.getInstance().getLoginServerUrl();
    }

    @Override
    protected StringHolder createResult() {
        return new StringHolder();
    }

    protected void bindResult(Context context, StringHolder target) {
    }

    @Override
    protected void onResponse(Response response, ResultBase2 target) {
        StringHolder result = (StringHolder) target;
        parseBody(response, result);
    }

    protected void parseBody(Response response, StringHolder result) {
        JsonObject rootJo = parseJson(response, result);
        if (rootJo != null) {
            // The whole object is serialized back to text rather than one field being extracted.
            // If parseJson gives null, the text is left unset.
            result.setText(rootJo.toString());
        }
    }

    @Override
    protected boolean loadLocal(Context context, ResultBase2 target) {
        StringHolder result = (StringHolder) target;
        return saveResult(context, result);
    }

    @Override
    protected void requestNetwork(Context context, ResultBase2 target) {
        StringHolder result = (StringHolder) target;
        bindResult(context, result);
    }

    protected boolean saveResult(Context context, StringHolder result) {
        return false;
    }
}
