/*
 * Fills one file row of the search results from a FileNode: the name with the search match
 * highlighted, an icon, a time line and a click handler. Folders show a folder icon and only the
 * modification time, and their clicks go to NodeListener.onFileSelected; files show an icon chosen
 * from the name and a secure flag, the time plus formatted size, and their clicks go to
 * onFileClicked. getDisplayTime turns the node's modification time, given in seconds, into a
 * relative or absolute label and is static, needing only a Context.
 */
package cn.norvavio.work.addressbook.ui.adapter.viewholder;

import cn.norvavio.work.addressbook.R;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.norvavio.work.addressbook.ui.adapter.listener.NodeListener;
import cn.norvavio.work.base.NeededForReflection;
import cn.norvavio.work.base.contacts.addressbook.model.adapter.ItemListAdapter;
import cn.norvavio.work.base.contacts.addressbook.model.ui.FileNode;
import cn.norvavio.work.base.contacts.common.widgets.image.AssembleImageView;
import cn.norvavio.work.base.util.FileTypeUtils;
import cn.norvavio.work.base.util.SizeUtils;
import cn.norvavio.work.addressbook.ui.search.SearchDataManager;
import cn.norvavio.work.base.widget.adapter.ImageSectionItem;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@NeededForReflection
public class SearchMyDoucumentHolder extends ImageSectionItem<ItemListAdapter, FileNode> {

    private AssembleImageView mIcon;
    private TextView mContent;
    private TextView mDateAndSize;
    private Context mContext;

    /**
     * Milliseconds per second; getDisplayTime multiplies mtime by it, so mtime is expected in
     * seconds.
     */
    private static final long mSecond = 1000;
    private NodeListener mListener;

    private View itemView;

    public SearchMyDoucumentHolder(NodeListener nodeListener) {
        mListener = nodeListener;
    }

    @Override
    public void bindViews(View rootView) {
        super.bindViews(rootView);
        mContext = rootView.getContext();
        mDateAndSize = (TextView) rootView
                .findViewById(R.id.search_file_item_date_size);
        mContent = (TextView) rootView
                .findViewById(R.id.search_file_item_content);
        mIcon = (AssembleImageView) rootView
                .findViewById(R.id.search_file_item_icon);
        itemView = rootView;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.addressbook_search_mydocument_item;
    }

    /**
     * Labels are tried from nearest to farthest: under a minute, under an hour, same calendar day,
     * previous day, same year, older. The first two tests use the absolute gap, so a timestamp
     * slightly in the future is labelled like a recent one.
     */
    public static String getDisplayTime(Context context, long mtime) {
        long millis = mtime * mSecond;
        Calendar now = Calendar.getInstance(Locale.CHINA);
        if (Math.abs(now.getTimeInMillis() - millis) < 60 * 1000) {
            return context.getString(R.string.addressbook_file_time_now);
        } else {

            Calendar mod = Calendar.getInstance();
            mod.setTimeInMillis(millis);
            SimpleDateFormat dateFormat;

            if (Math.abs(now.getTimeInMillis() - millis) < 60 * 60 * 1000) {
                // Minutes come from the MINUTE fields, not the elapsed time: now 10:20 and mtime
                // 10:05 give 15; a result of zero or below is shown as 1.
                int min = now.get(Calendar.MINUTE) - mod.get(Calendar.MINUTE);
                if (min <= 0) {
                    min = 1;
                }
                return context
                        .getString(R.string.addressbook_file_time_hour_inner, Math.abs(min));
            } else if (mod.get(Calendar.YEAR) == now.get(Calendar.YEAR) && mod.get(Calendar.MONTH) == now.get(Calendar.MONTH) && mod.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH)) {
                // Same year, month and day as now: only the clock time is shown.
                dateFormat = new SimpleDateFormat("HH:mm");
                return context.getString(R.string.addressbook_file_time_today_inner,
                        dateFormat.format(mod.getTime()));
            }  else {
                // Shifts now back one day, so the following comparisons, the same-year test
                // included, use yesterday's date.
                now.add(Calendar.DAY_OF_MONTH, -1);
                if (mod.get(Calendar.YEAR) == now.get(Calendar.YEAR) && mod.get(Calendar.MONTH) == now.get(Calendar.MONTH) && mod.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH)) {
                    dateFormat = new SimpleDateFormat("HH:mm");
                    return context.getString(R.string.addressbook_file_time_yesterday,
                            dateFormat.format(mod.getTime()));
                } else if (mod.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
                    dateFormat = new SimpleDateFormat("MM-dd HH:mm");
                    return context.getString(R.string.addressbook_file_time_year_inner,
                            dateFormat.format(mod.getTime()));
                } else {
                    // Other years show the full date without time.
                    dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    return context.getString(R.string.addressbook_file_time_year_outer,
                            dateFormat.format(mod.getTime()));
                }
            }
        }
    }

    @Override
    public void handleData(ItemListAdapter adapter, FileNode item, int position) {

        String matchStr = item.getMatchStr();
        String fname = item.getFname();
        // Highlighting needs both the match string and the name; otherwise the name is set as
        // plain text.
        if (!TextUtils.isEmpty(matchStr) && !TextUtils.isEmpty(fname)) {
            SearchDataManager.highlightText(matchStr, fname, mContent);
        } else {
            mContent.setText(fname);
        }
        // The circle flag is cleared on every bind so the icon is drawn without it.
        mIcon.setCircleFlag(false);
        // Final copy captured by the click listeners below.
        final FileNode fileNode = item;
        if (item.isFolder()) {
            mIcon.setBackgroundResource(R.drawable.addressbook_file_item_folder);
            mDateAndSize.setText(getDisplayTime(mContext, item.getMtime()));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onFileSelected(fileNode);
                }
            });
        } else {
            // The string form of the secure guid decides whether FileTypeUtils picks the secure
            // label for this file name.
            boolean secureFile = !String.valueOf(item.getSecureGuid()).isEmpty();
            mIcon.setBackgroundResource(FileTypeUtils.getFileLabelRes(item.getFname(), secureFile));
            // Files add the formatted size after two spaces; folders above show the time alone.
            mDateAndSize.setText(
                    getDisplayTime(mContext, item.getMtime()) + "  " + SizeUtils.formatSize(item.getSize()));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onFileClicked(fileNode);
                }
            });
        }
    }
}
