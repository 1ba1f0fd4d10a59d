/*
 * Loads the history of one file as a single list of activity events and comments, and sends new
 * comments. onLoaded starts a load by fetching events, and loadComments fetches comments when a
 * 304 message arrives. Both callbacks add to the shared messages list and keep id lists to skip
 * items already seen. Each then posts 305, on which the handler sorts the list by time and hands
 * it to the view. setFile must be called first, or onLoaded and onError do nothing.
 */
package cn.norvavio.cloud.presenter;

import cn.norvavio.cloud.client.CloudClient;
import cn.norvavio.cloud.helper.NoOp;
import cn.norvavio.cloud.model.comment.CommentEvent;
import cn.norvavio.cloud.model.comment.CommentMessage;
import cn.norvavio.cloud.model.comment.Message;
import cn.norvavio.cloud.callback.CommentCallbacks;
import cn.norvavio.work.yunsdk.ClientException;
import cn.norvavio.work.yunsdk.ServiceException;
import cn.norvavio.work.yunsdk.callback.RequestCallback;
import cn.norvavio.work.yunsdk.model.disk.comment.CreateCommentRequest;
import cn.norvavio.work.yunsdk.model.disk.comment.CreateCommentResult;
import cn.norvavio.work.yunsdk.model.disk.comment.GetCommentsRequest;
import cn.norvavio.work.yunsdk.model.disk.comment.GetCommentsResult;
import cn.norvavio.work.yunsdk.model.disk.event.GetFileEventRequest;
import cn.norvavio.work.yunsdk.model.disk.event.GetFileEventResult;
import cn.norvavio.work.yunsdk.model.bean.FileInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 处理文件评论的业务逻辑；
 * <p>
 * 实现{@link CommentCallbacks.CommentPostCallback}接口，处理View层的请求，进行业务逻辑处理；然后通过View层的接口把处理结果返回
 */
public class CommentPresenter extends BaseHandlerPresenter implements CommentCallbacks.CommentPostCallback {

    private final CommentCallbacks.CommentListCallback view;

    private FileInfo file;
    private long groupId;
    private long fileId;
    /**
     * Merged events and comments, shared by both loaders and the new-comment callback; loadEvents
     * clears it, so each load starts again from events.
     */
    private ArrayList<Message> messages;
    /**
     * Ids of events already added, kept across loads; the loader stops at the first id found here,
     * so later items in the same page are skipped too.
     */
    private ArrayList<String> eventIds;
    /**
     * True until the first 305 is handled; the view receives it as the second argument of
     * onCommentsLoaded.
     */
    private boolean firstLoad = true;
    /**
     * Comment ids already added, used with the same stop-at-first-seen rule as eventIds.
     */
    private ArrayList<String> commentIds;
    /**
     * Sent with every event and comment request; onLoaded sets 0 for a first load and the caller's
     * value otherwise.
     */
    private int mode;

    public CommentPresenter(CommentCallbacks.CommentListCallback view) {
        this.view = view;
    }

    /**
     * Compares the raw time strings, so the order is right only if times share a fixed-width,
     * most-significant-first form; e.g. "2" sorts after "10".
     */
    private int compareMessages(final Message f, final Message s) {
        String o1 = getMessageTime(f);
        String o2 = getMessageTime(s);
        return  o1.compareTo(o2);
    }

    private String getMessageTime(final Message msg) {
        // Events carry their time as modifyTime and comments as mtime; any type other than EVENT
        // is cast to CommentMessage.
        if(msg.getType() == Message.MessageType.EVENT) {
            CommentEvent so = (CommentEvent) msg.getPayload();
            return so.getModifyTime();
        }else{
            CommentMessage so = (CommentMessage) msg.getPayload();
            return so.getMtime();
        }
    }

    private void loadEvents(int count) {
        if (messages == null) {
            messages = new ArrayList<>();
        }
        // Cleared before the request is sent, so the old list is gone even if the request fails.
        messages.clear();
        long mGroupId = file.getGroupid();
        long mFileId = file.getFileid();

        GetFileEventRequest eventRequest =
                new GetFileEventRequest(mGroupId, mFileId, mode, count);
        CloudClient.getApiClient().execute(eventRequest, new RequestCallback<GetFileEventRequest, GetFileEventResult>() {
            @Override
            public void onSuccess(GetFileEventRequest request, GetFileEventResult result) {
                // An empty or unparsable page returns without posting 305, so
                // onLoadingChanged(false) is not called from here.
                ArrayList<CommentEvent> items = CommentEvent.listFromJson(result.getData());
                if (items == null || items.isEmpty()) {
                    return;
                }

                if (eventIds == null) {
                    eventIds = new ArrayList<>();
                }
                for (CommentEvent item : items) {
                    // Delete, recover and unknown events are skipped and are not recorded in
                    // eventIds.
                    if ("file_delete".equalsIgnoreCase(item.getType())
                            || "file_recover".equalsIgnoreCase(item.getType())
                            || "event_unknown".equalsIgnoreCase(item.getType())) {
                        continue;
                    }
                    // The first already-seen event ends the loop; e.g. with seen ids {b}, a page
                    // a, b, c adds only a.
                    if (eventIds.contains(item.getEventId())) {
                        break;
                    }
                    eventIds.add(item.getEventId());
                    messages.add(new Message(Message.MessageType.EVENT, item));
                }
                if (messages != null && messages.size() > 0) {
                    sendMessage(null, 305);
                }
            }

            @Override
            public void onError(GetFileEventRequest request, ClientException exception, ServiceException serviceException) {
                // Takes the client exception's message when there is one, otherwise the service
                // exception's.
                String errorMessage = (exception == null) ? serviceException.getMessage() : exception.getMessage();

                sendMessage(errorMessage, 302);
            }
        });
    }

