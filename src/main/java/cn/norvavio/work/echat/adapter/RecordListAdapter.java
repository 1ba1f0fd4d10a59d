/*
 * Shows MessageSnippet results as rows with sender avatar, name, time and highlighted excerpt.
 * createView stores a RecordViewHolder as the view's tag and bindView reads it back, so every row
 * view must come from createView.
 */
package cn.norvavio.work.echat.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvavio.work.base.contacts.dataloader.RequestLoader2;
import cn.norvavio.work.echat.R;

import io.rong.imkit.RongContext;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RecordListAdapter extends ObjectListAdapter<MessageSnippet> {
    /**
     * Shared by all rows; shows month, day, hour and minute, with no year.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");

    public RecordListAdapter(Context context) {
        super(context);
    }

    @Override
    protected View createView(Context context, int position, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.echat_record_item_layout, null);
        view.setTag(new RecordViewHolder(view));
        return view;
    }

    @Override
    protected void bindView(View view, int position, MessageSnippet snippet) {
        RecordViewHolder holder = (RecordViewHolder) view.getTag();
        holder.setTime(snippet.getMessage().getSentTime());
        holder.setContent(snippet.getSpannedText());
        // Bound last, so the holder's message always matches the row on screen.
        holder.bind(snippet.getMessage());
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not stay stable when the data changes.
        return position;
    }

    public class RecordViewHolder {
        View itemView;
        ImageView avatar;
        TextView nameView;
        TextView timeView;
        TextView contentView;
        Message message;

        public RecordViewHolder(View itemView) {
            this.itemView = itemView;
            avatar = (ImageView) itemView.findViewById(R.id.chat_user_icon);
            nameView = (TextView) itemView.findViewById(R.id.chat_user_name);
            timeView = (TextView) itemView.findViewById(R.id.chat_record_received_time);
            contentView = (TextView) itemView.findViewById(R.id.chat_content);
        }

        public Message getMessage() {
            return message;
        }

        public void setTime(long time) {
            timeView.setText(dateFormat.format(new Date(time)));
        }

        public void setContent(SpannableString content) {

            contentView.setText(content);
        }

        /**
         * Sender info comes from the message content first, then from the user cache by sender id.
         */
        public void bind(Message message) {
            this.message = message;
            io.rong.imlib.model.UserInfo userInfo = message.getContent().getUserInfo();
            if(userInfo == null){
                userInfo = RongContext.getInstance().getUserInfoFromCache(message.getSenderUserId());
            }

            // With no info from either source, the name is cleared and the avatar shows the default
            // drawable.
            if(userInfo == null){
                nameView.setText(null);
                RequestLoader2.getInstance().getImageLoader()
                                .load(null, null, avatar, R.drawable.contacts_public_user_default_loading_ic);
            }
            if(userInfo != null){
                nameView.setText(userInfo.getName());
                Uri uri = userInfo.getPortraitUri();
                String portraitUrl = uri != null ? uri.toString() : null;
                // Empty URLs and URLs starting with "~" go to the loader as null, as for unknown
                // senders, with the default icon as the placeholder resource.
                boolean support = !TextUtils.isEmpty(portraitUrl)
                        && !portraitUrl.startsWith("~");
                portraitUrl = support ? portraitUrl : null;
                RequestLoader2.getInstance().getImageLoader()
                                .load(portraitUrl, userInfo.getName(), avatar, R.drawable.contacts_public_user_default_loading_ic);
            }
        }
    }
}
