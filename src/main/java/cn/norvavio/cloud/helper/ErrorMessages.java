/*
 * Turns a raw error string into display text. It returns the JSON "msg" field when that field
 * parses and is non-empty, a fixed server-error text when unparseable input contains "502", and
 * otherwise the input unchanged.
 */
package cn.norvavio.cloud.helper;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorMessages {

  public static String extractMessage(String error) {
    String message = "";
    try {
      JSONObject json = new JSONObject(error);
      message = json.getString("msg");
    } catch (JSONException e) {
      if (error != null && error.contains("502")) {
        message = "服务器错误";
      }
    }
    if (!TextUtils.isEmpty(message)) {
      error = message;
    }
    return error;
  }

}
