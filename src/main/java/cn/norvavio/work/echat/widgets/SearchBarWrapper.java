/*
 * A self-contained search bar view that inflates the search layout into itself. It shows the clear
 * area only while there is text. Each text change and each cancel tap goes to a SearchCallback set
 * through setSearchProxy. onMeasure and onLayout take the full size the parent offers and stack
 * the children top to bottom at the left edge.
 */
package cn.norvavio.work.echat.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.norvavio.work.base.contacts.common.DebouncedClickListener;
import cn.norvavio.work.echat.R;
import cn.norvavio.work.echat.widgets.loader.SearchCallback;

public class SearchBarWrapper extends ViewGroup {
    private EditText searchInput;
    private View clearArea;
    private View cancelButton;
    private SearchCallback searchProxy;

    public SearchBarWrapper(Context context) {
        super(context);
        init(context);
    }

    public SearchBarWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SearchBarWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The layout must be attached first; the id lookups below search this view's children.
        inflate(context, R.layout.echat_search_layout, SearchBarWrapper.this);
        searchInput = (EditText) findViewById(R.id.search_input_et);
        clearArea = findViewById(R.id.search_clear_area);
        cancelButton = findViewById(R.id.search_cancel_bt);
        bindListeners();
    }

    private void notifySearchChanged(String text) {
        // Queries typed before a proxy is set are dropped, not replayed later.
        if (searchProxy != null) {
            searchProxy.onQuery(text);
        }
    }

    private void bindListeners() {
        // 搜索输入框变化
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    clearArea.setVisibility(View.GONE);
                } else {
                    clearArea.setVisibility(View.VISIBLE);
                }
                notifySearchChanged(s.toString());
            }
        });

        // 清除按钮
        clearArea.setOnClickListener(new DebouncedClickListener() {

            @Override
            public void onDebouncedClick(View v) {
                // Goes through afterTextChanged, so the proxy sees an empty query.
                searchInput.setText("");
            }
        });

        // 取消按钮
        cancelButton.setOnClickListener(new DebouncedClickListener() {

            @Override
            public void onDebouncedClick(View v) {
                if (searchProxy != null) {
                    // Cancel reports finished with false and leaves the text in place.
                    searchProxy.onFinished(false);
                }
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children get their measured sizes, each starting at x 0 and stacked downward. Example:
        // heights 48 and 120 give tops 0 and 48, and a third child would start at 168.
        int childTop = 0;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            int childHeight = child.getMeasuredHeight();
            child.layout(0, childTop, child.getMeasuredWidth(), childTop
                    + childHeight);
            childTop += childHeight;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the size from the parent specs whatever their mode. Children are measured with the
        // same specs, so each may be offered the full height even though they are stacked.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    public void setSearchText(String searchText) {
        searchInput.setText(searchText);
    }

    public void setSearchProxy(SearchCallback searchProxy) {
        this.searchProxy = searchProxy;
    }

    public void setCleanTextViewVisibility(int visibility) {
        // Sets the cancel button's visibility, not the clear area's.
        cancelButton.setVisibility(visibility);
    }

    public boolean hasSearchText() {
        // False when the input is missing or holds no text.
        return searchInput != null ? !TextUtils.isEmpty(searchInput
                .getText()) : false;
    }
}
