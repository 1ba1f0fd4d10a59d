/*
 * Pull-to-refresh scroll listener that also gates the tagged requests of the shared RequestLoader2
 * image loader on the list's scroll state. Tagged requests are resumed once the list comes to rest
 * and cancelled while it is dragged or settling. The view and footer view go straight to the
 * parent.
 */
package cn.norvavio.work.addressbook.ui.adapter.listener;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.norvavio.work.base.contacts.dataloader.RequestLoader2;
import cn.norvavio.work.base.widget.adapter.refresh.PullRefreshListener;

public abstract class LoadStateAdapter extends PullRefreshListener {
    public LoadStateAdapter(View view, View footerView) {
        super(view, footerView);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // The parent's handling runs first, so the image gating below adds to it and never
        // replaces it.
        super.onScrollStateChanged(recyclerView, newState);
        // Idle calls resumeTagged; dragging and settling both call cancelTagged. Other states are
        // ignored.
        switch (newState) {
            case RecyclerView.SCROLL_STATE_IDLE:
                RequestLoader2.getInstance().getImageLoader().resumeTagged();
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
                RequestLoader2.getInstance().getImageLoader().cancelTagged();
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                RequestLoader2.getInstance().getImageLoader().cancelTagged();
                break;
        }
    }
}
