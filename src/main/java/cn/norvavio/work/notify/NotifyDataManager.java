package cn.norvavio.work.notify;

import android.os.AsyncTask;

import cn.norvavio.work.base.data.Session;
import cn.norvavio.work.base.datastorage.SessionStorage;

/**
 * @desc 通知信息同步
 */
public class NotifyDataManager {
    private static NotifyDataManager instance;
    private String tag  = "NotifyDataManager";
    private AppRecordUploader uploader;

    private NotifyDataManager() {
        createAppRecordUploader();
    }

    /**
     * Created on the first call; later calls return the same instance.
     */
    public static NotifyDataManager getInstance() {
        if (instance == null) {
            instance = new NotifyDataManager();
        }
        return instance;
    }

    private void createAppRecordUploader() {
        uploader = new AppRecordUploader();
    }

    public void refresh() {
        // The failure callback starts a fresh sync task, so every failed upload triggers another
        // full refresh.
        new SyncTask(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        }).execute();
    }

    class SyncTask extends AsyncTask<Void, Integer, Integer> {
        Runnable callback;

        public SyncTask(Runnable callback) {
            this.callback = callback;
        }

        protected Integer fetchInBackground(Void... params) {

            Session session = SessionStorage.getSession();
            // Without a session nothing is uploaded and the task yields null.
            if (session == null) return null;
            // Type 0 and type 1 records go out as two separate requests that share one failure
            // callback.
            uploader.uploadAppRecords(session.token, 0, callback);
            uploader.uploadAppRecords(session.token, 1, callback);
            return 0;
        }


        @Override
        protected Integer doInBackground(Void... params) {
            return fetchInBackground(params);
        }

        /**
         * Only hands the result to AsyncTask's default onPostExecute.
         */
        protected void publishResult(Integer result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onPostExecute(Integer result) {
            publishResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
