/*
 * Reads and writes company-member rows through a content URI, using the executor from
 * DbExecutorHolder for each call. Rows are keyed by the pair of company id and member user id.
 * saveMember looks that pair up with findMember and then chooses insertMember or updateMember.
 * cursorToMember maps columns to ServerCompanyMember fields, and toContentValues maps fields back
 * to columns. toContentValues leaves out zero and empty fields, so an update changes only the
 * fields that carry values.
 */
package cn.norvavio.work.addressbook.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import cn.norvavio.work.addressbook.database.uri.UriHelper;
import cn.norvavio.work.addressbook.database.executor.DbExecutor;
import cn.norvavio.work.addressbook.database.executor.DbExecutorHolder;
import cn.norvavio.work.base.contacts.addressbook.model.network.ServerCompanyMember;

public class CompanyMemberDao {

    /**
     * Fetched from the holder on each call rather than kept in a field, so every operation uses
     * whatever executor the holder has at that moment.
     */
    private DbExecutor getDatabase() {
        return DbExecutorHolder.getInstance().getExecutor();
    }

    public CompanyMemberDao() {
    }

    /**
     * company_id and companymember_user_id are read without checking that they exist. Every other
     * column is read only when getColumnIndex finds it (not -1), so a query returning fewer
     * columns leaves those fields at their defaults.
     */
    private static ServerCompanyMember cursorToMember(Cursor cursor) {
        if (cursor == null)
            return null;
        ServerCompanyMember companyMember = new ServerCompanyMember();
        companyMember.setCompanyId(cursor.getLong(cursor.getColumnIndex("company_id")));
        companyMember.setUserId(cursor.getLong(cursor.getColumnIndex("companymember_user_id")));
        if (cursor.getColumnIndex("companymember_role") != -1) {
            companyMember.setRole(cursor.getInt(cursor.getColumnIndex("companymember_role")));
        }
        if (cursor.getColumnIndex("companymember_status") != -1) {
            companyMember.setStatus(cursor.getInt(cursor.getColumnIndex("companymember_status")));
        }
        if (cursor.getColumnIndex("companymember_unique_name") != -1) {
            companyMember.setUniqueName(cursor.getString(cursor.getColumnIndex("companymember_unique_name")));
        }
        if (cursor.getColumnIndex("companymember_title") != -1) {
            companyMember.setTitle(cursor.getString(cursor.getColumnIndex("companymember_title")));
        }
        if (cursor.getColumnIndex("companymember_ext_phone_num") != -1) {
            companyMember.setExtPhoneNumber(cursor.getString(cursor.getColumnIndex("companymember_ext_phone_num")));
        }
        if (cursor.getColumnIndex("companymember_json_info") != -1) {
            companyMember.setJsonInfo(cursor.getString(cursor.getColumnIndex("companymember_json_info")));
        }
        if (cursor.getColumnIndex("companymember_create_time") != -1) {
            companyMember.setCreateTime(cursor.getLong(cursor.getColumnIndex("companymember_create_time")));
        }
        if (cursor.getColumnIndex("companymember_update_time") != -1) {
            companyMember.setUpdateTime(cursor.getLong(cursor.getColumnIndex("companymember_update_time")));
        }
        if (cursor.getColumnIndex("companymember_sort_key") != -1) {
            companyMember.setSortKey(cursor.getInt(cursor.getColumnIndex("companymember_sort_key")));
        }
        return companyMember;
    }

    private Uri getUri() {
        return UriHelper.getCompanyMemberUri();
    }

    /**
     * Zero numbers and null or empty strings are not put, so on an update those columns keep their
     * stored values. For example, a member with role 0 and title "Lead" writes the title but
     * leaves the stored role as it was.
     */
    private ContentValues toContentValues(ServerCompanyMember member) {
        ContentValues value = new ContentValues();
        if (member.getCompanyId() != 0) {
            value.put("company_id", member.getCompanyId());
        }
        if (member.getUserId() != 0) {
            value.put("companymember_user_id", member.getUserId());
        }
        if (member.getRole() != 0) {
            value.put("companymember_role", member.getRole());
        }
        if (member.getStatus() != 0) {
            value.put("companymember_status", member.getStatus());
        }
        if (!TextUtils.isEmpty(member.getUniqueName())) {
            value.put("companymember_unique_name", member.getUniqueName());
        }
        if (!TextUtils.isEmpty(member.getTitle())) {
            value.put("companymember_title", member.getTitle());
        }
        if (!TextUtils.isEmpty(member.getExtPhoneNumber())) {
            value.put("companymember_ext_phone_num", member.getExtPhoneNumber());
        }
        if (!TextUtils.isEmpty(member.getJsonInfo())) {
            value.put("companymember_json_info", member.getJsonInfo());
        }
        if (member.getCreateTime() != 0) {
            value.put("companymember_create_time", member.getCreateTime());
        }
        if (member.getUpdateTime() != 0) {
            value.put("companymember_update_time", member.getUpdateTime());
        }
        // The sort key is always written, even when it is 0.
        value.put("companymember_sort_key", member.getSortKey());
        return value;
    }

    /**
     * Returns null when companyId is null or when no row matches. It also returns null when
     * reading throws before any row is converted; the exception is printed and swallowed.
     */
    public ServerCompanyMember findMember(String companyId, long userId) {
        if (companyId == null)
            return null;
        Uri uri = getUri();
        String selection = "company_id=? and companymember_user_id=?";
        // companyId is already a String, so String.valueOf passes it through unchanged. Both
        // values are bound as text arguments to the two placeholders.
        String[] selectionArgs = new String[]{String.valueOf(companyId),
                String.valueOf(userId)};

        ServerCompanyMember companyMember = null;
        DbExecutor data = getDatabase();
        Cursor cursor = data.query(uri, null, selection, selectionArgs, null);
        try {
            if (cursor != null) {
                int count = 0;
                count = cursor.getCount();
                if (count > 0) {
                    // If more than one row matches, each is converted in turn and only the last
                    // one is returned.
                    while (cursor.moveToNext()) {
                        companyMember = cursorToMember(cursor);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor even when conversion throws.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return companyMember;
    }

    /**
     * A zero company or user id is treated as missing, and the call does nothing. The lookup adds
     * one query before the write. For example, member (company 5, user 42) with no stored row is
     * inserted; saving it again updates that row.
     */
    public void saveMember(ServerCompanyMember member) {
        if (member == null || member.getCompanyId() == 0 || member.getUserId() == 0) {
            return;
        }
        ServerCompanyMember companyMember = findMember(String.valueOf(member.getCompanyId()), member.getUserId());
        if (companyMember == null) {
            insertMember(member);
        } else {
            updateMember(member);
        }

    }

    /**
     * Only the company id is checked here, so a direct call can insert a row that has no user id
     * column.
     */
    public void insertMember(ServerCompanyMember member) {
        if (member == null || member.getCompanyId() == 0)
            return;
        Uri uri = getUri();
        ContentValues value = toContentValues(member);
        DbExecutor data = getDatabase();
        data.insert(uri, value);
    }

    public void updateMember(ServerCompanyMember member) {
        if (member == null || member.getCompanyId() == 0)
            return;
        Uri uri = getUri();
        ContentValues value = toContentValues(member);

        // Uses the same key pair as findMember, so the update targets the rows findMember would
        // match.
        String selection = "company_id=? and companymember_user_id=?";
        String[] selectionArgs = new String[]{String.valueOf(member.getCompanyId()),
                String.valueOf(member.getUserId())};
        DbExecutor data = getDatabase();
        data.update(uri, value, selection, selectionArgs);
    }

}
