/*
 * Sends analytics events as app-wide broadcasts: each public method packs its data into a Bundle
 * and sends an Intent with a fixed action through the application instance. sendEventWithValue
 * wraps a name and value in a ValueItem and sends it through sendEventFlow as a JSON string.
 */
package cn.norvavio.moffice.other;

import android.content.Intent;
import android.os.Bundle;

public class StatBroadcaster {

	public final static void sendEventFlow(JsonSerializable js,
			boolean isNewThread) {
		if (js != null) {
			Bundle bundle = new Bundle();
			// isNewThread travels under the key event_upload.
			bundle.putBoolean("event_upload", isNewThread);
			bundle.putString("event_flow_type", js.getJsonType());
			bundle.putString("event_flow_value", js.toJsonObject().toString());
			sendBroadcastIntent(
					"cn.norvavio.moffice.KSOStatAnalytics.eventflow",
					bundle);
		}
	}

	public final static void sendEvent(String eventId) {
		if (eventId == null || eventId.length() == 0) {
			return;
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("event_id", eventId);
			sendBroadcastIntent("cn.norvavio.moffice.KSOStatAnalytics.event",
					bundle);
		}
	}

	private static void sendBroadcastIntent(String action, Bundle data) {
		Intent intent = new Intent(action);
		intent.putExtras(data);
		OfficeApplication.getInstanceFromBase().sendBroadcast(intent);
	}

	public final static void sendEventWithValue(String type, String value) {
		// An empty value string is still sent; only a null value or an empty type is dropped.
		if (type == null || type.length() == 0 || value == null) {
			return;
		} else {
			ValueItem item = new ValueItem();
			item.name = type;
			item.value = value;
			sendEventFlow(item, false);
		}
	}

}
