package io.rong.message;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/** Part of the RongCloud IM SDK stand-in: JSON bodies of the built-in message types. */
final class JsonContent {
    private JsonContent() {
    }

    static JSONObject parse(byte[] data) {
        try {
            return new JSONObject(data == null ? "{}" : new String(data, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    static byte[] bytes(JSONObject json) {
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }
}
