/*
 * Sends the requested contact id, the group id and the session user id to the contact lookup
 * endpoint. It sets a boolean result that is true only when the server echoes back a contact whose
 * id equals the requested one. onResponse hands the reply to parseResponse. loadLocal always
 * reports false, and requestNetwork only calls an empty prepareResult, so the flag comes solely
 * from the server reply.
 */
package cn.norvavio.work.contact.loaders.request;

import android.content.Context;

import cn.norvavio.work.base.contacts.dataloader.RequestBase;
import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;
import cn.norvavio.work.base.contacts.session.SessionHolder;
import cn.norvavio.work.contact.loaders.request.result.BaseResult;
import cn.norvavio.work.contact.loaders.request.serverbeans.Contact;

import com.google.gson.JsonObject;

import okhttp3.Response;

/**
 * this request checks whether a contact belongs to a group
 */
public class ContactCheckRequest extends ContactRequest {

    /**
     * Kept so the reply can be compared against the id that was sent.
     */
    private String contactId;

    public ContactCheckRequest(String contactId, String groupId) {
        super();
        this.contactId = contactId;
        setRequestType(RequestBase.RequestFlags.FLAG_SECOND);
        String uri = "/contacts/contact";
        this.url = String.format(CONTACT_BASE_URL, uri);
        addStringParam("userId", SessionHolder.getUserId());
        addStringParam("contact", this.contactId);
        addStringParam("groupId", groupId);
    }

    protected ContactCheckResult createCheckResult() {
        return new ContactCheckResult();
    }

    protected void prepareResult(Context context, ContactCheckResult result) {

    }

    protected void parseResponse(Response response, ContactCheckResult result) {
        JsonObject json = parseJson(response, result);
        // Each missing piece leaves matches at its default false: no JSON, no "contact" key, a
        // null object, or a contact with a null id. For example, sending "c1" and receiving
        // contact "c1" sets true, while receiving "c2" sets false.
        if (json != null && json.has("contact")) {
            JsonObject jso = json.getAsJsonObject("contact");
            if (jso != null) {
                Contact contact = getGson().fromJson(jso, Contact.class);
                if (contact != null && contact.getContact() != null) {
                    result.matches = contact.getContact().equals(this.contactId);
                }
            }
        }
    }

    /**
     * Returns false unconditionally, and loadLocal passes this straight back to the caller.
     */
    protected boolean validateResult(Context context, ContactCheckResult result) {
        return false;
    }

    @Override
    protected void onResponse(Response response, ResultBase2 result) {
        parseResponse(response, ((ContactCheckResult) result));
    }

    @Override
    protected boolean loadLocal(Context context, ResultBase2 result) {
        return validateResult(context, ((ContactCheckResult) result));
    }

    @Override
    protected void requestNetwork(Context context, ResultBase2 result) {
        prepareResult(context, ((ContactCheckResult) result));
    }

    @Override
    protected ResultBase2 createResult() {
        return createCheckResult();
    }

    public static class ContactCheckResult extends BaseResult {

        /**
         * Also the value of hasData, so a contact that does not match counts as a result with no
         * data.
         */
        boolean matches;

        @Override
        public boolean hasData() {
            return matches;
        }

        /**
         * Copies the base fields through copyFieldsTo, then the flag; duplicate returns this copy.
         */
        public ContactCheckResult copy() {
            ContactCheckResult copy = copyFieldsTo(new ContactCheckResult());
            copy.matches = matches;
            return copy;
        }

        @Override
        public void clear() {
            matches = false;
        }

        public boolean getMatches() {
            return matches;
        }

        @Override
        public ResultBase2 duplicate() {
            return copy();
        }
    }
}
