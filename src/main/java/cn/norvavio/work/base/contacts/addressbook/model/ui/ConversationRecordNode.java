/*
 * One message record inside a conversation, holding message id, sender id, sender name, portrait
 * Uri, send and receive times, content and target id. Only the name goes through the
 * AddressBookNode methods, by overriding getName and setName. Other inherited members such as
 * getUIType, getId and getAvatar keep BaseNode's 0 or null. The portrait is kept in portraitUri
 * rather than through getUri, which still returns null.
 */
package cn.norvavio.work.base.contacts.addressbook.model.ui;

import android.net.Uri;

import cn.norvavio.work.base.NeededForReflection;

import java.io.Serializable;

@NeededForReflection
public class ConversationRecordNode extends BaseNode implements Serializable {

	private int msgId;
	private String senderUserId;
	private String name;
	private Uri portraitUri;
	/**
	 * Send and receive times are stored as given; nothing here relates or checks them.
	 */
	private long sendTime;
	private long receiveTime;
	private String content;
	private String targetId;
	
	public String getContent() {
		return content;
	}

	public int getMsgId() {
		return msgId;
	}
	
	@Override
	public String getName() {
		return name;
	}
	
	
	
	public Uri getPortraitUri() {
		return portraitUri;
	}
	
	public long getReceiveTime() {
		return receiveTime;
	}
	
	public long getSendTime() {
		return sendTime;
	}

	public String getSenderUserId() {
		return senderUserId;
	}
	
	public String getTargetId() {
		return targetId;
	}

	public void setContent(String content) {
		this.content = content;
	}
	
	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}
	
	@Override
	public void setName(String name) {
		this.name = name;
	}

	public void setPortraitUri(Uri portraitUri) {
		this.portraitUri = portraitUri;
	}
	
	public void setReceiveTime(long receiveTime) {
		this.receiveTime = receiveTime;
	}
	
	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}
	
	public void setSenderUserId(String senderUserId) {
		this.senderUserId = senderUserId;
	}
	
	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}
}
