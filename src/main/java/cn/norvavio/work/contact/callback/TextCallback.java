/*
 * Receives text-query events: each change to the query, and its clearing.
 */
package cn.norvavio.work.contact.callback;

public interface TextCallback {
    void onQueryChanged(CharSequence t);

    void onClear();
}
