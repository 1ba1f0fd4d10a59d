/*
 * Wraps the inflated list-footer layout and switches between a progress bar and a text view
 * according to FootState, and it can also show or hide the whole row. LoadMoreAdapter creates one
 * instance for each footer holder and drives its state and click listener.
 */
package cn.norvavio.work.appmarket.common.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norvavio.work.appmarket.R;

public class LoadMoreFooter {
    public enum FootState {
        STATE_LOADING,
        STATE_NOMORE
    }

    private Context context;
    /**
     * Null until setState is called for the first time.
     */
    private FootState state;
    private TextView noMoreText;
    private View progressBar;
    private View footerView;

    public LoadMoreFooter(ViewGroup parent) {
        context = parent.getContext();
        initViews(parent);
    }

    private void initViews(ViewGroup parent) {
        // Inflated with attachToRoot set to false so that RecyclerView attaches the view itself
        // while the parent's layout params still apply.
        footerView = LayoutInflater.from(context).inflate(R.layout.market_public_recycler_list_footer, parent, false);
        progressBar = footerView.findViewById(R.id.footer_progressbar);
        noMoreText = (TextView) footerView.findViewById(R.id.footer_no_more);
    }

    public FootState getState() {
        return state;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        footerView.setOnClickListener(listener);
    }

    public void setState(FootState state) {
        this.state = state;
        switch (state) {
            case STATE_LOADING:
                progressBar.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the row height steady while the two views swap.
                noMoreText.setVisibility(View.INVISIBLE);
                break;
            case STATE_NOMORE:
                progressBar.setVisibility(View.INVISIBLE);
                noMoreText.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    public void hide() {
        // GONE takes the row out of layout, but its holder still counts in the adapter's item
        // count.
        footerView.setVisibility(View.GONE);
    }

    public void show() {
        footerView.setVisibility(View.VISIBLE);
    }

    public View getFootView() {
        return footerView;
    }
}
