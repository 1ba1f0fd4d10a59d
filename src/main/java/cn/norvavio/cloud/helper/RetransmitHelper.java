/*
 * Forwards a cloud file into chat sessions. startFileSelect packs the file id and FileInfo into a
 * bundle and opens a contact picker with request code 2. handleIncomingIntent later reads that
 * bundle and the "select_ids" map from an Intent. It makes sure the FileInfo carries a sid, asking
 * the server for the file's link when it has none. sendToSessions then opens a chat for each
 * selected id, passing the bundle along.
 */
package cn.norvavio.cloud.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.norvavio.cloud.client.CloudClient;
import cn.norvavio.cloud.client.CloudErrorMessage;
import cn.norvavio.work.base.ContactIdCodec;
import cn.norvavio.work.base.DecodedId;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.contacts.addressbook.AddressBookIntents;
import cn.norvavio.work.base.util.LauncherUtil;
import cn.norvavio.work.impub.chat.cache.UserInfoLoader;
import cn.norvavio.work.yunsdk.ClientException;
import cn.norvavio.work.yunsdk.ServiceException;
import cn.norvavio.work.yunsdk.callback.RequestCallback;
import cn.norvavio.work.yunsdk.model.bean.FileInfo;
import cn.norvavio.work.yunsdk.model.link.ComponentRequest;
import cn.norvavio.work.yunsdk.model.link.GetLinkInfoResult;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

public class RetransmitHelper {

  /**
   * Sends the numeric id as a string in a ComponentRequest; the link info, or the error, reaches
   * the caller's callback.
   */
  private static void requestFileDetail(long fileid,
      RequestCallback<ComponentRequest, GetLinkInfoResult> callback) {
    ComponentRequest componentRequest = new ComponentRequest(String.valueOf(fileid));
    CloudClient cloudClient = CloudClient.getInstance();
    cloudClient.execute(componentRequest, callback);
  }

  /**
   * 转发逻辑处理
   */
  public static void handleIncomingIntent(final Activity activity, Intent data,
      boolean hasIncomingMessage) {
    Bundle bundle = data.getBundleExtra("select_custom_data");
    if (bundle != null) {
      Parcelable parcelable = bundle.getParcelable("key_retransmission_content");
      // The cloud-file path runs only when no "key_retransmission_content" parcelable is present
      // and a cloud file id string was stored.
      if (parcelable == null) {
        String string = bundle.getString("key_retransmission_cloudfile");
        final FileInfo fileinfo = (FileInfo) bundle.getSerializable("KEY_ENTER_TEAMDETAILS_FILEINFO");
        if (string != null) {
          final HashMap<String, String> selectMap = (HashMap<String, String>) data.getSerializableExtra("select_ids");
          // A file that already has a sid is sent directly. Otherwise the id string is parsed to a
          // long and the link is fetched first.
          if (!TextUtils.isEmpty(fileinfo.getMSid())) {
            sendToSessions(bundle, activity, selectMap);
          } else {
            requestFileDetail(
                Long.valueOf(string),
                new RequestCallback<ComponentRequest, GetLinkInfoResult>() {
                  @Override
                  public void onSuccess(
                      ComponentRequest componentRequest,
                      GetLinkInfoResult linkInfo) {
                    // If the response has no link, nothing is sent and no message is shown.
                    if (linkInfo != null && linkInfo.getLinkInfo() != null
                        && linkInfo.getLinkInfo().getLink() != null) {
                      String msid = linkInfo.getLinkInfo().getLink().getSid();
                      fileinfo.setMSid(msid);
                      // Stores the updated FileInfo under "SelectFileParcel" so the bundle handed
                      // to each chat includes the sid.
                      bundle.putSerializable("SelectFileParcel", fileinfo);
                      sendToSessions(bundle, activity, selectMap);
                    }
                  }

                  @Override
                  public void onError(
                      ComponentRequest componentRequest,
                      ClientException e,
                      ServiceException s) {
                    CloudErrorMessage rspCode = new CloudErrorMessage(e, s);
                    String message = rspCode.getMessage();
                    ToastUtil.showToastString(activity, message);
                  }
                });
          }
        }
      }
    }
  }

  public static void startFileSelect(FileInfo info, Activity activity) {
    Bundle bundle = new Bundle();
    bundle.putString("key_retransmission_cloudfile", String.valueOf(info.getFileid()));
    bundle.putSerializable("KEY_ENTER_TEAMDETAILS_FILEINFO", info);
    // Group and file ids are added only when nonzero, so a zero id leaves its key absent.
    if (info.getGroupid() != 0) {
      bundle.putString("file_group_id", String.valueOf(info.getGroupid()));
    }
    if (info.getFileid() != 0) {
      bundle.putString("file_field_id", String.valueOf(info.getFileid()));
    }

    // The picker allows at most 6 selections. Its result returns to the activity's
    // onActivityResult with request code 2.
    Intent intent = AddressBookIntents.selectIntentWithMax(false, 6);
    intent.putExtra("select_custom_data", bundle);
    activity.startActivityForResult(intent, 2);
  }

  /**
   * True for a non-empty id that UserInfoLoader reports as a large team; sendToSessions skips such
   * ids.
   */
  private static boolean isChatSession(String userId) {
    return !TextUtils.isEmpty(userId) && UserInfoLoader.getInstance().isLargeTeam(userId);
  }

  private static void sendToSessions(Bundle b, Activity activity, HashMap<String, String> value) {
    Iterator<Entry<String, String>> iterator = value.entrySet().iterator();
    while (iterator.hasNext()) {
      Entry<String, String> next = iterator.next();
      // Session type stays 1 only when the decoded contact type is 4; any other type gives 2. For
      // example, an id decoding to type 3 opens with type 2.
      int sessionType = 1;
      DecodedId decodedId = ContactIdCodec.decodeId(next.getKey());
      if (isChatSession(next.getKey())) {
        continue;
      }
      if (decodedId.contactType != 4) {
        sessionType = 2;
      }
      // Each remaining entry passes its key, its value and the shared bundle, using the
      // application context rather than the activity.
      LauncherUtil.openChatOrInstall(activity.getApplicationContext(),
          next.getKey(), next.getValue(), sessionType, b);
    }
  }

}
