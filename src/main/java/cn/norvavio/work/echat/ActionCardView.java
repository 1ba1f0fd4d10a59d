/*
 * Renders a chat card as a LinkTextView2 with markdown text, a thin divider and a button
 * container, all filled from an ActionCardData model. bind stores the model and picks a mode from
 * getBtns: a null list gives a single tappable title line, and a list gives buttons laid out
 * vertically or in a row; each tap opens the item's URL in PublicWebActivity. Clicks are recorded
 * in btnViews (keyed by title) and in singleClicked, and after each render applyClickedState greys
 * whatever was clicked. btnViews survives a rebind with the same session id, so clicked state
 * carries over to the newly built views.
 */
package cn.norvavio.work.echat;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norvavio.work.base.webview.pub.PublicWebActivity;
import cn.norvavio.work.echat.message.ActionCardMessage;
import cn.norvavio.work.echat.message.BtnInfo;
import cn.norvavio.work.echat.widgets.markdown.LinkTextView2;
import cn.norvavio.work.echat.widgets.markdown.decode.MarkdownRichTextCallback;

import java.util.HashMap;
import java.util.List;

/**
 * T lets callers bind their own data type; only ActionCardMessage models get the status-based
 * colour and have their text colour restored after the markdown loads.
 */
public class ActionCardView<T extends ActionCardView.ActionCardData> extends LinearLayout{
    public static final String TAG = ActionCardView.class.getSimpleName();
    private T model;
    private long sessionId;
    private LinkTextView2 contentView;
    private LinearLayout btnContainer;
    /**
     * Maps a button title to the latest TextView made for it; a title has an entry only once it
     * has been clicked under the current session id.
     */
    private HashMap<String, View> btnViews;
    /**
     * Same list as model.getBtns() while hasButtons is true, null otherwise.
     */
    private List<BtnInfo> btns;
    boolean hasButtons;
    private float density;
    private int btnColor;
    /**
     * Only set to true, by a tap on the single title line; bind does not reset it, so it stays set
     * for later models bound to this view.
     */
    private boolean singleClicked = false;
    private Context context;

    public ActionCardView(Context context) {
        this(context, null);
    }

    public ActionCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActionCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;

