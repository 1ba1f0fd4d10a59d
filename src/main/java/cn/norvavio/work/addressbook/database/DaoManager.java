package cn.norvavio.work.addressbook.database;

import cn.norvavio.work.addressbook.database.dao.CompanyMemberDao;
import cn.norvavio.work.addressbook.database.dao.DepartmentDao;
import cn.norvavio.work.addressbook.database.dao.DepartmentMemberDao;
import cn.norvavio.work.addressbook.database.dao.DepartmentUserDao;
import cn.norvavio.work.addressbook.database.dao.FavoriteDao;
import cn.norvavio.work.addressbook.database.dao.UserDao;
import cn.norvavio.work.addressbook.database.dao.WaterLevelDao;

/**
 * Hands out one lazily created instance of each DAO.
 */
public class DaoManager {

    private CompanyMemberDao companyMemberDao;

    private DepartmentDao companyDao;

    private FavoriteDao userDao;

    private UserDao groupDao;

    private DepartmentMemberDao departmentDao;

    private DepartmentUserDao teamDao;

    private WaterLevelDao syncStateDao;

    private DaoManager() {
    }

    public static DaoManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Created when the holder class loads, on the first getInstance call.
     */
    private static class SingletonHolder {
        private static DaoManager instance = new DaoManager();
    }

    /**
     * Getters are synchronized so that concurrent first calls still create a single DAO. Getter
     * names follow the field names, not the DAO types: getCompanyDao returns DepartmentDao,
     * getUserDao returns FavoriteDao, getGroupDao returns UserDao, getDepartmentDao returns
     * DepartmentMemberDao, getTeamDao returns DepartmentUserDao, and getSyncStateDao returns
     * WaterLevelDao.
     */
    public synchronized CompanyMemberDao getCompanyMemberDao() {
        if (companyMemberDao == null) {
            companyMemberDao = new CompanyMemberDao();
        }
        return companyMemberDao;
    }

    public synchronized DepartmentDao getCompanyDao() {
        if (companyDao == null) {
            companyDao = new DepartmentDao();
        }
        return companyDao;
    }

    public synchronized FavoriteDao getUserDao() {
        if (userDao == null) {
            userDao = new FavoriteDao();
        }
        return userDao;
    }

    public synchronized UserDao getGroupDao() {
        if (groupDao == null) {
            groupDao = new UserDao();
        }
        return groupDao;
    }

    public synchronized DepartmentMemberDao getDepartmentDao() {
        if (departmentDao == null) {
            departmentDao = new DepartmentMemberDao();
        }
        return departmentDao;
    }

    public synchronized DepartmentUserDao getTeamDao() {
        if (teamDao == null) {
            teamDao = new DepartmentUserDao();
        }
        return teamDao;
    }

    public synchronized WaterLevelDao getSyncStateDao() {
        if (syncStateDao == null) {
            syncStateDao = new WaterLevelDao();
        }
        return syncStateDao;
    }
}
