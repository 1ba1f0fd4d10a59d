package cn.norvavio.work.base.contacts.addressbook.team.api;

import android.app.Activity;
import android.content.Context;

import cn.norvavio.work.base.contacts.addressbook.model.network.result.ConversationListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ConversationRecordListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.FileListResult;
import cn.norvavio.work.base.contacts.addressbook.model.ui.FileNode;
import cn.norvavio.work.base.contacts.addressbook.model.ui.SpaceNode;
import cn.norvavio.work.base.contacts.addressbook.model.ui.TeamNode;
import cn.norvavio.work.base.contacts.addressbook.model.ui.UserNode;

/**
 * Asynchronous operations report through ApiCallback instead of returning a value.
 */
public interface AddressBookApi {

    UserNode findUser(String companyId);

    String getMatchMask(String parentPath, String title, boolean isChildFolder);

    void clearAll();

    /**
     * Arguments are positional; EmptyAddressBookApi names the same slots userId and key.
     */
    void searchFiles(int departmentId, int size, String cursor, ApiCallback<FileListResult> callback);

    void openFile(Activity activity, FileNode file, boolean needCheckUpdate);

    void openChat(Context activity, int type, String name, int i, boolean integer, String second);

    void loadSpaces(ApiCallback<SpaceNode> callback);
    
    void updateTeam(TeamNode node, boolean isTeam, Context context);

    void searchConversations(String id, ApiCallback<ConversationListResult> callback);

    /**
     * Arguments are positional; EmptyAddressBookApi names these content, condition,
     * parentPathIndex, lastIndex and pageSize.
     */
    void searchMessages(String title, String time, int count, long activityId, int searchType,  ApiCallback<ConversationRecordListResult> teamResultCallback);
}
