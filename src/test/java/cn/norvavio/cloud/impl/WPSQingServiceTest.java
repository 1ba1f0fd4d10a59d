package cn.norvavio.cloud.impl;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import cn.norvavio.qing.sdk.QingSdk;
import cn.norvavio.qing.sdk.QingService;
import cn.norvavio.qing.sdk.cloud.roaminglist.RoamingRecord;
import cn.norvavio.qing.sdk.cloud.task.ITaskCallback;
import cn.norvavio.qing.sdk.cloud.task.UploadState;
import cn.norvavio.qing.sdk.data.AccountUserInfo;
import cn.norvavio.qing.sdk.data.FileInfo;
import cn.norvavio.qing.sdk.data.GroupInfo;
import cn.norvavio.qing.sdk.data.NewFileItem;
import cn.norvavio.qing.sdk.data.QiNiuUploadAuthInfo;
import cn.norvavio.qing.sdk.exception.AccountApiError;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.net.NetworkClient;
import cn.norvavio.qing.sdk.session.Session;
import cn.norvavio.qing.sdk.transfer.QiNiuUploadState;
import cn.norvavio.qing.sdk.transfer.QiNiuUploader;
import cn.norvavio.work.appmarket.AppMarketTestApp;
import cn.norvavio.work.base.util.CompanySettingsUtils;

import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The qing SDK's jobs through WPSQingService, bound as Android binds it, on the backend
 * stand-in that the company settings point the SDK's servers at; and an empty file sent to a
 * QiNiu store, which the stand-in does not play.
 */
@RunWith(RobolectricTestRunner.class)
public class WPSQingServiceTest {
    private ServiceController<WPSQingService> controller;
    private QingServiceManager manager;
    private QingService qing;

