/*
 * Names the entries kept in contact storage; each key's stored name is the constant's own enum
 * name, so renaming a constant makes it read and write a different entry.
 */
package cn.norvavio.work.contact.common;

import cn.norvavio.work.base.datastorage.StorageKey;

public enum PersistentKey implements StorageKey {
    COMPANY_ID,
    MY_COMPANY_ID,
    COMPANY_NAME,

    DEPARTMENTS_WATER_LEVEL,

    MEMBERS_WATER_LEVEL,

    MEMBERS_VIEW_PERMISSION_COOKIE,

    DEPARTMENTS_VIEW_PERMISSION_COOKIE,

    MEMBERS_PACKAGE_VERSION,
    MEMBERS_PACKAGE_WATER_LEVEL,
    FAILED_DOWNLOAD_PACKAGE_ROW_COUNT,
    MEMBERS_PACKAGE_OFFSET,

    MAIN_WORK_DEPARTMENT_ID,
    TEAM_LIST;

    @Override
    public String getKeyName() {
        return name();
    }
}
