/*
 * User-detail row that shows storage use as used/total followed by the percent in parentheses,
 * under a fixed label. The percent part is tinted with phone_home_color_red when the space is
 * almost full. handleData and onPosUpdate both go through setContent, so a type 209 update
 * carrying a new SpaceNode at index 4 redraws the row in place.
 */
package cn.norvavio.work.addressbook.ui.adapter.viewholder;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import cn.norvavio.work.addressbook.R;
import cn.norvavio.work.addressbook.ui.adapter.listener.DepartmentListener;
import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.NeededForReflection;
import cn.norvavio.work.base.ResourceUtil;
import cn.norvavio.work.base.contacts.addressbook.model.adapter.SearchResultAdapter;
import cn.norvavio.work.base.contacts.addressbook.model.ui.SpaceNode;
import cn.norvavio.work.base.util.SizeUtils;
import cn.norvavio.work.base.widget.adapter.ImageSectionItem;

@NeededForReflection
public class DetailCDHolder extends ImageSectionItem<SearchResultAdapter, SpaceNode> {

    private TextView mContent;
    private TextView mLabel;
    private DepartmentListener mListener;

    public DetailCDHolder(DepartmentListener listener) {
        mListener = listener;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.addressbook_userdetail_commonitem;
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        mContent = (TextView) view.findViewById(R.id.userdetail_content);
        mLabel = (TextView) view.findViewById(R.id.userdetail_label);
    }

    @Override
    public void handleData(SearchResultAdapter section, SpaceNode spaceNode, int pos) {
        setContent(spaceNode);
    }

    @Override
    public void onPosUpdate(Object... args) {
        // Updates with fewer than five arguments, or with another type at index 3, are ignored.
        if (args.length >= 5) {
            int type = (int) args[3];
            if (type == 209) {
                SpaceNode spaceNode = (SpaceNode) args[4];
                setContent(spaceNode);
            }
        }
    }

    private void setContent(SpaceNode spaceNode) {
        // A null node leaves both views as they were.
        if (spaceNode != null) {
            String used = SizeUtils.formatSize(spaceNode.getUsed());
            String total = SizeUtils.formatSize(spaceNode.getTotal());
            String percent = SizeUtils.formatPercent(spaceNode.getUsed(), spaceNode.getTotal());
            String contentStr = used + "/" + total;
            String percentStr = " (" + percent + ")";
            String textString = contentStr + percentStr;
            int startPos = contentStr.length(); //文本1的长度
            // The span runs from the end of the used/total part to the end of the text, so it also
            // covers the space and parentheses. With a 5-character used/total part and a
            // 6-character percent part, it spans indices 5 to 11.
            int endPos = textString.length();
            SpannableString sp = new SpannableString(textString);
            if (isOverLoad(spaceNode)) {
                // EXCLUSIVE_INCLUSIVE lets text appended at the end take the same colour.
                sp.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.phone_home_color_red)),
                        startPos, endPos, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            mContent.setText(sp);

            String label = BaseApplication.getInstance().getResources().getString(R.string.addressbook_clounddounment);
            mLabel.setText(label);

        }
    }

    private boolean isOverLoad(SpaceNode spaceNode) {
        // A null node or a zero total counts as not full without calling isAlmostFull, so
        // isAlmostFull never sees a zero total.
        return spaceNode != null && spaceNode.getTotal() != 0 ?
                SizeUtils.isAlmostFull(spaceNode.getUsed(), spaceNode.getTotal()) : false;

    }
}
