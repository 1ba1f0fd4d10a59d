/*
 * Shows image and GIF chat messages in recycled rows, and skips redundant rebinding through a
 * per-row key. bindImageMessage compares the row's stored message id and cache key, built from the
 * id and the URI hash codes, against the incoming message. Unless a reload is needed, a match
 * returns at once. Otherwise it picks a bubble, sets placeholder and size from the thumbnail's
 * bounds, and takes the GIF path or the still-image path depending on whether the extra field
 * contains "gif". Async Glide callbacks check the row's current cachedKey so that a recycled row
 * is not painted with an older result. The provider-wide context and gifLoaded fields, and the
 * shared ReadStatusCache singleton, carry state between rows. Tap opens a picture pager and
 * long-press offers forward and, where allowed, recall.
 */
package cn.norvavio.work.echat.widgets.provider.messages;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.echat.R;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.stats.EventTracker;
import cn.norvavio.work.base.contacts.addressbook.AddressBookIntents;
import cn.norvavio.work.base.util.KeyboardUtils;
import cn.norvavio.work.base.util.NetworkUtils;
import cn.norvavio.work.echat.EChatPicturePagerActivity;
import cn.norvavio.work.echat.message2.ReadStatusCache;
import cn.norvavio.work.echat.widgets.EchatImageMessageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.utils.RecallMessageUtil;
import io.rong.imkit.widget.ArraysDialogFragment;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;

import java.io.File;

public class ImageMessageProvider extends IContainerItemProvider.MessageProvider<ImageMessage> {

    /**
     * Set in newView and then used by every Glide load and network check, so it holds the context
     * of the last row this provider inflated.
     */
    Context context;
    /**
     * One flag for the whole provider, not per row. It is reset at each full bind, set when any
     * GIF finishes loading, and it forces needsReload to return true.
     */
    private boolean gifLoaded = false;

    /**
     * Besides the views, the holder remembers which message and URI key it last showed, which
     * drives both the skip check and the stale-callback guard.
     */
    class ImageMessageViewHolder {
        EchatImageMessageView imageView;
        ImageView gifIndicator;
        TextView contentText;

        long messageId;
        String cachedKey;
    }

    /**
     * Builds "<messageId>_<remoteHash>_<localHash>", leaving out any part whose URI is null. For
     * example, id 42 with remote hash 123 and local hash -7 gives "42_123_-7", and id 42 with only
     * a local URI gives "42_-7". A key therefore changes when the message gets a remote URI after
     * upload.
     */
    private String buildCacheKey(UIMessage data) {
        StringBuilder builder = new StringBuilder();
        builder.append(data.getMessageId()).append("_");
        if (data.getContent() instanceof ImageMessage) {
            if (((ImageMessage) data.getContent()).getRemoteUri() != null) {
                builder.append(((ImageMessage) data.getContent()).getRemoteUri().hashCode()).append("_");
            }
            if (((ImageMessage) data.getContent()).getLocalUri() != null) {
                builder.append(((ImageMessage) data.getContent()).getLocalUri().hashCode());
            }
        }
        return builder.toString();
    }