        // Reads only the btnColor attribute; when that attribute is absent the field keeps its int
        // default of 0.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ActionCardView, defStyleAttr, 0);
        int N = a.getIndexCount();
        for (int i = 0; i < N; i++) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.ActionCardView_btnColor) {
                btnColor = a.getColor(attr, Color.BLUE);
            }
        }
        // The TypedArray must be recycled once read so the framework can reuse it.
        a.recycle();

        // Density-scaled sizes below go through dp, which keeps the fraction, so 2.75 stays 2.75.
        density = getResources().getDisplayMetrics().density;

        contentView = new LinkTextView2(context);
        contentView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        contentView.setTextSize(13);
        // 236 times the density, e.g. 472 px at density 2.
        contentView.setMaxWidth(dp(236));
        contentView.setLayerType(LAYER_TYPE_HARDWARE, null);
        // Adds 7 extra pixels between lines, while the multiplier of 1 leaves the normal spacing
        // as it is.
        contentView.setLineSpacing(7, 1);
        addView(contentView);

        View v = new View(context);
        LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        // 15 raw pixels above the divider, not scaled by the density.
        layoutParams.setMargins(0, 15, 0, 0);
        v.setLayoutParams(layoutParams);
        v.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
        addView(v);

        // Holds either the button views or the single title line; whichever render method runs
        // sets its orientation and layout params.
        btnContainer = new LinearLayout(context);
        addView(btnContainer);
    }

    /**
     * Rounds to the nearest pixel: at density 2.75, dp(3) is 8.25 and becomes 8, and dp(236) is
     * exactly 649.
     */
    private int dp(int value) {
        return Math.round(value * density);
    }

    /**
     * Returns null for a null BtnInfo, and callers skip null results. A click stores the view
     * under its title so applyClickedState can grey it, which means buttons with the same title
     * share one entry; a button made again for a clicked title takes that entry.
     */
    private TextView createButton(final BtnInfo btn, boolean isLast) {
        if (btn == null) return null;
        TextView textView = new TextView(context);
        textView.setText(btn.getTitle());
        textView.setTextColor(btnColor);
        textView.setBackgroundResource(R.drawable.echat_action_btn_selector);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        textView.setTextSize(14);

        if (isLast) {
            // The last button gets a negative bottom padding, e.g. top 6 px and bottom -6 px at
            // density 2, while the other buttons get 6 px on both sides.
            textView.setPadding(0, dp(3), 0, -dp(3));
        } else {
            textView.setPadding(0, dp(3), 0, dp(3));
        }
        final TextView button = textView;
        if (btnViews.containsKey(btn.getTitle())) {
            btnViews.put(btn.getTitle(), button);
        }
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recorded before launching, so the next bind with this session id shows the
                // button as clicked.
                btnViews.put(btn.getTitle(), button);
                PublicWebActivity.launch(v.getContext(), btn.getActionURL(), false);
            }
        });
        return textView;
    }

    /**
     * Sets the raw text first so the view has content and a size at once, then uses post to run
     * the markdown rendering after the current UI pass. The buttons or the single line are built
     * synchronously, before the posted markdown work runs.
     */
    private void renderContent() {
        contentView.setText(model.getText());
        // The text stays transparent until the RichText done callback recolours it, and that
        // callback only does so for ActionCardMessage models.
        contentView.setTextColor(Color.TRANSPARENT);
        contentView.post(new Runnable() {
            @Override
            public void run() {
                com.zzhoujay.richtext.RichText
                    .fromMarkdown(model.getText())
                    .imageGetter(new MarkdownRichTextCallback())
                    .clickable(3)
                    .done(new com.zzhoujay.richtext.callback.Callback() {
                            @Override
                            public void done(boolean imageLoadFinished) {
                                if (model instanceof ActionCardMessage) {
                                    contentView.setTextColor(context.getResources().getColor(R.color.echat_markdown_text));
                                }
                            }
                        })
                     .into(contentView);
            }
        });

        if (hasButtons) {
            renderButtons();
        } else {
            renderSingle();
        }
    }

    /**
     * Builds one left-aligned title line. For an ActionCardMessage, status 1 draws it grey and any
     * other status uses btnColor; other model types keep the TextView default colour.
     */
    private void renderSingle() {
        btnContainer.removeAllViews();

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView textView = new TextView(context);
        textView.setText(model.getSingleTitle());
        textView.setTextSize(14);
        if (model instanceof ActionCardMessage) {
            if (((ActionCardMessage)model).getStatus() == 1) {
                textView.setTextColor(Color.GRAY);
            } else {
                textView.setTextColor(btnColor);
            }
        }
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setLayoutParams(layoutParams);
        // The left padding is 12 raw pixels, while the vertical padding is scaled by the
        // density.
        textView.setPadding(3 * 4, dp(3), 0, -dp(3));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setBackgroundColor(Color.TRANSPARENT);

        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remembered so that applyClickedState greys the content text on the next bind.
                singleClicked = true;
                PublicWebActivity.launch(v.getContext(), model.getSingleURL(), false);
            }
        });

        btnContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        btnContainer.addView(textView);
    }

    /**
     * Orientation "0", or more than two buttons, gives a vertical list; otherwise "1" gives a row.
     * For example, "1" with three buttons is vertical, "1" with two is a row, and any other string
     * with one or two buttons leaves the container empty.
     */
    private void renderButtons() {
        btnContainer.removeAllViews();
        // In these cases btnContainer is left empty, and no new views are added.
        if (btns == null || btns.size() <= 0 || model.getBtnOrientation() == null) {
            return;
        }
        if (model.getBtnOrientation().equals("0") || model.getBtns().size() > 2) {
            renderVertical();
        } else if (model.getBtnOrientation().equals("1")) {
            renderHorizontal();
        }
    }

    /**
     * Each button fills the width, and a 1 px divider goes in before every button after the first
     * one added.
     */
    private void renderVertical() {
        btnContainer.removeAllViews();
        btnContainer.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        btnContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        TextView btn;
        boolean first = true;
        BtnInfo lastBtn = btns.get(btns.size() - 1);
        for (BtnInfo btnInfo : btns) {
            if (!first) {
                View v = new View(context);
                v.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 1));
                v.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
                btnContainer.addView(v);
            }
            // A button counts as last when its title equals the last button's title, so any button
            // that repeats that title also gets the last-button padding.
            btn = createButton(btnInfo, btnInfo.getTitle().equals(lastBtn.getTitle()));
            if (btn != null) {
                btn.setLayoutParams(layoutParams);
                btnContainer.addView(btn);
                first = false;
            }
        }
    }

    /**
     * Splits the row equally, with width 0 and weight 1 per button and 1 px vertical dividers
     * between them; every button is padded as the last one.
     */
    private void renderHorizontal() {
        btnContainer.removeAllViews();
        btnContainer.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        btnContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        TextView btn;
        boolean first = true;
        for (BtnInfo btnInfo : btns) {
            if (!first) {
                View v = new View(context);
                v.setLayoutParams(new LayoutParams(1, LayoutParams.MATCH_PARENT));
                v.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
                btnContainer.addView(v);
            }

            btn = createButton(btnInfo, true);
            if (btn != null) {
                btn.setLayoutParams(layoutParams);
                btnContainer.addView(btn);
                first = false;
            }
        }
    }

    /**
     * 事件已读，在 ui 上展示已读状态
     */
    private void applyClickedState() {
        // In single-line mode, a click greys the whole content text rather than the title line.
        if (!hasButtons || btns == null || btns.size() <= 0) {
            if (singleClicked) {
                contentView.setTextColor(Color.GRAY);
            }
            return;
        }
        // Only buttons clicked since this card (its session id) was first bound are in btnViews,
        // because binding another card replaces the map with an empty one.
        if (btnViews == null) return;
        for (BtnInfo btnInfo : btns) {
            if (btnViews.containsKey(btnInfo.getTitle())) {
                // Entries hold the views from the latest render, because createButton swapped them
                // in, so the grey is applied to the buttons on screen.
                if (btnViews.get(btnInfo.getTitle()) instanceof TextView) {
                    ((TextView)btnViews.get(btnInfo.getTitle())).setTextColor(Color.GRAY);
                }
            }
        }
    }

    /**
     * Must run before any render, because the render methods read model, btns and btnViews. A new
     * session id, or the first call, starts an empty click map, while the same id keeps the old
     * one. Rendering comes before applyClickedState so the greying reaches the views just built.
     * An empty but non-null list still sets hasButtons, so renderButtons leaves the container
     * empty and no single line is shown.
     */
    public void bind(T model, long sessionId) {
        if (btnViews == null || this.sessionId != sessionId) {
            this.btnViews = new HashMap<>();
        }
        this.sessionId = sessionId;
        this.model = model;
        if (model.getBtns() == null) {
            this.hasButtons = false;
            this.btns = null;
        } else {
            this.hasButtons = true;
            this.btns = model.getBtns();
        }
        renderContent();
        applyClickedState();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Without a button list the layout intercepts every touch, so its children, including the
        // single title line, do not receive them; with buttons, the default LinearLayout handling
        // applies.
        return !hasButtons || super.onInterceptTouchEvent(ev);
    }

    /**
     * The data a card needs. A null getBtns selects single-line mode, which uses getSingleTitle
     * and getSingleURL; getBtnOrientation is read only when buttons exist.
     */
    public interface ActionCardData {
        String getText();
        java.util.List<BtnInfo> getBtns();
        String getBtnOrientation();
        String getSingleTitle();
        String getSingleURL();
    }
}
