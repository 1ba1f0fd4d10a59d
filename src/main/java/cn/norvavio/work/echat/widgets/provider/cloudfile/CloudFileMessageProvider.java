/*
 * Renders cloud-file chat messages as list rows and handles taps and long presses on them. newView
 * inflates the row and stores a ViewHolder as the view's tag, and bindView casts the content and
 * fills that holder with either a file-details block or an image preview. For previewable images,
 * the preview is fetched only after a metadata request confirms read permission. The permission
 * callbacks and the image callback each compare the preview view's tag with the bound message, so
 * a recycled row is not painted with another message's image. Subclasses override getSummaryText,
 * messageContent and the click hooks to reuse this rendering for related message types.
 */
package cn.norvavio.work.echat.widgets.provider.cloudfile;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.Pair;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norvavio.cloud.activity.CloudTalkActivity;
import cn.norvavio.cloud.client.CloudClient;
import cn.norvavio.cloud.client.CloudErrorMessage;
import cn.norvavio.work.echat.R;
import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.ResourceUtil;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.stats.EventTracker;
import cn.norvavio.work.base.datastorage.SessionStorage;
import cn.norvavio.work.base.material.LoadingDialog;
import cn.norvavio.work.base.util.FileTypeUtils;
import cn.norvavio.work.base.util.KeyboardUtils;
import cn.norvavio.work.base.util.NetworkUtils;
import cn.norvavio.work.base.util.FileTypeUtils;
import cn.norvavio.work.base.widget.AlphaLinearLayout;
import cn.norvavio.work.echat.DebugFlags;
import cn.norvavio.work.echat.EChatPicturePagerActivity;
import cn.norvavio.work.echat.message.cloudfile.CloudFileCreateMessage;
import cn.norvavio.work.echat.message.cloudfile.CloudFileMessage;
import cn.norvavio.work.echat.widgets.provider.messages.CloudFileUtils2;
import cn.norvavio.work.yunsdk.ClientException;
import cn.norvavio.work.yunsdk.ServiceException;
import cn.norvavio.work.yunsdk.callback.RequestCallback;
import cn.norvavio.work.yunsdk.model.bean.FileAclInfo;
import cn.norvavio.work.yunsdk.model.bean.FileInfo;
import cn.norvavio.work.yunsdk.model.file.GetFileInfoRequest;
import cn.norvavio.work.yunsdk.model.file.GetFileInfoResult;
import cn.norvavio.work.yunsdk.model.file.GetFileMetadataRequest;
import cn.norvavio.work.yunsdk.model.label.AttachLabelRequest;
import cn.norvavio.work.yunsdk.model.label.LabelFileResult;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import io.rong.common.RLog;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.utils.RecallMessageUtil;
import io.rong.imkit.widget.ArraysDialogFragment;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.List;

public class CloudFileMessageProvider extends IContainerItemProvider.MessageProvider {
    /**
     * Log tag, which is null when DebugFlags.DEBUG is off.
     */
    private String tag = DebugFlags.DEBUG ? CloudFileMessageProvider.class.getSimpleName() : null;
    /**
     * Set by newView through setContext. While it is null, getContext falls back to the
     * RongContext instance.
     */
    protected Context context;
    /**
     * Holds only the most recently inflated row's holder; binding reads each row's holder from the
     * view's tag instead.
     */
    protected ViewHolder holder;

    /**
     * What codes posted to the main-thread handler in checkFilePermission, one per outcome.
     */
    private static final int MSG_PERMISSION_GRANTED = 101;
    private static final int MSG_PERMISSION_DENIED = 102;

