package cn.norvavio.start;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import cn.norvavio.cloud.impl.QingServiceBinder;
import cn.norvavio.cloud.impl.QingServiceManager;
import cn.norvavio.cloud.impl.WPSQingService;
import cn.norvavio.qing.sdk.QingService;
import cn.norvavio.qing.sdk.cloud.roaminglist.RoamingRecord;
import cn.norvavio.qing.sdk.cloud.task.ITaskCallback;
import cn.norvavio.qing.sdk.cloud.task.UploadState;
import cn.norvavio.qing.sdk.data.FileInfo;
import cn.norvavio.qing.sdk.data.GroupInfo;
import cn.norvavio.qing.sdk.data.NewFileItem;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.session.Session;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * An example client of the qing SDK, doing the part of its clients (the editors, which are not in
 * this tree): it binds WPSQingService in this process and, through the binder and the manager,
 * signs a user in, uploads the file named by the extra {@code file}, lists it in its group,
 * renames it, downloads it back into the cache and lists the roaming records, printing each
 * result. Run by the start (README):
 * {@code start cn.norvavio.start.QingExample user=alice password=alice123 file=<path> [rename=<name>]}.
 */
public class QingExample extends Activity implements ServiceConnection {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindService(new Intent(this, WPSQingService.class), this, BIND_AUTO_CREATE);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        try {
            run(((QingServiceBinder) binder).getService().getManager());
        } catch (Exception e) {
            System.out.println("qing: failed: " + e);
        }
        unbindService(this);
        finish();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    private void run(QingServiceManager manager) throws Exception {
        QingService qing = manager.getQingService();
        Session session = manager.login(getIntent().getStringExtra("user"), getIntent().getStringExtra("password"));
        System.out.println("qing: signed in: " + session.getUserId() + " " + session.getUser().nickname);

        File source = new File(getIntent().getStringExtra("file"));
        String name = source.getName();
        NewFileItem item = new Wait<NewFileItem>().value(cb -> qing.newCacheFile(source.getPath(), cb));
        CountDownLatch uploaded = new CountDownLatch(1);
        qing.registerFileUploadListener(item.fid, (id, otherId, state) -> {
            if (state.state == UploadState.SUCCESS || state.state == UploadState.CANCEL) {
                uploaded.countDown();
            }
        });
        new Wait<String>().value(cb -> qing.uploadFile(item.fid, "0", name, null, false, cb));
        uploaded.await(30, TimeUnit.SECONDS);
        String group = null;
        for (GroupInfo each : new Wait<ArrayList<GroupInfo>>().value(qing::getMyGroups)) {
            if ("private".equals(each.group_type)) {
                group = each.groupid;
            }
        }
        FileInfo file = listed(qing, group, name);
        System.out.println("qing: listed in group " + group + ": " + file.fname + ", " + file.fsize + " bytes, id " + file.fileid);

        String newName = getIntent().hasExtra("rename") ? getIntent().getStringExtra("rename") : "renamed-" + name;
        new Wait<Void>().value(cb -> qing.renameFile(file.fileid, newName, cb));
        System.out.println("qing: renamed: " + listed(qing, group, newName).fname);

        new Wait<Void>().value(cb -> qing.clearCache(false, cb));
        File copy = new Wait<File>().value(cb -> qing.openFile(file.fileid, false, "wps", true, cb));
        System.out.println("qing: downloaded: " + copy + ", byte-identical: "
                + Arrays.equals(Files.readAllBytes(source.toPath()), Files.readAllBytes(copy.toPath())));

        // the open is recorded as a roaming record on the server after it returns
        ArrayList<RoamingRecord> records = new ArrayList<>();
        for (int i = 0; i < 50 && records.stream().noneMatch(r -> newName.equals(r.getFname())); i++) {
            Thread.sleep(200);
            records = new Wait<ArrayList<RoamingRecord>>().value(cb -> qing.getRemoteRoamingRecordsByOpv(false, 0, 20, true, cb));
        }
        for (RoamingRecord record : records) {
            System.out.println("qing: roaming record: " + record.getFname() + ", file " + record.getFid() + ", opened " + new Date(record.getMtime() * 1000));
        }
    }

    private static FileInfo listed(QingService qing, String group, String name) throws Exception {
        for (FileInfo file : new Wait<ArrayList<FileInfo>>().value(cb -> qing.listGroupRootFiles(group, null, 0L, 50L, null, null, cb))) {
            if (name.equals(file.fname)) {
                return file;
            }
        }
        throw new IllegalStateException(name + " is not listed in group " + group);
    }

    /** Waits for one task's callback. */
    private static final class Wait<T> implements ITaskCallback<T> {
        private final CountDownLatch done = new CountDownLatch(1);
        private T value;
        private QingException error;

        interface Call<T> {
            void start(ITaskCallback<T> callback);
        }

        T value(Call<T> call) throws Exception {
            call.start(this);
            if (!done.await(30, TimeUnit.SECONDS)) {
                throw new IllegalStateException("no answer");
            }
            if (error != null) {
                throw error;
            }
            return value;
        }

        @Override
        public void onCancel() {
            done.countDown();
        }

        @Override
        public void onComplete(T value, QingException e) {
            this.value = value;
            this.error = e;
            done.countDown();
        }

        @Override
        public void onProgress(long current, long total) {
        }
    }
}
