/*
 * Adds, deletes or checks a favorite on the server, picking the endpoint and parameters from an
 * action code fixed in the constructor. configure fills the request. onResponse turns an ok reply
 * into a ContactExtra holding the type and the id as given. The local-load and network hooks are
 * empty defaults that subclasses can override.
 */
package cn.norvavio.work.contact.loaders.request;

import android.content.Context;

import cn.norvavio.work.base.ContactIdCodec;
import cn.norvavio.work.contact.database.beans.ContactExtra;
import cn.norvavio.work.contact.loaders.request.result.ContactResult;

import com.google.gson.JsonObject;

import okhttp3.Response;

public class FavoriteRequest extends ContactRequest<ContactResult> {

    /**
     * Read again in onResponse: 0 selects the add endpoint, 1 delete, 2 is-favorite.
     */
    private int action;
    private String targetId;
    private int type;

    public FavoriteRequest(int action, int type, String targetId) {
        configure(action, type, targetId);
    }

    private void configure(int action, int type, String targetId) {
        this.action = action;
        this.targetId = targetId;
        this.type = type;
        // Action 0 sends the raw id and action 1 always sends the decoded contactValue. Action 2
        // decodes only when type is 4. Any other action adds no parameters and sets no URL.
        switch (action) {
            case 0:
                addParam("type", type);
                addStringParam("id", targetId);
                url = String.format(CONTACT_BASE_URL, "/favorites/add");
                break;
            case 1:
                addParam("type", type);
                addStringParam("id", ContactIdCodec.decodeId(targetId).contactValue);
                url = String.format(CONTACT_BASE_URL, "/favorites/delete");
                break;
            case 2:
                addParam("type", type);
                String idTwo = targetId;
                if (type == 4) {
                    idTwo = ContactIdCodec.decodeId(targetId).contactValue;
                }
                addStringParam("id", idTwo);
                url = String.format(CONTACT_BASE_URL, "/favorites/is-favorite");
                break;
        }
    }

    protected ContactResult createContactResult() {
        return new ContactResult();
    }

    protected void prepareResult(Context context, ContactResult result) {
    }

    @Override
    protected boolean loadLocal(Context context, ContactResult result) {
        // Returns false unless a subclass overrides shouldSkipLoad.
        return shouldSkipLoad(context, result);
    }

    @Override
    protected void requestNetwork(Context context, ContactResult result) {
        // Only calls prepareResult, which is empty here.
        prepareResult(context, result);
    }

    protected boolean shouldSkipLoad(Context context, ContactResult result) {
        return false;
    }

    @Override
    protected ContactResult createResult() {
        return createContactResult();
    }

    @Override
    protected void onResponse(Response response, ContactResult result) {
        // Clears data from an earlier run, so a reply that isn't ok leaves the result without
        // contact data.
        if (result.hasData()) {
            result.reset();
        }
        JsonObject jsonObject = parseJson(response, result);
        if (result.isOk()) {
            String id = targetId;
            // Built from the raw targetId, even for actions that sent the decoded id.
            ContactExtra extra = new ContactExtra(0, type, id);

            if (action != 2) {
                result.setContactData(extra);
            } else if (jsonObject != null && jsonObject.has("isExist")) {
                int exist = jsonObject.get("isExist").getAsInt();
                boolean isExist = (exist == 1);
                if (isExist) {
                    result.setContactData(extra);
                }
            }
        }
    }
}
