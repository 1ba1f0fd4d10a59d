/*
 * Fetches the favorites list from the contacts endpoint and turns its groups and users into
 * starred Contact entries in a RecentContactsResult. createResult supplies that result type, and
 * onResponse casts to it and hands the HTTP response to parseFavorites. The local and network
 * steps delegate to isEnabled and onFavoritesLoaded, both protected so a subclass can supply its
 * own behaviour.
 */
package cn.norvavio.work.contact.loaders.request;

import android.content.Context;
import android.text.TextUtils;

import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;
import cn.norvavio.work.base.util.EscapeUtils;
import cn.norvavio.work.contact.database.beans.Contact;
import cn.norvavio.work.contact.database.beans.GroupFavorite;
import cn.norvavio.work.contact.database.beans.UserFavorite;
import cn.norvavio.work.contact.loaders.request.result.RecentContactsResult;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import okhttp3.Response;

public class FavoritesRequest extends ContactRequest {
    public FavoritesRequest() {
        initRequest();
    }

    private void initRequest() {
        // CONTACT_BASE_URL is used as a format string and the path is inserted into it.
        this.url = String.format(CONTACT_BASE_URL, "/favorites/list");
    }

    protected RecentContactsResult createFavoritesResult() {
        return new RecentContactsResult();
    }

    @Override
    protected void onResponse(Response response, ResultBase2 result) {
        parseFavorites(response, (RecentContactsResult) result);
    }

    protected void parseFavorites(Response response, RecentContactsResult result) {
        // Entries from an earlier load are cleared so a reused result does not collect duplicates.
        if (result.hasData()) {
            result.reset();
        }

        // parseJson also receives the result; a null root or a payload without favorites leaves
        // the result empty.
        JsonObject root = parseJson(response, result);

        // expected shape: {"favorites":{"groups":[...],"users":[...]}}
        if (root != null && root.has("favorites")) {
            JsonObject obj = root.get("favorites").getAsJsonObject();
            if (obj != null) {
                // groups
                if (obj.has("groups")) {
                    JsonArray objs = obj.getAsJsonArray("groups");
                    GroupFavorite[] array = getGson().fromJson(objs, new TypeToken<GroupFavorite[]>() {
                    }.getType());
                    if (array != null) {
                        // Groups are added before users, so they come first in the result.
                        for (GroupFavorite group : array) {
                            Contact contact = new Contact();
                            contact.setContactId(group.getId());
                            contact.setContactType(group.getType());
                            String name = group.getName();
                            // The name is unescaped only when present; a null or empty name leaves
                            // the contact's name unset.
                            if (!TextUtils.isEmpty(name)) {
                                contact.setName(EscapeUtils.unescapeEntities(name));
                            }
                            contact.setPortrait(group.getAvatar());
                            contact.setStarred(true);

                            result.addRecentContact(contact);
                        }
                    }
                }

                // users
                if (obj.has("users")) {
                    JsonArray objs = obj.getAsJsonArray("users");
                    UserFavorite[] array = getGson().fromJson(objs, new TypeToken<UserFavorite[]>() {
                    }.getType());
                    if (array != null) {
                        for (UserFavorite user : array) {
                            Contact contact = new Contact();
                            // User ids are numeric in the payload and stored as strings; every
                            // user gets the fixed type 4, while groups take their type from the
                            // payload.
                            contact.setContactId(String.valueOf(user.getId()));
                            contact.setContactType(4);
                            contact.setName(user.getNick_name());
                            contact.setPortrait(user.getAvatar());
                            contact.setStarred(true);

                            result.addRecentContact(contact);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected boolean loadLocal(Context context, ResultBase2 result) {
        // isEnabled as written here returns false, so loadLocal reports false unless a subclass
        // overrides it.
        return isEnabled(context, (RecentContactsResult) result);
    }

    @Override
    protected void requestNetwork(Context context, ResultBase2 result) {
        onFavoritesLoaded(context, (RecentContactsResult) result);
    }

    protected boolean isEnabled(Context context, RecentContactsResult result) {
        if (!result.hasData()) {
        }
        return false;
    }

    /**
     * Empty here; requestNetwork does nothing beyond calling it.
     */
    protected void onFavoritesLoaded(Context context, RecentContactsResult result) {

    }

    @Override
    protected ResultBase2 createResult() {
        return createFavoritesResult();
    }
}
