/*
 * Holds one team (chatroom), filled either by Gson from server JSON or by the Chatroom
 * constructor, and exposes it through the Contact2 contact interface. The Contact2 getters map
 * team fields onto contact terms: the id becomes the contact id, the name serves as both name and
 * nickname, and is_favorite decides starring. Request classes sanitize the name with setName after
 * parsing, and TeamCache posts an event when a TeamBean is stored.
 */
package cn.norvavio.work.impub.team.bean;

import android.text.TextUtils;

import cn.norvavio.work.base.contacts.common.widgets.Contact2;
import cn.norvavio.work.base.util.AvatarUtils;
import cn.norvavio.work.base.util.TypeCheckUtils;
import cn.norvavio.work.impub.network.bean.Chatroom;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TeamBean implements Contact2, Serializable {

    private boolean isFromNet;
    private String name;
    private int isBulkInsert;
    private long auto_update_time;
    private long update_time;
    private String notice;
    private String id;
    private String avatar;
    private String extra;
    private int member_type;
    /**
     * -1 marks a type that was never set; the Chatroom constructor always replaces it with a value
     * from 1 to 3.
     */
    private int type = -1;

    public TeamOwner getOwnerUser() {
        return ownerUser;
    }

    /**
     * Owner summary read from the "ownerUser" JSON object; only the JSON keys "id" and "nick_name"
     * are mapped onto it.
     */
    public static class TeamOwner{
        @SerializedName("id")
        private String userId;
        @SerializedName("nick_name")
        private String nickName;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }
    }

    @SerializedName("ownerUser")
    private TeamOwner ownerUser;

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdateTime(long update_time) {
        this.update_time = update_time;
    }

    public void setOwnerUser(TeamOwner ownerUser) {
        this.ownerUser = ownerUser;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setFromNet(boolean fromNet) {
        this.isFromNet = fromNet;
    }

    private int notify;
    /**
     * -1 is the unset value; isStarred and isFavorite treat only 1 as favorite, so both -1 and 0
     * read as false.
     */
    private int is_favorite = -1;
    private int member_count;
    private long created_at;
    private int self_role;

    public String getId() {
        return id;
    }

    public void setNotify(int notify){
        this.notify = notify;
    }

    public void setCreatedAt(long created_at){
        this.created_at = created_at;

    }

    public void setName(String name){
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setMemberCount(int member_count){
        this.member_count = member_count;
    }

    @Override
    public String getContactId() {
        return id;
    }

    /**
     * Fixed type code 10 for teams, also returned by getUIContactType; TeamMemberBean returns 0
     * for both.
     */
    @Override
    public int getContactType() {
        return 10;
    }

    public void setAvatar(String avatar){
        this.avatar = avatar;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    @Override
    public String getNickname() {
        return name;
    }

    /**
     * Falls back to the default avatar key when avatar is null or empty, so a team without its own
     * avatar still gets the default one.
     */
    @Override
    public String getPortrait() {
        return TextUtils.isEmpty(avatar) ? AvatarUtils.getDefaultAvatarKey() : avatar;
    }

    public int getFavorite() {
        return is_favorite;
    }

    /**
     * Writes the same field as setFavorite, so the two setters are interchangeable.
     */
    public void setFavoriteState(int favorite){
        is_favorite = favorite;
    }

    public void setFavorite(int favorite){
        is_favorite = favorite;
    }

    public void setNotice(String notice){
        this.notice = notice;
    }

    public String getNotice() {
        return notice;
    }

    /**
     * Teams carry no role of their own here, so the contact role is always 0; the current user's
     * role is kept separately in self_role.
     */
    @Override
    public int getTeamRole() {
        return 0;
    }

    @Override
    public int getUIContactType() {
        return 10;
    }

    public void setMemberType(int member_type) {
        this.member_type = member_type;
    }

    public void setSelfRole(int self_role){
        this.self_role = self_role;
    }

    @Override
    public boolean isStarred() {
        return is_favorite == 1;
    }

    public long getUpdateTime() {
        return update_time;
    }

    public void setBulkInsert(int bulkInsert) {
        this.isBulkInsert = bulkInsert;
    }

    public int getMemberCount() {
        return member_count;
    }

    public int getMemberType() {
        return member_type;
    }

    public boolean isFavorite() {
        return is_favorite == 1;
    }

    public int getSelfRole(){
        return self_role;
    }

    public long getCreatedAt(){
        return created_at;
    }

    /**
     * Stored as an int flag; only 1 counts as true, which the Chatroom constructor sets.
     */
    public boolean isBulkInsert() {
        return isBulkInsert == 1;
    }

    public TeamBean(){

    }

    /**
     * Builds a team from a Chatroom. Any chat room type below 1 or above 3 is forced to 3, so 0 or
     * 7 both become 3 while 2 stays 2.
     */
    public TeamBean(Chatroom chatroom) {
        this.id = chatroom.getId();
        this.name = chatroom.getSrcSubject();
        this.type = chatroom.getChatRoomType();
        if (type < 1 || type > 3)
            type = 3;
        notice = chatroom.getDescription();
        // Avatar choice after the type is settled: a supported type with no avatar gets the
        // default key, and any non-empty chatroom avatar is copied. An unsupported type with no
        // avatar leaves avatar null, which getPortrait still maps to the default.
        if (isSupportedType() && TextUtils.isEmpty(chatroom.getAvatar()))
            this.avatar = AvatarUtils.getDefaultAvatarKey();
        else
            if (!TextUtils.isEmpty(chatroom.getAvatar()))
                this.avatar =  chatroom.getAvatar();
        // Beans built from a Chatroom are marked bulk-inserted, while Gson-parsed beans keep 0
        // unless set otherwise.
        isBulkInsert = 1;
    }

    /**
     * Depends on type, so it must be called after type has been clamped, as the constructor does.
     */
    public boolean isSupportedType(){
        return TypeCheckUtils.isKindOne(type);
    }
}
