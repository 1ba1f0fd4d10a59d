/*
 * Holds the views of one app grid cell, looked up once when the holder is created, so
 * AppListAdapter.bindItem can set the title, icon, count badge, red dot and delete button on each
 * rebind without searching the layout again.
 */
package cn.norvavio.work.appmarket.applist;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvavio.work.appmarket.R;

class AppListViewHolder extends RecyclerView.ViewHolder {
    TextView nameView;
    ImageView iconView;
    TextView msgView;
    ImageView redPointView;//红点消息
    ImageView deleteView;

    public AppListViewHolder(View itemView) {
        super(itemView);
        nameView = (TextView) itemView.findViewById(R.id.textView);
        iconView = (ImageView) itemView.findViewById(R.id.imageView);
        msgView = (TextView) itemView.findViewById(R.id.app_list_item_msg_text_view);
        redPointView = (ImageView) itemView.findViewById(R.id.app_list_item_red_point_view);
        deleteView = (ImageView) itemView.findViewById(R.id.app_list_item_msg_delete_img);
    }
}
