/*
 * Carries a text field under the tag "RC:FollowTemp", but only on the local instance: encode
 * returns an empty body, writeToParcel writes nothing, and both the byte[] and Parcel constructors
 * ignore their input.
 */
package cn.norvavio.work.echat.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.model.MessageContent;

public class FollowTempMessage extends MessageContent {

    private static final String MSG_TAG = "RC:FollowTemp";

    private String message;

    public FollowTempMessage() {
    }

    /**
     * Sets the text when the message is created; a copy rebuilt from bytes or a parcel has a null
     * message, since nothing is serialized.
     */
    public static FollowTempMessage obtain(String message) {
        FollowTempMessage amsg = new FollowTempMessage();
        amsg.message = message;
        return amsg;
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
        return 1;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String value() {
        return MSG_TAG;
    }


    public FollowTempMessage(Parcel in) {
    }

    public FollowTempMessage(byte[] data) {

    }

    public static final Parcelable.Creator<FollowTempMessage> CREATOR = new Parcelable.Creator<FollowTempMessage>() {

        public FollowTempMessage createFromParcel(Parcel source) {
            // Delegates to the Parcel constructor, which reads nothing, so the result matches new
            // FollowTempMessage().
            return new FollowTempMessage(source);
        }

        public FollowTempMessage[] newArray(int size) {
            return new FollowTempMessage[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
