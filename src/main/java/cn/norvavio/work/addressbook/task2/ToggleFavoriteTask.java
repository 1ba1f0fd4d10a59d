/*
 * Sends a favorite-folder add or delete for one id to the server and, in onResult, applies the
 * change to the local favorites table. On a successful reply, fetchFavorite stores the id in the
 * message field and the isGroup value in the flag. saveFavorite reads both back to decide between
 * saving and deleting a row with entity type 4.
 */
package cn.norvavio.work.addressbook.task2;

import cn.norvavio.work.addressbook.database.DaoManager;
import cn.norvavio.work.addressbook.database.dao.FavoriteDao;
import cn.norvavio.work.addressbook.task.Process;
import cn.norvavio.work.base.contacts.addressbook.model.network.ServerFavorite;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.StatusResult;
import cn.norvavio.work.base.contacts.addressbook.team.AddressBookApi;

public class ToggleFavoriteTask implements Process<StatusResult> {

    private long userId ;

    private boolean isGroup ;

    private AddressBookApi dataSource;

    public ToggleFavoriteTask(long userId, boolean isGroup, AddressBookApi dataSource) {
        this.userId = userId;
        this.isGroup = isGroup;
        this.dataSource = dataSource;
    }

    public StatusResult fetchFavorite() {
        StatusResult status;
        // When isGroup is true, deleteFavoriteFolder is called; when it is false,
        // addFavoriteFolder is called.
        if (isGroup) {
            status = dataSource.deleteFavoriteFolder(userId);
        } else {
            status = dataSource.addFavoriteFolder(userId);
        }

        // Only a successful reply gets the id, code 4 and flag; a failed or null reply is returned
        // unchanged.
        if (status !=null && status.isSuccess()) {
            status.setNeedSaveDataBackGround(true);
            status.setMessage(String.valueOf(userId));
            status.setCode(4);
            status.setFlag(isGroup);
        }

        return status;
    }

    public void saveFavorite(StatusResult status) {

        FavoriteDao dao = DaoManager.getInstance().getFavoriteDao();

        ServerFavorite favorite = new ServerFavorite();
        // Depends on the message holding the id as set by fetchFavorite; Long.parseLong throws on
        // any other message.
        favorite.setFavoriteId(Long.parseLong(status.getMessage()));
        // entity type 4 marks a user favorite
        favorite.setEntityType(4);

        // A true flag (isGroup was true) saves the row; a false flag deletes it by the id string.
        if (status.isFlag()) {
            dao.save(favorite);
        } else {
            dao.deleteById(status.getMessage());
        }
    }

    @Override
    public void onResult(StatusResult result) {
        saveFavorite(result);
    }

    @Override
    public void cancel() {

    }

    @Override
    public StatusResult doProcess() throws InterruptedException {
        return fetchFavorite();
    }
}
