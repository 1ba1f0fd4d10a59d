/*
 * Replaces the chat input area of a public service account with that account's menu bar.
 * onCreateView looks up the account details for the current conversation and adds one equally
 * weighted row per top-level menu item. Items without children open their URL in a web activity;
 * items with children show a popup listing them above the tapped row. Popup rows open their URL
 * and then close the popup. The account name captured in onCreateView becomes the web page title
 * in openServiceUrl.
 */
package cn.norvavio.work.echat.widgets.provider.input;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.norvavio.work.base.contacts.session.SessionHolder;
import cn.norvavio.work.base.publicservice.PublicServiceManager;
import cn.norvavio.work.base.publicservice.beans.MenuItem2;
import cn.norvavio.work.base.publicservice.beans.PublicServiceInfo;
import cn.norvavio.work.base.webview.WebAppActivity;
import cn.norvavio.work.echat.R;

import io.rong.imkit.RongContext;
import io.rong.imkit.model.ConversationKey;
import io.rong.imkit.widget.InputView;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;

public class PublicServiceInputProvider extends InputProvider.MainInputProvider implements View.OnTouchListener{
    private Context context;
    private Conversation conversation;
    /**
     * Set from the account details in onCreateView and passed as the web page title; null until
     * then.
     */
    private String accountName;
    public PublicServiceInputProvider(RongContext context) {
        super(context);
        this.context = context;
    }

    @Override
    public Drawable obtainSwitchDrawable(Context context) {
        return context.getResources().getDrawable(
                R.drawable.rc_ic_voice);
    }

    @Override
    public void onActive(Context context) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, InputView inputView) {
        // Reads the current conversation on each view creation and keeps it in the field.
        conversation = getCurrentConversation();
        ConversationKey key = ConversationKey.obtain(conversation.getTargetId(), conversation.getConversationType());
        PublicServiceInfo psi = PublicServiceManager.getInstance().getDetail(key.getTargetId());
        // With no cached account details the container is returned unchanged.
        if (psi != null) {
            accountName = psi.getName();
            ArrayList<MenuItem2> items = psi.getMenu().getMenuItems();
            // A missing or empty menu also leaves the container's existing views in place; only a
            // non-empty menu clears them.
            if (items == null || items.size() == 0) {
                return container;
            }
            container.removeAllViews();
            for (final MenuItem2 item : items) {
                LinearLayout linearLayout = (LinearLayout)inflater.inflate(R.layout.rc_item_public_service_input_menu, null);
                // Weight 1 with MATCH_PARENT gives every top-level item an equal share of the bar.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                linearLayout.setLayoutParams(lp);
                TextView title = (TextView)linearLayout.findViewById(R.id.rc_title);
                title.setText(item.getName());
                ImageView icon = (ImageView)linearLayout.findViewById(R.id.rc_icon);
                // The triangle icon marks items that have children.
                if (item.getSubMenuItems() != null && item.getSubMenuItems().size() > 0) {
                    icon.setImageDrawable(context.getResources().getDrawable(
                            R.drawable.rc_ic_trangle));

                }

                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The child list is checked at click time, so a childless item opens its
                        // URL and any other item opens the popup.
                        if (item.getSubMenuItems() == null || item.getSubMenuItems().size() == 0) {
                            openServiceUrl(item);
                        } else {
                            PublicServiceMenuPopup popup = new PublicServiceMenuPopup(context, item.getSubMenuItems());
                            popup.show(v);
                        }
                    }
                });
                container.addView(linearLayout);
            }
        }

        return container;
    }

    @Override
    public void onInactive(Context context) {
    }

    @Override
    public void onSwitch(Context context) {
    }

    private void openServiceUrl(MenuItem2 menuItem) {
        // Appends "?code=" and the session token to the item URL, e.g. "/menu" with token "abc"
        // gives "/menu?code=abc".
        StringBuffer url = new StringBuffer(menuItem.getUrl());
        url.append("?code=").append(SessionHolder.getSession().token);
        // Only the base URL is logged, not the token-bearing one.
        Log.d("+++", "url:" + menuItem.getUrl());
        WebAppActivity.start(context, url.toString(), accountName);
    }

    /**
     * Popup listing one menu item's children; the row views are built in the constructor and
     * placed on screen by show.
     */
    private class PublicServiceMenuPopup {
        PopupWindow popupWindow;
        View menuView;

        ArrayList<MenuItem2> items;

        public PublicServiceMenuPopup(Context context, ArrayList<MenuItem2> items) {
            this.items = items;
            menuView = LayoutInflater.from(context).inflate(R.layout.rc_item_public_service_input_menus, null);
            LinearLayout layout = (LinearLayout) menuView.findViewById(R.id.rc_layout);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            menuView.setLayoutParams(lp);
            layout.setClickable(true);
            layout.setFocusable(true);
            fillMenuItems(layout);

            // Sized to wrap content in both directions.
            popupWindow = new PopupWindow(menuView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        public void dismiss() {
            popupWindow.dismiss();
        }

        public void show(View v) {
            // A background drawable is set before showing, which PopupWindow needs for outside
            // touches to dismiss it.
            popupWindow.setBackgroundDrawable(new ColorDrawable());
            // Center the popup horizontally just above the anchor view.
            menuView.measure(0, 0);
            int x;
            int y;
            int menuWidth = menuView.getMeasuredWidth();
            int[] locationOfImageButton = new int[2];
            v.getLocationOnScreen(locationOfImageButton);
            // Centres the menu over the anchor, e.g. anchor x 100, width 200 and menu width 120
            // give 100 + (200 - 120) / 2 = 140; y puts the menu's bottom edge at the anchor's top.
            x = locationOfImageButton[0] + ((v.getWidth() - menuWidth) / 2);
            y = locationOfImageButton[1] - menuView.getMeasuredHeight();
            popupWindow.showAtLocation(v, Gravity.START | Gravity.TOP, x, y);
            // Outside-touch and focus are set after the popup is already on screen, so update() is
            // called to apply them.
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.update();
        }


        /**
         * Rebuilds the rows from items; each row carries its MenuItem2 as a tag, which the click
         * handler reads back.
         */
        void fillMenuItems(LinearLayout view) {
            view.removeAllViews();
            for (int i = 0; i <items.size(); i++) {
                LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.rc_item_public_service_input_menu_item, null);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                menuView.setLayoutParams(lp);
                layout.setFocusable(true);
                layout.setTag(items.get(i));
                TextView titleText = (TextView) layout.findViewById(R
                        .id.rc_menu_item_text);
                View divider = layout.findViewById(R
                        .id.rc_menu_line);
                // The divider is hidden on the last row only, so three items show two dividers.
                if (i + 1 == items.size()) {
                    divider.setVisibility(View.GONE);
                }
                titleText.setText(items.get(i).getName());

                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            MenuItem2 menuItem = (MenuItem2) v.getTag();
                            // Opens the child's URL first, then closes the popup.
                            openServiceUrl(menuItem);
                            dismiss();
                    }
                });

                view.addView(layout);
            }
            view.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

}
