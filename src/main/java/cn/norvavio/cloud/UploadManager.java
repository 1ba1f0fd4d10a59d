/*
 * Each upload goes through the same steps. upload() appends the caller's state to the pending list
 * for its folder key and marks it order 2. startUpload() then builds an overwriting SDK request,
 * starts it and stores the returned task under key and file id. SDK progress marks matching states
 * order 3, records their byte counts and posts 201. Success or error first looks up the state,
 * then cancels and drops the task, removes the pending entry and posts the final code. The
 * main-thread handler turns each code into a call on the listener from setListener.
 */
package cn.norvavio.cloud;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.Pair;

import cn.norvavio.cloud.client.CloudClient;
import cn.norvavio.cloud.client.CloudErrorMessage;
import cn.norvavio.cloud.presenter.FileListPresenter;
import cn.norvavio.work.yunsdk.ClientException;
import cn.norvavio.work.yunsdk.ServiceException;
import cn.norvavio.work.yunsdk.callback.ProgressListener;
import cn.norvavio.work.yunsdk.callback.RequestCallback;
import cn.norvavio.work.yunsdk.internal.YunTask;
import cn.norvavio.work.yunsdk.model.bean.FileInfo;
import cn.norvavio.work.yunsdk.model.upload.UploadFileRequest;
import cn.norvavio.work.yunsdk.model.upload.UploadFileResult;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Tracks upload state for each "groupId_parentId" folder key and passes SDK callbacks to the
 * single current listener on the main thread. The SDK calls back on its worker threads while the
 * UI thread starts and cancels uploads, so the methods that touch the static maps are synchronized.
 */
public class UploadManager implements RequestCallback<UploadFileRequest,UploadFileResult> ,ProgressListener<UploadFileRequest> {

    /**
     * Folder key to the states queued or uploading there; a key is removed once its list empties,
     * so containsKey means something is pending.
     */
    private static HashMap<String, ArrayList<FileListPresenter.ListState>> pendingUploads;
    /**
     * Holds the listener from the last setListener call; the handler and the SDK callbacks reread
     * its second element instead of trusting the listener field.
     */
    private Pair<String, FileListPresenter.Listener> listenerPair;
    private FileListPresenter.Listener listener;
    /**
     * Folder key to file id to running SDK task, so a cancel can reach the task by the ids in a
     * FileInfo or request.
     */
    private static HashMap<String, HashMap<Long, YunTask<UploadFileResult>>> uploadTasks;
    private static UploadManager instance;

    /**
     * Bound to the main looper, so listener calls run on the UI thread whichever thread posted.
     * Codes 202, 204 and 203 become onEvent codes 101, 103 and 102 with the whole args array.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            // Messages posted before any setListener call are dropped here.
            if (listenerPair==null) {
                return;
            }
            listener = listenerPair.second;
            if (listener == null) {
                return;
            }
            // Every sender puts the file id at index 0 as a boxed Long; the cast to long unboxes
            // it.
            Object[] args = (Object[]) msg.obj;
            long fileId = (long) args[0];
            switch (msg.what) {
                case 201: // progress
                    // Index 1 is the bytes sent so far and index 2 the total, as posted by
                    // onProgress.
                    long finish = (long) args[1];
                    long total = (long) args[2];
                    listener.onRange(fileId, finish, total);
                    break;
                case 202: // upload succeeded
                    listener.onEvent(args, 101);
                    break;
                case 204: // upload failed
                    listener.onEvent(args, 103);
                    break;
                // From cancelPending the array holds only the file id; from onError it also holds
                // the error text and the state.
                case 203: // upload canceled
                    listener.onEvent(args, 102);
                    break;
            }
        }
    };

    /**
     * The constructor is private, so any instance method runs after this call has created both
     * static maps.
     */
    public static UploadManager getInstance(){
        if (instance == null){
            instance = new UploadManager();
        }
        if (pendingUploads == null) {
            pendingUploads = new HashMap<>();
        }
        if (uploadTasks == null) {
            uploadTasks = new HashMap<>();
        }
        return instance;
    }

    private UploadManager(){}

    /**
     * For example groupId 12 and nodeId 345 give "12_345"; callers pass a parent folder id as
     * nodeId.
     */
    public static String buildKey(long groupId, long nodeId) {
        StringBuilder builder = new StringBuilder();
        builder.append(String.valueOf(groupId));
        builder.append("_");
        builder.append(String.valueOf(nodeId));
        return builder.toString();
    }

