/*
 * Shows each UserVote as a list row with the creator's name, the subject, the formatted creation
 * time, a state badge and a button label. The badge and label are chosen from two flags: whether
 * the vote is closed and whether the current user has voted. Tapping a row passes that row's item
 * to WebVoteActivity.openVoteDetail, which chooses the page to open.
 */
package cn.norvavio.work.appmarket.vote;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.norvavio.work.appmarket.R;
import cn.norvavio.work.appmarket.common.recyclerview.LoadMoreAdapter;
import cn.norvavio.work.appmarket.vote.model.UserVote;
import cn.norvavio.work.appmarket.vote.model.Vote;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VoteAdapter extends LoadMoreAdapter<UserVote> {

    /**
     * Formats with a 24-hour clock as year.month.day hour:minute, in the device's default time
     * zone and locale.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");

    @Override
    protected RecyclerView.ViewHolder createContentHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new VoteViewHolder(inflater.inflate(R.layout.market_vote_item_layout, parent, false));
    }

    @Override
    protected void bindContent(RecyclerView.ViewHolder holder, int position) {
        UserVote userVote = getItem(position);
        Vote currentInfo = userVote.getVote();
        VoteViewHolder viewHolder = (VoteViewHolder) holder;
        viewHolder.nameView.setText(currentInfo.getUser().getName());
        viewHolder.contentView.setText(currentInfo.getSubject());
        // The creation time is read as epoch milliseconds, which is what the Date(long)
        // constructor expects.
        viewHolder.dateView.setText(dateFormat.format(new Date(currentInfo.getCreateTime())));
        // Four cases: closed and voted gives the voted label; closed and not voted gives the
        // closed label; open and voted gives the voted label; open and not voted gives the
        // vote-now label. The voted label is therefore the same whether or not the vote is closed.
        if (currentInfo.getClosed()) {
            viewHolder.stateView.setBackgroundResource(R.drawable.market_vote_item_state_finish);
            viewHolder.stateView.setText(R.string.market_vote_item_state_closed);
            if (userVote.getVoted()) {
                viewHolder.voteButton.setText(R.string.market_vote_item_had_vote_and_show);
            } else {
                viewHolder.voteButton.setText(R.string.market_vote_item_colsed_and_show);
            }
        } else {
            viewHolder.stateView.setBackgroundResource(R.drawable.market_vote_item_state_ongoing);
            viewHolder.stateView.setText(R.string.market_vote_item_state_ongoing);
            if (userVote.getVoted()) {
                viewHolder.voteButton.setText(R.string.market_vote_item_had_vote_and_show);
            } else {
                viewHolder.voteButton.setText(R.string.market_vote_item_vote_now);
            }
        }
    }

    /**
     * Holds the row's views, looked up once per inflated row, so that bindContent only sets text
     * and backgrounds.
     */
    private class VoteViewHolder extends ClickableViewHolder implements View.OnClickListener {

        TextView nameView;
        TextView dateView;
        TextView contentView;
        TextView voteButton;
        Button stateView;

        public VoteViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.vote_name);
            dateView = (TextView) itemView.findViewById(R.id.vote_date);
            contentView = (TextView) itemView.findViewById(R.id.vote_content);
            voteButton = (TextView) itemView.findViewById(R.id.vote_ok_button);
            stateView = (Button) itemView.findViewById(R.id.vote_state);
            // The whole row is the click target, and onItemClick receives the position used to
            // find the UserVote.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onItemClick(View view, int position) {
            // The item is looked up again at click time, so the click uses the list contents
            // current at that moment.
            WebVoteActivity.openVoteDetail(view.getContext(), VoteAdapter.this.getItem(position));

        }

    }
}
