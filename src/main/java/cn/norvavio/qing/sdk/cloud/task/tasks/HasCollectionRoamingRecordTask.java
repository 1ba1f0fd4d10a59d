/*
 * Answers whether the user has at least one collected roaming record. When a network is connected
 * it asks the server for a single collected item. If it is offline, or the server response is not
 * ok, it counts the first item of the local collected roaming list instead. No error from the
 * server call is thrown.
 */
package cn.norvavio.qing.sdk.cloud.task.tasks;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.norvavio.qing.sdk.QingAPI;
import cn.norvavio.qing.sdk.QingSdk;
import cn.norvavio.qing.sdk.cloud.roaminglist.RoamingListOperator;
import cn.norvavio.qing.sdk.cloud.task.TaskDef;
import cn.norvavio.qing.sdk.cloud.task.UserTask;
import cn.norvavio.qing.sdk.data.RoamingListInfo;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.net.ApiResponse;
import cn.norvavio.qing.sdk.session.Session;

public class HasCollectionRoamingRecordTask extends UserTask {
	@Override
	protected int getExecuteType() {
		return TaskDef.EXECUTE_NEUTRAL;
	}

	/**
	 * Returns true as soon as any NetworkInfo reports CONNECTED; a null ConnectivityManager or a
	 * null info array gives false.
	 */
	public boolean isNetworkAvailable() {
		boolean available = false;
		
		ConnectivityManager cm = (ConnectivityManager) QingSdk.getSdkContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// test for connection
		if (cm != null) {
			NetworkInfo[] infos = cm.getAllNetworkInfo();
			if (infos != null) {
				for (NetworkInfo info : infos) {
					if (info.getState() == NetworkInfo.State.CONNECTED) {
						available = true;
						break;
					}
				}
			}
		}
		
		return available;
	}

	@Override
	protected void onExecute(String userServer, Session session)
			throws QingException {
		if (isNetworkAvailable()) {
			// Offset 0 and count 1 are used because one item is enough to decide that the list is
			// non-empty.
			ApiResponse response = QingAPI.getCollectedRoamingFileInfos(userServer, session, null, 0L, 1L, null);
			if (response.isOk()) {
				setData(((RoamingListInfo)response.data).roamingInfos.size() > 0);
				return;
			}
		}
		
		// Reached when offline or when the server call failed; this local query uses the same
		// window of offset 0 and count 1.
		int count = RoamingListOperator.getCollectRoamingListItems(userServer, session, 0L, 1L).size();
		setData(count > 0);
	}
}
