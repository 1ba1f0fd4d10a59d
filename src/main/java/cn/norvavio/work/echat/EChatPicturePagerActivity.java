/*
 * Shows a conversation's pictures in a full-screen swipeable pager that opens on the tapped
 * picture, and lets a long press forward a picture to contacts picked in the address book.
 * onCreate reads the opened message from the intent, and getConversationImageUri scans the
 * conversation history on the calling thread. The scan keeps image messages, and cloud-file
 * messages flagged as displayable images, in ImageAdapter. Binding a page picks a thumbnail URI
 * and an original URI, then loads both with Glide along one of three paths chosen by URI scheme,
 * so the thumbnail shows until the original replaces it. Forwarding opens an address-book picker
 * with request code 2, and its result sends one copy per selected target through RongIM, while
 * recall events from the event bus either close the screen or turn recalled entries into recall
 * notices.
 */
package cn.norvavio.work.echat;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvavio.cloud.CloudGroupManager;
import cn.norvavio.work.base.ContactIdCodec;
import cn.norvavio.work.base.DecodedId;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.contacts.addressbook.AddressBookIntents;
import cn.norvavio.work.base.datastorage.SessionStorage;
import cn.norvavio.work.base.util.StatusBarUtils;
import cn.norvavio.work.base.util.log.FliedDef;
import cn.norvavio.work.base.util.log.LogHelper;
import cn.norvavio.work.base.widget.CustomDialog;
import cn.norvavio.work.baseshare.xphotoview.IXphotoView;
import cn.norvavio.work.baseshare.xphotoview.XPhotoView;
import cn.norvavio.work.echat.message.cloudfile.CloudFileMessage;
import cn.norvavio.work.echat.message2.ReadStatusCache;
import cn.norvavio.work.impub.BaseChatActivity;
import cn.norvavio.work.impub.chat.cache.UserInfoLoader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;

import io.rong.common.RLog;
import io.rong.imageloader.core.imageaware.ImageAware;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.activity.AlbumBitmapCacheHelper;
import io.rong.imkit.model.Event;
import io.rong.imkit.widget.ArraysDialogFragment;
import io.rong.imkit.widget.HackyViewPager;
import io.rong.imkit.widget.PicturePopupWindow;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongCommonDefine;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.RecallNotificationMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Pager activity whose pages are ImageAdapter items; mCurrentIndex follows the visible page and is
 * also what setOriginUrlCached uses to choose the message it marks as read.
 */
@Keep
public class EChatPicturePagerActivity extends BaseChatActivity {

    /**
     * Page size for the asynchronous getConversationImageUris query; the synchronous scan in
     * getConversationImageUri uses its own batch size of 30.
     */
    private static final int IMAGE_MESSAGE_COUNT = 10;

    private static final String TAG = EChatPicturePagerActivity.class.getSimpleName();

    private Context mContext;

    private HackyViewPager mViewPager;
    /**
     * Adapter position of the visible page, updated by onPageSelected. During the scan in
     * getConversationImageUri it temporarily holds how many pictures were added before the opened
     * message, and is turned into a position at the end.
     */
    private int mCurrentIndex = 0;
    /**
     * Set true in onCreate and cleared only by the first FRONT result of getConversationImageUris;
     * while true, addMessages leaves a non-empty list unchanged.
     */
    private boolean isFirstTime = false;
    /**
     * The message the screen was opened on, from the intent extra "message"; a recall event with
     * its id closes the screen.
     */
    private Message mCurrentMessage;

    private ImageAdapter mImageAdapter;

    private ImageAware mDownloadingImageAware;
    private HashMap<String, Boolean> mLoadingMap = new HashMap<String, Boolean>();

    /**
     * Adds cur to the adapter when it is a displayable picture. When cur equals the target, the
     * count is read before adding, so mCurrentIndex becomes the number of pictures added before
     * it; because addMessage prepends, that is also how many pictures end up after the target.
     */
    private void addImage(Message cur, Message targetMessage) {

        if (isImageMessage(cur)) {

            if (targetMessage.equals(cur)) {
                mCurrentIndex = mImageAdapter.getCount();
            }

            mImageAdapter.addMessage(getImageMessageByMessage(cur));
        }
    }

