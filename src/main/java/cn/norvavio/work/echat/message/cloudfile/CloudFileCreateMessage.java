/*
 * A cloud-file message for file creation events that reuses the base encoding and parceling
 * unchanged. It differs from the base only in its tag and in its display rule.
 */
package cn.norvavio.work.echat.message.cloudfile;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import cn.norvavio.work.base.util.ChannelUtils;

@SuppressLint("ParcelCreator")
public class CloudFileCreateMessage extends CloudFileMessage {

    private final static String MSG_TAG = "WPS:Drive:FileCreateMsg";

    public static final Parcelable.Creator<CloudFileCreateMessage> CREATOR = new Parcelable.Creator<CloudFileCreateMessage>() {

        @Override
        public CloudFileCreateMessage createFromParcel(final Parcel source) {
            return new CloudFileCreateMessage(source);
        }

        @Override
        public CloudFileCreateMessage[] newArray(final int size) {
            return new CloudFileCreateMessage[size];
        }
    };

    /**
     * Leaves every field at its default. The base getFile creates an empty CloudFileInfo the first
     * time it is called.
     */
    public CloudFileCreateMessage() {
        super();
    }

    public CloudFileCreateMessage(final byte[] data) {
        super(data);
    }


    public CloudFileCreateMessage(final Parcel in) {
        super(in);
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public byte[] encode() {
        return super.encode();
    }


    @Override
    public int flag() {
        return 3;
    }

    /**
     * Shown unless ChannelUtils reports a privatisation channel, regardless of forwarding or event
     * type. This differs from the base rule, which checks those two.
     */
    @Override
    public boolean isNeedDisplay() {
        return !ChannelUtils.isPrivatisationChannel();
    }


    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    public String value() {
        return MSG_TAG;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
    }
}
