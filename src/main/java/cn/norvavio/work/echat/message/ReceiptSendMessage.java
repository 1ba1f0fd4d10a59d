/*
 * Subclasses the library's ReceiptMessage without adding fields: every constructor hands its
 * arguments straight to the parent, and only the type tag, flag and describeContents are
 * overridden. obtain wraps the protected constructor; its parameters put receivers before
 * senderID, unlike ReceiptNotifyMessage.obtain.
 */
package cn.norvavio.work.echat.message;

import android.annotation.SuppressLint;
import android.os.Parcel;

import io.rong.message.ReceiptMessage;

@SuppressLint("ParcelCreator")
public class ReceiptSendMessage extends ReceiptMessage {

	private final static String MSG_TAG="Echat:ReceiptSendMsg";

	protected ReceiptSendMessage(String groupID, String receiptID, String operatorUserId, String[] receivers, String senderID, String message, int type) {
		super(groupID, receiptID, operatorUserId, receivers, senderID, message, type);
	}

	public ReceiptSendMessage(byte[] data) {
		super(data);
	}

	public ReceiptSendMessage(Parcel in) {
		super(in);
	}
    public static ReceiptSendMessage obtain(String groupID, String receiptID, String operatorUserId, String[] receivers, String senderID, String message, int type) {

		return new ReceiptSendMessage(groupID, receiptID, operatorUserId, receivers, senderID, message, type);
	}

	/**
	 * Lets a Parcel be rebuilt as this subclass through the Parcel constructor, which leaves all
	 * reading to the parent.
	 */
	public static final Creator<ReceiptSendMessage> CREATOR=new Creator<ReceiptSendMessage>() {
		@Override
		public ReceiptSendMessage createFromParcel(Parcel source) {
			return new ReceiptSendMessage(source);
		}

		@Override
		public ReceiptSendMessage[] newArray(int size) {
			return new ReceiptSendMessage[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}


	@Override
	public int flag() {
		return 3;
	}

	@Override
	public String value() {
		return MSG_TAG;
	}
}
