/*
 * Shows a dialog listing two share entries, friend and moments. A tap dismisses the panel and
 * calls the matching no-argument ShareCallback method. resolveHost and initialize are protected
 * hooks between the tap and the callback, so a subclass can override them to change what a tap
 * does. The file-path methods of ShareCallback are not called here.
 */
package cn.norvavio.moffice.main.local.home.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.norvavio.moffice.other.ActionItem;
import cn.norvavio.moffice.other.CustomDialog2;
import cn.norvavio.moffice.res.R;

import java.util.ArrayList;
import java.util.List;

public class WechatSharePanel extends CustomDialog2 {
    /**
     * Called directly by shareToWechatFriend and shareToWechatMoments, so it must not be null when
     * an entry is tapped.
     */
    protected ShareCallback listener;

    @SuppressLint({"NewApi"})
    public WechatSharePanel(Context context, ShareCallback shareCallback) {
        super(context);
        this.listener = shareCallback;
        View inflate = LayoutInflater.from(context).inflate(R.layout.phone_documents_filebrowser_launcher, null);
        ListView listView = (ListView) inflate.findViewById(R.id.applauncher_list);
        // The short list shows no overscroll glow.
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setVerticalScrollBarEnabled(false);
        // Sets a cache colour hint of 0, which is transparent in ARGB.
        listView.setCacheColorHint(0);
        listView.setAdapter(new ShareItemAdapter(context, buildShareItems()));
        clearMessagePadding();
        setView(inflate);
        setTitle(R.string.public_share);
    }

    /**
     * Both entries share one listener, which tells them apart by getId. That id is the title
     * string resource given to ActionItem, and the same resource is the row label in the adapter.
     */
    private List<ActionItem> buildShareItems() {
        ActionItem.ItemClickListener itemClickListener = new ActionItem.ItemClickListener() {
            @Override
            public void onItemClick(View view, ActionItem actionItem) {
                // Dismisses before dispatching. Any id other than the two shown only closes the
                // panel.
                WechatSharePanel.this.dismiss();
                if (actionItem.getId() == R.string.documentmanager_phone_more_recommend_wechatfriend) {
                    WechatSharePanel.this.resolveHost();
                } else if (actionItem.getId() == R.string.documentmanager_phone_more_recommend_wechat_moments) {
                    WechatSharePanel.this.initialize();
                }
            }
        };
        ArrayList arrayList = new ArrayList();
        arrayList.add(new ActionItem(R.string.documentmanager_phone_more_recommend_wechatfriend, R.drawable.phone_public_send_wechat_friend, itemClickListener));
        arrayList.add(new ActionItem(R.string.documentmanager_phone_more_recommend_wechat_moments, R.drawable.phone_public_send_wechat_moments, itemClickListener));
        return arrayList;
    }

    /**
     * Calls the host first, then dismisses.
     */
    private void shareToWechatMoments() {
        this.listener.shareToWechatMoments();
        dismiss();
    }

    private void shareToWechatFriend() {
        this.listener.shareToWechatFriend();
        dismiss();
    }

    /**
     * Runs when the friend entry is tapped.
     */
    protected void resolveHost() {
        shareToWechatFriend();
    }

    /**
     * Runs when the moments entry is tapped.
     */
    protected void initialize() {
        shareToWechatMoments();
    }

    /**
     * Each getView call inflates a new row, sets its image from the item's default resource and
     * its label from getId, and makes the ActionItem the row's click listener.
     */
    private static class ShareItemAdapter extends BaseAdapter {
        Context context;
        List<ActionItem> items;

        public ShareItemAdapter(Context context, List<ActionItem> list) {
            this.context = context;
            this.items = list;
        }

        public ActionItem itemAt(int i) {
            return this.items.get(i);
        }

        public int getCount() {
            return this.items.size();
        }

        public Object getItem(int i) {
            return itemAt(i);
        }

        /**
         * Uses the position as the row id.
         */
        public long getItemId(int i) {
            return (long) i;
        }

        public View getView(int i, View view, ViewGroup viewGroup) {
            ActionItem actionItem = this.items.get(i);
            view = LayoutInflater.from(this.context).inflate(R.layout.phone_home_filebrowser_launcher_item, viewGroup, false);
            ((ImageView) view.findViewById(R.id.documents_filebrowser_launcher_image)).setImageResource(actionItem.getDefaultId());
            ((TextView) view.findViewById(R.id.documents_filebrowser_launcher_text)).setText(actionItem.getId());
            view.setOnClickListener(actionItem);
            return view;
        }
    }
}
