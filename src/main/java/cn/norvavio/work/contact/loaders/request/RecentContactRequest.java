package cn.norvavio.work.contact.loaders.request;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import cn.norvavio.work.base.contacts.util.ContactUriBuilder;
import cn.norvavio.work.contact.providers.ProviderUris;

import java.util.Date;

/**
 * Marks a contact as recently contacted, locally first and then with the time the server reports.
 */
public class RecentContactRequest extends ContactToggleRequest {

    public RecentContactRequest(String contactId) {
        super(contactId);
    }

    private Uri contactUri(String contactId) {
        return ContactUriBuilder.buildIdUriFromString(Uri.parse(ProviderUris.lastContactsPath), contactId);
    }

    private Uri recentContactUri() {
        return contactUri(contactId);
    }

    @Override
    protected void addGroupParams() {
        addStringParam("contactType", String.valueOf(0));
        addStringParam("groupId", "#recent_contact");
    }

    @Override
    protected void applyLocal(Context context) {
        Uri uri = recentContactUri();
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("server_id", contactId);
        // Local write uses the device clock and is_sync_server false; syncStarredContact later
        // replaces the time with the server's and sets the flag to true.
        values.put("last_contact_time", new Date().getTime());
        values.put("is_sync_server", false);
        resolver.insert(uri, values);
    }

    @Override
    protected boolean syncStarredContact(Context context, ContactToggleResult resultBase2) {
        if (resultBase2.hasData()) {
            // The row is addressed by the contact id from the server response, not this request's
            // contactId, so it only matches the local row when the two ids agree.
            Uri uri = contactUri(resultBase2.contact.getContact());
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put("last_contact_time", resultBase2.contact.getActiveDate());
            values.put("is_sync_server", true);
            resolver.update(uri, values, null, null);
        }
        // Always reports success, including when the response had no data and nothing was updated.
        return true;
    }
}
