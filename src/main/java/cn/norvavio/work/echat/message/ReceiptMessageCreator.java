/*
 * Parcelable factory for ReceiptMessage: it rebuilds a message through its Parcel constructor and
 * allocates arrays of the requested size.
 */
package cn.norvavio.work.echat.message;

import android.os.Parcel;
import android.os.Parcelable;

final class ReceiptMessageCreator implements Parcelable.Creator<ReceiptMessage> {
    ReceiptMessageCreator() {
    }

    @Override
    public ReceiptMessage createFromParcel(Parcel source) {
        return new ReceiptMessage(source);
    }

    @Override
    public ReceiptMessage[] newArray(int size) {
        return new ReceiptMessage[size];
    }
}
