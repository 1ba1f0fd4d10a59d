/*
 * Drives file search for a browser page from its search input. The text watcher trims the input,
 * escapes special characters when the text starts with one, and calls search. search shows the
 * searching state once per session and has the path controller's finder seek again; empty text
 * ends the session through hideSearchResults. createFinder picks the finder type by page type.
 * refreshSearch and delayedRefresh copy the per-view search lists into the host's groups before
 * switching tabs.
 */
package cn.norvavio.moffice.main.local.filebrowser.search;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import cn.norvavio.moffice.main.local.filebrowser.home.BaseFileBrowser;
import cn.norvavio.moffice.main.local.filebrowser.operator.seek.IFinder;
import cn.norvavio.moffice.res.R;
import cn.norvavio.work.base.util.KeyboardUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class SearchController {
    /**
     * True from the first search until the text is cleared, so the searching state is set up only
     * once per session.
     */
    private boolean searching;
    /**
     * Bound to the main looper, so the delayed keyboard call runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private BaseFileBrowser browser = null;
    private TextWatcher textWatcher = new TextWatcher() {
        @Override // android.text.TextWatcher
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override // android.text.TextWatcher
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override // android.text.TextWatcher
        public void afterTextChanged(Editable editable) {
            // Whitespace-only text counts as empty: results are hidden and the session ends, so
            // the next search sets up the searching state again.
            if (editable.toString().trim().length() == 0) {
                SearchController.this.hideSearchResults();
                SearchController.this.searching = false;
                return;
            }
            String obj = editable.toString().trim();
            // Only text whose first character is special is escaped. "a+b" is searched as typed,
            // while "#a+b" becomes "\#a\+b".
            if (SearchController.this.startsWithSpecialChar(obj)) {
                obj = SearchController.this.escapeSpecialChars(obj);
            }
            SearchController.this.search(obj, null);
            SearchController.this.browser.getCleanSearchView().setVisibility(View.VISIBLE);
        }
    };
    /**
     * Regex character class of ASCII and full-width punctuation. It is used both to test the first
     * character and to find each character to escape.
     */
    private String specialChars = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？\\\\]";

    public SearchController(BaseFileBrowser baseFileBrowser) {
        this.browser = baseFileBrowser;
    }

    public IFinder.Listener createFinder() {
        // Page types 10, 12, 13 and 15 get a MediaFileSeeker; all other page types get a
        // FileListLoader.
        if (10 != this.browser.getPageType() && 12 != this.browser.getPageType() && 13 != this.browser.getPageType() && 15 != this.browser.getPageType()) {
            return new FileListLoader(this.browser, this);
        }
        return new MediaFileSeeker(this.browser, this);
    }

    public TextWatcher getTextWatcher() {
        return this.textWatcher;
    }

    private boolean startsWithSpecialChar(String str) throws PatternSyntaxException {
        // matches must cover the whole string, so the trailing .* means only the first character
        // is tested against the class.
        return Pattern.compile(this.specialChars + ".*").matcher(str).matches();
    }

    // Prefixes every special character with a backslash; returns the input unchanged on failure.
    private String escapeSpecialChars(String str) throws PatternSyntaxException {
        try {
            Matcher matcher = Pattern.compile(this.specialChars).matcher(str);
            StringBuffer stringBuffer = new StringBuffer();
            boolean find = matcher.find();
            while (find) {
                // In the replacement string, the two backslashes stand for one literal backslash,
                // followed by the matched character.
                matcher.appendReplacement(stringBuffer, "\\\\" + matcher.group());
                find = matcher.find();
            }
            matcher.appendTail(stringBuffer);
            return stringBuffer.toString();
        } catch (Exception unused) {
            return str;
        }
    }

    private void showSearchingState() {
        this.browser.getFileListView().clearList();
        this.browser.getFileListView().removeSearchAllButton();
        this.browser.getFileListView().setTextResId(R.string.documentmanager_searching_tips);
        this.browser.getFileListView().setNoFilesTextVisibility(View.VISIBLE);
    }

    public class ClearTextListener implements View.OnClickListener {
        public ClearTextListener() {
        }

        @Override // android.view.View.OnClickListener
        public void onClick(View view) {
            // Clearing the input fires its text watchers. If getTextWatcher is attached to this
            // input, that takes the empty branch and hides the results.
            SearchController.this.browser.getSearchInput().setText("");
        }
    }

    public void search(String str, IFinder.SeekType seekType) {
        if (!this.searching) {
            showSearchingState();
            this.searching = true;
        }
        // Page type 11 restarts its finder with OnFresh instead of reloading the current path.
        // The finder stays registered: unregistering the last listener empties the scan cache
        // the search filters.
        if (this.browser.getPageType() == 11) {
            this.browser.getPathController().getFinder().onSeekProgress(IFinder.SeekType.OnFresh, Integer.MAX_VALUE);
            return;
        }
        String f = this.browser.getPathController().getCurrentPath();
        // Page type 12 searches the current path with the flag true; all other page types use
        // false.
        if (12 == this.browser.getPageType()) {
            this.browser.getPathController().search(f, true);
        } else {
            this.browser.getPathController().search(f, false);
        }
        // Then the finder is told to seek the current path, with Integer.MAX_VALUE as its value.
        this.browser.getPathController().getFinder().onSeekProgress(IFinder.SeekType.SeekCurrent, Integer.MAX_VALUE);
    }

    private void collectSearchLists() {
        // Search is marked inactive before the lists are collected.
        this.browser.setSearchActive(false);
        if (this.browser.getPageType() == 11) {
            // Adds one group per list view in view order, so a group's index matches its view's
            // index; a null search list becomes an empty group. Groups are appended to whatever
            // the host's list already holds.
            int size = this.browser.getFileListViews().size();
            for (int i = 0; i < size; i++) {
                List searchList = this.browser.getFileListViews().get(i).getSearchList();
                if (searchList != null) {
                    this.browser.getFileItemGroups().add(new ArrayList(searchList));
                } else {
                    this.browser.getFileItemGroups().add(new ArrayList());
                }
            }
        } else if (this.browser.getPageType() == 10) {
        }
    }

    public boolean isSearchPanelVisible() {
        // Page type 11 never reports the panel as visible, even in search mode.
        if (this.browser.getFileListView().isSearchMode() && this.browser.getPageType() != 11) {
            return true;
        }
        return false;
    }

    public void hideSearchResults() {
        this.browser.getCleanSearchView().setVisibility(View.GONE);
        this.browser.setTipsVisibility(View.GONE);
        // Page type 11 restarts its finder instead of resetting the display list and refreshing.
        if (this.browser.getPageType() == 11) {
            this.browser.getPathController().getFinder().onSeekStart(IFinder.SeekType.OnFresh);
            return;
        }
        this.browser.getFileListView().resetDisplayList();
        this.browser.refreshList();
    }

    public void refreshSearch() {
        collectSearchLists();
        this.browser.getPathController().switchTab(6);
    }

    public class SearchButtonListener implements View.OnClickListener {
        public SearchButtonListener() {
        }

        @Override // android.view.View.OnClickListener
        public void onClick(View view) {
            SearchController.this.browser.setSearchMode(true);
            SearchController.this.browser.setIgnoreTextChange(false);
            SearchController.this.browser.showSearchHistory();
            SearchController.this.refreshSearch();
        }
    }

    public void delayedRefresh() {
        collectSearchLists();
        this.browser.getPathController().switchTab(8);
        // Shows the soft keyboard on the search input 300 ms after the switch to tab 8.
        this.handler.postDelayed(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                KeyboardUtils.showSoftInput(SearchController.this.browser.getSearchInput());
            }
        }, 300L);
    }
}
