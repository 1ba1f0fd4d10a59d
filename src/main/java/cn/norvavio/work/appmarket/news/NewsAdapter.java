/*
 * Shows news items in a load-more list, binding each item's title, description and modify time
 * into an inflated row and opening the detail screen when a row is tapped. createContentHolder
 * inflates the row and wraps it in a NewsViewHolder, bindContent fills it from getItem(position),
 * and the holder, registered as its own row's click listener, looks the item up again by position
 * in onItemClick.
 */
package cn.norvavio.work.appmarket.news;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norvavio.work.appmarket.R;
import cn.norvavio.work.appmarket.common.recyclerview.LoadMoreAdapter;
import cn.norvavio.work.appmarket.news.model.NewsItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NewsAdapter extends LoadMoreAdapter<NewsItem> {

	/**
	 * Shared by every bound row; turns the item's long modify date, read as milliseconds since the
	 * epoch, into text such as 2020.01.05 09:30 in the device's default time zone.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");

	private class NewsViewHolder extends ClickableViewHolder
			implements View.OnClickListener {
		TextView titleView;
		TextView dateView;
		TextView descriptionView;

		public NewsViewHolder(View itemView) {
			super(itemView);

			titleView = (TextView) itemView.findViewById(R.id.name);
			dateView = (TextView) itemView.findViewById(R.id.date);
			descriptionView = (TextView)itemView.findViewById(R.id.description);
			itemView.setOnClickListener(this);
		}

		@Override
		public void onItemClick(View view, int position) {
			// 打开资讯详情界面
			NewsItem item = getItem(position);
			NewsDescActivity.start(view.getContext(), item);
		}

	}

	@Override
	protected RecyclerView.ViewHolder createContentHolder(ViewGroup parent, int viewType) {
		return new NewsViewHolder(LayoutInflater.from(parent.getContext())
				.inflate(R.layout.market_news_list_item, parent, false));
	}

	@Override
	protected void bindContent(RecyclerView.ViewHolder holder, int position) {
		NewsItem item = getItem(position);
		// The cast holds because createContentHolder only ever builds NewsViewHolder for content
		// rows.
		NewsViewHolder viewHolder = (NewsViewHolder) holder;
		viewHolder.titleView.setText(item.getTitle());
		viewHolder.descriptionView.setText(item.getDescription());
		viewHolder.dateView.setText(dateFormat.format(new Date(item.getModifyDate())));
	}
}
