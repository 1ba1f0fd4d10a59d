package cn.norvavio.cloud;

import cn.norvavio.cloud.vfs.ComponentRegistry;
import cn.norvavio.cloud.vfs.CreateFolderCallback;
import cn.norvavio.cloud.vfs.IFileComponent;
import cn.norvavio.cloud.vfs.ListCallback;
import cn.norvavio.work.appmarket.AppMarketTestApp;
import cn.norvavio.work.yunsdk.model.bean.GroupInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static cn.norvavio.cloud.CloudScreens.files;
import static cn.norvavio.cloud.CloudScreens.named;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The chat's "new cloud file" in a group chat: the chat group's cloud group is found through the
 * folder tree and the empty file made at its root.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatCloudFileTest {

    @Test
    public void emptyFileIsMadeInTheChatGroupsFolder() throws Exception {
        CloudScreens.signIn();
        String chat = CloudScreens.chatGroup("Design review", "1002", "1003");

        final IFileComponent[] group = new IFileComponent[1];
        final List<?>[] made = new List<?>[1];
        // as CloudFileInputProvider.createCloudFile does for a group conversation
        ComponentRegistry.getInstance().findGroupByContact(chat, "3", new CreateFolderCallback() {
            public void onCreateStarted(String id) {
            }

            public void onCreateFailed(String id, String error) {
                throw new AssertionError(error);
            }

            public void onCreateSucceeded(String id, IFileComponent component) {
                group[0] = component;
                CloudGroupManager.getInstance().createFolder(component.getGroupId(), "0", "Review notes.docx", new ListCallback() {
                    public void onListStarted(String listId) {
                    }

                    public void onListFailed(String listId, String error) {
                        throw new AssertionError(error);
                    }

                    public void onListSucceeded(String groupId, List<IFileComponent> list) {
                        made[0] = list;
                    }
                });
            }
        });
        AppMarketTestApp.waitFor(() -> made[0] != null);

        assertEquals("Review notes.docx", ((IFileComponent) made[0].get(0)).getName());
        GroupInfo cloudGroup = new GroupInfo();
        cloudGroup.setId(Long.parseLong(group[0].getGroupId()));
        assertNotNull(named(files(cloudGroup, 0), "Review notes.docx"));
    }
}
