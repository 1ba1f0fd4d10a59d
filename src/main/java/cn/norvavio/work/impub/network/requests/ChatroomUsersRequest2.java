/*
 * Adds, removes, reads or updates chatroom members through the IM server, chosen by the operation
 * code in the constructor. Codes 0 and 1 send the userIds array to add-users or delete-users,
 * while 2 and 3 send the given user's id to get-user or update-member, and 3 also sends teamRole.
 * A reply's ChatroomUsers array is turned into ChatroomUser[] with Gson and placed in a
 * ChatroomMemberArrayHolder. The hooks that save locally and run before the network call do
 * nothing.
 */
package cn.norvavio.work.impub.network.requests;

import android.content.Context;
import android.net.Uri;

import cn.norvavio.work.base.contacts.dataloader.RequestBase;
import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;
import cn.norvavio.work.impub.network.bean.ChatroomUser;
import cn.norvavio.work.impub.network.request.ChatroomMemberArrayHolder;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import okhttp3.Response;

public class ChatroomUsersRequest2 extends AppBaseRequest {

	// fields
	private String chatroomId;
	private int operation = -1;
	private String[] userIds;
	/**
	 * Role sent by update-member; it stays 4 when no user is passed.
	 */
	private int teamRole = 4;

	@Override
	protected Uri baseUrl() {
		// Returns null because this request has no local content URI.
		return null;
	}

	public ChatroomUsersRequest2(int op, String chatroom, String[] userIds,
			ChatroomUser user) {
		this.userIds = userIds;
		this.operation = op;
		this.chatroomId = chatroom;
		if (user != null) {
			teamRole = user.getTeamRole();
		}

		// the id parameter
		addStringParam("id", this.chatroomId);
		switch (op) {
		case 0:
			addParam("userIds", this.userIds);
			url = String.format(IM_BASE_URL, "/chatroom/add-users");
			break;
		case 1:
			addParam("userIds", this.userIds);
			url = String.format(IM_BASE_URL, "/chatroom/delete-users");
			break;
		case 2:
			// Ops 2 and 3 call user.getUserId() directly, so they need a non-null user; ops 0 and
			// 1 do not read it here.
			addStringParam("userId", user.getUserId());
			url = String.format(IM_BASE_URL, "/chatroom/get-user");
			break;
		case 3:
			addStringParam("userId", user.getUserId());
			addParam("teamRole", teamRole);
			url = String.format(IM_BASE_URL, "/chatroom/update-member");
			break;
		}
	}

	protected void onStart(Context context, ChatroomMemberArrayHolder holder) {

	}

	@Override
	protected void onResponse(Response response, ResultBase2 holder) {
		onResponse(response, (ChatroomMemberArrayHolder) holder);
	}

	@Override
	protected boolean loadLocal(Context context, ResultBase2 holder) {
		return saveChatroomUsers(context, (ChatroomMemberArrayHolder) holder);
	}

	protected void onResponse(Response response, ChatroomMemberArrayHolder holder) {

		JsonObject obj = parseJson(response, holder);
		if (obj != null) {
			do {
				// A reply without ChatroomUsers leaves the holder's members unset.
				if (!obj.has("ChatroomUsers")) {
					break;
				}

				Gson gson = RequestBase.getGson();
				ChatroomUser[] users = gson.fromJson(obj.get("ChatroomUsers"),
						new TypeToken<ChatroomUser[]>() {
						}.getType());
				holder.setMembers(users);

			} while (false);
		}
	}

	protected boolean saveChatroomUsers(Context context,
			ChatroomMemberArrayHolder holder) {
		// Returns false and writes nothing, so member changes are not stored locally.
		return false;
	}

	@Override
	protected void requestNetwork(Context context, ResultBase2 holder) {
		onStart(context, (ChatroomMemberArrayHolder) holder);
	}

	@Override
	protected ResultBase2 createResult() {
		return createMemberArrayHolder();
	}

	protected ChatroomMemberArrayHolder createMemberArrayHolder() {
		return new ChatroomMemberArrayHolder();
	}
}
