/*
 * Wraps an ordered list of Member objects for GroupMemberInfoUpdateMessage. The list converts to a
 * JSON array for message bytes and to a Parcel list. Member's own parseJsonToObeject and
 * getJsonObject convert each element, so this class handles only the list.
 */
package cn.norvavio.work.echat.message.groupmessage;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class MembersInfo implements Parcelable {
    /**
     * Both constructors assign members, so this initial empty list is always replaced.
     */
    private ArrayList<Member> members = new ArrayList<Member>(2);

    public MembersInfo(Parcel in) {
        members = ParcelUtils.readListFromParcel(in, Member.class);
    }

    /**
     * Stores the given list itself, so later changes to that list show through getMembers.
     */
    public MembersInfo(ArrayList<Member> vMembers) {
        this.members = vMembers;
    }

    public static MembersInfo parseJsonToObeject(JSONArray jsonArray) {

        ArrayList<Member> members = new ArrayList<Member>();
        // Elements keep their array order. optJSONObject yields null for an element that is not an
        // object, and that null is passed straight to Member.parseJsonToObeject.
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject memObj = jsonArray.optJSONObject(i);
            Member member = Member.parseJsonToObeject(memObj);
            members.add(member);
        }

        return new MembersInfo(members);
    }

    public ArrayList<Member> getMembers() {
        return members;
    }

    public void setMembers(ArrayList<Member> members) {
        this.members = members;
    }

    public JSONArray getJsonObject() {
        JSONArray jsonArray = new JSONArray();
        try {
            Iterator<Member> iterator = members.iterator();
            while (iterator.hasNext()) {
                Member temp = iterator.next();
                jsonArray.put(temp.getJsonObject());
            }
        } catch (Exception e) {
            RLog.e("JSONException", e.getMessage());
        }

        return jsonArray;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeListToParcel(dest, members);
    }

    public static final Parcelable.Creator<MembersInfo> CREATOR = new Parcelable.Creator() {
        public MembersInfo createFromParcel(Parcel source) {
            return new MembersInfo(source);
        }

        public MembersInfo[] newArray(int size) {
            return new MembersInfo[size];
        }
    };
}
