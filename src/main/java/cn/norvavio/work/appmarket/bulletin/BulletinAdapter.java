/*
 * Renders bulletins as rows of a load-more list. createContentHolder inflates a row and wraps it
 * in a holder that caches the title, date and summary views, bindContent fills them from the item
 * at a position, and a tap on a row opens that bulletin's detail screen.
 */
package cn.norvavio.work.appmarket.bulletin;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norvavio.work.appmarket.R;
import cn.norvavio.work.appmarket.bulletin.model.Bulletin;
import cn.norvavio.work.appmarket.common.recyclerview.LoadMoreAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BulletinAdapter extends LoadMoreAdapter<Bulletin> {
    /**
     * One formatter per adapter is reused for every row. The modify date is taken as milliseconds
     * since the epoch and printed as year.month.day hour:minute in the device's default time zone.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
    @Override
    protected RecyclerView.ViewHolder createContentHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.market_bulletin_list_item,
                parent, false);
        return new BulletinViewHolder(view);
    }

    @Override
    protected void bindContent(RecyclerView.ViewHolder holder, int position) {
        Bulletin bulletin = getItem(position);
        BulletinViewHolder h = (BulletinViewHolder)holder;
        h.titleView.setText(bulletin.getTitle());
        h.summaryView.setText(bulletin.getText());
        h.dateView.setText(dateFormat.format(new Date(bulletin.getModifyDate())));
    }

    private class BulletinViewHolder extends LoadMoreAdapter<Bulletin>.ClickableViewHolder implements View.OnClickListener {
        TextView titleView;
        TextView dateView;
        TextView summaryView;
        public BulletinViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.name);
            dateView = (TextView) itemView.findViewById(R.id.date);
            summaryView = (TextView) itemView.findViewById(R.id.description);
            // Registers the holder itself as the row's click listener, so taps are handled by this
            // holder.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onItemClick(View v, int position) {
            // Reads the item through the enclosing adapter, so the detail screen gets the bulletin
            // at the clicked position.
            BulletinDescActivity.start(v.getContext(), BulletinAdapter.this.getItem(position));
        }
    }
}
