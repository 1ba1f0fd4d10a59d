package cn.norvavio.work.echat.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.model.MessageContent;

/**
 * Carries no payload. encode returns an empty body and writeToParcel writes nothing, so its tag
 * alone identifies it (a tag of its own: the group notices' ECHAT:GrpNtf names
 * SysNotifyToGroupMessage).
 */
public class JoinChannelMessage extends MessageContent {

    private static final String MSG_TAG = "Echat:JoinChannelMsg";

    public JoinChannelMessage() {
    }

    public JoinChannelMessage(byte[] data) {
    }

    public static JoinChannelMessage obtain() {
        return new JoinChannelMessage();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public byte[] encode() {
        return new byte[0];
    }


    @Override
    public int flag() {
        return 0;
    }

    @Override
    public String value() {
        return MSG_TAG;
    }


    public static final Parcelable.Creator<JoinChannelMessage> CREATOR = new Parcelable.Creator<JoinChannelMessage>() {

        public JoinChannelMessage createFromParcel(Parcel source) {
            return new JoinChannelMessage();
        }

        public JoinChannelMessage[] newArray(int size) {
            return new JoinChannelMessage[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
