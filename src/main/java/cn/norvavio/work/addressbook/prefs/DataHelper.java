/*
 * Resolves the company id and the user's primary and root department ids. It reads them from
 * AddressBookSettings first and asks the contacts API only when they are unset. Whatever the
 * server returns is saved, so later calls stay local. getDepartmentId calls getCompanyId first, so
 * one department lookup can also fill in the company id and name.
 */
package cn.norvavio.work.addressbook.prefs;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import cn.norvavio.work.addressbook.network.api.AddressBookApiClient;
import cn.norvavio.work.base.contacts.addressbook.model.network.ServerCompany;
import cn.norvavio.work.base.contacts.addressbook.model.network.ServerDepartment;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.DepartmentResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ResultCompany;
import cn.norvavio.work.base.contacts.addressbook.team.AddressBookApi;
import cn.norvavio.work.base.util.EscapeUtils;

public class DataHelper {

    private static DataHelper instance;

    private DataHelper() {
    }

    /** The client of the contacts host of the settings loaded last (a later sign-in may change it). */
    private AddressBookApi companyApi() {
        return AddressBookApiClient.getInstance();
    }

    public static DataHelper getInstance() {
        // Lazily creates the single instance; the second null check inside the lock stops two
        // threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (DataHelper.class) {
                if (instance == null) {
                    instance = new DataHelper();
                }
            }
        }
        return instance;
    }

    @SuppressLint("LongLogTag")
    public String getDepartmentId() {
        String departmentId = AddressBookSettings.getInstance().getDepartmentId();
        String rootDepartmentId = AddressBookSettings.getInstance().getRootDepartment();
        // Called for its side effect of fetching and saving the company id and name when they are
        // not yet stored; its return value is unused.
        getCompanyId();
        // A stored department with an empty root, or the reverse, still triggers a fresh fetch,
        // and a successful fetch rewrites both values.
        if (TextUtils.isEmpty(departmentId) || TextUtils.isEmpty(rootDepartmentId)) {
            DepartmentResult result = companyApi().getPrimaryDept();
            if (!result.isSuccess()) {
                Log.e("DataHelper", "getDepartmentId fail :" + result.getErrorMessage());
                departmentId = null;
            } else {
                ServerDepartment serverDepartment = result.getDepartment();
                if (serverDepartment == null) {
                    Log.e("DataHelper", "serverDepartment null");
                    departmentId = null;
                } else {

                    departmentId = serverDepartment.getDepartmentId();
                    String path = serverDepartment.getPath();
                    AddressBookSettings.getInstance().setDepartmentId(departmentId);
                    // The first entry of the comma-separated path is taken as the root: for path
                    // "12,34,56" the root is "12". If that entry is empty or "0", the department
                    // itself is stored as the root.
                    String[] paths = path.split(",");
                    if (!TextUtils.isEmpty(paths[0]) && !paths[0].equals("0")) {
                        AddressBookSettings.getInstance().setRootDepartment(paths[0]);
                    } else {
                        AddressBookSettings.getInstance().setRootDepartment(departmentId);
                    }
                }
            }
        }
        // Null when the fetch failed or returned no department. Nothing is saved in those cases,
        // so the next call tries again.
        return departmentId;
    }

    /**
     * A stored 0 means the id is not yet known. On a null or failed result, 0 is returned and
     * nothing is stored, so a later call retries. On success, both the id and the name (with
     * entities unescaped) are saved.
     */
    public long getCompanyId() {
        long companyId = AddressBookSettings.getInstance().getCompanyId();
        if (companyId == 0) {
            ResultCompany resultCompany = companyApi().getCompany();
            if (resultCompany != null && resultCompany.isSuccess()) {
                ServerCompany company = resultCompany.getServerCompany();
                companyId = company.getCompanyId();
                AddressBookSettings.getInstance().setCompanyId(companyId);
                String companyName = EscapeUtils.unescapeEntities(company.getName());
                AddressBookSettings.getInstance().setCompanyName(companyName);
            }
        }
        return companyId;
    }
}
