package cn.norvavio.cloud;

import cn.norvavio.cloud.vfs.ComponentRegistry;
import cn.norvavio.cloud.vfs.CreateFolderCallback;
import cn.norvavio.cloud.vfs.IFileComponent;
import cn.norvavio.cloud.vfs.ListCallback;
import cn.norvavio.stub.backend.BackendServer;
import cn.norvavio.stub.backend.CloudModule;
import cn.norvavio.work.appmarket.AppMarketTestApp;
import cn.norvavio.work.yunsdk.model.bean.GroupInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import static cn.norvavio.cloud.CloudScreens.files;
import static cn.norvavio.cloud.CloudScreens.named;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The chat's "new cloud file" in a group chat: the chat group's cloud group is found through the
 * folder tree and the empty file made at its root. Two lookups whose answers overlap each report
 * their own contact's group. In a private chat, a group list that fails while the file waits for
 * the all-files root is reported.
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

    @Test
    public void overlappingLookupsKeepTheirOwnResults() throws Exception {
        CloudScreens.signIn();
        ComponentRegistry.getInstance().initRoots();
        Field field = CloudGroupManager.class.getDeclaredField("lock");
        field.setAccessible(true);
        final ReentrantLock lock = (ReentrantLock) field.get(CloudGroupManager.getInstance());
        final Object[] found = new Object[2];
        // both answers wait for the group list, 4201's (a person's group, type 2) first
        lock.lock();
        try {
            lookup("4201", "2", found, 0);
            AppMarketTestApp.waitFor(() -> lock.getQueueLength() == 1);
            lookup("4202", "3", found, 1);
            AppMarketTestApp.waitFor(() -> lock.getQueueLength() == 2);
        } finally {
            lock.unlock();
        }
        AppMarketTestApp.waitFor(() -> found[0] != null && found[1] != null);

        assertEquals("4201", ((IFileComponent) found[0]).getContactid());
        // 4202's group is a person's too, so no chat group is found for it
        assertTrue(String.valueOf(found[1]), found[1] instanceof String);
    }

    @Test
    public void privateChatsNewFileReportsAFailedGroupList() throws Exception {
        CloudScreens.signIn();
        ComponentRegistry.getInstance().initRoots();
        final String[] failed = new String[1];
        BackendServer.Handler server = CloudModule.qingFile;
        CloudModule.qingFile = r -> r.path.endsWith("/api/v3/groups") ? new BackendServer.Reply(403, "application/json",
                "{\"result\":\"PermissionDenied\",\"msg\":\"refused\"}".getBytes(StandardCharsets.UTF_8)) : server.handle(r);
        try {
            // as CloudFileInputProvider.createCloudFile does for a private conversation
            CloudGroupManager.getInstance().listFolder("Notes.docx", new ListCallback() {
                public void onListStarted(String listId) {
                }

                public void onListFailed(String listId, String error) {
                    failed[0] = error;
                }

                public void onListSucceeded(String groupId, List<IFileComponent> list) {
                    throw new AssertionError("made without its root");
                }
            });
            AppMarketTestApp.waitFor(() -> failed[0] != null);
        } finally {
            CloudModule.qingFile = server;
        }
        assertEquals("refused", failed[0]);
    }

    private static void lookup(String contact, String type, final Object[] found, final int at) {
        ComponentRegistry.getInstance().findGroupByContact(contact, type, new CreateFolderCallback() {
            public void onCreateStarted(String id) {
            }

            public void onCreateFailed(String id, String error) {
                found[at] = error;
            }

            public void onCreateSucceeded(String id, IFileComponent component) {
                found[at] = component;
            }
        });
    }
}
