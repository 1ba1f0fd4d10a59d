/*
 * Renders chat messages that report a comment on a cloud file. The row shows the commented file's
 * name as its title and the comment text as its status line, and the list summary is a fixed
 * resource string. newView inflates a comment-specific layout and stores a ViewHolder as the
 * view's tag. bindFileView reads that tag back, so bound views must come from this provider's
 * newView.
 */
package cn.norvavio.work.echat.widgets.provider.cloudfile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norvavio.work.echat.R;
import cn.norvavio.work.echat.message.cloudfile.CloudFileCommentMessage;
import cn.norvavio.work.echat.message.cloudfile.CloudFileMessage;
import cn.norvavio.work.echat.widgets.provider.messages.CloudFileUtils2;

import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.MessageContent;

public class CloudFileCommentProvider extends CloudFileMessageProvider {
    @Override
    protected String getSummaryText(CloudFileMessage message) {
        return getContext().getResources().getString(R.string.echat_cloudfilemessage_comment);
    }

    @Override
    public void bindFileView(View v, int position, CloudFileMessage content, UIMessage data) {
        // Content that is not a comment message leaves the row's text as it was.
        if (content instanceof CloudFileCommentMessage) {
            CloudFileUtils2.applySender(content, data);
            CloudFileCommentMessage message = (CloudFileCommentMessage) content;
            ViewHolder holder = (ViewHolder) v.getTag();
            holder.setBubbleBackground(v, data);
            // A missing file or comment shows as empty text instead of failing on a null.
            String name = message.getFile() == null ? "" : message.getFile().getFname();
            String commentContent = message.getComment() == null ? "" : message.getComment().getContent();
            holder.titleText.setText(name);
            holder.statusText.setText(commentContent);
        }
    }

    @Override
    public void bindView(View v, int position, MessageContent content, UIMessage data) {
        bindFileView(v, position, (CloudFileMessage) content, data);
    }

    @Override
    public Class<? extends MessageContent> messageContent() {
        return CloudFileCommentMessage.class;
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        // Stores the context for getSummaryText, which reads its string through getContext().
        setContext(context);
        View v = LayoutInflater.from(context).inflate(R.layout.echat_item_filecomment_message, group, false);
        // Only the title and status views are set on this holder, and the binding here touches
        // only those two.
        ViewHolder holder = new CloudFileMessageProvider.ViewHolder();
        holder.titleText = (TextView) v.findViewById(R.id.file_name);
        holder.statusText = (TextView) v.findViewById(R.id.file_comment_content);
        v.setTag(holder);
        return v;
    }

}
