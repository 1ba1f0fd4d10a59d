/*
 * A compound view that shows a download's progress bar with a percentage label, inflated from one
 * layout by each of its constructors. Callers pass raw progress and total amounts; setProgress
 * turns them into a whole-number percentage, and a total of zero resets the bar to empty.
 */
package cn.norvavio.work.appmarket.store;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norvavio.work.appmarket.R;

public class StoreProgressView extends RelativeLayout {
    private ProgressBar progressBar;
    private TextView percentText;

    public StoreProgressView(Context context) {
        super(context);
        initView();
    }

    public StoreProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public StoreProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.market_store_item_progress, this);

        progressBar = (ProgressBar) findViewById(R.id.progressbar_view);
        percentText = (TextView) findViewById(R.id.progressbar_txt_view);
    }

    public void reset() {
        progressBar.setProgress(0);
        // With both progress and max at 0, the bar draws empty and the label reads "0%".
        progressBar.setMax(0);
        percentText.setText("0%");
    }

    /**
     * Queued: the download has not started, so no share is known yet.
     */
    public void showWaiting() {
        reset();
        percentText.setText(R.string.market_store_waiting);
    }

    public void setProgress(int progress, int total) {
        // A total of 0 would divide by zero below, so it resets instead.
        if (total == 0) {
            reset();
        } else {
            // setMax is called only when the total actually changes.
            if (total != progressBar.getMax()) {
                progressBar.setMax(total);
            }
            progressBar.setProgress(progress);
            // The division is done in double so it does not truncate to 0 as int division would;
            // for example, 512 of 2048 gives 25.0 and "25%", while 1 of 3 gives 33.33 and the cast
            // shows "33%".
            double percent = progress;
            percent = percent / total * 100;
            percentText.setText(String.valueOf((int) percent).concat("%"));
        }
    }
}
