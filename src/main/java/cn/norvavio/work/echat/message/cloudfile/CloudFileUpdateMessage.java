/*
 * Carries a cloud-file update event with no fields beyond those of CloudFileMessage. Every
 * override, including encode, the Parcel constructor and writeToParcel, passes straight to the
 * parent, so its JSON and parcel formats are exactly the parent's. Only the type tag, the flag
 * value 3 and the display rule belong to this class.
 */
package cn.norvavio.work.echat.message.cloudfile;

import android.annotation.SuppressLint;
import android.os.Parcel;

import cn.norvavio.work.base.util.ChannelUtils;

@SuppressLint("ParcelCreator")
public class CloudFileUpdateMessage extends CloudFileMessage {
    private static final String MSG_TAG = "WPS:Drive:FileUpdateMsg";

    public CloudFileUpdateMessage(byte[] data) {
        super(data);
    }

    @Override
    public void setFile(CloudFileInfo file) {
        super.setFile(file);
    }

    @Override
    public CloudFileInfo getFile() {
        return super.getFile();
    }

    @Override
    public void setEvent_type(String event_type){
        super.setEvent_type(event_type);
    }

    @Override
    public String getEvent_type() {
        return super.getEvent_type();
    }

    @Override
    public void setContent(String content)
    {
        super.setContent(content);
    }

    @Override
    public String getContent()
    {
        return super.getContent();
    }

    @Override
    public byte[] encode() {
        return super.encode();
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    public CloudFileUpdateMessage(Parcel in) {
        // Reads only the parent's state, which matches writeToParcel, since that adds nothing
        // either.
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }


    @Override
    public int flag() {
        return 3;
    }

    @Override
    public String value() {
        return MSG_TAG;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    public void setRequest_id(String request_id) {
        super.setRequest_id(request_id);
    }

    @Override
    public String getRequest_id() {
        return super.getRequest_id();
    }

    @Override
    public void setEventid(int eventid) {
        super.setEventid(eventid);
    }

    @Override
    public int getEventid() {
        return super.getEventid();
    }

    @Override
    public boolean isNeedDisplay() {
        // Shown only when ChannelUtils.isPrivatisationChannel() returns false, the same rule as
        // the rename and shift-in messages.
        return !ChannelUtils.isPrivatisationChannel();
    }
}
