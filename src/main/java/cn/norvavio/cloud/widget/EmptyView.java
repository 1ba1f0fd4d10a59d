/*
 * Provides a white, vertical placeholder view for an empty file list, with an icon and a title
 * above up to three tip pieces. The layout is inflated once at construction. After that,
 * showDocumentEmpty and showEmpty swap the icon and text, toggle the tips and make the view itself
 * visible.
 */
package cn.norvavio.cloud.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norvavio.cloud.R;

public class EmptyView extends LinearLayout {

    private ImageView emptyIcon;
    private TextView titleText;
    private TextView leftTip;
    private ImageView middleImage;
    private TextView rightTip;

    public EmptyView(Context context) {
        this(context, null);
    }

    /**
     * Both constructors end here, so the child views are looked up before any show method can run.
     */
    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // Inflating with attachToRoot true adds the layout's views straight into this
        // LinearLayout, which lets the findViewById calls below reach them.
        LayoutInflater.from(getContext()).inflate(R.layout.cloud_file_browser_empty, this, true);
        setOrientation(VERTICAL);
        setBackgroundColor(getContext().getResources().getColor(android.R.color.white));
        emptyIcon = (ImageView) findViewById(R.id.empty_icon);
        titleText = (TextView) findViewById(R.id.middle_title);
        leftTip = (TextView) findViewById(R.id.left_tip);
        middleImage = (ImageView) findViewById(R.id.middle_image_tip);
        rightTip = (TextView) findViewById(R.id.right_tip);
    }

    public void showDocumentEmpty() {
        titleText.setText(R.string.cloud_file_empty_doc);
        emptyIcon.setImageResource(R.drawable.cloud_file_document_empty);
        leftTip.setVisibility(GONE);
        middleImage.setVisibility(GONE);
        rightTip.setVisibility(GONE);
        setVisibility(VISIBLE);
    }

    /**
     * The fileType codes are matched as bare numbers. 9 uses the star icon and tip, and 10 and 11
     * share the recycle icon and tip. Any value other than 9 to 12 gets the left tip, the add
     * image and the right tip together.
     */
    public void showEmpty(int fileType) {
        titleText.setText(R.string.cloud_file_empty_doc);
        if (9 == fileType) {
            emptyIcon.setImageResource(R.drawable.cloud_file_star_empty);
            leftTip.setText(R.string.cloud_file_empty_star_tip);
            leftTip.setVisibility(VISIBLE);
            middleImage.setVisibility(GONE);
            rightTip.setVisibility(GONE);
        } else if (10 == fileType || 11 == fileType) {
            emptyIcon.setImageResource(R.drawable.cloud_file_recycle_empty);
            leftTip.setText(R.string.cloud_file_empty_recycle_tip);
            leftTip.setVisibility(VISIBLE);
            middleImage.setVisibility(GONE);
            rightTip.setVisibility(GONE);
        } else if (12 == fileType) {
            leftTip.setVisibility(GONE);
            middleImage.setVisibility(GONE);
            rightTip.setVisibility(GONE);
        } else {
            emptyIcon.setImageResource(R.drawable.cloud_file_document_empty);
            leftTip.setText(R.string.cloud_file_empty_doc_left_tip);
            leftTip.setVisibility(VISIBLE);
            middleImage.setImageResource(R.drawable.cloud_file_browser_empty_add);
            middleImage.setVisibility(VISIBLE);
            rightTip.setText(R.string.cloud_file_empty_doc_right_tip);
            rightTip.setVisibility(VISIBLE);
        }
        setVisibility(VISIBLE);
    }
}
