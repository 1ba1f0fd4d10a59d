/*
 * Creates a discussion group on the server from a Chatroom, then stores it locally as a team. load
 * sends the create request and converts the response. When the server returns a group, load
 * rewrites the chatroom's id from its type and the new server id (encoded, then normalized) and
 * attaches that same Chatroom object to the result. onResult then copies it into a TeamBean and
 * saves it through TeamDao under the rewritten id.
 */
package cn.norvavio.work.addressbook.task3;

import cn.norvavio.work.addressbook.converter.AddressBookConverter;
import cn.norvavio.work.addressbook.task.Process;
import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.ContactIdCodec;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ChatroomResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.GroupResult;
import cn.norvavio.work.base.contacts.addressbook.team.GroupApi;
import cn.norvavio.work.impub.network.bean.Chatroom;
import cn.norvavio.work.impub.team.bean.TeamBean;
import cn.norvavio.work.impub.team.database.TeamDao;

public class ChatroomTeamTask implements Process {
    private GroupApi repository;
    private Chatroom chatroom;

    public ChatroomTeamTask(Chatroom chatroom, GroupApi repo) {
        this.chatroom = chatroom;
        this.repository = repo;
    }

    @Override
    public Object doProcess() throws InterruptedException {
        return load();
    }

    /**
     * Only the id, type, description (stored as the notice) and avatar are carried over.
     */
    private TeamBean toTeamBean(Chatroom chatroom) {
        if (chatroom == null) {
            return null;
        }
        TeamBean teamBean = new TeamBean();
        teamBean.setId(chatroom.getId());
        teamBean.setType(chatroom.getType());
        teamBean.setNotice(chatroom.getDescription());
        teamBean.setAvatar(chatroom.getAvatar());
        return teamBean;
    }

    public ChatroomResult load() throws InterruptedException {
        GroupResult resultBase = repository.createGroup(chatroom);
        if (resultBase == null) {
            return null;
        }

        ChatroomResult chatroomResult = AddressBookConverter.toChatroomResult(resultBase);

        // With no group in the response the result has no chatroom, so onResult later skips
        // saving.
        if (resultBase.getGroup() == null) {
            return chatroomResult;
        }
        String id = ContactIdCodec.encodeId(chatroom.getType(), String.valueOf(resultBase.getGroup().getId()));
        String normalizedId = ContactIdCodec.normalizeId(id);

        // This mutates the Chatroom passed to the constructor, which onResult reads back through
        // the field.
        chatroom.setId(normalizedId);
        chatroomResult.setChatroom(chatroom);
        chatroomResult.setNeedSaveDataBackGround(true);
        return chatroomResult;
    }

    public void onResult(ChatroomResult chatroomResult) {
        if (chatroomResult == null || !chatroomResult.isSuccess() || chatroomResult.getChatroom() == null) {
            return;
        }
        TeamBean userTeam = toTeamBean(chatroomResult.getChatroom());

        TeamDao.saveTeam(BaseApplication.getInstance(), chatroom.getId(), userTeam, chatroomResult.getDelta());
    }

    @Override
    public void onResult(Object result) {
        onResult((ChatroomResult) result);
    }

    @Override
    public void cancel() {

    }
}
