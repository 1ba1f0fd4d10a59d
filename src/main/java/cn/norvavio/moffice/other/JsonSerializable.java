package cn.norvavio.moffice.other;

import org.json.JSONObject;

/**
 * Implemented by elements that can write themselves as a JSON object tagged with a type name.
 */
public interface JsonSerializable {
    /**
     * Gets the JSON type name of this element.
     */
    String getJsonType();
    /**
     * Creates a JSONObject representing this element.
     *
     * @return A JSONObject representing this element.
     */
    JSONObject toJsonObject();
}
