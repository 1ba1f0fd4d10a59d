/*
 * A cloud-file message for file recovery events that reuses the base encoding and parceling. It
 * differs only in its tag and its display rule.
 */
package cn.norvavio.work.echat.message.cloudfile;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import cn.norvavio.work.base.util.ChannelUtils;

@SuppressLint("ParcelCreator")
public class CloudFileRecoverMessage extends CloudFileMessage {

    private final static String MSG_TAG = "WPS:Drive:FileRecoverMsg";
    public static final Parcelable.Creator<CloudFileRecoverMessage> CREATOR = new Parcelable.Creator<CloudFileRecoverMessage>() {

        @Override
        public CloudFileRecoverMessage createFromParcel(final Parcel source) {
            return new CloudFileRecoverMessage(source);
        }

        @Override
        public CloudFileRecoverMessage[] newArray(final int size) {
            return new CloudFileRecoverMessage[size];
        }
    };

    /**
     * Parses only through the base constructor, and reads no extra keys.
     */
    public CloudFileRecoverMessage(final byte[] data) {
        super(data);
    }


    /**
     * Reads the base parcel layout unchanged.
     */
    public CloudFileRecoverMessage(final Parcel in) {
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
     * Display depends only on ChannelUtils.isPrivatisationChannel. Outside that channel the
     * message is shown even when the base rule would hide it, as with an unforwarded event typed
     * file_delete.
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
