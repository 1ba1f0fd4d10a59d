/*
 * Converts between the Uri strings of UriConfig and their uses: the get methods parse the
 * collection Uris, matchUri gives a Uri's match code, and getTableName maps that code to the table
 * name the direct database executor needs.
 */
package cn.norvavio.work.addressbook.database.uri;

import android.net.Uri;

/**
 * uri辅助类
 *
 */
public class UriHelper {

    /**
     * 获取部门的uri
     * @return
     */
    public static Uri getDepartmentUri() {
        return Uri.parse(UriConfig.departmentPath);
    }

    /**
     * 根据uri获取对应表名称
     * @param uri
     * @return
     */
    public static String getTableName(Uri uri) {
        String tableName = null;
        // Item and collection Uris map to the same table, so the id segment is not used here; for
        // example, .../user/42 and .../user both give user.
        int type = UriHelper.matchUri(uri);
        switch (type) {
            case UriConfig.DepartmentItemType:
            case UriConfig.DepartmentType:
                tableName = "deparment";
                break;
            case UriConfig.CompanyItemType:
            case UriConfig.CompanyType:
                tableName = "company";
                break;
            case UriConfig.UserItemType:
            case UriConfig.UserType:
                tableName = "user";
                break;
            case UriConfig.CompanyMemberType:
            case UriConfig.CompanyMemberItemType:
                tableName = "company_member";
                break;
            case UriConfig.FavoriteItemType:
            case UriConfig.FavoriteType:
                tableName = "favorite";
                break;
            case UriConfig.DepartmentUserType:
                tableName = "department_member";
                break;
            case UriConfig.WaterLevelType:
                tableName = "water_level";
                break;
        }

        // Null for the raw query Uri and for any Uri the matcher rejects; CommonDbExecutor treats
        // that as an error.
        return tableName;
    }

    public static int matchUri(Uri uri) {
        // Returns UriMatcher.NO_MATCH, -1, when no registered pattern fits.
        return UriConfig.uriMatcher.match(uri);
    }

    /**
     * 获取用户的Uri
     * @return
     */
    public static Uri getUserUri() {
        return Uri.parse(UriConfig.userPath);
    }

    /**
     * 获取公司和用户关联的Uri
     * @return
     */
    public static Uri getCompanyMemberUri() {
        return Uri.parse(UriConfig.companyMemberPath);
    }


    /**
     * 获取用户收藏的Uri
     * @return
     */
    public static Uri getFavoriteUri() {
        return Uri.parse(UriConfig.favoritePath);
    }

    /**
     * 获取部门成员的uri
     * @return
     */
    public static Uri getDepartmentMemberUri() {
        return Uri.parse(UriConfig.departmentMemberPath);
    }

    /**
     * 获取水位表的Uri
     * @return
     */
    public static Uri getWaterLevelUri() {
        return Uri.parse(UriConfig.waterLevelPath);
    }

    public static Uri getRawQueryUri() {
        // Only the collection form exists; ContentResolverExecutor.rawQuery sends its SQL to this
        // Uri.
        return Uri.parse(UriConfig.rawQueryPath);
    }
}
