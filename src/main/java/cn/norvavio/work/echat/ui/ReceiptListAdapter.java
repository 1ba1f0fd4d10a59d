/*
 * ListView adapter for a receipt's receivers, one row each with avatar, name, read time and state.
 * Rows are inflated once and reused, with their child views cached in a holder kept in the view
 * tag. Unread receivers show a fixed red state and no date. The others show the formatted read
 * time in gray and a state text taken from strings the caller sets. Set those strings before
 * calling setReceivers, which triggers the redraw.
 */
package cn.norvavio.work.echat.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.norvavio.work.base.contacts.dataloader.RequestLoader2;
import cn.norvavio.work.echat.R;
import cn.norvavio.work.impub.utils.TimeUtils;
import cn.norvavio.work.impub.network.bean.AckUserBean;

import io.rong.imkit.widget.AsyncImageView;

import java.util.List;

public class ReceiptListAdapter extends BaseAdapter {
    /**
     * A null list counts as zero rows.
     */
    List<AckUserBean> receivers;
    String answeredText;
    String refusedText;
    String pendingText;
    String unchangedText;

    /**
     * Caches the row's children in a holder stored as the view tag, so bindView reads them from
     * the tag instead of searching the layout again.
     */
    private View createView(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.echat_receipt_receivers_list_item, parent, false);
        ReceiverViewHolder holder = new ReceiverViewHolder();
        holder.portrait = (AsyncImageView) view.findViewById(R.id.receipt_receiver_portrait);
        holder.nameView = (TextView) view.findViewById(R.id.receipt_receiver_name);
        holder.dateView = (TextView) view.findViewById(R.id.receipt_check_date);
        holder.stateView = (TextView) view.findViewById(R.id.receipt_check_state);
        holder.dividerView = view.findViewById(R.id.divider);
        view.setTag(holder);
        return view;
    }

    private void bindView(AckUserBean user, View convertView, int position) {
        ReceiverViewHolder holder = (ReceiverViewHolder) convertView.getTag();
        // Loads the avatar from its URL, passing the real name along with a loading placeholder
        // drawable.
        RequestLoader2.getInstance().getImageLoader().load(user.getAvatar(), user.getRealName(),
                holder.portrait, R.drawable.contacts_public_user_default_loading_ic);

        holder.nameView.setText(user.getRealName());
        // Unread branch: the date is hidden and the state uses a red color and a fixed string
        // resource.
        if (user.isNoAnswered()) {
            holder.dateView.setVisibility(View.GONE);
            int color = convertView.getResources().getColor(R.color.echat_text_red);
            holder.stateView.setTextColor(color);
            holder.stateView.setText(R.string.echat_no_checked);
        } else {
            holder.dateView.setVisibility(View.VISIBLE);
            String today = convertView.getContext().getString(R.string.echat_today);
            String yesterday = convertView.getContext().getString(R.string.echat_yesterday);
            // Today and yesterday labels are localized and passed in for TimeUtils to use when
            // formatting the read time.
            String time = TimeUtils.formatTime(user.getReadTime(), today, yesterday);
            holder.dateView.setText(time);
            int color = convertView.getResources().getColor(R.color.echat_text_gray);
            holder.stateView.setTextColor(color);
            // The first matching status sets the state text, checked in the order answered,
            // refused, unchanged.
            if(user.isAnswered()){
                holder.stateView.setText(answeredText);
            }else if(user.isRefuseed()){
                holder.stateView.setText(refusedText);
            }else if(user.isUnChange()){
                holder.stateView.setText(unchangedText);
            }
        }

        // Hides the divider only on the last row: with 5 receivers only position 4 hides it.
        holder.dividerView.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
    }

    public void setAnsweredText(String answeredText) {
        this.answeredText = answeredText;
    }

    public void setReceivers(List<AckUserBean> receivers) {
        this.receivers = receivers;
        notifyDataSetChanged();
    }

    public void setRefusedText(String refusedText) {
        this.refusedText = refusedText;
    }

    public void setPendingText(String pendingText) {
        this.pendingText = pendingText;
    }

    @Override
    public int getCount() {
        return receivers != null ? receivers.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Assumes setReceivers has supplied a list.
        return receivers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is given; otherwise a new row and holder are created.
        View scrollView = convertView;
        if (convertView == null) {
            scrollView = createView(parent);
        }
        bindView(receivers.get(position), scrollView, position);
        return scrollView;
    }

    private class ReceiverViewHolder {
        AsyncImageView portrait;
        TextView nameView;
        TextView dateView;
        TextView stateView;
        View dividerView;
    }
}
