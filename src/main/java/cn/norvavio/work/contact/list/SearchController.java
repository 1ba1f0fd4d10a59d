/*
 * Drives the contact search toolbar and fans its events out to registered TextCallback listeners.
 * The constructor switches the toolbar to search mode, wires the clear and cancel buttons, watches
 * the input and asks for the keyboard 200 ms later. Each text change toggles the clear button and
 * calls onQueryChanged, which forwards the text to every listener. Cancel hides the keyboard and
 * forwards onClear without emptying the input.
 */
package cn.norvavio.work.contact.list;

import cn.norvavio.work.contact.R;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.norvavio.work.base.contacts.common.DebouncedClickListener;
import cn.norvavio.work.contact.callback.TextCallback;
import cn.norvavio.work.contact.widgets.ContactToolbar;

import java.util.ArrayList;

public class SearchController implements TextCallback{

    /**
     * Each listener is held once and notified in the order it was added.
     */
    private ArrayList<TextCallback> listeners = new ArrayList<>();
    private View cancelButton;// 取消按钮
    private View clearButton;// 清晰按钮
    private EditText searchInput;
    private ContactToolbar toolbar;
    private Context context;
    public SearchController(Context context, ContactToolbar toolbar, boolean showBack) {
        this.context = context;
        this.toolbar = toolbar;
        toolbar.showSearchToolbar();
        searchInput = (EditText) toolbar.findViewById(R.id.contact_search_input_et);
        cancelButton = toolbar.findViewById(R.id.contact_search_cancel_bt);
        clearButton = toolbar.findViewById(R.id.contact_search_clear_area);
        clearButton.setOnClickListener(toolbarClickListener);
        cancelButton.setOnClickListener(toolbarClickListener);

        // With showBack, the cancel button is relabelled as a back action; its click behaviour is
        // unchanged.
        if (showBack) {
            ((TextView)cancelButton).setText(R.string.contact_search_toolbar_back);
        }

        // The input is emptied before the watcher is attached, so this reset notifies no
        // listeners.
        searchInput.setText(null);
        searchInput.addTextChangedListener(textWatcher);
        // The keyboard request runs 200 ms after construction rather than immediately.
        searchInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard();
            }
        }, 200);
    }
    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(searchInput, 0);
        }
    }
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        }
    }
    @Override
    public void onClear() {
        hideKeyboard();

        for (TextCallback callback : listeners) {
            callback.onClear();
        }
    }
    public void addListener(TextCallback callback) {
        // Duplicates are found with equals and skipped, so a callback added twice is still
        // notified once.
        if (listeners.contains(callback)) {
            return;
        }
        listeners.add(callback);
    }
    @Override
    public void onQueryChanged(CharSequence cs) {
        for (TextCallback callback : listeners) {
            callback.onQueryChanged(cs);
        }
    }
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The clear button shows only while the input has text; an empty input hides it.
            if (s.length() ==0 || TextUtils.isEmpty(s)) {
                clearButton.setVisibility(View.GONE);
            } else {
                clearButton.setVisibility(View.VISIBLE);
            }
            // 导致onTextChanged2的回调
            onQueryChanged(s);
        }
    };

    /**
     * Only with showkb is the input emptied, which through the watcher sends an empty query to
     * listeners and hides the clear button. Without it, only the toolbar mode is reset.
     */
    public void clearSearch(boolean showkb) {
        toolbar.showSearchToolbar();
        if (showkb) {//重新激活键盘
            searchInput.setText(null);
            searchInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showKeyboard();
                }
            }, 200);
        }
    }

    private DebouncedClickListener toolbarClickListener = new DebouncedClickListener() {
        @Override
        protected void onDebouncedClick(View v) {
            int id = v.getId();
            // Setting empty text goes through the watcher, so the clear button hides and listeners
            // receive an empty query.
            if (id == R.id.contact_search_clear_area) {//clear search input
                searchInput.setText("");
            } else if (id == R.id.contact_search_cancel_bt) {
                onClear();
            }
        }
    };
}
