/*
 * Connects the address-book module to the rest of the app as a single shared instance. logout and
 * clearCurrentUser reinitialize the per-user database and executor, then store the session token.
 * initSdk registers the service implementation and search API in AddressBookRepository.
 * registerCallback installs an AddressBookApi whose methods pass work to the file and conversation
 * searchers, the IM kit, the cloud client, and the team file browser. Team opening builds a
 * GroupInfo, fetches the full group over the network when its id is 0, and then starts
 * FileBrowserActivity.
 */
package cn.norvavio.work.addressbook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.norvavio.cloud.activity.FileBrowserActivity;
import cn.norvavio.cloud.client.CloudClient;
import cn.norvavio.work.addressbook.database.executor.DbExecutorHolder;
import cn.norvavio.work.addressbook.database.db.addressbook.access.DbManager;
import cn.norvavio.work.addressbook.prefs.AddressBookSettings;
import cn.norvavio.work.addressbook.manager.AddressBookNetworkManager;
import cn.norvavio.work.addressbook.convert.UserNodeConverter;
import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ConversationListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ConversationRecordListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.FileListResult;
import cn.norvavio.work.base.contacts.addressbook.model.ui.FileNode;
import cn.norvavio.work.base.contacts.addressbook.model.ui.SpaceNode;
import cn.norvavio.work.base.contacts.addressbook.model.ui.TeamNode;
import cn.norvavio.work.base.contacts.addressbook.model.ui.UserNode;
import cn.norvavio.work.base.contacts.addressbook.team.AddressBookRepository;
import cn.norvavio.work.base.contacts.addressbook.team.AddressBookService;
import cn.norvavio.work.base.contacts.addressbook.team.api.ApiCallback;
import cn.norvavio.work.base.contacts.addressbook.team.api.AddressBookApi;
import cn.norvavio.work.base.contacts.util.UiThreadExecutor;
import cn.norvavio.work.base.datastorage.SessionStorage;
import cn.norvavio.work.impub.chat.cache.UserInfoLoader;
import cn.norvavio.work.yunsdk.ClientException;
import cn.norvavio.work.yunsdk.ServiceException;
import cn.norvavio.work.yunsdk.callback.RequestCallback;
import cn.norvavio.work.yunsdk.model.bean.FileUserInfo;
import cn.norvavio.work.yunsdk.model.bean.GroupInfo;
import cn.norvavio.work.yunsdk.model.group.GetGroupByContactRequest;
import cn.norvavio.work.yunsdk.model.group.GetGroupByContactResult;
import cn.norvavio.work.yunsdk.model.space.MySpaceResult;
import cn.norvavio.work.yunsdk.model.space.SpaceListRequest;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.cache.userinfo.RongUserInfoManager;
import io.rong.imkit.model.Event;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

/**
 * 通讯录引擎类
 */

public class AddressbookEngine {

	private AddressbookEngine() {
	}

	/**
	 * Lazy holder: the instance is created when getInstance first touches this class, and JVM
	 * class initialization makes that creation thread-safe.
	 */
	private static class InstanceHolder {

		static AddressbookEngine instance = new AddressbookEngine();
	}

	public static AddressbookEngine getInstance() {
		return InstanceHolder.instance;
	}

	/**
	 * The token is read from the current session, and the database and executor are reinitialized
	 * for the uid passed in rather than the session's user. Only then is the token recorded.
	 */
	public void logout(String uid) {
		String sessionId = SessionStorage.getSession().token;
		DbManager.getInstance().init(BaseApplication.getInstance(), uid, true);
		DbExecutorHolder.getInstance().init(true, BaseApplication.getInstance());
		saveToken(sessionId);
	}

	/**
	 * A null or empty token changes nothing. A token that differs from the stored sid wipes all
	 * address-book settings before it is saved. For example, stored "a" and incoming "b" clears
	 * the settings and stores "b", while an incoming "a" keeps them.
	 */
	private void saveToken(String sessionId) {
		if (!TextUtils.isEmpty(sessionId)) {
			AddressBookSettings settings = AddressBookSettings.getInstance();
			String sid = settings.getCurrentSid();
			if (!sessionId.equals(sid)) {
				settings.clear();
			}
			settings.setCurrentSid(sessionId);
		}
	}

