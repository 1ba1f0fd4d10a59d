/*
 * Builds, sends and interprets chatroom operations against the IM server, and keeps a local
 * database copy in step. The operation code chosen in the constructor (0 add, 1 delete, 2 get, 3
 * update, 4 update without notice) picks the endpoint and form parameters, and later decides how
 * the request is executed and saved. For a get, prepare first reads the stored chatroom into
 * pendingResult and sets the request type from whether that read worked; deliverResult then passes
 * either that cached chatroom or a fresh database read to the holder. A network reply is streamed
 * through a JsonReader by handleResponse, and saveChatroomResult writes or deletes the stored
 * copy.
 */
package cn.norvavio.work.impub.network.requests;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import cn.norvavio.work.base.contacts.dataloader.IResponseCtrl.State;
import cn.norvavio.work.base.contacts.dataloader.RequestBase;
import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;
import cn.norvavio.work.base.contacts.util.ContactUriBuilder;
import cn.norvavio.work.base.util.http.OkHttpManager;
import cn.norvavio.work.base.util.log.FliedDef;
import cn.norvavio.work.base.util.log.LogHelper;
import cn.norvavio.work.impub.network.bean.Chatroom;
import cn.norvavio.work.impub.network.request.ChatroomHolder;
import cn.norvavio.work.impub.provider.EChatProvider;
import cn.norvavio.work.impub.team.database.TeamDao;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

public class ChatroomRequest extends AppBaseRequest {

	/**
	 * Chatroom read from the database in prepare for a get; consumed and cleared by deliverResult.
	 */
	private ChatroomHolder pendingResult;
	private String chatroomId;
	private int operation = -1;
	private boolean localOnly = false;
	private boolean fetchMembers;

	@Override
	protected Uri baseUrl() {
		// Content URI of this chatroom's row, with chatroomId appended as the item id;
		// loadChatroomFromDb uses it as the lookup key.
		return ContactUriBuilder.buildIdUriFromString(
				Uri.parse("content://cn.norvavio.work.echat/chatrooms/item/"),
				chatroomId);
	}

	@Override
	public boolean shouldCache() {
		return localOnly;
	}

	/**
	 * Construct a request for team operation
	 * 
	 * @param op
	 * @param chatroom
	 */
	public ChatroomRequest(int op, Chatroom chatroom) {
		LogHelper.logDebug(FliedDef.NETWORK, "opt:" + op);
		// Rejected before any field is set, because every branch below reads the chatroom.
		if (chatroom == null) {
			throw new IllegalArgumentException("Chatroom can not be NULL");
		}

		operation = op;
		chatroomId = chatroom.getId();
		// the id parameter
		addStringParam("id", chatroom.getId());

		switch (op) {
		// Case 0 has no break and falls into case 3, so add and update share one parameter block;
		// only add also sends userIds, and each gets its own URL.
		case 0:
			
		case 3:
			if(op == 0){
				url = String.format(IM_BASE_URL, "/chatroom/add");
				addParam("userIds", chatroom.getUserIds());
			}else{
				url = String.format(IM_BASE_URL, "/chatroom/update");
			}
			// the admin parameter
			addParam("admin", chatroom.getAdmin());
			// the subject param
			addStringParam("subject", chatroom.getSrcSubject());
			// the memberExitEnabled param
			addParam("memberExitEnabled", chatroom.getMemberExitEnabled());
			// the memberInviteEnable param
			addParam("memberInviteEnabled", chatroom.getMemberInviteEnabled());
			// the avatar
			addStringParam("avatar", chatroom.getRealAvatar());
			// the description
			addStringParam("description", chatroom.getDescription());
			break;
		case 2:
			url = String.format(IM_BASE_URL, "/chatroom/get");
			// Offset 0 and limit 0 are sent as fixed values for the single-chatroom get.
			addParam("offset", 0);
			addParam("limit", 0);
			break;
		case 1:
			url = String.format(IM_BASE_URL, "/chatroom/delete");
			break;
		case 4:
			url = String.format(IM_BASE_URL, "/chatroom/update-without-notice");
			addParam("admin", chatroom.getAdmin());
			// the subject param
			addStringParam("subject", chatroom.getSrcSubject());
			// the memberExitEnabled param
			addParam("memberExitEnabled", chatroom.getMemberExitEnabled());
			// the memberInviteEnable param
			addParam("memberInviteEnabled", chatroom.getMemberInviteEnabled());
			// the avatar
			addStringParam("avatar", chatroom.getRealAvatar());
			// the description
			addStringParam("description", chatroom.getDescription());
			break;

		}
	}

