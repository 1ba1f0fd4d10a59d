/*
 * A cloud-file message for file deletion events that inherits all base encoding and parceling. It
 * overrides only its tag and makes itself never displayed.
 */
package cn.norvavio.work.echat.message.cloudfile;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressLint("ParcelCreator")
public class CloudFileDeleteMessage extends CloudFileMessage {


    private final static String MSG_TAG = "WPS:Drive:FileDeleteMsg";
    public static final Parcelable.Creator<CloudFileDeleteMessage> CREATOR = new Parcelable.Creator<CloudFileDeleteMessage>() {

        @Override
        public CloudFileDeleteMessage createFromParcel(final Parcel source) {
            return new CloudFileDeleteMessage(source);
        }

        @Override
        public CloudFileDeleteMessage[] newArray(final int size) {
            return new CloudFileDeleteMessage[size];
        }
    };

    /**
     * All parsing happens in the base constructor, including its handling of malformed JSON.
     */
    public CloudFileDeleteMessage(final byte[] data) {
        super(data);
    }


    /**
     * The parcel layout is exactly the base layout, because writeToParcel adds nothing after
     * super.
     */
    public CloudFileDeleteMessage(final Parcel in) {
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
     * Always false, so deletion events stay hidden even when forwarded or typed as file_update.
     */
    @Override
    public boolean isNeedDisplay() {
        return false;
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
