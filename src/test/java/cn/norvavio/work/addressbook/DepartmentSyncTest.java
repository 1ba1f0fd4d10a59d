package cn.norvavio.work.addressbook;

import cn.norvavio.work.addressbook.database.db.addressbook.access.DbManager;
import cn.norvavio.work.addressbook.database.executor.DbExecutorHolder;
import cn.norvavio.work.appmarket.AppMarketTestApp;
import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.DepartmentListResult;
import cn.norvavio.work.base.contacts.addressbook.model.ui.DepartmentNode;
import cn.norvavio.work.base.contacts.addressbook.team.api.ApiCallback;
import cn.norvavio.work.base.data.Session;
import cn.norvavio.work.base.util.CompanySettingsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppMarketTestApp.class)
public class DepartmentSyncTest {

    /** The company's departments come from the server into the user's database and are read back from it. */
    @Test
    public void departmentsSyncIntoTheUsersDatabase() throws Exception {
        Session session = AppMarketTestApp.signIn("alice", "alice123");
        CompanySettingsUtils.getInstance().loadSettings(session.token, null);
        DbManager.getInstance().init(BaseApplication.getInstance(), session.userid, true);
        DbExecutorHolder.getInstance().init(true, BaseApplication.getInstance());
        AddressbookServiceImpl service = new AddressbookServiceImpl();

        List<String> remote = load(service, false);
        assertEquals("[Engineering, Sales]", remote.toString());
        AppMarketTestApp.waitFor(() -> load(service, true).size() == 2);
    }

    private static List<String> load(AddressbookServiceImpl service, boolean local) {
        final List<String> names = new ArrayList<>();
        final boolean[] done = new boolean[1];
        ApiCallback<DepartmentListResult> callback = new ApiCallback<DepartmentListResult>() {
            @Override
            public void onSuccess(DepartmentListResult result) {
                if (result.getDepartmentNodes() != null) {
                    for (DepartmentNode node : result.getDepartmentNodes()) {
                        names.add(node.getName());
                    }
                } else if (result.getDepartments() != null) {
                    for (cn.norvavio.work.base.contacts.addressbook.model.network.ServerDepartment d : result.getDepartments()) {
                        names.add(d.getName());
                    }
                }
                done[0] = true;
            }

            @Override
            public void onError(String errorMsg) {
                done[0] = true;
            }
        };
        if (local) {
            service.loadLocalDepartments("1", callback);
        } else {
            service.refreshDepartments("1", callback);
        }
        AppMarketTestApp.waitFor(() -> done[0]);
        return names;
    }
}