	/*
	 *   拉取评论列表数据
	 * */
    private void loadComments(int count) {
        long mGroupId = file.getGroupid();
        long mFileId = file.getFileid();
        GetCommentsRequest commentsRequest =
                new GetCommentsRequest(mGroupId, mFileId, mode, count);
        CloudClient.getApiClient().execute(commentsRequest, new RequestCallback<GetCommentsRequest, GetCommentsResult>() {
            @Override
            public void onSuccess(GetCommentsRequest request, GetCommentsResult result) {
                ArrayList<CommentMessage> items = CommentMessage.listFromJson(result.getData());
                // Comments are appended after the events from the same load; the list is put in
                // time order only when 305 is handled.
                if (items != null && !items.isEmpty()) {
                    if (messages == null) {
                        messages = new ArrayList<>();
                    }
                    if (commentIds == null) {
                        commentIds = new ArrayList<>();
                    }

                    for (CommentMessage item : items) {
                        // Same rule as for events: the first known comment id ends this page.
                        if (commentIds.contains(item.getId())) {
                            break;
                        }
                        commentIds.add(item.getId());

                        messages.add(new Message(Message.MessageType.COMMENT, item));
                    }
                    if (messages != null && messages.size() > 0) {
                        sendMessage(null, 305);
                    }
                }
                if (messages != null && messages.size() > 0) {
                    sendMessage(null, 305);
                }

            }

            @Override
            public void onError(GetCommentsRequest request, ClientException exception, ServiceException serviceException) {
                String errorMessage = (exception == null) ? serviceException.getMessage() : exception.getMessage();

                sendMessage(errorMessage, 302);
            }
        });
    }

    /**
     * Sorts messages in place and returns that same list, so the view holds the live list that
     * later callbacks keep adding to; callers check it is non-empty first.
     */
    public List<Message> getSortedMessages() {
        Collections.sort(messages, new Comparator<Message>() {
            @Override
            public int compare(final Message s, final Message t) {
                return compareMessages(s, t);
            }
        });
        return messages;
    }

    @Override
    void onMessage(android.os.Message msg) {
        switch (msg.what) {
            // The list is delivered only when it has items, but firstLoad is cleared in both
            // cases.
            case 305: {
                view.onLoadingChanged(false);
                if (messages != null && messages.size() > 0) {
                    List<Message> lists = getSortedMessages();
                    view.onCommentsLoaded(lists, firstLoad);
                }
                firstLoad = false;
                break;
            }

            // The new-comment callback queues this right after 305, so the view refreshes after
            // the updated list is delivered.
            case 306: {
                view.refresh();
                break;
            }

            // obj must be a boxed Integer holding the count to request.
            case 304:
                loadComments((int) msg.obj);
                break;

            default:
                break;
        }
    }

    /**
     * Must run before onLoaded and onError, with a non-null file; onError uses the groupId and
     * fileId copied here, while the loaders read them from the file again on each call.
     */
    public void setFile(FileInfo file) {
        this.file = file;
        this.groupId = file.getGroupid();
        this.fileId = file.getFileid();
    }

    /**
     * Sends the string as a new comment on the file's current version (getFver). On success the
     * returned comment is appended to messages, and 305 then 306 are posted.
     */
    @Override
    public void onError(final String comment) {
        if (file == null) {
            NoOp.doNothing();
        } else {
            CreateCommentRequest request =
                    new CreateCommentRequest(groupId, fileId, file.getFver(),
                            comment, false);
            CloudClient.getApiClient().execute(request, new RequestCallback<CreateCommentRequest, CreateCommentResult>() {
                @Override
                public void onSuccess(CreateCommentRequest request, CreateCommentResult result) {
                    CommentMessage message = CommentMessage.fromJsonString(result.getData());
                    messages.add(new Message(Message.MessageType.COMMENT, message));
                    if (messages != null && messages.size() > 0) {
                        sendMessage(null,305);
                        sendMessage(null,306);
                    }
                }

                @Override
                public void onError(CreateCommentRequest request, ClientException exception, ServiceException serviceException) {
                    String errorMessage = (exception == null) ? serviceException.getMessage() : exception.getMessage();
                    sendMessage(errorMessage,302);
                }
            });
        }

    }

    /**
     * first forces mode 0 and ignores md; e.g. onLoaded(true, 2, 20) requests 20 events with mode
     * 0.
     */
    @Override
    public void onLoaded(boolean first, int md, int count) {
        if (first) {
            mode = 0;
        } else {
            mode = md;
        }
        if (file == null) {
            NoOp.doNothing();
        } else {
            if (view != null && view.hasMore()) {
                sendMessage(null, 301);
            }
            // Only events are requested here; comments follow through a separate 304 message.
            loadEvents(count);
        }
    }
}