    /**
     * Chooses a loading path by URI scheme: a local thumbnail with a local original goes to
     * loadLocalImageFile, a local thumbnail with any other original goes to
     * loadOriginWithThumbnail, and a non-file thumbnail goes to loadOriginalImageFromCache
     * whatever the original's scheme. The listener argument is not passed on.
     */
    private void constructImageFromUrl(final Uri largeImageUri, Uri thumbUri, final ImageAdapter.ViewHolder holder, RequestListener listener) {

        if (thumbUri.getScheme().equals("file")) {
            if (largeImageUri.getScheme().equals("file")) {
                loadLocalImageFile(largeImageUri, thumbUri, holder);
            } else {
                loadOriginWithThumbnail(largeImageUri, thumbUri, holder);
            }
        } else {
            loadOriginalImageFromCache(largeImageUri, thumbUri, holder);
        }

    }

    /**
     * Returning false from both callbacks leaves the result to Glide's normal handling, so the
     * target still receives it; failures are only logged.
     */
    private RequestListener<String, GlideDrawable> constructStringListener() {
        return new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                Log.e(TAG, "onException: " + e.getMessage());
                return false;
            }
        };
    }

    /**
     * Same behaviour as constructStringListener, for requests keyed by a GlideUrl.
     */
    private RequestListener<GlideUrl, GlideDrawable> constructUrlListener() {
        return new RequestListener<GlideUrl, GlideDrawable>() {
            @Override
            public boolean onResourceReady(GlideDrawable resource, GlideUrl model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onException(Exception e, GlideUrl model, Target<GlideDrawable> target, boolean isFirstResource) {
                Log.e(TAG, "onException: " + e.getMessage());
                return false;
            }
        };
    }

    /**
     * From KitKat on, hides both the status bar and the navigation bar in immersive mode, so they
     * stay hidden until the user swipes from an edge; older versions can only hide the navigation
     * bar, which comes back on the next touch.
     */
    private void enterFullScreen() {
        int uiVisibility;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_IMMERSIVE;
        } else {
            uiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        getWindow().getDecorView().setSystemUiVisibility(uiVisibility);
    }

    /**
     * Fetches up to IMAGE_MESSAGE_COUNT messages of the RC:ImgMsg type on one side of
     * oldestMessageId and merges them into the adapter. It does nothing when mCurrentMessage is
     * null, and an error leaves the pager unchanged because onError is empty.
     */
    private void getConversationImageUris(int oldestMessageId, RongCommonDefine.GetMessageDirection direction) {
        if (mCurrentMessage != null) {
            RongIMClient.getInstance().getHistoryMessages(mCurrentMessage.getConversationType(), mCurrentMessage.getTargetId(), "RC:ImgMsg", oldestMessageId, IMAGE_MESSAGE_COUNT, direction, new RongIMClient.ResultCallback<List<Message>>() {
                @Override
                public void onSuccess(List<Message> messages) {

                    ArrayList<Message> mList = new ArrayList<>();

                    if (messages != null) {
                        // A FRONT batch is reversed before filtering, so it can be placed in front
                        // of the existing list in adapter order.
                        if (direction.equals(RongCommonDefine.GetMessageDirection.FRONT))
                            Collections.reverse(messages);

                        for (int i = 0; i < messages.size(); i++) {
                            Message message = messages.get(i);
                            // Drops anything that is not an ImageMessage or a cloud file that is
                            // an image flagged for display.
                            Message m = getImageMessageByMessage(message);
                            if (m != null) {
                                mList.add(m);
                            }
                        }
                    }

                    // On the first FRONT result, the opened message is appended after the returned
                    // pictures and the pager starts on it. For example, 4 returned pictures make a
                    // list of 5, so the current item is 4.
                    if (direction.equals(RongCommonDefine.GetMessageDirection.FRONT) && isFirstTime) {

                        mList.add(mCurrentMessage);
                        mImageAdapter.addMessages(mList, direction.equals(RongCommonDefine.GetMessageDirection.FRONT));
                        mViewPager.setAdapter(mImageAdapter);
                        isFirstTime = false;
                        mViewPager.setCurrentItem(mList.size() - 1);
                        mCurrentIndex = mList.size() - 1;

                    } else {

                        // Later batches are merged only when non-empty. A FRONT batch is
                        // prepended, so the picture that was at position 0 moves to position
                        // mList.size(): with 10 new pictures it moves to 10, and the pager moves
                        // there too.
                        if (mList.size() > 0) {
                            mImageAdapter.addMessages(mList, direction.equals(RongCommonDefine.GetMessageDirection.FRONT));
                            mImageAdapter.notifyDataSetChanged();
                            if(direction.equals(RongCommonDefine.GetMessageDirection.FRONT)) {
                                mViewPager.setCurrentItem(mList.size());
                                mCurrentIndex = mList.size();
                            }
                        }
                    }
                }

                @Override
                public void onError(RongIMClient.ErrorCode e) {

                }
            });
        }
    }

    /**
     * Returns the message itself when it holds an ImageMessage, or a cloud file that is an image
     * flagged for display, and returns null otherwise. A null message throws
     * IllegalArgumentException, whereas isImageMessage simply returns false.
     */
    private Message getImageMessageByMessage(Message message) {
        if (message == null)
            throw new IllegalArgumentException("EChatPicturePagerActivity has null message argument!");

        MessageContent mMsgContent = message.getContent();

        if (mMsgContent instanceof ImageMessage) {
            return message;
        } else if (mMsgContent instanceof CloudFileMessage) {
            CloudFileMessage mContent = (CloudFileMessage) mMsgContent;
            if (mContent.isImageFile() && mContent.isNeedDisplay())
                return message;
            else
                return null;
        } else {
            return null;
        }
    }

    /**
     * Applies the same acceptance test as getImageMessageByMessage but returns a boolean, and
     * treats null as not a picture.
     */
    private final boolean isImageMessage(Message msg) {
        if (msg != null) {
            MessageContent mContent = msg.getContent();
            if (!(mContent instanceof ImageMessage)) {
                if (mContent instanceof CloudFileMessage) {
                    CloudFileMessage mFileMessage = (CloudFileMessage) mContent;
                    if (mFileMessage.isImageFile() && mFileMessage.isNeedDisplay())
                        return true;
                    else
                        return false;
                } else {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 加载本地图片文件
     */
    private void loadLocalImageFile(final Uri largeImageUri, Uri uri, final ImageAdapter.ViewHolder holder) {
        // The progress bar is shown here and hidden only when the original is ready.
        holder.progressBar.setVisibility(View.VISIBLE);

        File targetFile = new File(uri.getPath());
        // If the thumbnail file does not exist, the placeholder set in bindItem stays until the
        // original arrives.
        if (targetFile.exists()) {
            Bitmap thumbnailBitmap = BitmapFactory.decodeFile(targetFile.getPath());
            // 先加载缩略图
            holder.photoView.setImage(thumbnailBitmap);
        }

        // The original is a local file, so it is loaded by its path without any headers.
        Glide.with(this)
            .load(largeImageUri.getPath())
            .into(new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    holder.progressBar.setVisibility(View.GONE);
                    setImageToHolder(holder, resource);
                }
            });
    }

    /**
     * 首先加载缩略图，然后加载原图。
     */
    private void loadOriginWithThumbnail(final Uri largeImageUri, Uri thumbPath, final ImageAdapter.ViewHolder holder) {
        // The remote original is requested with the IM session cookie as a Cookie header, read at
        // the moment this method runs.
        GlideUrl largeImageUrl = new GlideUrl(largeImageUri.toString(), new LazyHeaders.Builder()
            .addHeader("Cookie", RongContext.getCookie())
            .build());

        holder.progressBar.setVisibility(View.VISIBLE);

        File targetFile = new File(thumbPath.getPath());
        if (targetFile.exists()) {
            Bitmap thumbnailBitmap = BitmapFactory.decodeFile(targetFile.getPath());
            // 先加载缩略图
            holder.photoView.setImage(thumbnailBitmap);
        }

        Glide.with(this)
            .load(largeImageUrl)
            .into(new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    holder.progressBar.setVisibility(View.GONE);
                    setImageToHolder(holder, resource);
                }
            });
    }

    /**
     * 先加载远程缩略图，再加载原图（原图缓存源数据）。
     */
    private void loadOriginalImageFromCache(final Uri largeImageUri, Uri thumbPath, final ImageAdapter.ViewHolder holder) {
        // Both the thumbnail and the original are remote, so both requests carry the session
        // cookie.
        GlideUrl thumbImageUrl = new GlideUrl(thumbPath.toString(), new LazyHeaders.Builder()
            .addHeader("Cookie", RongContext.getCookie())
            .build());
        final GlideUrl largeImageUrl = new GlideUrl(largeImageUri.toString(), new LazyHeaders.Builder()
            .addHeader("Cookie", RongContext.getCookie())
            .build());

        holder.progressBar.setVisibility(View.VISIBLE);

        // The thumbnail and the original load independently and both go through setImageToHolder,
        // so whichever arrives last stays on screen; only the original hides the progress bar.
        Glide.with(this)
            .load(thumbImageUrl)
            .into(new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    setImageToHolder(holder, resource);
                }
            });

        // DiskCacheStrategy.SOURCE keeps the downloaded original bytes on disk, so showing the
        // page again decodes them from the cache instead of downloading them.
        Glide.with(this)
            .load(largeImageUrl)
            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
            .into(new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    holder.progressBar.setVisibility(View.GONE);
                    setImageToHolder(holder, resource);
                }
            });
    }

    /**
     * After a cloud file has been forwarded, adds the recipient to that file's cloud group, but
     * only when both the group id and the file id are non-empty. The recipient is
     * decodedId.contactValue: contactType 4 uses addUsersToGroup and any other type uses
     * addContactsToGroup. Exceptions are printed and swallowed, so the forward still counts as
     * done.
     */
    private void logAuditIfNeed(DecodedId decodedId, MessageContent content) {
        if (content instanceof CloudFileMessage) {
            CloudFileMessage message = (CloudFileMessage) content;
            String source_groupid = message.getFile().getGroupid();
            String source_fileid = message.getFile().getFileid();

            try {
                if (!TextUtils.isEmpty(source_groupid) && !TextUtils.isEmpty(source_fileid)) {
                    String[] ids = new String[1];
                    ids[0] = decodedId.contactValue;

                    if (decodedId.contactType == 4) {
                        CloudGroupManager.getInstance().addUsersToGroup(source_groupid, source_fileid, ids);
                    } else {
                        CloudGroupManager.getInstance().addContactsToGroup(source_groupid, source_fileid, ids);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 选择转发后且确认发送按钮
     */
    private void retransmissionMessage(String targetId, MessageContent content) {

        // Sends content to one target. ContactIdCodec decodes the target id: contactType 4 sends a
        // private message and any other type sends a group message. A group that UserInfoLoader
        // reports as a large team is skipped with only a debug log, so no toast appears for it.
        if (RongIM.getInstance() != null) {
            Message message;
            Conversation.ConversationType conversationType = Conversation.ConversationType.PRIVATE;
            DecodedId decodedId = ContactIdCodec.decodeId(targetId);
            if (decodedId.contactType != 4) {
                conversationType = Conversation.ConversationType.GROUP;
                if (UserInfoLoader.getInstance().isLargeTeam(targetId)) {
                    LogHelper.logDebug(FliedDef.CONVERSATION, "normal msg reach max usercount");
                    return;
                }
            }

            message = Message.obtain(targetId, conversationType, content);

            // Only cloud files get a custom push text, built from the current user's nickname, a
            // forwarded-file label and the file name; any other content is sent with null.
            String pushContent = null;

            if (content instanceof CloudFileMessage) {

                CloudFileMessage cloudmessage = (CloudFileMessage) content;
                pushContent = String.format(getString(R.string.echat_cloudfile_message_push_content), cn.norvavio.work.base.datastorage.SessionStorage.getSession().userInfo.nickname, getString(R.string.echat_cloudfilemessage_forward_file), cloudmessage.getFile().getFname());
            }


            // The callbacks toast once per target, so forwarding to three targets shows three
            // toasts; the cloud group registration runs only after a successful send.
            RongIM.getInstance().sendMessage(message, pushContent, null, new IRongCallback.ISendMessageCallback() {
                @Override
                public void onAttached(Message message) {
                }

                @Override
                public void onSuccess(Message message) {
                    ToastUtil.showToastResWithDuration(EChatPicturePagerActivity.this, R.string.echat_transmit_success, Toast.LENGTH_SHORT);
                    logAuditIfNeed(decodedId, content);
                }

                @Override
                public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                    ToastUtil.showToastResWithDuration(EChatPicturePagerActivity.this, R.string.echat_send_failure, Toast.LENGTH_SHORT);
                }
            });
        }
    }

    /**
     * 加载完毕后，重设holder.photoView图片。
     */
    private void setImageToHolder(ImageAdapter.ViewHolder holder, Drawable drawable) {

        // Clears any load listener on the photo view before the new image is set.
        holder.photoView.setLoadListener(null);

        // A GIF is shown as a drawable and started, and only this branch marks the original as
        // read through setOriginUrlCached. Drawables other than GifDrawable and
        // GlideBitmapDrawable are not shown.
        if (drawable instanceof GifDrawable) {
            holder.photoView.setGif(true);
            holder.photoView.setImageDrawable(drawable);
            ((GifDrawable) drawable).start();
            setOriginUrlCached();
        }

        if (drawable instanceof GlideBitmapDrawable) {
            holder.photoView.setImage(((GlideBitmapDrawable) drawable).getBitmap());
        }
    }

    /**
     * 设置原图已加载
     */
    private void setOriginUrlCached() {
        // Uses mCurrentIndex, the visible page, rather than the page whose load finished. Only
        // ImageMessage content is recorded, keyed by the remote URI string when there is one,
        // otherwise by the local URI string.
        Message message = mImageAdapter.getMessage(mCurrentIndex);
        if (message.getContent() instanceof ImageMessage) {
            if (((ImageMessage) message.getContent()).getRemoteUri() != null) {
                ReadStatusCache.getInstance().markRead(((ImageMessage) message.getContent()).getRemoteUri().toString());
            } else if (((ImageMessage) message.getContent()).getLocalUri() != null) {
                ReadStatusCache.getInstance().markRead(((ImageMessage) message.getContent()).getLocalUri().toString());
            }
        }
    }

    /**
     * Opens the address-book picker for forwarding. The content travels in a bundle under
     * key_retransmission_content inside the select_custom_data extra, and onActivityResult reads
     * it back from the result with the same keys under request code 2.
     */
    private void transmitMessage(BaseChatActivity activity, MessageContent msgContent) {

        Intent intent;
        Bundle args = new Bundle();

        if (msgContent instanceof CloudFileMessage) {
            CloudFileMessage message = (CloudFileMessage) msgContent;
            // A cloud file has the current session's user id set as its sender on this same
            // content object before it is parceled.
            message.setFrom_userid(SessionStorage.getSession().userid);
        }

        args.putParcelable("key_retransmission_content", msgContent);
        intent = AddressBookIntents.selectIntentWithMax(false, 6);

        intent.putExtra("select_custom_data", args);
        startActivityForResult(intent, 2);
    }

    /**
     * Builds the whole picture list on the calling thread. It starts from the latest message, then
     * pages back 30 messages at a time, with the last message of each batch as the anchor for the
     * next query. If the conversation has no messages, it returns before any adapter is set.
     */
    public void getConversationImageUri(Message currentMessage) {
        int oldestMessageId = 0;

        List<Message> latestMessages = RongIM.getInstance().getLatestMessages(currentMessage.getConversationType(), currentMessage.getTargetId(), 1);

        if (latestMessages == null || latestMessages.size() == 0)
            return;

        Message latestMessage = latestMessages.get(0);

        if (latestMessage != null) {
            oldestMessageId = latestMessage.getMessageId();
            // The latest message is added first, so after all the prepends it sits at the end of
            // the list.
            addImage(latestMessage, currentMessage);
        }

        // The loop ends only when a batch comes back null or empty.
        while (true) {

            List<Message> messages = RongIM.getInstance().getHistoryMessages(currentMessage.getConversationType(), currentMessage.getTargetId(), oldestMessageId, 30);

            if (messages != null && messages.size() != 0) {
                for (Message message : messages) {
                    addImage(message, currentMessage);
                }
                oldestMessageId = messages.get(messages.size() - 1).getMessageId();
            } else {
                break;
            }
        }

        mViewPager.setAdapter(mImageAdapter);
        // Converts the count of pictures added before the target into a position. With 5 pictures
        // and the target added second (mCurrentIndex 1), the position is 5 - 1 - 1 = 3, the second
        // newest. If the target is never added, mCurrentIndex stays 0 and the pager opens on the
        // newest picture, at count - 1.
        mCurrentIndex = mImageAdapter.getCount() - mCurrentIndex - 1;
        mViewPager.setCurrentItem(mCurrentIndex);

        RLog.i(TAG, "count = " + mImageAdapter.getCount());
    }

    /**
     * Handles only request code 2 with RESULT_OK. It reads the content back from
     * key_retransmission_content and reads select_ids as a map whose keys are the chosen target
     * ids; each key gets its own retransmissionMessage call.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                Intent intent = data;
                Bundle args = intent.getBundleExtra("select_custom_data");
                MessageContent content;
                if (args != null) {
                    Parcelable messageContent = args.getParcelable("key_retransmission_content");
                    if (messageContent != null) {
                        content = (MessageContent) messageContent;
                        HashMap<String, String> selectedData = (HashMap<String, String>) intent
                                .getSerializableExtra("select_ids");
                        Set<Map.Entry<String, String>> contactSet = selectedData.entrySet();
                        if (contactSet != null && contactSet.size() != 0) {
                            for (Map.Entry<String, String> entry : contactSet) {
                                String conversationTargetId = entry.getKey();
                                retransmissionMessage(conversationTargetId, content);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Releases the album bitmap cache set up in onCreate, then replaces the closing animation with
     * a fade-out and no enter animation for the screen underneath.
     */
    @Override
    public void finish() {
        AlbumBitmapCacheHelper.getInstance().uninit();
        super.finish();
        this.overridePendingTransition(0, R.anim.echat_anim_photo_fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RLog.i(TAG, "onCreate");
        mContext = this;

        // Registers for recall events; onDestroy removes the registration.
        RongContext.getInstance().getEventBus().register(this);
        setContentView(io.rong.imkit.R.layout.rc_fr_photo);
        mCurrentMessage = getIntent().getParcelableExtra("message");
        mViewPager = (HackyViewPager) findViewById(io.rong.imkit.R.id.viewpager);
        mViewPager.setOnPageChangeListener(mPageChangeListener);
        // The adapter and the pager must both exist before getConversationImageUri, which fills
        // the adapter and attaches it to the pager.
        mImageAdapter = new ImageAdapter();
        // Set before the scan and still true after it, because only getConversationImageUris
        // clears it.
        isFirstTime = true;

        getConversationImageUri(mCurrentMessage);

        AlbumBitmapCacheHelper.init(this);

        getSwipeBackLayout().setEdgeTrackingEnabled(0);
        enterFullScreen();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RongContext.getInstance().getEventBus().unregister(this);
    }

    /**
     * When the opened message is recalled, a dialog whose OK closes the screen is shown.
     * Otherwise, every matching picture in the adapter gets the recall notice as its content; the
     * adapter is not notified, so a page reflects the change the next time bindItem runs for it.
     */
    public void onEventMainThread(Event.RemoteMessageRecallEvent event) {

        if (mCurrentMessage.getMessageId() == event.getMessageId()) {
            CustomDialog customDialog = new CustomDialog(this, false)
                    .setMessage(R.string.echat_message_recall_dialog)
                    .setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
            customDialog.show();
        } else if (mImageAdapter.messages != null) {
            List<Message> list = mImageAdapter.messages;
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i).getMessageId() == event.getMessageId()) { //sync recall message state
                    list.get(i).setContent(event.getRecallNotificationMessage());
                }
            }
        }
    }

    @Override
    protected void setUpStatusBar() {
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.contact_transparent));
    }

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

            RLog.i(TAG, "onPageSelected. position:" + position);
            // Records the page for setOriginUrlCached, then rebinds the selected page so its
            // picture is loaded again or its recall notice is handled.
            mCurrentIndex = position;
            final View view = mViewPager.findViewById(position);
            if (view != null) {
                mImageAdapter.bindItem(position, view);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Pager adapter over messages, kept in oldest-to-newest order when built by
     * getConversationImageUri; each page's view is its own key and carries a ViewHolder as its
     * tag.
     */
    private class ImageAdapter extends PagerAdapter {

        private ArrayList<Message> messages;
        private PicturePopupWindow popupWindow;

        public ImageAdapter() {
            messages = new ArrayList<Message>();
        }

        /**
         * POSITION_NONE makes every notifyDataSetChanged destroy and rebuild all live pages, so
         * inserting at the front cannot leave a page showing another message.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        public Message getMessage(int position) {
            return messages.get(position);
        }

        /**
         * Prepends, which turns the newest-first history scan into an oldest-first list; null is
         * ignored.
         */
        public void addMessage(Message message) {
            if (message != null)
                messages.add(0, message);
        }

        /**
         * Merges a batch. An empty adapter takes the batch as it is. Otherwise, while isFirstTime
         * is false and the id of the batch's first message is not already present, a front batch
         * goes before the existing messages and any other batch goes after them. While isFirstTime
         * is true, a non-empty list is left unchanged. Only the first message's id is checked.
         */
        public void addMessages(ArrayList<Message> mList, boolean front) {
            if (mList == null || mList.size() == 0)
                return;

            if (messages.size() == 0) {

                messages.addAll(mList);

            } else {
                if (front && !isFirstTime && !containsMessageId(mList.get(0).getMessageId())) {
                    ArrayList<Message> mTmp = new ArrayList<>();
                    // Copies the old list so it can be re-added after the batch once the list is
                    // cleared.
                    mTmp.addAll(messages);
                    messages.clear();
                    messages.addAll(mList);
                    messages.addAll(messages.size(), mTmp);
                } else if (!isFirstTime && !containsMessageId(mList.get(0).getMessageId())) {
                    messages.addAll(messages.size(), mList);
                }
            }
        }

        private boolean containsMessageId(int messageId) {
            for (Message message : messages) {
                if (message.getMessageId() == messageId)
                    return true;
            }
            return false;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            RLog.i(TAG, "destroyItem.position:" + position);
            // Uses the page object returned by instantiateItem to recycle its photo view and
            // remove it from the container.
            View view = (View) object;

            ViewHolder holder = (ViewHolder) view.getTag();
            holder.photoView.recycle();
            container.removeView(view);
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Binds one page to its message; runs when a page is created and again when it is
         * selected.
         */
        private void bindItem(int position, View view) {
            ViewHolder holder = (ViewHolder) view.getTag();
            Message message = messages.get(position);
            // A recalled message empties its page, and the dialog that closes the screen appears
            // only when this page is the current item, not when an off-screen neighbour is being
            // prepared.
            if (message.getContent() instanceof RecallNotificationMessage) {
                holder.photoView.recycle();
                holder.photoView.setVisibility(View.GONE);
                if (mViewPager.getCurrentItem() == position) {
                    CustomDialog customDialog = new CustomDialog(mContext, false)
                            .setMessage(R.string.echat_message_recall_dialog)
                            .setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                    customDialog.show();
                }
            } else {
                // Shows a placeholder, which stays until a thumbnail or an original replaces it.
                holder.photoView.setImageResource(R.drawable.echat_cloudfile_preview_default);
                Uri largeImageUri = null;
                Uri thumbUri = null;

                if (message.getContent() instanceof ImageMessage) {
                    ImageMessage imgMsg = (ImageMessage) message.getContent();
                    thumbUri = imgMsg.getThumUri();

                    // The original prefers the remote URI and falls back to the local one, while
                    // the thumbnail is always the message's thumbnail URI.
                    if (imgMsg.getRemoteUri() != null) {
                        largeImageUri = imgMsg.getRemoteUri();
                    } else {
                        largeImageUri = imgMsg.getLocalUri();
                    }
                } else if (message.getContent() instanceof CloudFileMessage) {
                    CloudFileMessage cloudFileMessage = (CloudFileMessage) message.getContent();
                    // Cloud files use their preview URL as the thumbnail and their origin URL as
                    // the original.
                    thumbUri = Uri.parse(cloudFileMessage.getPreviewUrl());
                    largeImageUri = Uri.parse(cloudFileMessage.getOriginUrl());
                }

                // Without both URIs nothing is loaded and the placeholder stays; this also covers
                // content of any other type, where both URIs remain null.
                if (largeImageUri != null && thumbUri != null) {
                    Log.d(TAG, "constructImageFromUrl: schemeThum: " + thumbUri.getScheme() + " originScheme: " + largeImageUri.getScheme() + " pos: " + position);
                    constructImageFromUrl(largeImageUri, thumbUri, holder, null);
                } else {
                    RLog.e(TAG, "large uri and thumbnail uri of the image should not be null.");
                }
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            RLog.i(TAG, "instantiateItem.position:" + position);

            // Each page gets a newly built view, which is bound before it is added to the
            // container.
            View view = createItemView(container.getContext(), messages.get(position));
            bindItem(position, view);
            // The page view's id is its position, so onPageSelected can look it up with
            // findViewById(position). After items are inserted, the ids stay valid only
            // because POSITION_NONE forces every page to be rebuilt.
            view.setId(position);
            container.addView(view);
            return view;
        }

        private View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getId() == io.rong.imkit.R.id.rc_content) {
                }
                popupWindow.dismiss();
            }
        };

        private View createItemView(Context context, final Message message) {
            // Inflated without a parent, so the layout parameters on the XML root are not applied
            // here.
            View view = LayoutInflater.from(context).inflate(R.layout.echat_fr_photo, null);
            ViewHolder holder = new ViewHolder();
            holder.progressBar = (ProgressBar) view.findViewById(R.id.echat_photo_progress);
            holder.textView = (TextView) view.findViewById(R.id.echat_photo_txt);
            holder.photoView = (XPhotoView) view.findViewById(R.id.echat_photo);
            // A single tap closes the viewer. A long press offers a single send entry that
            // forwards this page's message content, captured when the view was created.
            holder.photoView.setSingleTabListener(new IXphotoView.SingleTabListener() {
                @Override
                public void onSingleTab() {
                    finish();
                }

                @Override
                public void onLongPress() {
                    ArraysDialogFragment fragment = ArraysDialogFragment.newInstance(
                            null,
                            new String[]{mContext.getResources().getString(R.string.echat_send)});
                    fragment.setArraysDialogItemListener(new ArraysDialogFragment.OnArraysDialogItemListener() {
                        @Override
                        public void OnArraysDialogItemClick(DialogInterface dialog, int which) {
                            // Index 0 is the only entry, the send option.
                            if (which == 0) {
                                transmitMessage(EChatPicturePagerActivity.this, message.getContent());
                            }
                        }
                    });
                    fragment.show(getSupportFragmentManager());

                }
            });
            // bindItem and destroyItem read the holder back from this tag.
            view.setTag(holder);
            return view;
        }

        public class ViewHolder {
            ProgressBar progressBar;
            TextView textView;
            XPhotoView photoView;
        }
    }
}