	@Override
	protected Response execute(Request request)
			throws IOException {
		// Only a get goes straight to the shared OkHttp client; every other operation goes through
		// the parent's execute.
		if (operation == 2) {
			return OkHttpManager.getClient().execute(request);
		}

		return super.execute(request);
	}

	/**
	 * Uses the chatroom from prepare only when it is present, ok and has data; otherwise it reads
	 * the database again into the caller's holder. Clearing pendingResult afterwards stops a later
	 * delivery from reusing it.
	 */
	protected void deliverResult(Context context, ChatroomHolder holder) {
		do {
			if (pendingResult == null || !pendingResult.hasData()
					|| !pendingResult.isOk()) {
				loadChatroomFromDb(holder);
				break;
			}

			holder.setChatroom(pendingResult.getChatroom());
		} while (false);

		pendingResult = null;
	}

	@Override
	protected void onResponse(Response response, ResultBase2 r) {
		handleResponse(response, (ChatroomHolder) r);
	}

	@Override
	protected boolean loadLocal(Context context, ResultBase2 r) {
		return saveChatroomResult(context, (ChatroomHolder) r);
	}

	@Override
	protected void requestNetwork(Context context, ResultBase2 r) {
		deliverResult(context, (ChatroomHolder) r);
	}

	@Override
	public void prepare(Context context) {

		// overrides prepare for query
		if (operation == 2) {

			pendingResult = new ChatroomHolder();
			loadChatroomFromDb(pendingResult);
			if (pendingResult.isOk() && pendingResult.hasData()) {
				setRequestType(RequestBase.RequestFlags.FLAG_FIRST);
			} else {
				setRequestType(RequestBase.RequestFlags.FLAG_SECOND);
			}
		}
	}
	/**
	 * Maps a server errorCode to a holder state. Code 0 leaves the holder unchanged. The token
	 * codes (-1000, -1001, -1006, -1007) also call onErrorCode. Codes -11, -4002 and -4003 also
	 * call retry(1). Any code not listed becomes UNKNOWN_THROWABLE.
	 */
	private void handleErrorCode(int code, ChatroomHolder holder) {
		switch (code) {
		case 0:
			break;
		case -1000:
			holder.setState(State.INVALID_TOKEN);
			onErrorCode(code);
			break;
		case -7:
			holder.setState(State.UNKNOWN_THROWABLE);
			break;
		case -11:
			holder.setState(State.EMPTY_RESULT_DATA_ACCESS_EXCEPTION);
			retry(1);
			break;
		case -1005:
			holder.setState(State.THIRD_PART_ERROR);
			break;
		case -5:
			holder.setState(State.ILLEGAL_ARGUMENT);
			break;
		case -1008:
			holder.setState(State.DEVICE_IN_BLACKLIST);
			break;
		case -1001:
			holder.setState(State.TOKEN_EXPIRED);
			onErrorCode(code);
			break;
		case -1006:
			holder.setState(State.ERASED_TOKEN);
			onErrorCode(code);
			break;
		case -3002:
			holder.setState(State.USER_ALREADY_EXIST);
		    break;
		case -1002:
			holder.setState(State.USER_NOT_EXIST);
		    break;
		case -4001:
			holder.setState(State.DEPARTMENT_NOT_FOUND);
			break;
		case -4002:
			holder.setState(State.TARGET_USER_INVISIBLE);
			retry(1);
			break;
		case -4003:
			holder.setState(State.TARGET_DEPARTMENT_INVISIBLE);
			retry(1);
			break;
		case -11002:
			holder.setState(State.USER_INVISIBLE_SUBSCRIBE);
			// followed by the generic error state
			holder.setState(State.UNKNOWN_THROWABLE);
			break;
		case -8001:
			holder.setState(State.NOTIFICATION_IM_ERROR);
			break;
		case -3001:
			holder.setState(State.CONTACT_NOT_FOUND);
			break;
		case -1007:
			holder.setState(State.TOKEN_LOGOUT);
			onErrorCode(code);
			break;
		default:
			holder.setState(State.UNKNOWN_THROWABLE);
		}

	}

