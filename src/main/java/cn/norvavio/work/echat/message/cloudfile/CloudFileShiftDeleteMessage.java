/*
 * Carries a cloud-file shift-delete event that adds no fields of its own. Encoding, decoding and
 * parcelling all go straight to CloudFileMessage, so its formats are the parent's. Only the type
 * tag, the flag and the display rule are set here, and isNeedDisplay always returns false, so it
 * is never shown.
 */
package cn.norvavio.work.echat.message.cloudfile;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressLint("ParcelCreator")
public class CloudFileShiftDeleteMessage extends CloudFileMessage {
    private static final String MSG_TAG = "WPS:Drive:FileShiftDeleteMsg";

    public CloudFileShiftDeleteMessage(byte[] data) {
        super(data);
    }

    @Override
    public byte[] encode() {
        return super.encode();
    }

    @Override
    public int describeContents() {
        // Returns 0 directly instead of asking the parent, declaring no special objects such as
        // file descriptors in the parcel.
        return 0;
    }

    public CloudFileShiftDeleteMessage(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<CloudFileShiftDeleteMessage> CREATOR = new Parcelable.Creator<CloudFileShiftDeleteMessage>() {

        @Override
        public CloudFileShiftDeleteMessage createFromParcel(Parcel source) {
            return new CloudFileShiftDeleteMessage(source);
        }

        @Override
        public CloudFileShiftDeleteMessage[] newArray(int size) {
            return new CloudFileShiftDeleteMessage[size];
        }
    };

    @Override
    public int flag() {
        // Flag 3, shared with the rename, shift and update messages.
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
    public boolean isNeedDisplay() {
        return false;
    }
}
