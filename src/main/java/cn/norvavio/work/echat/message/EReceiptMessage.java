/*
 * Rong ReceiptMessage subclass that keeps the parent's fields, encoding and parcel format, and
 * changes only the type name returned by value() and the flag. The obtain overloads build
 * instances from either a JsonExtra or an already encoded extra string. The byte[] and Parcel
 * constructors leave all decoding to ReceiptMessage.
 */
package cn.norvavio.work.echat.message;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import cn.norvavio.work.echat.message.receipt.JsonExtra;

import io.rong.message.ReceiptMessage;

@SuppressLint("ParcelCreator")
public class EReceiptMessage extends ReceiptMessage {
    private static final String MSG_TAG = "Echat:EReceiptMsg";

    /**
     * Turns the encoded JsonExtra bytes into a string with the platform default charset; jsonExtra
     * must not be null.
     */
    public static EReceiptMessage obtain(String currentId, String senderId, String targetId, String[] uids, String conversationType, JsonExtra jsonExtra, int type) {
        String extra = new String(jsonExtra.encode());

        return new EReceiptMessage(currentId, senderId, targetId, uids, conversationType, extra, type);
    }

    public static EReceiptMessage obtain(String currentId, String senderId, String targetId, String[] uids, String conversationType, String extra, int type) {
        return new EReceiptMessage(currentId, senderId, targetId, uids, conversationType, extra, type);
    }

    /**
     * obtain passes currentId, senderId and targetId as messageId, fromUserId and toUserId.
     */
    protected EReceiptMessage(String messageId, String fromUserId, String toUserId, String[] uids, String conversationType, String extra, int type) {
        super(messageId, fromUserId, toUserId, uids, conversationType, extra, type);
    }

    /**
     * Rebuilds through the public Parcel constructor, which reads what ReceiptMessage wrote.
     */
    public static final Parcelable.Creator<EReceiptMessage> CREATOR = new Parcelable.Creator<EReceiptMessage>() {

        @Override
        public EReceiptMessage createFromParcel(Parcel source) {
            return new EReceiptMessage(source);
        }

        @Override
        public EReceiptMessage[] newArray(int size) {
            return new EReceiptMessage[size];
        }
    };

    public EReceiptMessage(Parcel in) {
        super(in);
    }

    public EReceiptMessage(byte[] data) {
        super(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * 此消息类的名称。
     *
     * @return 此消息类的名称。
     */
    @Override
    public String value() {
        return MSG_TAG;
    }

    @Override
    public int flag() {
        return 3;
    }
}
