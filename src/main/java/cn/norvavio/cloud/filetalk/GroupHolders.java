/*
 * Holds the view lookups for one row of the shared file-list item layout and the callback type
 * used to fill such a row. ItemViewHolder resolves each child view once in its constructor from
 * the given root. ItemBinder receives a list position together with that holder. The group adapter
 * stores the holder in the row's tag and calls the binder from getView.
 */
package cn.norvavio.cloud.filetalk;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.norvavio.cloud.R;
import cn.norvavio.work.base.contacts.common.widgets.image.AssembleImageView;

public class GroupHolders {
    public interface ItemBinder {
        void bindItem(int position, ItemViewHolder holder);
    }

    public static class ItemViewHolder {
        public final View itemView;
        public FrameLayout rightContainer;
        public ProgressBar progressBar;
        public View container;
        public TextView contentText;
        public TextView dateSizeText;
        public AssembleImageView iconView;
        public View lineDivider;
        public ImageView longClickButton;
        public ImageView innerFileDivider;
        public View rectDivider;

        /**
         * A null root is rejected up front. Each lookup is a plain findViewById plus cast, so an
         * id missing from the layout leaves that field null, and a view of a different class
         * throws ClassCastException here.
         */
        public ItemViewHolder(View itemView) {
            if (itemView == null)
                throw new IllegalArgumentException("itemView may not be null");
            this.itemView = itemView;

            rightContainer = (FrameLayout) itemView.findViewById(R.id.file_item_right_container);
            progressBar = (ProgressBar) itemView.findViewById(R.id.file_progressbar);
            container = itemView.findViewById(R.id.item_container);
            contentText = (TextView) itemView.findViewById(R.id.file_item_content);
            dateSizeText = (TextView) itemView.findViewById(R.id.file_item_date_size);
            iconView = (AssembleImageView) itemView.findViewById(R.id.file_item_icon);
            lineDivider = itemView.findViewById(R.id.file_item_line_divider);
            longClickButton = (ImageView) itemView.findViewById(R.id.file_item_long_click_btn);
            innerFileDivider = (ImageView) itemView.findViewById(R.id.file_inner_file_divider);
            rectDivider = itemView.findViewById(R.id.file_item_rect_divider);
        }
    }

}
