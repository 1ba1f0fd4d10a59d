/*
 * Turns row values into a Selection that identifies the existing row, for the upsert in
 * CommonDbExecutor.bulkInsert. Callers store key values under the pseudo-keys
 * department_selection, company_selection and user_selection with the put methods. buildSelection
 * picks a builder from the Uri's match type, and each builder reads and removes those pseudo-keys
 * so they do not reach the insert or update. removeScopeColumns then strips the real key columns
 * on the update path.
 */
package cn.norvavio.work.addressbook.database.selection;

import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import cn.norvavio.work.addressbook.database.uri.UriConfig;
import cn.norvavio.work.addressbook.database.uri.UriHelper;

public class SelectionBuilder {

    /**
     * 构建选择内容
     * @param uri
     * @param values
     * @return
     */
    public static Selection buildSelection(Uri uri, ContentValues values) {
        Selection selection = null;
        int matchUriType = UriHelper.matchUri(uri);
        // Favorite, raw query, water level and unmatched Uris (UriMatcher.NO_MATCH) fall through
        // every case and get null.
        switch (matchUriType) {
            case UriConfig.DepartmentType:
            case UriConfig.DepartmentItemType:
                selection = buildDepartmentSelection(values);
                break;
            case UriConfig.CompanyType:
            case UriConfig.CompanyItemType:
                selection = buildCompanySelection(values);
                break;
            case UriConfig.UserType:
            case UriConfig.UserItemType:
                selection = buildUserSelection(values);
                break;
            case UriConfig.CompanyMemberType:
            case UriConfig.CompanyMemberItemType:
                selection = buildCompanyUserSelection(values);
                break;
            case UriConfig.DepartmentUserType:
                selection = buildDepartmentUserSelection(values);
                break;
        }

        return selection;
    }

    public static void putUserSelection(ContentValues whereValue, long userId) {
        whereValue.put("user_selection", String.valueOf(userId));
    }

    public static void putDepartmentAndUserSelection(ContentValues whereValue, String departmentId, long userId) {
        // String.valueOf on a null departmentId stores the text null, which the builders then
        // count as non-empty.
        whereValue.put("department_selection", String.valueOf(departmentId));
        whereValue.put("user_selection", String.valueOf(userId));
    }

    public static void putDepartmentSelection(String companyId, ContentValues whereValue) {
        // The id passed as companyId is stored under department_selection, the key
        // buildDepartmentSelection reads.
        whereValue.put("department_selection", String.valueOf(companyId));
    }

    /**
     * 构建部门选择内容
     * @param values
     * @return
     */
    public static Selection buildDepartmentSelection(ContentValues values) {
        String departmentId = values.getAsString("department_selection");
        // The pseudo-key is removed before the empty check, so it is gone from values whether or
        // not a Selection results.
        values.remove("department_selection");
        if(TextUtils.isEmpty(departmentId)) {
            return null;
        } else {
            return new Selection("department_id=?",
                    new String[] {departmentId});
        }
    }

    public static Selection buildDepartmentUserSelection(ContentValues values) {
        String departmentId = values.getAsString("department_selection");
        String userId = values.getAsString("user_selection");
        values.remove("department_selection");
        // Both keys are required; if only one is present, both are still removed and null is
        // returned.
        values.remove("user_selection");

        if(!TextUtils.isEmpty(departmentId) && !TextUtils.isEmpty(userId)) {
            return new Selection("department_id = ? AND department_user_id=?", new String[] {departmentId, userId});
        }

        return null;
    }

    /**
     * 构建公司选择内容
     * @param values
     * @return
     */
    public static Selection buildCompanySelection(ContentValues values) {
        String companyId = values.getAsString("company_selection");
        values.remove("company_selection");
        // Only null is rejected here, so an empty company_selection still yields company_id = ?
        // with an empty argument.
        if(companyId == null) {
            return null;
        } else {
            return new Selection("company_id = ?", new String[] {String.valueOf(companyId)});
        }
    }

    public static Selection buildCompanyUserSelection(ContentValues values) {
        String companyId = values.getAsString("company_selection");
        String userId = values.getAsString("user_selection");

        values.remove("company_selection");
        values.remove("user_selection");
        // Example: company_selection 7 and user_selection 42 give company_id =? and
        // companymember_user_id=? with arguments 7 and 42, leaving the other values untouched.
        if(!TextUtils.isEmpty(companyId) && !TextUtils.isEmpty(userId)) {
            return new Selection("company_id =? and companymember_user_id=?", new String[] {companyId, userId});
        }
        return null;
    }

    /**
     * 构建用户的表的选择内容
     * @param values
     * @return
     */
    public static Selection buildUserSelection(ContentValues values) {
        String userId = values.getAsString("user_selection");
        values.remove("user_selection");
        if(TextUtils.isEmpty(userId)) {
            return null;
        } else {
            return new Selection("user_id = ?", new String[]{String.valueOf(userId)});
        }
    }

    /**
     * 在插入或者更新的时候，要将这些对应表的主键删除
     * @param uri
     * @param values
     */
    public static void removeScopeColumns(Uri uri, ContentValues values) {
        // Key columns are dropped so the update changes only the other fields; favorite and the
        // remaining types remove nothing.
        switch (UriHelper.matchUri(uri)) {
            case UriConfig.DepartmentItemType:
            case UriConfig.DepartmentType:
                values.remove("department_id");
                break;
            case UriConfig.CompanyItemType:
            case UriConfig.CompanyType:
                values.remove("company_id");
                break;
            case UriConfig.UserItemType:
            case UriConfig.UserType:
                values.remove("user_id");
                break;
            case UriConfig.CompanyMemberItemType:
            case UriConfig.CompanyMemberType:
                values.remove("companymember_user_id");
                values.remove("company_id");
                break;

            case UriConfig.DepartmentUserType:
                // No break follows, but the default branch is empty, so the result is the same.
                values.remove("department_user_id");
                values.remove("department_id");
            default:
        }
    }
}