	/**
	 * Same steps as logout, but both uid and token come from the current session.
	 */
	public void clearCurrentUser() {
		String uid = SessionStorage.getSession().userid;
		String sid = SessionStorage.getSession().token;

		DbManager.getInstance().init(BaseApplication.getInstance(), uid, true);
		DbExecutorHolder.getInstance().init(true, BaseApplication.getInstance());
		saveToken(sid);

	}

	/**
	 * Shares this instance's lock with initSdk, so concurrent callers cannot both pass the check
	 * and register twice.
	 */
	public synchronized void initSdkIfNeeded() {
		if (!(AddressBookRepository.getInstance().isInitialized())) {
			AddressbookEngine.getInstance().initSdk();
		}
	}

	/**
	 * Unconditionally replaces both the service and the search API each time it is called.
	 */
	public synchronized void initSdk() {
		AddressBookRepository.getInstance().setService(new AddressbookServiceImpl());
		AddressBookRepository.getInstance().setSearchApi(new AddressBookNetworkManager());
	}

	/**
	 * Returns whatever service the repository holds. It is the implementation set here only after
	 * initSdk has run.
	 */
	public AddressBookService getSdk() {
		Log.d("AddressbookEngin", "getSdk");
		return AddressBookRepository.getInstance().getService();
	}

	/**
	 * Separate from initSdk, so the UI-facing callbacks are installed only when this is called.
	 */
	public void registerCallback() {
		AddressBookRepository.getInstance().setApi(nodeCallback);
	}

	/**
	 * The anonymous class reads fileSearchPresenter and conversationSearcher through the outer
	 * instance when each method runs. Their being declared below this field therefore does not
	 * matter.
	 */
	private final AddressBookApi nodeCallback = new AddressBookApi() {
		@Override
		public void searchFiles(int offset, int pageSize, String keyword, final ApiCallback<FileListResult> callback) {
			fileSearchPresenter.search(offset, pageSize, keyword, callback);
		}

		@Override
		public void openFile(final Activity activity, FileNode targetNode, boolean sendMode) {
			// In send mode a send dialog is shown and the file is not opened.
			if (sendMode) {
				FileSearchPresenter.createSendDialog(activity, targetNode).show();
				return;
			}
			fileSearchPresenter.openFile(activity, targetNode);
		}

		@Override
		public String getMatchMask(String text, String keyword, boolean isNaturalOrder) {
			return KeywordMatcher.getMatchMask(text, keyword, isNaturalOrder);
		}

		@Override
		public UserNode findUser(String userId) {
			// Looks in the IM kit's user cache first and falls back to UserInfoLoader only when
			// that returns null.
			UserInfo ui = RongUserInfoManager.getInstance().getUserInfo(userId);
			if (ui == null) {
				return UserNodeConverter.fromContactUserInfo(UserInfoLoader.getInstance().getUserInfo(userId));
			}
			return UserNodeConverter.fromRongUserInfo(ui);
		}

		@Override
		public void searchConversations(String keyword, ApiCallback<ConversationListResult> callback) {
			conversationSearcher.searchConversations(keyword, callback);
		}

		@Override
		public void openChat(final Context context, final int type, final String targetId, final int filesCount, final boolean isGroup, final String title) {
			// The int is mapped to a conversation type. Group chats wait 400 ms before starting
			// and others start at once. Another 400 ms after the conversation starts, a
			// JumpSpecialPositionEvent carrying filesCount is posted, but only if the IM context
			// exists.
			final Conversation.ConversationType cType = Conversation.ConversationType.setValue(type);
			UiThreadExecutor.getInstance().postDelayed(new Runnable() {

				@Override
				public void run() {
					UiThreadExecutor.getInstance().post(new Runnable() {

						@Override
						public void run() {
							RongIM.getInstance().startConversation(context, cType, targetId, title);
							UiThreadExecutor.getInstance().postDelayed(new Runnable() {
								@Override
								public void run() {
									if (RongContext.getInstance() != null) {
										RongContext.getInstance().getEventBus().post(new Event.JumpSpecialPositionEvent(filesCount));
									}
								}
							}, 400L);
						}
					});
				}
			}, isGroup ? 400L : 0L);
		}

		@Override
		public void searchMessages(String keyword, String targetId, int type, long startTime, int count, ApiCallback<ConversationRecordListResult> callback) {
			ConversationSearcher.searchMessages(keyword, targetId, type, startTime, count, callback);
		}

		@Override
		public void loadSpaces(final ApiCallback<SpaceNode> callback) {
			// Copies only the used and total figures from the result into a new SpaceNode.
			final SpaceListRequest request = new SpaceListRequest();
			CloudClient.getApiClient().send(request, new RequestCallback<SpaceListRequest, MySpaceResult>() {

				@Override
				public void onSuccess(SpaceListRequest spaceListRequest, MySpaceResult result) {
					SpaceNode spaceNode = new SpaceNode();
					spaceNode.setUsed(result.getUsed());
					spaceNode.setTotal(result.getTotal());
					callback.onSuccess(spaceNode);
				}

				@Override
				public void onError(SpaceListRequest spaceListRequest, ClientException e, ServiceException e1) {
				}
			});
		}

		@Override
		public void clearAll() {
			// Cancels any file search that is still pending.
			if (fileSearchPresenter != null) {
				fileSearchPresenter.cancel();
			}
		}

		@Override
		public void updateTeam(TeamNode targetNode, boolean isPrivate, Context context) {
			// Does not modify the team. It opens the team's file browser through openTeam.
			openTeam(targetNode, isPrivate, context);
		}

	};

