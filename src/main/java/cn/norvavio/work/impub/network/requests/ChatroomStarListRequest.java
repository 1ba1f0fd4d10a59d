/*
 * Asks the IM server for a chatroom's starred user ids and puts them into a StringListHolder. The
 * constructor posts the chatroom id to /chatroom/star/list, and onResponse copies the starUserIds
 * array into the holder with Gson. requestNetwork calls the empty onStart hook, and loadLocal
 * returns false through saveStarList, so nothing is stored locally.
 */
package cn.norvavio.work.impub.network.requests;

import android.content.Context;

import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;
import cn.norvavio.work.impub.network.ImBaseRequest;
import cn.norvavio.work.impub.network.request.StringListHolder;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import okhttp3.Response;

public class ChatroomStarListRequest extends ImBaseRequest {

	public ChatroomStarListRequest(String chatroomId) {
		super();
		url = String.format(IM_BASE_URL, "/chatroom/star/list");
		
		addStringParam("id", chatroomId);
	}

	protected StringListHolder createStarListHolder() {
		return new StringListHolder();
	}

	protected void onStart(Context context, StringListHolder holder) {

	}

	@Override
	protected void onResponse(Response response, ResultBase2 holder) {
		onResponse(response, (StringListHolder) holder);
	}

	@Override
	protected boolean loadLocal(Context context, ResultBase2 holder) {
		return saveStarList(context, (StringListHolder) holder);
	}

	protected void onResponse(Response response, StringListHolder holder) {

		JsonObject obj = parseJson(response, holder);
		if (obj != null) {
			do {
				// A reply without starUserIds leaves the holder's values untouched.
				if (!obj.has("starUserIds")) {
					break;
				}

				JsonArray array = obj.getAsJsonArray("starUserIds");
				
				// A TypeToken is needed so Gson builds an ArrayList<String> rather than a raw
				// list.
				ArrayList<String> starUserIds = getGson().fromJson(array, new TypeToken<ArrayList<String>>(){}.getType());

				holder.setValues(starUserIds);

			} while (false);
		}
	}

	protected boolean saveStarList(Context context,
			StringListHolder holder) {
		return false;
	}

	@Override
	protected void requestNetwork(Context context, ResultBase2 holder) {
		onStart(context, (StringListHolder) holder);
	}

	@Override
	protected ResultBase2 createResult() {
		return createStarListHolder();
	}
}
