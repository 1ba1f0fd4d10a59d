/*
 * Looks up brief user info for a set of user ids from the account service. The constructor points
 * the request at the im-userinfo endpoint and adds the ids as a parameter. onResponse clears the
 * result and deserializes each element of the userInfos array into a ContactBrief with Gson. No
 * local load or network hook is used.
 */
package cn.norvavio.work.contact.loaders.request;

import android.content.Context;

import cn.norvavio.work.contact.database.beans.ContactBrief;
import cn.norvavio.work.contact.loaders.request.result.ContactBriefsResult;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

public class UserInfoRequest2 extends ContactRequest<ContactBriefsResult> {

  public UserInfoRequest2(String[] userIds) {
    url = String.format(ACCOUNT_BASE_URL, "/user/im-userinfo");
    addParam("userIds", userIds);
  }

  @Override
  protected ContactBriefsResult createResult() {
    return new ContactBriefsResult();
  }

  @Override
  protected void onResponse(Response response, ContactBriefsResult result) {
    // Clearing first means that a response without userInfos, or with an empty array, leaves the
    // result empty.
    if (result.hasData()) {
      result.reset();
    }
    JsonObject res = parseJson(response, result);
    if (res != null && res.has("userInfos")) {
      JsonArray infos =
          res.getAsJsonArray("userInfos");
      if (infos != null && infos.size() != 0) {
        List<ContactBrief> contacts = new ArrayList<ContactBrief>();
        for (int i = 0; i < infos.size(); i++) {
          JsonElement info = infos.get(i);
          // Gson maps each element directly onto ContactBrief fields, and list order follows the
          // JSON array.
          ContactBrief contact = getGson().fromJson(info, ContactBrief.class);
          contacts.add(contact);
        }

        result.setContacts(contacts);
      }
    }
  }

  @Override
  protected boolean loadLocal(Context context, ContactBriefsResult result) {
    return false;
  }

  @Override
  protected void requestNetwork(Context context, ContactBriefsResult result) {

  }
}