    /**
     * Requests the file's metadata and runs exactly one of the two callbacks. Only a user ACL read
     * value of 1 grants access; a null result, file info or ACL, any other read value, or a
     * request error all take the denied path.
     */
    private void checkFilePermission(long fileId, Runnable success, Runnable permissionDeny) {
        // The handler is bound to the main looper, so both runnables, which touch views, run on
        // the UI thread whatever thread the API callback arrives on.
        final Handler handler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                if(msg.what == MSG_PERMISSION_GRANTED){
                    success.run();
                } else if(msg.what == MSG_PERMISSION_DENIED){
                    permissionDeny.run();
                }
            }
        };
        GetFileMetadataRequest request = new GetFileMetadataRequest(fileId);
        CloudClient.getApiClient().execute(request, new RequestCallback<GetFileMetadataRequest, GetFileInfoResult>() {
            @Override
            public void onSuccess(GetFileMetadataRequest getFileMetadataRequest, GetFileInfoResult result) {
                // Each level is null-checked, and a missing level counts as a denial rather than
                // an error.
                if(result!=null && result.getFileInfo()!=null && result.getFileInfo().getUserAcl()!=null){
                    if(result.getFileInfo().getUserAcl().getRead() == 1 ){
                        handler.sendEmptyMessage(MSG_PERMISSION_GRANTED);
                    }else {
                        handler.sendEmptyMessage(MSG_PERMISSION_DENIED);
                    }
                }else {
                    handler.sendEmptyMessage(MSG_PERMISSION_DENIED);
                }
            }

            @Override
            public void onError(GetFileMetadataRequest getFileMetadataRequest, ClientException clientException, ServiceException serviceException) {
                handler.sendEmptyMessage(MSG_PERMISSION_DENIED);
            }
        });
    }

    /**
     * Loads the preview URL through Glide and shows the default preview drawable until the image
     * arrives.
     */
    private void loadPreview(CloudFileMessage data, ViewHolder holder)
    {
        // The cookie held by RongContext is sent with the preview request.
        LazyHeaders.Builder headers = new LazyHeaders.Builder().addHeader("Cookie", RongContext.getCookie());
        GlideUrl urll = new GlideUrl(data.getPreviewUrl().toString(), headers.build());
        //glide拉取预览页时,显示缩略图
        if (!(context instanceof Activity) || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || ((Activity)context).isDestroyed() == false) {
            Glide.with(context).load(urll).placeholder(R.drawable.echat_cloudfile_preview_default).dontAnimate().into(new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(GlideDrawable glideDrawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    // The view may have been rebound to another message while the image loaded.
                    // The tag set in bindImagePreview identifies the current message, and a
                    // mismatch drops the result.
                    if (holder.previewView.getTag() != data) {
                        return;
                    }
                    holder.previewView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    // A bitmap is shown directly and a GIF shows only its first frame; any other
                    // drawable type leaves the view unchanged.
                    if (glideDrawable instanceof GlideBitmapDrawable) {
                        holder.previewView.setImageBitmap(((GlideBitmapDrawable) glideDrawable).getBitmap());
                    } else if (glideDrawable instanceof GifDrawable) {
                        holder.previewView.setImageBitmap(((GifDrawable) glideDrawable).getFirstFrame());
                    }
                }
            });
        }
    }

    /**
     * Caches the child views of one inflated row. It is created in newView and attached as the
     * view's tag.
     */
    class ViewHolder {
        RelativeLayout detailsLayout;//文件详情，非图片时显示
        RelativeLayout previewLayout;//显示图片预览  isFile &&  isImage 预览图显示
        AlphaLinearLayout imageOut;
        AsyncImageView imageView;//文件图标
        TextView totalSizeText;//文件大小
        TextView titleText;//filename
        TextView statusText;//message boxed's action
        TextView uploadCancel;
        ImageView previewView;

        /**
         * Builds the status line. The base action string is security-create or create for a
         * CloudFileCreateMessage, depending on whether its file has a non-empty secure GUID, and
         * send-file otherwise. That string goes with the event type to
         * CloudFileUtils2.getActionTextRes. An update result is formatted with the file version;
         * any other result is replaced by the forward string when the message was forwarded.
         */
        private String buildStatusText(CloudFileMessage data) {
            String event_type = data.getEvent_type();
            String statusTxt ;
            // This is the same test that bindFileView uses to choose the preview layout.
            boolean isImage = data.isImageFile() && data.isNeedDisplay();
            int actionTextRes;
            int act_res;
            if(isImage ){
                boolean isSecurity = false;
                //actionType
                if (data instanceof CloudFileCreateMessage) {
                    isSecurity = !TextUtils.isEmpty(data.getFile().getSecure_guid());
                    act_res = isSecurity ? R.string.echat_cloudfilemessage_security_create : R.string.echat_cloudfilemessage_create;
                } else {
                    act_res = R.string.echat_cloudfilemessage_send_file;
                }
                actionTextRes = CloudFileUtils2.getActionTextRes(event_type, act_res, isSecurity);
                // An update skips the forward override, so a forwarded update still shows the
                // version text. Image rows then append four spaces and the filename.
                if ( actionTextRes == R.string.echat_cloudfilemessage_update) {
                    statusTxt = String.format(context.getString(actionTextRes), data.getFile().getFver());
                    statusTxt = statusTxt + "    " + data.getFile().getFname();
                } else {
                    if(data.is_forward()){
                        actionTextRes = R.string.echat_cloudfilemessage_forward_file;
                    }
                    statusTxt = context.getString(actionTextRes);
                    statusTxt = statusTxt + "    " + data.getFile().getFname();
                }
                return statusTxt;
            }else{

                //actionType
                boolean isSecurity = false;
                if (data instanceof CloudFileCreateMessage) {
                    isSecurity = !TextUtils.isEmpty(data.getFile().getSecure_guid());
                    act_res = isSecurity ? R.string.echat_cloudfilemessage_security_create : R.string.echat_cloudfilemessage_create;
                } else {
                    act_res = R.string.echat_cloudfilemessage_send_file;
                }
                actionTextRes = CloudFileUtils2.getActionTextRes(event_type, act_res, isSecurity);
                // Non-image rows return the action text alone, without the filename.
                if (actionTextRes == R.string.echat_cloudfilemessage_update) {
                    statusTxt = String.format(context.getString(actionTextRes), data.getFile().getFver());
                    return statusTxt;
                } else {
                    if(data.is_forward() ){
                        actionTextRes = R.string.echat_cloudfilemessage_forward_file;
                    }
                    statusTxt = context.getString(actionTextRes);
                    return statusTxt;
                }
            }

        }

        /**
         * Dims a row: the icon container's alpha is lowered and the size and title text turn gray.
         * The shift-delete provider calls this after binding.
         */
        public void grayOut() {
            imageOut.setAlpha(0x47);
            int grayColor = getContext().getResources().getColor(R.color.echat_text_gray);
            totalSizeText.setTextColor(grayColor);
            titleText.setTextColor(grayColor);
        }

        /**
         * Outgoing messages get the right-side bubble, and every other direction gets the
         * left-side one.
         */
        public void setBubbleBackground(View v, UIMessage data) {
            if (data.getMessageDirection() == io.rong.imlib.model.Message.MessageDirection.SEND) {
                v.setBackgroundResource(R.drawable.rc_ic_bubble_no_right);
            } else {
                v.setBackgroundResource(R.drawable.rc_ic_bubble_no_left);
            }
        }

        public void setStatus(CloudFileMessage data) {
            statusText.setText(buildStatusText(data));
        }

        public void setIcon(String filename, UIMessage data, boolean securityType) {
            // The icon is chosen from the filename and the security flag.
            int file_ico_res = FileTypeUtils.getFileLabelRes(filename, securityType);
            imageView.setBackgroundResource(file_ico_res);
        }
    }

    /**
     * Falls back to the RongContext instance when newView has not yet set a context.
     */
    protected Context getContext() {
        return null == context ? RongContext.getInstance() : context;
    }

    /**
     * Maps the three full-space send statuses to red warning text. Any other status yields an
     * empty string carrying a zero-length red span.
     */
    protected SpannableString buildSentStatusText(io.rong.imlib.model.Message.SentStatus status) {
        String sendStatusTxt = "";
        if (io.rong.imlib.model.Message.SentStatus.FULL_SPACE_SELF.equals(status)) {
            sendStatusTxt = ResourceUtil.getString(R.string.echat_send_full_space_self);
        } else if (io.rong.imlib.model.Message.SentStatus.FULL_SPACE_GROUP.equals(status)) {
            sendStatusTxt = ResourceUtil.getString(R.string.echat_send_full_space_group);
        } else if (io.rong.imlib.model.Message.SentStatus.FULL_SPACE_COMPANY.equals(status)) {
            sendStatusTxt = ResourceUtil.getString(R.string.echat_send_full_space_company);
        }
        SpannableString sp = SpannableString.valueOf(sendStatusTxt);
        sp.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.phone_home_color_red)), 0, sendStatusTxt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sp;
    }

    /**
     * Action text for the conversation summary. Unlike buildStatusText, it always starts from the
     * send-file string, even for create messages, and takes the security flag from the file's
     * secure GUID. An update is formatted with the version, and a forwarded non-update message
     * uses the forward string. Subclasses replace this with a fixed string.
     */
    protected String getSummaryText(CloudFileMessage data) {
        int action_type_res = CloudFileUtils2.getActionTextRes(data.getEvent_type(), R.string.echat_cloudfilemessage_send_file, !TextUtils.isEmpty(data.getFile().getSecure_guid()));
        String sum_text = "";
        if (action_type_res == R.string.echat_cloudfilemessage_update) {
            sum_text = String.format(getContext().getString(action_type_res), data.getFile().getFver());
        } else {
            if(data.is_forward()){
                action_type_res = R.string.echat_cloudfilemessage_forward_file;
            }
            sum_text = getContext().getResources().getString(action_type_res);
        }
        return sum_text;
    }

    /**
     * Fills the content-summary format string with getSummaryText's result and the filename, so
     * subclasses change only the first argument.
     */
    public Spannable buildContentSummary(CloudFileMessage data) {
        return new SpannableString(String.format(getContext().getString(R.string.echat_cloudfilemessage_contentsummary), getSummaryText(data), data.getFile().getFname()));
    }

    /**
     * Because this field is static, the 800 ms click debounce in handleItemClick is shared by
     * every instance of this provider and of its subclasses.
     */
    protected static long lastClickTime = -1L;

    protected void setContext(Context context) {
        this.context = context;
    }

    /**
     * Fills a row created by newView, whose tag must hold the ViewHolder.
     * CloudFileUtils2.applySender runs before anything else is bound. Image files that need
     * display switch to the preview layout; all other files show the details layout and hide the
     * preview.
     */
    public void bindFileView(View v, int position, CloudFileMessage data, UIMessage message) {
        //设置为发送方对象
        CloudFileUtils2.applySender(data, message);
        ViewHolder holder = (ViewHolder) v.getTag();
        holder.setBubbleBackground(v, message);
        String filename = data.getFile().getFname();
        holder.setIcon(filename, message, !TextUtils.isEmpty(data.getFile().getSecure_guid()));
        holder.titleText.setText(filename);
        holder.setStatus(data);
        int filesize = data.getFile().getFsize();
        // The integer file size is turned into display text by CloudFileUtils2.formatTime.
        String extra = CloudFileUtils2.formatTime(filesize);
        holder.totalSizeText.setText(extra);
        if (data.isImageFile() && data.isNeedDisplay() ) {
            // Always passes needLoad as true, so each bind starts a permission check and preview
            // load.
            bindImagePreview(data,holder,true);
        } else {
            holder.detailsLayout.setVisibility(View.VISIBLE);
            holder.previewLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the preview layout for displayable images and does nothing for other files. With
     * needLoad false, it only sets the default drawable; with true, it checks read permission
     * before loading.
     */
    protected void bindImagePreview(CloudFileMessage data, ViewHolder holder,boolean needLoad){
        if (data.isImageFile() && data.isNeedDisplay() ) {
            //如果是图片
            holder.detailsLayout.setVisibility(View.GONE);
            holder.previewLayout.setVisibility(View.VISIBLE);
            // The tag marks which message currently owns this view. The permission callbacks and
            // loadPreview compare against it by reference.
            holder.previewView.setTag(data);
            if (needLoad) {
                // Long.parseLong throws for a null or non-numeric file id. The catch logs the
                // exception and leaves the preview showing whatever it held before.
                try {
                    //如果有权限则显示缩略图，否则显示无权限提示图
                    checkFilePermission(Long.parseLong(data.getFile().getFileid()),
                            new Runnable() {
                                @Override
                                public void run() {
                                    // By the time the permission answer arrives, the row may
                                    // belong to another message; only the still-bound message gets
                                    // its preview loaded.
                                    if (holder.previewView.getTag() == data) {
                                        loadPreview(data, holder);
                                    }
                                }
                            },
                            new Runnable() {
                                @Override
                                public void run() {
                                    // The no-permission image is also applied only while the same
                                    // message is still bound.
                                    if (holder.previewView.getTag() == data) {
                                        holder.previewView.setImageResource(R.drawable.echat_cloudfile_preview_nopermission);
                                    }
                                }
                            });
                } catch (Throwable t) {
                    Log.e(tag, "bindImagePreviewView error", t);
                }
            } else {
                holder.previewView.setImageDrawable(holder.previewView.getResources().getDrawable(R.drawable.echat_cloudfile_preview_default));
            }
        }
    }

    /**
     * The cast relies on the content being of the class returned by messageContent.
     */
    @Override
    public void bindView(View v, int position, MessageContent content, UIMessage message) {
        this.bindFileView(v, position, (CloudFileMessage) content, message);
    }


    /**
     * Long-press menu. It returns silently when the file or group id is null, and both ids must
     * also parse as longs. The file info is fetched first, and the menu appears only when that
     * info arrives non-null. The dialog is shown through the view's context, which must be a
     * FragmentActivity.
     */
    public void showItemMenu(View v , final int position, final CloudFileMessage data, final  UIMessage message) {
        String fid = data.getFile().getFileid();
        String gid = data.getFile().getGroupid();
        if (null == fid || null == gid) {
            return;
        }
        final Resources resources = v.getResources();
        GetFileInfoRequest request = new GetFileInfoRequest(Long.valueOf(data.getFile().getGroupid()), Long.valueOf(data.getFile().getFileid()));
        CloudClient.getApiClient().execute(request, new RequestCallback<GetFileInfoRequest, GetFileInfoResult>() {
            @Override
            public void onSuccess(GetFileInfoRequest request, GetFileInfoResult result) {
                if(result!=null && result.getFileInfo()!=null){
                    final FileInfo info = result.getFileInfo();
                    String addStar = resources.getString(R.string.cloud_file_add_star);
                    Pair<String, Runnable> forward = new Pair<>(resources.getString(R.string.echat_dialog_item_message_send_friend), new Runnable() {
                        @Override
                        public void run() {
                            // The forward flag and the current session user are set on a shallow
                            // clone rather than on data itself.
                            CloudFileMessage file = data.shallowClone();
                            file.setIs_forward(true);
                            file.setFrom_userid(SessionStorage.getSession().userid);
                            String gid = "";
                            String fid = "";
                            // If the file is null, the ids sent with the forward stay as empty
                            // strings.
                            if(data.getFile()!=null){
                                gid = data.getFile().getGroupid();
                                fid = data.getFile().getFileid();
                            }
                            CloudFileUtils2.forwardFileMessage((FragmentActivity) v.getContext(), file, gid,fid);
                        }
                    });
                    Pair<String, Runnable> star = new Pair<>(addStar, new Runnable() {
                        @Override
                        public void run() {
                            // Stars the file using the freshly fetched info, then logs the event.
                            CloudFileMessageProvider.this.addStar(info);
                            EventTracker.onEvent(new String[]{"message_Conversation_starlist"});
                        }
                    });
                    Pair<String, Runnable> comment = new Pair<>(resources.getString(R.string.echat_cloudfilemessage_comment), new Runnable() {
                        @Override
                        public void run() {
                            // Opens the comment screen for the fetched file info.
                            Intent intent = CloudTalkActivity.newIntent(CloudFileMessageProvider.this.getContext(),info);
                            CloudFileMessageProvider.this.getContext().startActivity(intent);
                            EventTracker.onEvent(new String[]{"message_Conversation_comment"});
                        }
                    });
                    Pair<String, Runnable> recall = new Pair<>(resources.getString(R.string.rc_dialog_item_message_recall), new Runnable() {
                        @Override
                        public void run() {
                            EventTracker.onEvent(new String[]{"message_Conversation_Revocation"});
                            if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
                                ToastUtil.showToastRes(BaseApplication.getInstance(), R.string.public_network_invalid);
                                return;
                            }
                            if (RecallMessageUtil.isValidRecall(resources, message)) {
                                RongIM.getInstance().recallMessage(message, "");
                            } else {
                                ToastUtil.showToastRes(v.getContext().getApplicationContext(), R.string.rc_dialog_item_message_deny_recall);
                            }
                        }
                    });

                    // The dialog reports a position, and items.get(which) maps it back to an
                    // action. Labels and actions must therefore stay paired in this one list, in
                    // this order.
                    final List<Pair<String, Runnable>> items = new ArrayList<>();
                    items.add(forward);
                    items.add(star);
                    // The comment entry is offered only when the filename marks an office file.
                    if(FileTypeUtils.isOfficeFile(data.getFile().getFname())){
                        items.add(comment);
                    }
                    // Labels are copied in the same order as the actions.
                    List<String> listItem = new ArrayList<>(items.size());
                    for ( Pair<String, Runnable> item : items ) {
                        listItem.add(item.first);
                    }
                    ArraysDialogFragment.newInstance(null, listItem.toArray(new String[listItem.size()]))
                            .setArraysDialogItemListener(new ArraysDialogFragment.OnArraysDialogItemListener() {
                                @Override
                                public void OnArraysDialogItemClick(DialogInterface dialog, int which) {
                                    Pair<String, Runnable> item = items.get(which);
                                    item.second.run();
                                }
                            }).show(((FragmentActivity)v.getContext()).getSupportFragmentManager());
                }

            }

            @Override
            public void onError(GetFileInfoRequest request, ClientException exception, ServiceException serviceException) {

            }
        });

    }

    /**
     * If the file already has labels, only the success toast is shown and no request is sent.
     * Otherwise an attach-label request is sent, followed by a success or error toast. On error,
     * the client exception's message is logged when present, and otherwise the service
     * exception's.
     */
    private void addStar(final FileInfo info){
        if(info.getLabels()!=null){
            ToastUtil.showToastRes(context,R.string.cloud_file_item_add_star);
        }else{
            AttachLabelRequest request = new AttachLabelRequest(info.getFileid(),info.getGroupid(),true);
            CloudClient.getApiClient().execute(request, new RequestCallback<AttachLabelRequest, LabelFileResult>() {
                @Override
                public void onSuccess(AttachLabelRequest request, LabelFileResult result) {
                    Log.d(tag, "onSuccess: result: " + result.getResult());
                    ToastUtil.showToastRes(context, R.string.cloud_file_item_add_star);
                }

                @Override
                public void onError(AttachLabelRequest getFileMetadataRequest, ClientException clientException, ServiceException serviceException) {
                    String error = clientException == null ? serviceException.getMessage() : clientException.getMessage();
                    Log.d(tag, "onFailure: " + error);
                    ToastUtil.showToastRes(context, R.string.cloud_file_item_add_star_error);
                }

            });
        }
    }

    /**
     * Tap handler. A tap within 800 ms of the previous one is ignored; Math.abs makes a timestamp
     * up to 800 ms earlier count too. Displayable images re-check read permission behind a loading
     * dialog before opening the picture pager. Other files go to CloudFileUtils2.checkAndOpenFile,
     * unless the file or group id is null.
     */
    public void handleItemClick(View v, int position, final CloudFileMessage data, final UIMessage message) {
        final Context context = v.getContext();
        long now = System.currentTimeMillis();
        RLog.i("CloudFileMessage", "onItemClick time =" + now);
        if (Math.abs(now - lastClickTime) < 800) {
            return;
        }
        // The time is recorded before either branch, so a tap that later returns early still
        // resets the debounce window.
        lastClickTime = now;
        if ( data.isImageFile() && data.isNeedDisplay() ) {
            //handle image
            if ( LoadingDialog.isShowing() ) return;
            KeyboardUtils.hideKeyboard(v);
            final io.rong.imlib.model.Message rmsg = message.getMessage();
            // Both callbacks dismiss this dialog.
            LoadingDialog.show(context, true);
            // A non-numeric file id throws here, before any request is sent.
            final long id = Long.parseLong(data.getFile().getFileid());
            GetFileMetadataRequest request = new GetFileMetadataRequest(id);
            CloudClient.getApiClient().execute(request, new RequestCallback<GetFileMetadataRequest, GetFileInfoResult>() {
                @Override
                public void onSuccess(GetFileMetadataRequest getFileMetadataRequest, GetFileInfoResult result) {
                    LoadingDialog.dismiss(context);
                    // With a null ACL, the dialog closes and nothing else is shown.
                    FileAclInfo info = (result != null && result.getFileInfo() != null) ? result.getFileInfo().getUserAcl() : null;
                    if(info!=null){
                        if(info.getRead() == 1){
                            Intent in = new Intent();
                            in.setClass(context, EChatPicturePagerActivity.class);
                            // The pager receives the whole IM message under the "message" extra.
                            in.putExtra("message", rmsg);
                            in.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            context.startActivity(in);
                            // The fade-in transition can only be applied when the view's context
                            // is an Activity.
                            if (context instanceof Activity) {
                                ((Activity) context).overridePendingTransition(R.anim.echat_anim_photo_fade_in, 0);
                            }
                        }else {
                            ToastUtil.showToastRes(context, R.string.echat_cloudfile_message_no_permission);
                        }
                    }

                }

                @Override
                public void onError(GetFileMetadataRequest getFileMetadataRequest, ClientException clientException, ServiceException serviceException) {
                    LoadingDialog.dismiss(context);
                    // CloudErrorMessage builds the toast text from whichever exception is present.
                    CloudErrorMessage error = new CloudErrorMessage(clientException, serviceException);
                    ToastUtil.showToastString(context, error.getMessage());
                }
            });
        } else {
            //handle file
            String fid = data.getFile().getFileid();
            String gid = data.getFile().getGroupid();
            String filename = data.getFile().getFname();
            String sid = data.getFile().getSid();
            if (null == fid || null == gid) {
                return;
            }
            // Opens the file with the provider's context from getContext rather than the view's
            // context.
            CloudFileUtils2.checkAndOpenFile(filename, fid, gid, sid, getContext(), false);
        }
    }

    @Override
    public Spannable getContentSummary(MessageContent content) {
        return buildContentSummary((CloudFileMessage) content);
    }

    @Override
    public Class<? extends MessageContent> messageContent() {
        return CloudFileMessage.class;
    }

    /**
     * Inflates a row and sets its ViewHolder as the tag, which bindFileView reads back. It also
     * stores the context and the holder in fields.
     */
    @Override
    public View newView(Context context, ViewGroup group) {
        setContext(context);
        View view = LayoutInflater.from(context).inflate(R.layout.echat_item_file_grade_message, group, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.detailsLayout = (RelativeLayout) view.findViewById(R.id.file_details);
        viewHolder.previewLayout = (RelativeLayout) view.findViewById(R.id.file_preview_layout);
        viewHolder.imageOut = (AlphaLinearLayout) view.findViewById(R.id.rc_img_out);
        // New rows start at full alpha; grayOut lowers it for deleted files.
        viewHolder.imageOut.setAlpha(255);
        viewHolder.statusText = (TextView) view.findViewById(R.id.file_status);
        viewHolder.imageView = (AsyncImageView) view.findViewById(R.id.rc_img);
        viewHolder.titleText = (TextView) view.findViewById(R.id.title);
        viewHolder.totalSizeText = (TextView) view.findViewById(R.id.total_size);
        viewHolder.uploadCancel = (TextView) view.findViewById(R.id.file_upload_cancel);
        viewHolder.previewView = (ImageView) view.findViewById(R.id.file_preview_view);
        view.setTag(viewHolder);
        holder = viewHolder;
        return view;
    }

    @Override
    public void onItemClick(View v, int position, MessageContent content, UIMessage message) {
        // Both click hooks dispatch through overridable methods, so subclasses can replace the tap
        // and long-press behavior.
        handleItemClick(v, position, (CloudFileMessage) content, message);
    }

    @Override
    public void onItemLongClick(View v, int position, MessageContent content, UIMessage message) {
        showItemMenu(v, position, (CloudFileMessage) content, message);
    }
}
