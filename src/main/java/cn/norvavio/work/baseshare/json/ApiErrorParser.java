/*
 * Reads errorCode and errorMessage from a JSON object, giving -1 for a missing or non-numeric code
 * and an empty string for a missing message.
 */
package cn.norvavio.work.baseshare.json;

import org.json.JSONObject;

public class ApiErrorParser
{
   public static int getErrorCode(JSONObject jsonObject)
   {
      return jsonObject.optInt("errorCode", -1);
   }

   public static String getErrorMessage(JSONObject jsonObject)
   {
      return jsonObject.optString("errorMessage");
   }
}
