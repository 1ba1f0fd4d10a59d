/*
 * A single, eagerly created instance that tracks upload notification messages in three lists
 * (uploading, succeeded, failed) and drives system notifications and toasts. Adding an upload
 * appends to the uploading list, records it as the latest message and refreshes the ongoing
 * notification. On success or failure a message is appended to the matching list, the uploading
 * entry with the same file id, group id and name is removed, a per-event notification is shown,
 * and the ongoing notification is refreshed; it is cancelled once no uploads remain. Every method
 * that changes a list is synchronized on the instance.
 */
package cn.norvavio.cloud.vfs;

import android.content.Intent;
import android.os.Bundle;

import cn.norvavio.cloud.R;
import cn.norvavio.cloud.activity.FileBrowserActivity;
import cn.norvavio.cloud.widget.gallery.PathItem;
import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.message.MessageNotifier;
import cn.norvavio.work.yunsdk.model.bean.FileInfo;
import cn.norvavio.work.yunsdk.model.bean.GroupInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UploadNotifyManager {

	private static UploadNotifyManager instance = new UploadNotifyManager();

	/**
	 * Only these entries are counted and named in the ongoing upload notification.
	 */
	private List<UploadFileNotifyMessage> uploadingMessages = new ArrayList<UploadFileNotifyMessage>();
	/**
	 * Collects successes until clearSuccessMessages runs; the success summary counts all of them.
	 */
	private List<UploadFileNotifyMessage> successMessages = new ArrayList<UploadFileNotifyMessage>();
	private List<UploadFileNotifyMessage> failedMessages = new ArrayList<UploadFileNotifyMessage>();

	/**
	 * The last message added through addUploadingFile. Until one exists, showUploadingNotification
	 * does nothing.
	 */
	private UploadFileNotifyMessage latestMessage;
	private UploadNotifyManager() {
	}
	
	/**
	 * A match needs the name, the file id and the group id all equal; rootID is compared against
	 * groupid. Returns the first match, or null.
	 */
	private UploadFileNotifyMessage findMessage(List<UploadFileNotifyMessage> msgList, String fileId, String rootID, String fileName) {
		UploadFileNotifyMessage msg = null;
		Iterator<UploadFileNotifyMessage> itr = msgList.iterator();
		while(itr.hasNext()) {
			msg = itr.next();
			if (msg.name.equals(fileName) && msg.fileid.equals(fileId) 
					&& rootID.equals(msg.groupid)) {
				break;
			}
			
			msg = null;
		}
		return msg;
	}
	
	/**
	 * Removes only the first matching message and returns it, or null when nothing matched.
	 */
	private UploadFileNotifyMessage removeMessage(List<UploadFileNotifyMessage> msgList, String fileId, String rootID, String fileName) {
		UploadFileNotifyMessage msg; 
		msg = findMessage(msgList, fileId, rootID, fileName);
		
		if (msg != null) {
			msgList.remove(msg);
		}
		
		return msg;
	}

	public static UploadNotifyManager getInstance() {
		return instance;
	}

	public synchronized void addUploadingFile(IFileComponent uploadingFile, String name) {
		// The message uses the component's parent id, id and group id; it carries no group info or
		// path.
		UploadFileNotifyMessage message = new UploadFileNotifyMessage(uploadingFile.getParentId(), uploadingFile.getComponentID(), uploadingFile.getGroupId(), name);
		uploadingMessages.add(message);
		latestMessage = message;
		showUploadingNotification();
	}
	
	public synchronized void removeFailedMessage(UploadFileNotifyMessage failedMessage) {
		// The failed message is matched by its file id, group id and name, not by identity.
		removeMessage(failedMessages, failedMessage.fileid, failedMessage.groupid, failedMessage.name);
	}
	
	public synchronized void addUploadingFile(FileInfo fileInfo, String name, GroupInfo groupInfo, ArrayList<PathItem> path) {
		UploadFileNotifyMessage message = new UploadFileNotifyMessage(
				String.valueOf(fileInfo.getParentid()), 
				String.valueOf(fileInfo.getId()), 
				String.valueOf(fileInfo.getGroupid()), 
				name, groupInfo, path);
		uploadingMessages.add(message);
		latestMessage = message;
		showUploadingNotification();
	}
	
	/**
	 * The intent carries the latest message and its path items. With uploads "a.txt" and "b.png",
	 * the text reads "a.txt， b.png" and the summary is formatted with the count 2. When the
	 * uploading list is empty, the pending notification is cancelled instead. The synchronized
	 * methods call this while holding the instance lock.
	 */
	public void showUploadingNotification() {
		if (latestMessage != null) {
			Intent intent = new Intent(BaseApplication.getInstance(),FileBrowserActivity.class);
			intent.putExtra("enter_from_notify", latestMessage);
			
			Bundle bundle = new Bundle();
			bundle.putSerializable("enter_from_notify_path", latestMessage.pathItems);
			intent.putExtras(bundle);
			
			if (uploadingMessages.size() > 0) {
				String summary = BaseApplication.getInstance().getResources().getString(R.string.cloud_file_uploading_notify, uploadingMessages.size());
				
				StringBuffer text = new StringBuffer("");
				for (int i = 0; i < uploadingMessages.size(); i++) {
					if (i > 0) {
						text.append("， ");
					}
					
					text.append(uploadingMessages.get(i).name);
				}
				MessageNotifier.getInstance().notifyUpdate(intent, summary, text.toString());
			} else {
				MessageNotifier.getInstance().cancelPending();
			}
		}
	}
	
	public synchronized void addFailedFile(IFileComponent failedFile, String name) {
		UploadFileNotifyMessage message = new UploadFileNotifyMessage(failedFile.getParentId(), failedFile.getComponentID(), failedFile.getGroupId(), name);
		failedMessages.add(message);
		
		// The uploading entry is removed before the refresh, so the ongoing count drops by one.
		removeMessage(uploadingMessages, failedFile.getComponentID(), failedFile.getGroupId(), name);
		showErrorNotification(message);
		
		showUploadingNotification();
	}
	
	public synchronized void removeUploadingMessage(UploadFileNotifyMessage uploadingMessage) {
		removeMessage(uploadingMessages, uploadingMessage.fileid, uploadingMessage.groupid, uploadingMessage.name);
	}
	
	public synchronized void addFailedFile(FileInfo fileInfo, String name, GroupInfo groupInfo, ArrayList<PathItem> path) {
		UploadFileNotifyMessage message = new UploadFileNotifyMessage(
				String.valueOf(fileInfo.getParentid()), 
				String.valueOf(fileInfo.getId()), 
				String.valueOf(fileInfo.getGroupid()), 
				name, groupInfo, path);
		failedMessages.add(message);
		
		// Ids are turned into strings the same way as at insertion, so the uploading entry added
		// for this FileInfo is found.
		removeMessage(uploadingMessages, String.valueOf(fileInfo.getId()), String.valueOf(fileInfo.getGroupid()), name);
		showErrorNotification(message);
		
		showUploadingNotification();
	}
	
	public synchronized void clearSuccessMessages() {
		// Resets the count and list of names shown in the next success summary.
		successMessages.clear();
	}
	
	public synchronized void addSuccessFile(IFileComponent uploadedFile, String name) {
		UploadFileNotifyMessage message = new UploadFileNotifyMessage(uploadedFile.getParentId(), uploadedFile.getComponentID(), uploadedFile.getGroupId(), name);
		successMessages.add(message);
		
		removeMessage(uploadingMessages, uploadedFile.getComponentID(), uploadedFile.getGroupId(), name);
		showSuccessNotification(message);
		
		showUploadingNotification();
	}
	
	public synchronized void addSuccessFile(FileInfo fileInfo, String name, GroupInfo groupInfo, ArrayList<PathItem> path) {
		UploadFileNotifyMessage message = new UploadFileNotifyMessage(
				String.valueOf(fileInfo.getParentid()), 
				String.valueOf(fileInfo.getId()), 
				String.valueOf(fileInfo.getGroupid()), 
				name, groupInfo, path);
		successMessages.add(message);
		
		// The match uses the FileInfo's id and group id as strings, as in the matching
		// addUploadingFile.
		removeMessage(uploadingMessages, String.valueOf(fileInfo.getId()), String.valueOf(fileInfo.getGroupid()), name);
		showSuccessNotification(message);
		
		showUploadingNotification();
	}
	
	/**
	 * Each call shows a toast and a notification listing every success collected since the last
	 * clear.
	 */
	private void showSuccessNotification(UploadFileNotifyMessage latestSuccessMessage) {
		Intent intent = new Intent(BaseApplication.getInstance(),FileBrowserActivity.class);
		intent.putExtra("enter_from_notify", latestSuccessMessage);
		if (successMessages.size() > 0) {
			String summary = BaseApplication.getInstance().getResources().getString(R.string.cloud_file_upload_success_notify, successMessages.size());
			StringBuffer text = new StringBuffer("");
			for (int i = 0; i < successMessages.size(); i++) {
				if (i > 0) {
					text.append("， ");
				}
				
				text.append(successMessages.get(i).name);
			}
			
			int resId = R.string.cloud_file_upload_success;
			ToastUtil.showToastRes(BaseApplication.getInstance(), resId);
			MessageNotifier.getInstance().notifyInvite(intent, summary, text.toString());
		}
	}
	
	/**
	 * The summary always uses the same fixed reason string, whatever the actual error; the
	 * description is the file name.
	 */
	private void showErrorNotification(UploadFileNotifyMessage latestErrorMessage) {
		Intent intent = new Intent(BaseApplication.getInstance(),FileBrowserActivity.class);
		intent.putExtra("enter_from_notify", latestErrorMessage);
		
		String summary = BaseApplication.getInstance().getResources().getString(R.string.cloud_file_upload_error_notify, "网络异常");
		String description = latestErrorMessage.name;
		MessageNotifier.getInstance().notifyWithNewId(intent, summary, description);
	}
}