	/**
	 * Fills holder with the stored chatroom, or with null when the query returns no cursor or no
	 * rows. An exception while reading columns is printed, and the partly filled chatroom is still
	 * handed on.
	 */
	private void loadChatroomFromDb(ChatroomHolder holder) {

		Uri uri = baseUrl();

		Uri uUri = uri;
		Cursor c = EChatProvider.getInstance().queryDefault(uUri);
		Cursor cMembers = null;

		Chatroom chatroom = null;
		do {
			if (c == null || c.getCount() == 0) {
				break;
			}
			int idxDisplayName = c.getColumnIndex("display_name");
			int idxAvatar = c.getColumnIndex("avatar");
			int idxPortrait = c.getColumnIndex("portrait_path");
			int idxAdmin = c.getColumnIndex("admin");
			int idxDescription = c.getColumnIndex("description");
			int idxUserCount = c.getColumnIndex("user_count");
			int idxChatRoomType = c.getColumnIndex("chatroom_type");
			chatroom = new Chatroom();
			try {
				if (c.moveToFirst()) {
					chatroom.setId(this.chatroomId);
					chatroom.setSubject(c.getString(idxDisplayName));
					String avatar = c.getString(idxAvatar);
					// An empty avatar column falls back to portrait_path, so a chatroom with only
					// a local portrait still gets an image.
					if (TextUtils.isEmpty(avatar))
						avatar = c.getString(idxPortrait);
					chatroom.setAvatar(avatar);
					chatroom.setAdmin(c.getString(idxAdmin));
					chatroom.setDescription(c.getString(idxDescription));

					long l = c.getLong(idxUserCount);
					// A stored count of 0 or less is not copied, which leaves the Chatroom's own
					// default user count in place.
					if (l > 0) {
						chatroom.setUserCount(l);
					}
					int type = c.getInt(idxChatRoomType);
					chatroom.setChatRoomType(type);
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				c.close();
			}

		} while (false);

		// load members
		do {
			// Members are read only when fetchMembers is set and the chatroom row was found.
			if (!fetchMembers || chatroom == null) {
				break;
			}
			Uri memberUri = Uri.parse("content://cn.norvavio.work.echat/gm_map/member_id/");
			Uri tmpUri = ContactUriBuilder.buildIdUriFromString(memberUri,
					this.chatroomId);
			cMembers = EChatProvider.getInstance().query(tmpUri, null, null,
					null, null);
			if (cMembers == null)
				break;

			try {
				if (cMembers.getCount() <= 0)
					break;

				int idx = cMembers.getColumnIndex("member_id");
				// When the member_id column is absent (index -1), userIds is left as it is rather
				// than set to an empty array.
				if (idx != -1) {
					int count = cMembers.getCount();
					ArrayList<String> list = new ArrayList<String>(count);
					while (cMembers.moveToNext()) {
						String id = cMembers.getString(idx);
						list.add(id);
					}

					String[] userIds = new String[list.size()];
					list.toArray(userIds);

					chatroom.setUserIds(userIds);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} while (false);

		// The member cursor is closed here, after the loading block, because the early breaks skip
		// any close inside it.
		try {
			if (cMembers != null)
				cMembers.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		holder.setChatroom(chatroom);
	}

	/**
	 * Sets one chatroom field from the JSON value named name. Names it does not know are skipped
	 * with skipValue, so the reader stays on the next name.
	 */
	private void readChatroomField(Chatroom chatroom, JsonReader reader,
			String name) throws IOException {
		if (name.equals("description")) {
			chatroom.setDescription(reader.nextString());
		} else if (name.equals("admin")) {
			String[] admins = readStringArray(reader);
			chatroom.setAdmin(admins);
		} else if (name.equals("userIds")) {
			String[] userIds = readStringArray(reader);
			chatroom.setUserIds(userIds);
		} else if (name.equals("memberInviteEnabled")) {
			chatroom.setMemberInviteEnabled(reader.nextInt());
		} else if (name.equals("memberExitEnabled")) {
			chatroom.setMemberExitEnabled(reader.nextInt());
		} else if (name.equals("id")) {
			chatroom.setId(reader.nextString());
		} else if (name.equals("subject")) {
			chatroom.setSubject(reader.nextString());
		} else if (name.equals("avatar")) {
			chatroom.setAvatar(reader.nextString());
		} else if (name.equals("marked")) {
			chatroom.setMarked(reader.nextBoolean());
		} else if (name.equals("userCount")) {
			long userCount = reader.nextLong();
			// A userCount of 0 or less is ignored, the same rule used for the database column.
			if (userCount > 0) {
				chatroom.setUserCount(userCount);
			}
		} else if (name.equals("type")) {
			int type = reader.nextInt();
			LogHelper.logDebug(FliedDef.NORMAL, "CHATROOM_TYPE from net:" + type);
			chatroom.setChatRoomType(type);
		}else if(name.equals("memberType")){
			chatroom.setMemberType(reader.nextInt());
		} else {
			reader.skipValue();
		}
	}

	private Chatroom parseChatroom(JsonReader reader) throws IOException {

		Chatroom chatroom = new Chatroom();

		reader.beginObject();

		while (reader.hasNext()) {
			String name = reader.nextName();
			do {
				// JSON nulls are skipped here, so setters never receive null and those fields keep
				// their defaults.
				if (reader.peek() == JsonToken.NULL) {
					reader.skipValue();
					break;
				}

				readChatroomField(chatroom, reader, name);
			} while (false);
		}
		reader.endObject();

		return chatroom;
	}

	/**
	 * Reads a JSON array of strings into a String[]; an empty array gives a zero-length result.
	 */
	private String[] readStringArray(JsonReader reader) throws IOException {
		List<String> adminList = new ArrayList<String>();
		reader.beginArray();
		while (reader.hasNext()) {
			while (reader.hasNext()) {
				String admin = reader.nextString();
				adminList.add(admin);
			}
		}
		reader.endArray();

		String[] admins = new String[adminList.size()];
		admins = adminList.toArray(admins);

		return admins;
	}

	/**
	 * Streams the top-level reply object. It returns the parsed chatroom, returns null when
	 * errorCode is non-zero, and stops early after a successful delete. Because names are read in
	 * order, a chatroom that comes before a non-zero errorCode is dropped.
	 */
	private Chatroom parseChatroomResponse(Response response, ChatroomHolder holder) {

		Chatroom chatroom = null;
		JsonReader reader = null;

		do {
			try {

				reader = new JsonReader(response.body().charStream());
				reader.beginObject();
				while (reader.hasNext()) {

					String name = reader.nextName();
					if (reader.peek() == JsonToken.NULL) {
						reader.skipValue();
						continue;
					}

					if (name.equals("chatroom")) {
						chatroom = parseChatroom(reader);
					} else if (name.equals("errorCode")) {
						int errorCode = reader.nextInt();
						LogHelper.logDebug(FliedDef.NETWORK, "chat room opt code:" + errorCode);
						if (errorCode != 0) {
							handleErrorCode(errorCode, holder);
							reader.close();
							return null;
						}
						// deleting: hand back an empty chatroom right away
						if (operation == 1) {
							chatroom = new Chatroom();
							holder.setChatroom(chatroom);

							return chatroom;
						}
					} else {
						reader.skipValue();
					}
				}
				reader.endObject();

			} catch (IOException e) {
				
				LogHelper.logError(FliedDef.NETWORK, "operate ="+operation+" ,chat room opt io error");
				e.printStackTrace();
			} finally {
				try {
					if (reader != null) {
						reader.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		} while (false);

		return chatroom;
	}

	protected void handleResponse(Response response, ChatroomHolder holder) {

		Chatroom chatroom = parseChatroomResponse(response, holder);
		do {
			if (chatroom == null) {
				break;
			}
			// The holder is set only when the parsed chatroom has a non-empty id.
			if (TextUtils.isEmpty(chatroom.getId())) {
				break;
			}
			
			LogHelper.logError(FliedDef.NETWORK, "chatroom opt set chat room result");
			holder.setChatroom(chatroom);
		} while (false);

	}

	// return boolean status
	protected boolean saveChatroomResult(Context context, ChatroomHolder holder) {

		do {
			if (!holder.hasData()) {
				break;
			}
			RequestBase request = holder.getRequest();
			if (request == null) {
				break;
			}

			if (!(request instanceof ChatroomRequest)) {
				break;
			}
			// The switch reads the operation of the holder's own request, but the save call below
			// passes this request's operation. Ops 0, 2, 3 and 4 save the chatroom with the
			// holder's timestamp, op 1 deletes by chatroomId, and any other value does nothing.
			// The method returns false in every case.
			int operation = ((ChatroomRequest) request).getOperation();
			switch (operation) {
			case 0:
			case 3:
			case 4:
			case 2:
				Chatroom chatroom = holder.getChatroom();
				TeamDao.saveChatroom(context, this.operation, chatroom,
						holder.getTimestamp());
				break;
			case 1:
				TeamDao.deleteTeam(context, this.chatroomId);
				break;
			}

		} while (false);

		return false;
	}

	public int getOperation() {
		return operation;
	}

	@Override
	protected ResultBase2 createResult() {
		return createChatroomHolder();
	}

	protected ChatroomHolder createChatroomHolder() {
		return new ChatroomHolder();
	}

}
