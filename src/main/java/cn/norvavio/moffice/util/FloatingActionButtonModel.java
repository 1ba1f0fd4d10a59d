/*
 * Inflates the new-file floating menu into a parent and binds its layout, button and label content
 * to a FloatingActionController. Label or icon clicks are turned into an ItemType. Each label item
 * carries an Integer tag from toIndex. A click reads that tag back, collapses the menu, and maps
 * the tag through toItemType before calling the listener. create is the only way to build an
 * instance, and it runs setupViews, which the other instance methods rely on.
 */
package cn.norvavio.moffice.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.norvavio.moffice.other.OfficeApplication;
import cn.norvavio.moffice.res.R;

public class FloatingActionButtonModel {


    private final Context context;
    private final View rootView;
    private final OnItemTypeSelectedListener listener;
    private RapidFloatingActionLayout floatingLayout;
    private RapidFloatingActionButton floatingButton;
    private RapidFloatingActionContent contentAdapter;
    private FloatingActionController menuController;
    private FloatingButtonController helper;
    private boolean initialized = false;

    private FloatingActionButtonModel(Context context, View view, OnItemTypeSelectedListener listener){
        this.context = context;
        this.rootView = view;
        this.listener = listener;
    }

    /**
     * Tag values are DOC 0 (the default branch), TEXT 1, PPT 2 and XLS 3. toItemType must keep the
     * reverse mapping, or clicks report the wrong type.
     */
    private static int toIndex(ItemType type){
        switch (type){
            case PPT :
                return 2;
            case TEXT :
                return 1;
            case XLS :
                return 3;
        }

        return 0;
    }

    public static FloatingActionButtonModel create(Context context, ViewGroup root){
        View view = LayoutInflater.from(context).inflate(R.layout.public_floating_action_button_layout, null);
        // The inflated view is added to fill the whole parent.
        root.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ));
        // The listener body is empty, so a selection on a model built here only collapses the
        // menu.
        OnItemTypeSelectedListener nullListener = new OnItemTypeSelectedListener() {
            @Override
            public void onItemTypeSelected(ItemType type) {

            }
        };


        FloatingActionButtonModel model = new FloatingActionButtonModel(context, view, nullListener);
        model.setupViews();
        return model;
    }

    /**
     * Any type other than PPT, XLS or TEXT gets the document label, icon and tag 0.
     */
    public static RFACLabelItem<Integer> createLabelItem(Context context, ItemType type) {
        int labelTextResId;
        int imageResId;
        int toIndex;
        switch (type) {
            case PPT:
                labelTextResId = R.string.public_newfile_ppt_label;
                imageResId = R.drawable.public_image_ppt_selector;
                toIndex = toIndex(ItemType.PPT);
                break;

            case XLS:
                labelTextResId = R.string.public_newfile_xls_label;
                imageResId = R.drawable.public_image_xls_selector;
                toIndex = toIndex(ItemType.XLS);
                break;
            case TEXT:
                labelTextResId = R.string.public_newfile_memo_label;
                imageResId = R.drawable.public_image_txt_selector;
                toIndex = toIndex(ItemType.TEXT);
                break;
            default:
                labelTextResId = R.string.public_newfile_doc_label;
                imageResId = R.drawable.public_image_doc_selector;
                toIndex = toIndex(ItemType.DOC);
                break;
        }

        // The tag set here is the Integer that the click handlers in setupViews cast back and pass
        // to onItemSelected.
        return ((RFACLabelItem) new RFACLabelItem<Integer>().
                setLabelColor(Color.WHITE).
                setLabelSize(14).
                setLabel(context.getResources().getString(labelTextResId)).
                setIconRes(imageResId)).
                setTag(toIndex);
    }


    private void onItemSelected(int index) {
        // Collapse runs before the listener, so the menu is already closing when the chosen type
        // is reported.
        menuController.collapse();
        if(null != listener){
            listener.onItemTypeSelected(toItemType(index));
        }
    }

    private ItemType toItemType(int index) {

        switch (index) {
            case 1:
                return ItemType.TEXT;
            case 2:
                return ItemType.PPT;
            case 3:
                return ItemType.XLS;
        }

        return ItemType.DOC;

    }


    private void setupViews() {
        floatingLayout = (RapidFloatingActionLayout) rootView.findViewById(R.id.floating_action_layout);
        floatingButton = (RapidFloatingActionButton) rootView.findViewById(R.id.floating_action_button);
        contentAdapter = new RapidFloatingActionContent(context);
        contentAdapter.setOnRapidFloatingActionContentListener(new RapidFloatingActionContent.RapidFloatingActionContentListener() {
            @Override
            public void onLabelClick(int position, RFACLabelItem item) {
                // Label and icon clicks behave the same. Both need an Integer tag, which
                // createLabelItem sets.
                onItemSelected((Integer) item.getTag());
            }

            @Override
            public void onIconClick(int position, RFACLabelItem item) {
                onItemSelected((Integer) item.getTag());
            }
        });

        // bind returns the controller that is kept for collapse and for the content lookup in
        // updateBottomMargin.
        menuController = new FloatingActionController(floatingLayout, floatingButton, contentAdapter).bind();

        // The whole layout starts hidden when the application instance reports isForeground. show
        // reveals it again.
        if (OfficeApplication.getInstanceFromBase().isForeground()) {
            floatingLayout.setVisibility(View.GONE);
        }

        helper = new FloatingButtonController(context);
        helper.setActionController(menuController);

    }





    public void collapse() {
        floatingLayout.collapse();
    }

    /**
     * isDefault true applies phone_public_fab_margin_bottom, and false applies
     * phone_public_fab_default_margin_bottom.
     */
    public void updateBottomMargin(boolean isDefault) {
        try {

            // The cast requires the button's parent to be a RelativeLayout. getDimension results
            // are truncated to whole pixels.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)floatingButton.getLayoutParams();

            int defaultMargin = (int) context.getResources().getDimension(
                    R.dimen.phone_public_fab_default_margin_bottom);

            int maxMargin = (int) context.getResources().getDimension(
                    R.dimen.phone_public_fab_margin_bottom);

            if(!isDefault){
                layoutParams.bottomMargin = defaultMargin;
            }else{
                layoutParams.bottomMargin = maxMargin;
            }

            // The layout is redone, the view redrawn and the content refreshed, so the new margin
            // takes effect.
            floatingLayout.requestLayout();
            floatingLayout.invalidate();

            ((RapidFloatingActionContent) menuController.getContent()).refreshLayout();

        } catch (Resources.NotFoundException e) {

            // If a dimension resource is missing, the margin is left as it was and only the stack
            // trace is printed.
            e.printStackTrace();

        }
    }

    /**
     * Returns true only when the layout was expanded and this call collapsed it.
     */
    public boolean collapseIfExpanded() {
        if (floatingLayout.isExpanded()) {
            floatingLayout.collapse();
            return true;
        }
        return false;
    }

    public void detach(){
        helper.updateButtonState();
    }


    /**
     * Shows the button again (setupViews hides it while the office is in select mode).
     */
    public void show() {
        floatingLayout.setVisibility(View.VISIBLE);
    }

    public interface OnItemTypeSelectedListener{
        void onItemTypeSelected(ItemType itemType);

    }

    public static enum ItemType {
        XLS, PPT, TEXT, DOC
    }
}
