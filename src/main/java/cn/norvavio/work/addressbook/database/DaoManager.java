/*
 * Hands out one shared instance of each table DAO from a single process-wide manager. The manager
 * is built the first time getInstance reads it through a nested holder class. Each DAO is built
 * the first time its getter runs and is then kept for all later calls. All getters lock the same
 * manager object, so they run one at a time against each other as well as against repeat calls.
 */
package cn.norvavio.work.addressbook.database;

import cn.norvavio.work.addressbook.database.dao.CompanyMemberDao;
import cn.norvavio.work.addressbook.database.dao.DepartmentDao;
import cn.norvavio.work.addressbook.database.dao.DepartmentMemberDao;
import cn.norvavio.work.addressbook.database.dao.DepartmentUserDao;
import cn.norvavio.work.addressbook.database.dao.FavoriteDao;
import cn.norvavio.work.addressbook.database.dao.UserDao;
import cn.norvavio.work.addressbook.database.dao.WaterLevelDao;

public class DaoManager {

    private CompanyMemberDao companyMemberDao;

    private DepartmentDao departmentDao;

    private FavoriteDao favoriteDao;

    private UserDao userDao;

    private DepartmentMemberDao departmentMemberDao;

    private DepartmentUserDao departmentUserDao;

    private WaterLevelDao syncStateDao;

    /**
     * Private so that the holder's instance is the only one; callers go through getInstance.
     */
    private DaoManager() {
    }

    public static DaoManager getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        /**
         * The JVM initialises this holder class only when getInstance first reads the field, which
         * gives lazy creation without explicit locking.
         */
        private static DaoManager instance = new DaoManager();
    }

    /**
     * Getters are synchronized so that concurrent first calls still create a single DAO.
     * getSyncStateDao returns WaterLevelDao.
     */
    public synchronized CompanyMemberDao getCompanyMemberDao() {
        // The null check makes creation happen once; every later call returns the same object.
        if (companyMemberDao == null) {
            companyMemberDao = new CompanyMemberDao();
        }
        return companyMemberDao;
    }

    public synchronized DepartmentDao getDepartmentDao() {
        if (departmentDao == null) {
            departmentDao = new DepartmentDao();
        }
        return departmentDao;
    }

    public synchronized FavoriteDao getFavoriteDao() {
        if (favoriteDao == null) {
            favoriteDao = new FavoriteDao();
        }
        return favoriteDao;
    }

    public synchronized UserDao getUserDao() {
        if (userDao == null) {
            userDao = new UserDao();
        }
        return userDao;
    }

    public synchronized DepartmentMemberDao getDepartmentMemberDao() {
        if (departmentMemberDao == null) {
            departmentMemberDao = new DepartmentMemberDao();
        }
        return departmentMemberDao;
    }

    public synchronized DepartmentUserDao getDepartmentUserDao() {
        if (departmentUserDao == null) {
            departmentUserDao = new DepartmentUserDao();
        }
        return departmentUserDao;
    }

    public synchronized WaterLevelDao getSyncStateDao() {
        if (syncStateDao == null) {
            syncStateDao = new WaterLevelDao();
        }
        return syncStateDao;
    }
}