    @Before
    public void bind() throws Exception {
        // signed in on the portal, which hands the company settings that name the servers
        String token = AppMarketTestApp.signIn("alice", "alice123").token;
        CompanySettingsUtils.getInstance().loadSettings(token, null);
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, WPSQingService.class);
        controller = Robolectric.buildService(WPSQingService.class, intent).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, WPSQingService.class), controller.get().onBind(intent));
        final IBinder[] bound = new IBinder[1];
        app.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                bound[0] = service;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        manager = ((QingServiceBinder) bound[0]).getService().getManager();
        qing = manager.getQingService();
    }

    @After
    public void unbind() {
        controller.destroy();
    }

    @Test
    public void bindingSetsTheSdkUpOnTheConfiguredServers() {
        assertEquals(CompanySettingsUtils.getInstance().getDocServerUrlMain(), QingSdk.getConfig().getLoginServer());
        assertEquals(CompanySettingsUtils.getInstance().getDocServerAccountUrl(), QingSdk.getAccountServer());
    }

    @Test
    public void signsInWithThePasswordAndRefusesAWrongOne() throws Exception {
        Session session = manager.login("alice", "alice123");
        assertEquals("1001", session.getUserId());
        assertEquals("Alice Wang", session.getUser().nickname);
        try {
            manager.login("alice", "nope");
            fail();
        } catch (AccountApiError e) {
            assertEquals("wrongPassword", e.getResult());
        }
    }

    @Test
    public void profileIsWrittenAndReadBack() throws Exception {
        Session session = manager.login("bob", "bob123");
        assertTrue(qing.updateUserNickname(session, "Bobby"));
        AccountUserInfo info = new Wait<AccountUserInfo>().value(cb -> qing.getUserInfo(cb));
        assertEquals("Bobby", info.nickname);
        assertEquals("Norvavio Demo Co.", info.getCompanyName());
    }

    @Test
    public void renamedFileIsListedUnderItsNewName() throws Exception {
        manager.login("alice", "alice123");
        FileInfo file = upload("draft.txt", "draft".getBytes(StandardCharsets.UTF_8));
        new Wait<Void>().value(cb -> qing.renameFile(file.fileid, "final.txt", cb));
        assertEquals(file.fileid, listed(file.groupid, "final.txt").fileid);
    }

    @Test
    public void fileMovedIntoANewGroupIsListedThere() throws Exception {
        manager.login("bob", "bob123");
        FileInfo file = upload("budget.txt", "42".getBytes(StandardCharsets.UTF_8));
        GroupInfo team = new Wait<GroupInfo>().value(cb -> qing.createGroup("Team", cb));
        new Wait<Void>().value(cb -> qing.moveFile(file.groupid, file.fileid, team.groupid, "0", cb));
        assertEquals(file.fileid, listed(team.groupid, "budget.txt").fileid);
    }

    @Test
    public void downloadBringsTheSameBytesIntoTheCache() throws Exception {
        manager.login("alice", "alice123");
        byte[] bytes = new byte[300 * 1024];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 31 + 7);
        }
        FileInfo file = upload("data.bin", bytes);
        new Wait<Void>().value(cb -> qing.clearCache(false, cb));
        File opened = new Wait<File>().value(cb -> qing.openFile(file.fileid, false, "wps", false, cb));
        assertTrue(opened.getPath().startsWith(RuntimeEnvironment.getApplication().getCacheDir().getPath()));
        assertArrayEquals(bytes, Files.readAllBytes(opened.toPath()));
    }

    @Test
    public void openedFileIsAmongTheRoamingRecords() throws Exception {
        manager.login("carol", "carol123");
        FileInfo file = upload("notes.txt", "roaming".getBytes(StandardCharsets.UTF_8));
        new Wait<File>().value(cb -> qing.openFile(file.fileid, false, "wps", true, cb));
        long until = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < until) {
            for (RoamingRecord record : new Wait<ArrayList<RoamingRecord>>().value(
                    cb -> qing.getRemoteRoamingRecordsByOpv(false, 0, 20, true, cb))) {
                if ("notes.txt".equals(record.getFname()) && record.isRemote()) {
                    return;
                }
            }
            Thread.sleep(200);
        }
        fail("no roaming record of notes.txt");
    }

    @Test
    public void emptyFileGoesUpToAQiNiuStoreWithNoBlocks() throws Exception {
        // a QiNiu store that makes the file from the block contexts posted to mkfile
        final String[] posted = new String[2];
        NetworkClient store = new NetworkClient(request -> {
            posted[0] = request.getUrl();
            posted[1] = EntityUtils.toString(request.getEntity());
            BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
            response.setEntity(new StringEntity("{\"sha1\":\"da39a3ee5e6b4b0d3255bfef95601890afd80709\"}"));
            return response;
        });
        QiNiuUploader uploader = new QiNiuUploader(store, new ByteArrayInputStream(new byte[0]), 0,
                new QiNiuUploadAuthInfo("up-token", 3600, "http://qiniu.store"));
        uploader.setUploadState(new QiNiuUploadState());
        assertEquals("da39a3ee5e6b4b0d3255bfef95601890afd80709", uploader.upload(null));
        assertEquals("http://qiniu.store/mkfile/0", posted[0]);
        assertEquals("", posted[1]);
    }

    /** Makes a cache file of the bytes, uploads it and finds it in the listing of its group. */
    private FileInfo upload(String name, byte[] bytes) throws Exception {
        File source = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Files.write(source.toPath(), bytes);
        NewFileItem item = new Wait<NewFileItem>().value(cb -> qing.newCacheFile(source.getPath(), cb));
        CountDownLatch done = new CountDownLatch(1);
        int[] state = new int[1];
        qing.registerFileUploadListener(item.fid, (id, otherId, st) -> {
            if (st.state == UploadState.SUCCESS || st.state == UploadState.CANCEL) {
                state[0] = st.state;
                done.countDown();
            }
        });
        new Wait<String>().value(cb -> qing.uploadFile(item.fid, "0", name, null, false, cb));
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertEquals(UploadState.SUCCESS, state[0]);
        String privateSpace = null;
        for (GroupInfo group : new Wait<ArrayList<GroupInfo>>().value(cb -> qing.getMyGroups(cb))) {
            if ("private".equals(group.group_type)) {
                privateSpace = group.groupid;
            }
        }
        return listed(privateSpace, name);
    }

    private FileInfo listed(String groupId, String name) throws Exception {
        for (FileInfo file : new Wait<ArrayList<FileInfo>>().value(
                cb -> qing.listGroupRootFiles(groupId, null, 0L, 50L, null, null, cb))) {
            if (name.equals(file.fname)) {
                return file;
            }
        }
        fail(name + " is not listed in group " + groupId);
        return null;
    }

    /** Waits for one task's callback. */
    private static final class Wait<T> implements ITaskCallback<T> {
        private final CountDownLatch latch = new CountDownLatch(1);
        private T value;
        private QingException error;

        interface Call<T> {
            void start(ITaskCallback<T> callback);
        }

        T value(Call<T> call) throws Exception {
            call.start(this);
            assertTrue(latch.await(20, TimeUnit.SECONDS));
            if (error != null) {
                throw error;
            }
            return value;
        }

        @Override
        public void onCancel() {
            latch.countDown();
        }

        @Override
        public void onComplete(T value, QingException e) {
            this.value = value;
            this.error = e;
            latch.countDown();
        }

        @Override
        public void onProgress(long current, long total) {
        }
    }
}
