/*
 * Defines the provider authority, the Uri strings for each table and a shared UriMatcher that maps
 * them to the int codes used by UriHelper and SelectionBuilder. The authority is built from the
 * application's package name, so every path constant and the matcher depend on
 * BaseApplication.getInstance() returning the application when this class is first loaded. Tables
 * with both forms get a collection code and an item code; department_member, rawquery and
 * water_level have only a collection code.
 */
package cn.norvavio.work.addressbook.database.uri;

import android.content.UriMatcher;
import android.text.TextUtils;

import cn.norvavio.work.base.BaseApplication;

/**
 * 管理所有的uri
 *
 */
public class UriConfig {

    /**
     * 部门表对应的uri匹配项
     */
    public final static int DepartmentItemType = 101;
    public final static int DepartmentType = 100;

    /**
     * 公司表对应的uri匹配项
     */
    public final static int CompanyType  = 103;
    public final static int CompanyItemType = 102;

    /**
     * 用户表对应的uri匹配项
     */
    public final static int UserType = 105;
    public final static int UserItemType = 104;

    /**
     * 公司用户对应表
     */
    public final static int CompanyMemberType = 107;
    public final static int CompanyMemberItemType = 106;

    /**
     * 收藏表对应的uri匹配项
     */
    public final static int FavoriteType = 108;
    public final static int FavoriteItemType = 109;

    /**
     * 部门成员对应的表
     */
    public final static int DepartmentUserType = 111;

    /**原始的查询的Uri*/
    public final static int RawQueryType = 110;

    /**
     * 水位表对应的uri匹配项
     */
    public final static int WaterLevelType = 150;

    /**
     * 获取contentprovider的authority
     * @return
     */
    public static String getAuthority() {
        // Example: a package name of com.example.app gives the authority
        // com.example.app.addressbook.AdressBookContendProviders; it is recomputed on each call.
        return getPackageNameOrDefault() + ".addressbook.AdressBookContendProviders";
    }

    /**
     * 获取程序的包名，或者默认的包名
     * @return
     */
    private static String getPackageNameOrDefault() {
        if(BaseApplication.getInstance().getPackageName() != null && !TextUtils.isEmpty(BaseApplication.getInstance().getPackageName())) return BaseApplication.getInstance().getPackageName();
        // Used when the package name is null or empty.
        return "cn.norvavio.work";
    }

    /**
     * 这里需要增加对应的ContentUri值，URIMATCHER规则
     */
    public final static String contentBaseUri = "content://"+getAuthority()+"/";

    /**
     * 部門表的Uri
     */
    public final static String departmentPath = contentBaseUri + "deparment";
    public final static String departmentItemPath = contentBaseUri + "deparment/%s";

    /**
     * 公司表的Uri
     */
    public final static String companyPath = contentBaseUri + "company";
    public final static String companyItemPath = contentBaseUri + "company/%s";

    /**
     * 用户表的Uri
     */
    public final static String userPath = contentBaseUri + "user";
    public final static String userItemPath = contentBaseUri + "user/%s";

    /**
     * 公司和用户的对应的Uri
     */
    public final static String companyMemberPath = contentBaseUri + "company_member";
    public final static String companyMemberItemPath = contentBaseUri + "company_member/%s";

    public final static String favoritePath = contentBaseUri + "favorite";
    public final static String favoriteItemPath = contentBaseUri + "favorite/%s";

    /**部门成员的uri*/
    public final static String departmentMemberPath = contentBaseUri + "department_member";

    /**
     * Has no table of its own; UriHelper.getTableName returns null for it.
     */
    public final static String rawQueryPath = contentBaseUri + "rawquery";

    public final static String waterLevelPath = contentBaseUri + "water_level";

    /**
     * Static initializers run in source order, so the matcher exists before the block below
     * registers patterns on it.
     */
    public final static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        uriMatcher.addURI(getAuthority(), "deparment/*", DepartmentItemType);
        uriMatcher.addURI(getAuthority(), "deparment", DepartmentType);
        uriMatcher.addURI(getAuthority(), "company/*", CompanyItemType);
        uriMatcher.addURI(getAuthority(), "company", CompanyType);
        uriMatcher.addURI(getAuthority(), "user/*", UserItemType);
        uriMatcher.addURI(getAuthority(), "user", UserType);
        uriMatcher.addURI(getAuthority(), "company_member/*", CompanyMemberItemType);
        uriMatcher.addURI(getAuthority(), "company_member", CompanyMemberType);
        uriMatcher.addURI(getAuthority(), "favorite", FavoriteType);
        uriMatcher.addURI(getAuthority(), "favorite/*", FavoriteItemType);
        uriMatcher.addURI(getAuthority(), "department_member", DepartmentUserType);
        uriMatcher.addURI(getAuthority(), "rawquery", RawQueryType);
        uriMatcher.addURI(getAuthority(), "water_level", WaterLevelType);
    }
}
