/*
 * Builds the favorites list for the caller, from the server when the network is up and from the
 * local favorites table when offline or when the server call fails. Favorites with entity type 4
 * become users and all others become groups. A successful server result is also written back to
 * the table by a SaveFavoritesTask handed to TaskFactory. loadFavorites then turns users and
 * groups into UI nodes and returns a result whose team and user node lists are non-null, except
 * when the server reports an expired token, which is returned untouched.
 */
package cn.norvavio.work.addressbook.task2;

import cn.norvavio.work.addressbook.converter.AddressBookConverter;
import cn.norvavio.work.addressbook.database.DaoManager;
import cn.norvavio.work.addressbook.task.Process;
import cn.norvavio.work.addressbook.task.ResultErrors;
import cn.norvavio.work.addressbook.task.TaskFactory;
import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.ContactIdCodec;
import cn.norvavio.work.base.contacts.addressbook.model.network.ServerFavorite;
import cn.norvavio.work.base.contacts.addressbook.model.network.ServerGroup;
import cn.norvavio.work.base.contacts.addressbook.model.network.ServerUser;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.FavoriteListResult;
import cn.norvavio.work.base.contacts.addressbook.team.AddressBookApi;
import cn.norvavio.work.base.util.EscapeUtils;
import cn.norvavio.work.base.util.NetworkUtils;
import cn.norvavio.work.impub.team.bean.TeamBean;
import cn.norvavio.work.impub.team.database.TeamDao;

import java.util.ArrayList;
import java.util.List;

public class FavoriteListTask implements Process<FavoriteListResult> {

    /**
     * Server API, used only for the remote favorites call.
     */
    private AddressBookApi dataSource;

    public FavoriteListTask(AddressBookApi dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Prefers the locally stored user with the favorite's id, so stored profile fields win over
     * the favorite's own name and avatar. Otherwise it builds a user from the favorite and drops
     * it if that conversion yields null.
     */
    private void addUserFavorite(ServerFavorite favorite, List<ServerUser> users) {
        ServerUser localUser = DaoManager.getInstance().getUserDao().queryUser(favorite.getFavoriteId());
        if (localUser != null) {
            users.add(localUser);
        } else {
            ServerUser user = AddressBookConverter.fromFavoriteToServerUser(favorite);
            if (user != null) {
                users.add(user);
            }
        }
    }

    private void addGroupFavorite(ServerFavorite favorite, List<ServerGroup> groups) {
        // The team table is looked up by the id ContactIdCodec builds from the entity type and the
        // favorite id as a string. A found team supplies the group; otherwise the favorite's own
        // fields do.
        TeamBean teamBean = TeamDao.getTeamById(ContactIdCodec.encodeId(favorite.getEntityType(), String.valueOf(favorite.getFavoriteId())));
        ServerGroup serverGroup;
        if (teamBean != null) {
            serverGroup = AddressBookConverter.fromTeamBeanToServerGroup(teamBean);
        } else {
            serverGroup  = AddressBookConverter.fromFavoriteToServerGroup(favorite);
        }

        // A null conversion result is skipped rather than added as a null entry.
        if (serverGroup != null) {
            groups.add(serverGroup);
        }
    }

    private void saveResult(FavoriteListResult result) {
        // Passes the write to TaskFactory.executeSilently as a separate SaveFavoritesTask, which
        // reads users and groups from this same result object.
        TaskFactory.executeSilently(new SaveFavoritesTask(result));
    }

    private FavoriteListResult loadLocalFavorites() {
        // Stays null, not an empty result, when the table holds no favorites; loadFavorites relies
        // on that null to reach its empty-success default.
        FavoriteListResult result = null;

        List<ServerFavorite> list = DaoManager.getInstance().getFavoriteDao().queryFavorites(null,
                null);
        if (list != null && !list.isEmpty()) {
            result = FavoriteListResult.success();

            List<ServerUser> users = new ArrayList<>();
            List<ServerGroup> groups = new ArrayList<>();

            for (ServerFavorite favorite : list) {
                // entity type 4 marks a user favorite
                if (favorite.getEntityType() == 4) {
                    addUserFavorite(favorite, users);
                } else {
                    addGroupFavorite(favorite, groups);
                }
            }

            // Both lists are set even when one side is empty; for example, only group favorites
            // give an empty users list.
            result.setUsers(users);
            result.setGroups(groups);
        }

        return result;
    }

    private FavoriteListResult fetchRemoteFavorites() {
        return dataSource.getFavoriteList();
    }

    /**
     * Chooses the source by network state. Offline, it reads the table. Online, it asks the
     * server, returns at once on an expired token, saves a successful reply and falls back to the
     * table on a null or failed one.
     */
    public FavoriteListResult loadFavorites() throws InterruptedException {
        FavoriteListResult result;
        if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            result = loadLocalFavorites();
        } else {
            result = fetchRemoteFavorites();
            // This early return skips node building and the empty-list defaults below, so the
            // caller gets the raw server result.
            if (ResultErrors.isTokenExpired(result)) {
                return result;
            }

            if (result != null && result.isSuccess()) {
                // save to db
                saveResult(result);
            } else {
                // A failed server reply is not saved; the table contents, possibly null, are used
                // instead.
                result = loadLocalFavorites();
            }
        }

        if (result != null) {
            // Node lists are built only for non-empty inputs; a null or empty side keeps its node
            // list null until the defaults below.
            if (result.getGroups() != null && !result.getGroups().isEmpty()) {
                result.setTeamNodes(AddressBookConverter.toTeamNodesFromGroups(result.getGroups()));
            }

            if (result.getUsers() != null && !result.getUsers().isEmpty()) {
                result.setUserNodes(AddressBookConverter.toUserNodes(result.getUsers()));
            }
        }

        // Reached when neither source gave data, for example offline with an empty table. The
        // caller then gets a success with empty lists instead of null.
        if (result == null) {
            result = FavoriteListResult.success();
        }

        // With these defaults, both node lists are non-null on every path past the token check.
        if (result.getTeamNodes() == null) {
            result.setTeamNodes(new ArrayList<>());
        }

        if (result.getUserNodes() == null) {
            result.setUserNodes(new ArrayList<>());
        }


        return result;
    }

