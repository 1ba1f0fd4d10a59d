/*
 * Message content with no data: encode returns a zero-length array, writeToParcel writes nothing,
 * value returns null and flag returns 0. obtain and the CREATOR both just create a new instance.
 */
package cn.norvavio.work.echat.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.model.MessageContent;

public class EmptyMessage extends MessageContent {
    private static final String MSG_TAG = "ECHAT:GrpNtf";

    /*
         * static method for creating message instance
         */
    public static EmptyMessage obtain() {
        return new EmptyMessage();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public byte[] encode() {
        // A new zero-length array, never null.
        return new byte[0];
    }

    @Override
    public int flag() {
        return 0;
    }

    @Override
    public String value() {
        return null;
    }

    /**
     * createFromParcel reads nothing from source, which matches writeToParcel writing nothing.
     */
    public static final Parcelable.Creator<EmptyMessage> CREATOR = new Parcelable.Creator() {
        @Override
        public EmptyMessage createFromParcel(Parcel source) {
            return new EmptyMessage();
        }

        @Override
        public EmptyMessage[] newArray(int size) {
            return new EmptyMessage[size];
        }
    };

}
