/*
 * Picks department rows that are not yet synced to the server and whose star flag matches the add
 * mode, then marks the rows of a returned batch as synced. sendIds reads server ids from the
 * departments provider into the caller's list, while loadLocal treats the result as a ContactBatch
 * and updates each listed row by server_id. The group parameters tag the request with contact type
 * 1 and the frequent-department group id.
 */
package cn.norvavio.work.contact.loaders.request;

import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.norvavio.work.contact.loaders.request.serverbeans.Contact;
import cn.norvavio.work.contact.providers.ProviderUris;

import java.util.ArrayList;

public class UnsyncedStarredRequest extends ContactsUpdateRequest{

    public UnsyncedStarredRequest(boolean addMode) {
        super(addMode);
    }

    @Override
    protected void addGroupParams() {
        addStringParam("contactType",String.valueOf(1));
        //添加常用部门的group id
        addStringParam("groupId","#frequent_department");
    }

    @Override
    public void sendIds(Context context, ArrayList<String> existIds) {
        Cursor cursor = null;
        Uri uri = Uri.parse(ProviderUris.departmentsPath);

        StringBuilder sb = new StringBuilder();
        sb.append("is_sync_server");
        sb.append("=?");
        sb.append(" and ");
        sb.append("is_star");
        sb.append("=?");

        String isSync = "0";
        // addMode picks the rows: in add mode starred rows (is_star=1), otherwise unstarred rows
        // (is_star=0), and both cases also require is_sync_server=0.
        String isStared = addMode ? "1" : "0";

        String selection = sb.toString();
        String[] selectionArgs = new String[]{
                isSync,isStared
        };
        cursor = query(context, uri, null, selection,
                selectionArgs, null);
        try {
            if (null != cursor) {
                int serverIdIndex  = cursor.getColumnIndex("server_id");
                while (cursor.moveToNext()) {
                    // Ids are appended to the caller's list without clearing it, so earlier
                    // entries stay and duplicates are not filtered.
                    existIds.add(cursor.getString(serverIdIndex));
                }
            }
        } catch (Exception e) {
            // On failure the list keeps whatever ids were added before the exception.
            e.printStackTrace();
        } finally{
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    protected boolean loadLocal(Context context, ResultBase2 result) {
        // The result must be a ContactBatch, otherwise the cast throws ClassCastException.
        return markSynced(context, (ContactBatch) result);
    }

    /**
     * 将该batch所包含的条目置为已同步状态
     */
    protected boolean markSynced(Context context, ContactBatch batch){
        // An empty batch returns false and no row is touched.
        if(!batch.hasData()){
            return false;
        }

        Uri uri = Uri.parse(ProviderUris.departmentsPath);
        ArrayList<Contact> contacts = batch.getContacts();
        ContentValues values = new ContentValues();

        StringBuilder sb = new StringBuilder();
        sb.append("server_id");
        int len = contacts.size();
        for (int i = 0; i < len; i++) {
            String serverId = contacts.get(i).getContact();
            // Each pass appends "=?" to give the selection "server_id=?", with that contact's id
            // as the only argument.
            sb.append("=?");
            values.clear();
            values.put("star_time",contacts.get(i).getActiveDate());
            values.put("is_sync_server", true);
            context.getContentResolver().update(uri, values, sb.toString(), new String[]{serverId});
            // Resetting the builder to "server_id" keeps the next pass from producing
            // "server_id=?=?".
            sb.delete(0, sb.length());
            sb.append("server_id");
        }

        // Returns true once every contact has been sent to update, even when no row matched.
        return true;
    }
}
