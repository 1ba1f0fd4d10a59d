package cn.norvavio.work.addressbook.ui.adapter.listener;

/**
 * Edits to the query and clearing the query are reported as separate events.
 */
public interface SearchListener {
    void onQueryChanged(CharSequence query);

    void onClearQuery();
}
