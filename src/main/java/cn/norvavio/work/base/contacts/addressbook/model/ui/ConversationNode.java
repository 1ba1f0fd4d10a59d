/*
 * Conversation entry for a list. It stores target id, title, portrait URL, count, content, send
 * time, conversation type, last message id and a list of ConversationRecordNode records, each
 * through a plain getter and setter pair. getUIType is overridden to return a settable field, so
 * each instance can report its own type. Name, id and avatar still fall back to BaseNode, whose
 * setters ignore their input.
 */
package cn.norvavio.work.base.contacts.addressbook.model.ui;

import cn.norvavio.work.base.NeededForReflection;

import java.io.Serializable;
import java.util.List;

@NeededForReflection
public class ConversationNode extends BaseNode implements Serializable {

	
	/**
	 * UI type returned by getUIType; it stays 6 until setUIType replaces it.
	 */
	private int type = 6;
	private String tartgetId;
	private String title;	
	private String portraiUrl;
	private int count;
	private String content;
	
	private long sendTime;
	/**
	 * Kept by reference: setRecordNodes stores the caller's list as given, without a copy.
	 */
	private List<ConversationRecordNode> recordNodes;
	
	private int conversationType;
	
	private int lastMsgId;
	
	
	public String getContent() {
		return content;
	}
	
	public int getConversationType() {
		return conversationType;
	}
	
	public int getCount() {
		return count;
	}
	
	public int getLastMsgId() {
		return lastMsgId;
	}

	public String getPortraiUrl() {
		return portraiUrl;
	}
	
	public List<ConversationRecordNode> getRecordNodes() {
		return recordNodes;
	}
	
	public long getSendTime() {
		return sendTime;
	}
	
	public String getTartgetId() {
		return tartgetId;
	}

	public String getTitle() {
		return title;
	}


	@Override
	public int getUIType() {
		return type;
	}
	
	
	public void setContent(String content) {
		this.content = content;
	}

	public void setConversationType(int conversationType) {
		this.conversationType = conversationType;
	}
	

	public void setCount(int count) {
		this.count = count;
	}
	
	public void setLastMsgId(int lastMsgId) {
		this.lastMsgId = lastMsgId;
	}
	
	public void setPortraiUrl(String portraiUrl) {
		this.portraiUrl = portraiUrl;
	}
	
	public void setRecordNodes(List<ConversationRecordNode> recordNodes) {
		this.recordNodes = recordNodes;
	}

	
	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}
	
	public void setTartgetId(String tartgetId) {
		this.tartgetId = tartgetId;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}

	
	public void setUIType(int type) {
		this.type = type;
	}

	
}
