/*
 * Wires the input, clear area and cancel button of an already inflated search view. Typing and
 * cancel taps are forwarded to an optional SearchCallback. Listeners are bound once in the
 * constructor and read the callback at event time, so it can be set or replaced after
 * construction.
 */
package cn.norvavio.work.echat.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import cn.norvavio.work.base.contacts.common.DebouncedClickListener;
import cn.norvavio.work.echat.R;

/**
 * 控制搜索框的业务逻辑<br/>
 * <br/>
 * Search the box control business logic
 */
@Deprecated
public class SearchBarLogic {

    /**
     * Receives the full text after every change, including the empty string after a clear, and
     * each cancel tap.
     */
    public interface SearchCallback {
        void onSearchTextChanged(String query);

        void onSearchCancel();
    }

    private Context context;
    private EditText searchInput;
    private View clearArea;
    private View cancelButton;
    private SearchCallback searchCallback;

    public SearchBarLogic(Context context, View seachWrapper) {
        this.context = context;
        searchInput = (EditText) seachWrapper.findViewById(R.id.search_input_et);
        clearArea = seachWrapper.findViewById(R.id.search_clear_area);
        cancelButton = seachWrapper.findViewById(R.id.search_cancel_bt);
        bindListeners();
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
                // The clear area is visible only while there is text.
                if (TextUtils.isEmpty(s)) {
                    clearArea.setVisibility(View.GONE);
                } else {
                    clearArea.setVisibility(View.VISIBLE);
                }
                if (searchCallback != null) {
                    searchCallback.onSearchTextChanged(s.toString());
                }
            }
        });

        // 清除按钮
        clearArea.setOnClickListener(new DebouncedClickListener() {

            @Override
            public void onDebouncedClick(View v) {
                // Setting empty text goes through afterTextChanged, which hides the clear area and
                // reports an empty query.
                searchInput.setText("");
            }
        });

        // 取消按钮
        cancelButton.setOnClickListener(new DebouncedClickListener() {

            @Override
            public void onDebouncedClick(View v) {
                // Cancel only notifies; it neither clears the text nor hides the search view.
                if (searchCallback != null) {
                    searchCallback.onSearchCancel();
                }
            }
        });
    }

    public void setSearchCallback(SearchCallback searchCallback) {
        this.searchCallback = searchCallback;
    }
}