    /**
     * Wraps the content in a Bundle under "key_retransmission_content" and starts the address-book
     * selection screen from selectIntentWithMax(false, 6) for a result with request code 2. The
     * result is handled by the hosting activity, not by this provider.
     */
    private void forwardMessage(android.support.v4.app.FragmentActivity context, MessageContent message) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_retransmission_content", message);
        Intent intent = AddressBookIntents.selectIntentWithMax(false, 6);
        intent.putExtra("select_custom_data", bundle);
        context.startActivityForResult(intent, 2);
    }

    /**
     * Only outgoing messages are marked. Their local and remote URIs are recorded as read so that
     * loadGif will load them even without a network connection.
     */
    private void cacheLocalAndRemoteUris(UIMessage data, ImageMessage imageContent) {
        if (data.getMessageDirection() == Message.MessageDirection.SEND) {
            if (imageContent.getLocalUri() != null) {
                ReadStatusCache.getInstance().markRead(imageContent.getLocalUri().toString());
            }
            if (imageContent.getRemoteUri() != null) {
                ReadStatusCache.getInstance().markRead(imageContent.getRemoteUri().toString());
            }
        }
    }

    /**
     * Still-image path. When a thumbnail URI exists, only the decoded thumbnail is shown and
     * nothing is fetched. If decoding returns null, the placeholder from bindImageMessage stays.
     */
    private void loadImage(ImageMessage imageContent, final ImageMessageViewHolder holder) {
        LazyHeaders.Builder builder = new LazyHeaders.Builder().addHeader("Cookie", RongContext.getCookie());
        // The remote URI is preferred, and the local URI is used only when no remote URI exists.
        Uri uri = imageContent.getRemoteUri() == null ? imageContent.getLocalUri() : imageContent.getRemoteUri();
        GlideUrl url = new GlideUrl(uri.toString(), builder.build());
        holder.gifIndicator.setVisibility(View.GONE);
        if (imageContent.getThumUri() != null) {
            Bitmap bitmap = BitmapFactory.decodeFile(imageContent.getThumUri().getPath());
            if (bitmap != null) {
                holder.imageView.setImageBitmap(bitmap);
            }
        } else {
            // The key is captured at request time. If the row has been rebound to another message
            // before Glide answers, holder.cachedKey differs and the result is dropped.
            final String key = holder.cachedKey;
            Glide.with(context).load(url).into(new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                    if (key.equals(holder.cachedKey)) {
                        holder.imageView.setImageDrawable(resource);
                    }
                }
            });
        }
    }

    /**
     * Decodes only the bounds of the thumbnail file, with inJustDecodeBounds, and nothing happens
     * when there is no thumbnail or the file is missing.
     */
    private void applyThumbnailSize(ImageMessage imageContent, final ImageMessageViewHolder holder) {
        if (imageContent.getThumUri() != null) {
            File file = new File(imageContent.getThumUri().getPath());
            if (file.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getPath(), options);
                // A GIF row takes the thumbnail's pixel size as its layout size. Any other row
                // keeps its size and only swaps the placeholder by orientation: a 300x400 (w x h)
                // thumbnail gives a ratio of 1.33 and the image placeholder, while 400x300 gives
                // 0.75 and the preview placeholder.
                if (imageContent.getExtra() != null && imageContent.getExtra().contains("gif")) {
                    ViewGroup.LayoutParams layoutParams = holder.imageView.getLayoutParams();
                    layoutParams.height = options.outHeight;
                    layoutParams.width = options.outWidth;
                    holder.imageView.setLayoutParams(layoutParams);
                } else if (1.0f * options.outHeight / options.outWidth * 1.0f > 1.0f) {
                    holder.imageView.setImageResource(R.drawable.echat_cloudfile_image_default);
                } else {
                    holder.imageView.setImageResource(R.drawable.echat_cloudfile_preview_default);
                }
            }
        }
    }

    /**
     * True when any GIF has loaded since the last full bind, or when this message's remote URI is
     * already marked read. In either case bindImageMessage rebinds even if the id and key still
     * match.
     */
    private boolean needsReload(ImageMessage imageContent) {
        return gifLoaded || (imageContent.getRemoteUri() != null && ReadStatusCache.getInstance().isRead(imageContent.getRemoteUri().toString()));
    }

    private void cacheRemoteUri(ImageMessage imageContent) {
        if (imageContent.getRemoteUri() != null) {
            ReadStatusCache.getInstance().markRead(imageContent.getRemoteUri().toString());
        }
    }

    /**
     * GIF path. It chooses the URI as loadImage does, shows the GIF indicator and first puts the
     * thumbnail in place.
     */
    private void loadGif(final ImageMessage imageContent, final ImageMessageViewHolder holder) {
        Uri uri;
        if (imageContent.getRemoteUri() != null) {
            uri = imageContent.getRemoteUri();
        } else {
            uri = imageContent.getLocalUri();
        }
        boolean readState = ReadStatusCache.getInstance().isRead(uri.toString());
        holder.gifIndicator.setVisibility(View.VISIBLE);
        if (imageContent.getThumUri() != null) {
            Bitmap bitmap = BitmapFactory.decodeFile(imageContent.getThumUri().getPath());
            // If a thumbnail URI exists but cannot be decoded, the method returns before any Glide
            // load, so the row keeps the placeholder with the indicator visible.
            if (bitmap == null) {
                return;
            }
            holder.imageView.setImageBitmap(bitmap);
        }
        // Loads without a network connection only when the URI was marked read earlier, by an
        // outgoing send or a previous successful GIF load.
        if (NetworkUtils.isNetworkConnected(context) || readState) {
            Glide.with(context)
                    .load(uri)
                    .into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                            // Recomputes the URI hash and accepts the result only if the row's
                            // current key still contains it and Glide returned an animated
                            // GifDrawable. A static drawable for the same URI is ignored.
                            int hashCode = imageContent.getRemoteUri() != null ? imageContent.getRemoteUri().hashCode() : imageContent.getLocalUri().hashCode();
                            if (holder.cachedKey.contains(String.valueOf(hashCode)) && resource instanceof GifDrawable) {
                                gifLoaded = true;
                                holder.imageView.setImageDrawable(resource);
                                // The animation is started by hand, and the remote URI is then
                                // marked read so later binds and offline loads pick it up.
                                resource.start();
                                cacheRemoteUri(imageContent);
                            }
                        }
                    });
        }
    }

    public Spannable getSummary(ImageMessage data) {
        return new SpannableString(RongContext.getInstance().getResources().getString(R.string.rc_message_content_image));
    }

    @Override
    public void bindView(View v, int position, ImageMessage content, UIMessage message) {
        bindImageMessage(v, position, content, message);
    }

    /**
     * Assumes the tag holds an ImageMessageViewHolder from newView, with no type check. A match on
     * id and key with no reload needed returns before any view is touched.
     */
    public void bindImageMessage(View v, int position, ImageMessage content, UIMessage message) {
        final ImageMessageViewHolder holder = (ImageMessageViewHolder) v.getTag();
        final String cachedKey = buildCacheKey(message);

        if (holder.messageId == message.getMessageId() && cachedKey.equals(holder.cachedKey) && !needsReload(content)) {
            return;
        }

        holder.messageId = message.getMessageId();
        holder.cachedKey = cachedKey;
        if (message.getMessageDirection() == Message.MessageDirection.SEND) {
            v.setBackgroundResource(R.drawable.rc_ic_bubble_no_right);
        } else {
            v.setBackgroundResource(R.drawable.rc_ic_bubble_no_left);
        }
        // Cleared before loading so that only a GIF that finishes from now on can force the next
        // rebind.
        gifLoaded = false;
        holder.imageView.setImageResource(R.drawable.echat_cloudfile_image_default);
        applyThumbnailSize(content, holder);
        // The GIF test is a substring check on the extra field, so any extra containing "gif"
        // takes this path. A null content skips both loads and leaves only the placeholder.
        if (content != null && content.getExtra() != null && content.getExtra().contains("gif")) {
            cacheLocalAndRemoteUris(message, content);
            loadGif(content, holder);
        } else if (content != null) {
            loadImage(content, holder);
        }
        holder.contentText.setVisibility(View.VISIBLE);
    }

    @Override
    public Spannable getContentSummary(ImageMessage data) {
        return getSummary(data);
    }

    @Override
    public Class<? extends MessageContent> messageContent() {
        return ImageMessage.class;
    }

    /**
     * Inflates with a null parent, so the row's root layout params come from the list, not from
     * the XML.
     */
    @Override
    public View newView(Context context, ViewGroup group) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_image_message, null);
        ImageMessageViewHolder holder = new ImageMessageViewHolder();
        holder.contentText = (TextView) view.findViewById(R.id.rc_msg);
        holder.imageView = (EchatImageMessageView) view.findViewById(R.id.rc_img);
        holder.gifIndicator = (ImageView) view.findViewById(R.id.rc_img_gif_indicator);
        view.setTag(holder);
        return view;
    }

    @Override
    public void onItemClick(View view, int position, ImageMessage content, UIMessage message) {
        openPicturePreview(view, position, content, message);
    }

    @Override
    public void onItemLongClick(View view, int position, ImageMessage content, UIMessage message) {
        showLongClickMenu(view, position, content, message);
    }

    /**
     * Passes the whole UIMessage to the pager activity and starts it without the default
     * transition. When the context is an Activity, a fade-in animation is applied instead. The
     * keyboard is hidden whether or not data was null.
     */
    public void openPicturePreview(View view, int position, ImageMessage data, UIMessage message) {
        if (null != data) {
            //动画加载图片
            Intent intent = new Intent(view.getContext(), EChatPicturePagerActivity.class);
            intent.putExtra("message", message);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            view.getContext().startActivity(intent);
            if (view.getContext() instanceof Activity) {
                ((Activity) view.getContext()).overridePendingTransition(R.anim.echat_anim_photo_fade_in, 0);
            }
        }
        KeyboardUtils.hideKeyboard(view);
    }

    /**
     * No menu appears while the message is still sending or has failed.
     */
    public void showLongClickMenu(final View view, int position, final ImageMessage data, final UIMessage message) {
        boolean deleteFlag = !Message.SentStatus.FAILED.equals(message.getSentStatus())
                && !Message.SentStatus.SENDING.equals(message.getSentStatus());
        if (!deleteFlag) {
            return;
        }
        final Resources resources = view.getResources();
        final Context context = view.getContext();
        ArraysDialogFragment.OnArraysDialogItemListener OnArraysDialogItemListener =
                new ArraysDialogFragment.OnArraysDialogItemListener() {
                    @Override
                    public void OnArraysDialogItemClick(DialogInterface dialog, int which) {
                        // The indices follow the items array built below. Index 1 (recall) exists
                        // only when isSupportRecall is true.
                        switch (which) {
                            case 0:
                                forwardMessage((android.support.v4.app.FragmentActivity) context, data);
                                break;
                            case 1:
                                // The event is recorded before the network and time-window checks,
                                // so it counts recall attempts, including refused ones.
                                EventTracker.trackEvent(new String[]{"message_Conversation_Revocation"});
                                if (!NetworkUtils.isNetworkAvailable(context)) {
                                    ToastUtil.showToastRes(BaseApplication.getInstance(), R.string.public_network_invalid);
                                    break;
                                }
                                // isValidRecall decides whether the message can still be recalled.
                                // If it cannot, a refusal toast is shown instead of calling
                                // recallMessage.
                                if (RecallMessageUtil.isValidRecall(resources, message)) {
                                    RongIM.getInstance().recallMessage(message, "");
                                } else {
                                    ToastUtil.showToastRes(view.getContext().getApplicationContext(), R.string.rc_dialog_item_message_deny_recall);
                                }

                                break;
                        }
                    }
                };

        String[] items;
        if (RecallMessageUtil.isSupportRecall(resources, message)) {
            //带撤回
            items = new String[]{resources.getString(R.string.echat_dialog_item_message_send_friend), resources.getString(R.string.rc_dialog_item_message_recall)};
        } else {
            //不带撤回
            items = new String[]{resources.getString(R.string.echat_dialog_item_message_send_friend)};
        }

        // Both the dialog host and the forward action cast the view's context to FragmentActivity,
        // so this provider must be used inside one.
        ArraysDialogFragment.newInstance(null, items)
                .setArraysDialogItemListener(OnArraysDialogItemListener)
                .show(((android.support.v4.app.FragmentActivity) view.getContext()).getSupportFragmentManager());
    }
}