	private FileSearchPresenter fileSearchPresenter = new FileSearchPresenter();
	private ConversationSearcher conversationSearcher = new ConversationSearcher();

	/**
	 * The team id is split on "_" and its second segment is parsed as the contacts id, so "t_42"
	 * gives 42. The resulting GroupInfo holds only name, creator avatar, contacts id and type.
	 */
	private void openTeam(TeamNode team, boolean isPrivate, Context context) {
		GroupInfo groupInfo = new GroupInfo();
		String[] idParts = team.getTeamId().split("_");
		groupInfo.setName(team.getName());
		FileUserInfo userInfo = new FileUserInfo();
		userInfo.setAvatar(team.getAvatar());
		groupInfo.setCreator(userInfo);
		groupInfo.setContactsId(Long.valueOf(idParts[1]));
		groupInfo.setContactsType(team.getTeamType());
		openGroup(groupInfo, isPrivate, context);
	}

	private void openGroup(final GroupInfo group, final boolean isPrivate, final Context context) {
		// An id of 0 means the group is not yet known. It is fetched by contacts id, and the
		// browser opens only when the result and its group info are both non-null.
		long contactsId = group.getId();
		if (contactsId == 0) {// 获取groupInfo
			fetchGroupInfo(group.getContactsId(), new RequestCallback<GetGroupByContactRequest, GetGroupByContactResult>() {

				@Override
				public void onSuccess(GetGroupByContactRequest request, GetGroupByContactResult result) {
					if (result != null && result.getGroupInfo() != null) {
						startFileBrowser(result.getGroupInfo(), isPrivate, context);
					}
				}

				@Override
				public void onError(GetGroupByContactRequest request, ClientException e, ServiceException e1) {
				}
			});
		} else {
			startFileBrowser(group, isPrivate, context);
		}
	}

	/**
	 * Private teams open nothing. context must be an Activity. The browser starts at parent 0 with
	 * the group's id and name, and it carries the file_id from the calling activity's intent
	 * (default 0). It also sets copy mode, and the result returns under request code 16.
	 */
	private void startFileBrowser(GroupInfo data, boolean isPrivate, Context context) {
		if (!isPrivate) {
			Intent intent = new Intent(context, FileBrowserActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("group_info", data);
			intent.putExtras(bundle);
			intent.putExtra("parent_id", 0L);
			intent.putExtra("group_id", data.getId());
			intent.putExtra("folder", data.getName());
			intent.putExtra("file_id", ((Activity) context).getIntent().getLongExtra("file_id", 0L));
			intent.putExtra("ACTIVITY_ALLDOC_ENTER_COPY_MODE", true);
			((Activity) context).startActivityForResult(intent, 16);
		}
	}

	/**
	 * The cloud API client sends the request and reports to the given callback.
	 */
	private void fetchGroupInfo(long id, RequestCallback<GetGroupByContactRequest, GetGroupByContactResult> callback) {
		GetGroupByContactRequest request = new GetGroupByContactRequest(id);
		CloudClient.getApiClient().send(request, callback);
	}
}
