/*
 * Fetches the frequent-department group from the contact server and keeps starred departments in
 * the local departments table. onResponse turns each returned contact that has a name into a
 * starred Department2. loadLocal first un-stars rows that are both synced and starred, runs the
 * parent's local load, and then calls requestNetwork. requestNetwork, after its parent's step,
 * rebuilds the result from local starred rows, newest star first, with the main work department
 * moved to the front.
 */
package cn.norvavio.work.contact.loaders.request;

import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import cn.norvavio.work.base.util.EscapeUtils;
import cn.norvavio.work.base.util.log.FliedDef;
import cn.norvavio.work.base.util.log.LogHelper;
import cn.norvavio.work.contact.common.ContactStorage;
import cn.norvavio.work.contact.common.PersistentKey;
import cn.norvavio.work.contact.database.beans.Department2;
import cn.norvavio.work.contact.loaders.request.result.DepartmentsResult;
import cn.norvavio.work.contact.loaders.request.serverbeans.Contact;
import cn.norvavio.work.contact.providers.ProviderUris;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import okhttp3.Response;

public class FrequentContactsRequest extends DepartmentListRequest {


    /**
     * The request asks for contact type 1 in the #frequent_department group, with count 0.
     */
    public FrequentContactsRequest() {
        url = String.format(ContactRequest.CONTACT_BASE_URL, "/contacts/contacts");
        addStringParam("contactType", String.valueOf(1));
        addStringParam("groupId", "#frequent_department");
        addParam("count", 0);
        setWaitingSave(true);
    }

    protected DepartmentsResult createDepartmentsResult() {
        return new DepartmentsResult();
    }

    /**
     * Clears the passed values first, so only these four columns are written for the row.
     */
    @Override
    protected void addExtraValues(ContentValues values, Department2 star) {
        final ContentValues cv = values;
        cv.clear();
        cv.put("server_id", star.getContactId());
        String name = EscapeUtils.unescapeEntities(star.getName()); //部门名称要反转义
        LogHelper.logDebug(FliedDef.NORMAL, "AllDepartmentsRequest :before:" + star.getName() + "|after:" + name);
        cv.put("title", name);
        cv.put("star_time", star.getCreateTime());
        cv.put("is_star", star.isStarred());
    }

    /**
     * Leftover data is reset first. A null parse result, a missing contacts key or an empty array
     * adds nothing.
     */
    @Override
    protected void onResponse(Response response, DepartmentsResult result) {
        if (result.hasData()) {
            result.reset();
        }
        JsonObject data = parseJson(response, result);
        if (data == null) {
            return;
        }
        List<Department2> stars = result.getDepartments();
        if (data.has("contacts")) {
            JsonArray contacts = data.getAsJsonArray("contacts");
            TypeToken<Contact[]> type = new TypeToken<Contact[]>() {
            };
            Contact[] items = getGson().fromJson(contacts, type.getType());
            if (items == null || items.length == 0) {
                return;
            }
            for (Contact item : items) {
                Department2 star = new Department2();
                star.setContactId(item.getContact());
                // Contacts with a null name are skipped entirely. An empty name still adds the
                // star, just without a name.
                if (item.getName() != null) {
                    String tmp = item.getName();
                    if (!TextUtils.isEmpty(tmp)) {
                        star.setName(EscapeUtils.unescapeEntities(tmp));
                    }

                    star.setStarred(true);
                    // The contact's active date becomes the star time that requestNetwork sorts
                    // by.
                    star.setCreateTime(item.getActiveDate());
                    stars.add(star);
                }
            }
        }

    }

    /**
     * Clears is_star on rows where both is_sync_server and is_star are 1 before the parent's load,
     * then rebuilds the star list through requestNetwork. The parent's return value is passed
     * through unchanged.
     */
    @Override
    protected boolean loadLocal(Context context, DepartmentsResult result) {
        Uri uri = Uri.parse(ProviderUris.departmentsPath);
        ContentValues values = new ContentValues();
        values.put("is_star", Boolean.FALSE);
        StringBuilder sb = new StringBuilder();

        sb.append("is_sync_server=?").append(" and ").append("is_star=?");
        String whereClause = sb.toString();

        String[] selectionArgs = {"1", "1"};

        context.getContentResolver().update(uri, values, whereClause, selectionArgs);
        boolean result2 = super.loadLocal(context, result);
        requestNetwork(context, result);
        return result2;
    }

    @Override
    protected void requestNetwork(Context context, DepartmentsResult result) {
        super.requestNetwork(context, result);
        if (result.hasData()) {
            result.reset();
        }
        Uri target = Uri.parse(ProviderUris.departmentsPath);
        String selection = "is_star=?";
        String[] selectionArgs = {"1"};
        // Newest stars come first in the list.
        String order = "star_time DESC";
        Cursor cursor = query(context, target,
                null, selection, selectionArgs, order); //按时间降序
        Department2 mainWorkStar = null;

        if (cursor != null) {
            try {
                String mainWorkId = ContactStorage.getInstance().getEncryptedString(PersistentKey.MAIN_WORK_DEPARTMENT_ID, null);
                final int server_id = cursor.getColumnIndex("server_id");
                final int title = cursor.getColumnIndex("title");
                final int portrait_path = cursor.getColumnIndex("portrait_path");
                final int star_time = cursor.getColumnIndex("star_time");
                final int uicontactType = cursor.getColumnIndex("type");
                while (cursor.moveToNext()) {
                    Department2 star = new Department2();
                    star.setContactId(cursor.getString(server_id));
                    star.setName(cursor.getString(title));
                    star.setPortrait(cursor.getString(portrait_path));
                    star.setCreateTime(cursor.getLong(star_time));
                    star.setStarred(true);
                    star.setUiContactType(cursor.getInt(uicontactType));
                    // The main work department is held aside and added at index 0 in the finally
                    // block. For example, rows A (30), B (20) and C (10) with B as the main work
                    // department give [B, A, C].
                    if (star.getContactId().equals(mainWorkId)) {
                        mainWorkStar = star;
                    } else {
                        result.addDepartment(star);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (mainWorkStar != null) {
                    result.getDepartments().add(0, mainWorkStar);
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    @Override
    protected ResultBase2 createResult() {
        return createDepartmentsResult();
    }

}
