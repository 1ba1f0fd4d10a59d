package cn.norvavio.work.base.contacts.addressbook.team;

import cn.norvavio.work.base.contacts.addressbook.model.network.result.DepartmentListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.DepartmentResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ResultBase;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ResultCompany;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.UserListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.StatusResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.FavoriteListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ParentDeptListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.DepartmentNodeListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.SearchUserListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.UserResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.UserDetailResult;

public interface AddressBookApi {


    ResultCompany getCompanyInfo();

    DepartmentNodeListResult syncContacts(String companyId, int limit, int timestamp);

    ParentDeptListResult getInviteByKey(String deptId);

    DepartmentListResult getEntryByKey(String entryKey);

    DepartmentResult getCompanyDetail();

    UserListResult searchUsersByKey(String keyWord);

    SearchUserListResult queryPagedContacts(String keyword, int page, int pageSize);

    ResultBase queryResultByStatus(int status, String isStar);

    UserListResult searchUserPage(String query, int offset, int limit);

    StatusResult getMemberListById(long id);

    StatusResult getMemberListWithName(long id, String name);

    UserResult getMemberInfo(long id);

    UserResult getMemberInfoByName(long id, String name);

    FavoriteListResult getCurrentUser();

    UserDetailResult getChatroomByKey(String chatroomKey);

    StatusResult getMemberList(long id);

    StatusResult getMemberListByName(long id, String name);
}