    private void removeTaskFor(final UploadFileRequest request){
        removeTask(request.getGroupId(),request.getParentId(),request.getFileId());
    }

    private void removeTaskByInfo(final FileInfo file) {
        removeTask(file.getGroupid(), file.getParentid(),
                file.getFileid());
    }

    /**
     * Unknown ids do nothing. A found task is cancelled before removal, and the inner map is
     * dropped when empty.
     */
    private void removeTask(long groupId, long parentId, long fileId) {
        String key = buildKey(groupId, parentId);
        if (uploadTasks.containsKey(key)) {
            HashMap<Long, YunTask<UploadFileResult>> tasks = uploadTasks.get(key);
            YunTask<UploadFileResult> task = tasks.get(fileId);
            if (task != null) {
                task.cancel();
            }
            tasks.remove(fileId);
            if (tasks.size() == 0) {
                uploadTasks.remove(key);
            }
        }
    }


    private void cancelTaskFor(final UploadFileRequest request) {
        cancelPending(request.getGroupId(), request.getParentId(), request.getFileId());
    }

    private Handler getHandler(){
        return handler;
    }

    /**
     * The listener gets onData before the SDK call starts. A second start with the same file id
     * replaces the stored task.
     */
    private YunTask<UploadFileResult> startUpload(FileListPresenter.ListState file) {
        FileInfo fileinfo = file.getFile();
        long groupId = fileinfo.getGroupid();
        long parentId = fileinfo.getParentid();
        UploadFileRequest request = new UploadFileRequest(groupId, parentId,
                file.getName(), fileinfo.getFname(),"ks3",null, CloudClient.getApiClient());
        // This object receives both the progress callbacks and the result callbacks of the
        // request.
        request.setProgressCallback(this);
        request.setOverwrite(true);
        request.setFileId(file.getFileId());
        if (listener!=null) {
            listener.onData(file);
            Log.d("ARRAYSIZE",
                    "generateUploadTask: path size: " + file.getPathItems().size());
        }
        YunTask<UploadFileResult> uploadTask = CloudClient.getApiClient().uploadFile(request, this);
        if (uploadTasks != null) {
            String key = buildKey(groupId, parentId);
            HashMap<Long, YunTask<UploadFileResult>> tasks = uploadTasks.get(key);
            if (tasks == null) {
                tasks = new HashMap<>();
                uploadTasks.put(key, tasks);
            }
            tasks.put(file.getFileId(), uploadTask);
        }
        return uploadTask;
    }

    /**
     * Returns the live pending state with this file id. If none is found, it returns a new state
     * whose FileInfo holds the request's ids and name; that new state is not added to the map.
     */
    private FileListPresenter.ListState getOrCreatePending(UploadFileRequest request){
        long groupId = request.getGroupId();
        long parentId = request.getParentId();
        long fileId = request.getFileId();
        String key = buildKey(groupId, parentId);
        FileListPresenter.ListState state = null;
        boolean isExist = false;
        if (pendingUploads.containsKey(key)) {
            ArrayList<FileListPresenter.ListState> files = pendingUploads.get(key);
            for (FileListPresenter.ListState file : files) {
                if (file.getFileId() == fileId) {
                    state = file;
                    isExist = true;
                    break;
                }
            }
        }
        if (!isExist) {
            state = new FileListPresenter.ListState();
            FileInfo f = new FileInfo();
            f.setFileid(fileId);
            f.setGroupid(groupId);
            f.setParentid(parentId);
            f.setFname(request.getName());
            state.setFile(f);
        }
        return state;
    }

    /**
     * Removes the first state with this file id and drops the key when its list empties. It then
     * posts 203 with only the file id, even when nothing matched.
     */
    private void cancelPending(long groupId, long nodeId, long fileId) {
        String key = buildKey(groupId, nodeId);
        if (pendingUploads.containsKey(key)) {
            ArrayList<FileListPresenter.ListState> files = pendingUploads.get(key);
            for (FileListPresenter.ListState file : files) {
                if (file.getFileId() == fileId) {
                    // The break is needed: after remove, the for-each iterator would throw
                    // ConcurrentModificationException on its next step.
                    files.remove(file);
                    break;
                }
            }
            if (files.size() == 0) {
                pendingUploads.remove(key);
            }
        }
        sendMessage(new Object[]{fileId}, 203);
    }