    @Override
    public void onResult(FavoriteListResult result) {
        // Forwards to handleResult, which is empty here and can be overridden to consume the
        // result.
        handleResult(result);
    }

    @Override
    public void cancel() {

    }

    @Override
    public FavoriteListResult doProcess() throws InterruptedException {
        return loadFavorites();
    }

    public void handleResult(FavoriteListResult result) {
    }

    /**
     * Turns a result's users and groups back into favorite rows and stores them with one saveAll
     * call.
     */
    private static class SaveFavoritesTask implements Process<Void> {

        private FavoriteListResult result;

        public SaveFavoritesTask(FavoriteListResult result) {
            this.result = result;
        }

        @Override
        public void onResult(Void aVoid) {

        }

        @Override
        public void cancel() {

        }

        @Override
        public Void doProcess() throws InterruptedException {
            // A null users or groups list is skipped below rather than failing.
            List<ServerUser> users = result.getUsers();
            List<ServerGroup> groups = result.getGroups();

            List<ServerFavorite> favorites = new ArrayList<>();
            if (users != null) {
                for (ServerUser user : users) {
                    ServerFavorite favorite = new ServerFavorite();
                    favorite.setFavoriteId(user.getUserId());
                    // Users are always stored with entity type 4, the type loadLocalFavorites
                    // reads back as a user.
                    favorite.setEntityType(4);
                    favorite.setAvatar(user.getAvatar());
                    favorite.setName(user.getNickName());
                    favorites.add(favorite);
                }
            }

            if (groups != null) {
                for (ServerGroup group : groups) {
                    ServerFavorite favorite = new ServerFavorite();
                    favorite.setFavoriteId(group.getId());
                    // Groups keep their own type, so when the rows are read back, any type other
                    // than 4 is treated as a group.
                    favorite.setEntityType(group.getType());

                    // Group names are unescaped before storage, while user nick names are stored
                    // as received.
                    favorite.setName(EscapeUtils.unescapeEntities(group.getName()));
                    favorite.setAvatar(group.getAvatar());
                    favorites.add(favorite);
                }
            }

            // No saveAll call is made when the result has no users and no groups.
            if (!favorites.isEmpty()) {
                DaoManager.getInstance().getFavoriteDao().saveAll(favorites);
            }
            return null;
        }
    }
}
