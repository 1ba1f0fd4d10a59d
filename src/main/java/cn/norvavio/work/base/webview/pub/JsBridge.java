/*
 * Exposes a method that page JavaScript calls with a JSON list of menu entries. It turns the list
 * into name/eventId pairs and passes them to the MenuCallback given at construction.
 */
package cn.norvavio.work.base.webview.pub;

import android.support.v4.util.Pair;
import android.webkit.JavascriptInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsBridge {
    private MenuCallback menuCallback;

    public JsBridge(MenuCallback menuCallback) {
        this.menuCallback = menuCallback;
    }

    /**
     * Expects an array of objects that each have string "name" and "eventId"; an entry missing
     * either ends parsing there. For example, [{"name":"Share","eventId":"s1"},{"name":"Help"}]
     * yields only ("Share","s1").
     */
    private List<Pair<String, String>> parseMenuItems(String json) {
        List<Pair<String, String>> items = new ArrayList<Pair<String, String>>();

        try {
            // Text that is not a JSON array leaves the list empty.
            JSONArray jsonArray = new JSONArray(json);
            int count = jsonArray.length();

            for(int i = 0; i < count; ++i) {
                JSONObject item = jsonArray.getJSONObject(i);
                items.add(new Pair<String, String>(item.getString("name"), item.getString("eventId")));
            }
        } catch (JSONException e) {
            // malformed JSON: keep the items parsed so far
        }

        return items;
    }

    /**
     * The annotation is what makes the method callable from page JavaScript.
     */
    @JavascriptInterface
    public void navigationBarMenusCallback(String result) {
        List<Pair<String, String>> items = this.parseMenuItems(result);
        // Even an empty or partial list is delivered.
        if(this.menuCallback != null) {
            this.menuCallback.onMenusReceived(items);
        }

    }
}