    /**
     * Duplicates are not checked, so calling twice with one state lists it twice and starts two
     * SDK uploads.
     */
    public synchronized YunTask<UploadFileResult> upload(FileListPresenter.ListState file) {
        String key = buildKey(file.getFile().getGroupid(), file.getFile().getParentid());
        ArrayList<FileListPresenter.ListState> files;
        if (pendingUploads.containsKey(key)) {
            files = pendingUploads.get(key);
        } else {
            files = new ArrayList<>();
        }
        files.add(file);
        file.setOrder(2);

        // Only needed for a new list; an existing list is already the mapped one.
        pendingUploads.put(key, files);

            return startUpload(file);

    }

    /**
     * Only one listener is held, and the handler does not compare keys. Events for uploads in any
     * folder therefore reach the listener of the folder registered last.
     */
    public void setListener(long groupId, long nodeId, FileListPresenter.Listener listener) {
        String k = buildKey(groupId, nodeId);
        listenerPair = Pair.create(k, listener);
        this.listener = listener;
    }

    /**
     * The SDK task is cancelled before the pending state is removed and the cancel event is
     * posted.
     */
    public synchronized void cancelFileUpload(final FileInfo file) {
        long groupId = file.getGroupid();
        long nodeId = file.getParentid();
        removeTaskByInfo(file);
        cancelPending(groupId, nodeId, file.getFileid());
    }

    private void sendMessage(Object obj, int what) {
        Message ms = new Message();
        ms.what = what;
        ms.obj = obj;
        getHandler().sendMessage(ms);
    }

    @Override
    public synchronized void onProgress(UploadFileRequest request, long currentSize, long totalSize) {
        listener = listenerPair.second;
        String key = buildKey(request.getGroupId(), request.getParentId());
        ArrayList<FileListPresenter.ListState> l = pendingUploads.containsKey(key)
                ? pendingUploads.get(key) : new ArrayList<FileListPresenter.ListState>();
        for (FileListPresenter.ListState s : l) {
            if (s.getFileId() == request.getFileId()) {
                s.setStart(currentSize);
                s.setEnd(totalSize);
                s.setOrder(3);
                Log.d("ARRAYSIZE","onProgress: path size: " + s.getPathItems().size());
            }
        }
        sendMessage(new Object[]{request.getFileId(), currentSize, totalSize}, 201);
    }

    @Override
    public synchronized void onError(UploadFileRequest request, ClientException clientException, ServiceException serviceException) {
        // Must run before cancelTaskFor: after that the live state is gone, and a detached copy
        // would be returned.
        FileListPresenter.ListState s = getOrCreatePending(request);
        removeTaskFor(request);
        cancelTaskFor(request);
        listener = listenerPair.second;
        CloudErrorMessage msg = new  CloudErrorMessage(clientException,serviceException);
        String content = msg.getMessage();
        // A cancelled request posts 203 instead of 204; both carry the text built from the two
        // exceptions.
        if (clientException != null && clientException.isCanceled()) {
            sendMessage(new Object[]{request.getFileId(), content, s}, 203);
        } else {
            sendMessage(new Object[]{request.getFileId(), content, s}, 204);
        }
    }

    @Override
    public synchronized void onSuccess(UploadFileRequest request, UploadFileResult result) {
        // Looked up before cancelTaskFor removes it, so the listener gets the live state.
        final FileListPresenter.ListState s = getOrCreatePending(request);
        Log.d("ARRAYSIZE", "onSuccess: path size: " + s.getPathItems().size());
        removeTaskFor(request);
        cancelTaskFor(request);
        listener = listenerPair.second;
        sendMessage(new Object[]{request.getFileId(), result, s}, 202);
    }

    /**
     * Returns a copy of the list, which the UI thread can read while SDK callbacks change the
     * list; its states are the live ones. Returns null when the folder has nothing pending.
     */
    public synchronized ArrayList<FileListPresenter.ListState> getPendingUploads(long groupId, long nodeId) {
        String key = buildKey(groupId, nodeId);
        if (pendingUploads.containsKey(key)) {
            return new ArrayList<>(pendingUploads.get(key));
        }
        return null;
    }
}
