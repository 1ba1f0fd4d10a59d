/*
 * Marks or unmarks a person as a frequent contact, sending contactType 0 and group
 * "#frequent_contact". applyLocal writes the new is_Star flag to the contact row, with is_sync
 * false and the current time. When the server reply holds a contact, syncStarredContact writes
 * that contact's active date and is_sync true. It does so only if the row's is_Star still agrees
 * with isAdd.
 */
package cn.norvavio.work.contact.loaders.request;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.norvavio.work.base.contacts.util.ContactUriBuilder;
import cn.norvavio.work.contact.loaders.request.serverbeans.Contact;
import cn.norvavio.work.contact.providers.ProviderUris;

import java.util.Date;

public class FrequentContactRequest extends ContactToggleRequest {

    public FrequentContactRequest(String contactId, boolean isAdd) {
        super(contactId, isAdd);
    }

    /**
     * Provider item URI for a contact id. It is used with this request's id for the local write
     * and with the server-returned id for syncing.
     */
    private Uri contactUri(String contactId) {
        return ContactUriBuilder.buildIdUriFromString(Uri.parse(ProviderUris.contactItemPath), contactId);
    }

    private Uri currentUri() {
        return contactUri(this.contactId);
    }

    @Override
    protected void addGroupParams() {
        addStringParam("contactType", String.valueOf(0));
        addStringParam("groupId", "#frequent_contact");
    }

    @Override
    protected void applyLocal(Context context) {
        Uri currentUri = currentUri();
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("is_Star", isAdd);
        values.put("is_sync", false);
        // star_time gets the current time in milliseconds.
        values.put("star_time", new Date().getTime());
        contentResolver.update(currentUri, values, null, null);
    }

    @Override
    protected boolean syncStarredContact(Context context, ContactToggleResult result) {

        // Without a returned contact, nothing is touched and the method still returns true.
        if (result.hasData()) {

            final Contact contact = result.contact;
            String contactStr = contact.getContact();
            Uri cUri = contactUri(contactStr);

            boolean is_star_expected = true;
            // Only the first row is examined because of the break. A null cursor or an empty one
            // leaves is_star_expected true, so the sync write still happens.
            Cursor c = query(context, cUri, null, null, null, null);
            if (c != null) {
                try {
                    while (c.moveToNext()) {
                        int isStarIndex = c.getColumnIndex("is_Star");
                        String star = c.getString(isStarIndex);
                        // Example: with isAdd true, a row whose is_Star isTrueValue reports as
                        // false gives false == true. The method then returns false and the row
                        // keeps is_sync false.
                        is_star_expected = (isTrueValue(star) == isAdd) & is_star_expected;
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }

            if (!is_star_expected) {
                return false;
            }

            ContentResolver contentResolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            // The server's active date replaces the local star_time set in applyLocal.
            values.put("star_time", contact.getActiveDate());
            values.put("is_sync", true);
            contentResolver.update(cUri, values, null, null);
        }
        return true;
    }
}
