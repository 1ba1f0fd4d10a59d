/*
 * A bound service that starts a worker thread and a monitor thread on creation. onBind returns one
 * FileManagerBinder, built with this service when the service object is created, to each client.
 */
package cn.norvavio.work.dfssdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import cn.norvavio.work.dfssdk.ipc.binder.FileManagerCallback;

public class FileManagerService extends Service {

	FileMonitorThread monitorThread;

	FileWorkerThread taskThread;

	boolean ready = false;

	private FileManagerCallback binder = new FileManagerBinder(this);

	@Override
	public IBinder onBind(Intent intent) {
		Log.d("FileManagerService", "onBind");
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		taskThread = new FileWorkerThread();
		taskThread.start();

		monitorThread = new FileMonitorThread();
		monitorThread.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
