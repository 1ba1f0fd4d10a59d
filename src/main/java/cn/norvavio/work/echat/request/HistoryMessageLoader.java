/*
 * Loads a page of up to 30 messages for one conversation from the RongIM client and packs the
 * supported ones into a MessageBatch. The request framework calls requestNetwork, which reads
 * either the latest page or a page from a given start message id; the HTTP response hook does
 * nothing. The batch keeps the raw page size and the id of the last message read, and
 * hasMoreMessages uses the size to decide whether further paging is possible.
 */
package cn.norvavio.work.echat.request;

import android.content.Context;

import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;
import cn.norvavio.work.base.contacts.dataloader.RequestBase;
import cn.norvavio.work.echat.adapter.MessageSnippet;
import cn.norvavio.work.impub.network.ImBaseRequest;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

public class HistoryMessageLoader extends ImBaseRequest {

	private Conversation.ConversationType conversationType;

	private String targetId;

	/**
	 * -1 selects the latest page; any other value is passed to RongIM as the start message id.
	 */
	private int startMessageId;

	public HistoryMessageLoader(
			Conversation.ConversationType conversationType, String targetId,
			int startMessageId) {

		this.conversationType = conversationType;
		this.targetId = targetId;
		this.startMessageId = startMessageId;

		setRequestType(RequestBase.RequestFlags.FLAG_FIRST);
	}

	private void loadMessages(List<Message> messages, Context context,
			MessageBatch rslt) {
		if (null != messages) {
			int count = messages.size();
			if (count == 0) {
				return;
			}
			// The count is the raw page size, including messages MessageSnippet does not support,
			// so paging is judged on what RongIM returned.
			rslt.setCount(count);

			for (int i = 0; i < count; i++) {
				Message message = messages.get(i);
				if (MessageSnippet.isSupported(message)) {
					// The snippet gets its index in the full page, so indexes skip numbers where
					// unsupported messages were dropped.
					MessageSnippet snippet = new MessageSnippet(context, i,
							message);
					rslt.addMessage(snippet);
				}

				// The last message's id is recorded even when that message is unsupported; it
				// marks where this page ends.
				if (i == (count - 1)) {
					rslt.setLatestId(message.getMessageId());
				}
			}
		}

	}

	private List<Message> getHistoryMessages() {
		return RongIM.getInstance()
				.getHistoryMessages(conversationType, targetId, startMessageId,
						30);
	}
	private List<Message> getLatestMessages() {
		return RongIM.getInstance()
				.getLatestMessages(conversationType, targetId, 30);
	}

	/**
	 * Left empty, so onResponse adds nothing to the batch.
	 */
	protected void parseResponse(Response content, MessageBatch tmpRslt) {

	}

	protected MessageBatch createBatch() {
		return new MessageBatch();
	}

	protected void loadInto(Context context, MessageBatch rslt) {
		// -1 means no start message: load the latest page
		if (startMessageId != -1) {
			loadMessages(getHistoryMessages(), context, rslt);
		} else {
			loadMessages(getLatestMessages(), context, rslt);
		}

	}

	@Override
	protected boolean loadLocal(Context context, ResultBase2 rslt) {
		return shouldSkipLoad(context, (MessageBatch) rslt);
	}

	@Override
	protected void onResponse(Response content, ResultBase2 tmpRslt) {
		parseResponse(content, (MessageBatch) tmpRslt);
	}

	@Override
	protected void requestNetwork(Context context, ResultBase2 rslt) {
		loadInto(context, (MessageBatch) rslt);
	}

	protected boolean shouldSkipLoad(Context context, MessageBatch rslt) {
		return false;
	}

	@Override
	protected ResultBase2 createResult() {
		return createBatch();
	}

	public class MessageBatch extends ResultBase2 {

		private ArrayList<MessageSnippet> messages;

		private int count = 0;

		private int latestId = -1;

		public void addMessage(MessageSnippet snippet) {
			if (null == messages) {
				messages = new ArrayList<MessageSnippet>();
			}
			messages.add(snippet);
		}

		@Override
		public boolean hasData() {
			// True when the list exists and holds snippets or a latest id. setLatestId creates the
			// list, so a page made only of unsupported messages still counts as data.
			return (null != messages)
					&& (messages.size() > 0 || latestId != -1);
		}

		public MessageBatch copy() {
			MessageBatch newBatch = copyFieldsTo(new MessageBatch());
			// The list is shared, not copied, so clearing either batch empties both.
			newBatch.messages = this.messages;
			newBatch.count = this.count;
			newBatch.latestId = this.latestId;
			return newBatch;
		}

		public void setCount(int count) {
			this.count = count;
		}

		@Override
		protected void clear() {
			// Clears only when hasData is true, and count and latestId keep their values.
			if (hasData()) {
				messages.clear();
			}
		}

		public void setLatestId(int id) {
			if (null == messages) {
				messages = new ArrayList<MessageSnippet>();
			}
			this.latestId = id;
		}

		public ArrayList<MessageSnippet> getMessages() {
			return messages;
		}

		@Override
		public ResultBase2 duplicate() {
			return copy();
		}

		public int getLatestId() {
			return latestId;
		}

		/**
		 * Example: a page of 30 messages gives false and a page of 12 gives true. An empty page
		 * leaves the batch without data, which also gives true.
		 */
		public boolean hasMoreMessages() {
			if (!hasData()) {
				return true;
			}
			return (count < 30) ? true : false;
		}
	}

}
