/*
 * Binds public services into list rows and turns row clicks into follow, open or expand actions.
 * The list is treated as a leading block of not-followed services followed by the rest.
 * lastExpandedPosition marks where that block ends and drives the section headers and divider
 * insets. Icons load through Glide, with a separate SVG pipeline for portrait URIs containing
 * "svg". Taps on the follow or view action check the network and then go to performItemAction,
 * which opens the service's message stream or calls PubServiceActivity.followPublicService. Other
 * taps flip the item's pending flag to show or hide its introduction.
 */
package cn.norvavio.work.appmarket.pubservice;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norvavio.work.appmarket.R;
import cn.norvavio.work.appmarket.common.NetworkUtils;
import cn.norvavio.work.appmarket.common.recyclerview.LoadMoreAdapter;
import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.contacts.common.widgets.image.AssembleImageView;
import cn.norvavio.work.base.publicservice.beans.PublicService;
import cn.norvavio.work.base.svg.SvgDecoder;
import cn.norvavio.work.base.svg.SvgDrawableTranscoder;
import cn.norvavio.work.base.svg.SvgLayerListener;
import cn.norvavio.work.base.util.DialogUtils;
import cn.norvavio.work.impub.IMManager;

import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.file.FileToStreamDecoder;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.caverock.androidsvg.SVG;

import java.io.InputStream;
import java.util.List;

public class PubServiceAdapter extends LoadMoreAdapter<PublicService>
{
    /**
     * Count of leading not-followed items, which is also the index of the first followed one. It
     * is -1 until the first non-null list arrives and is not recomputed after that.
     */
    private int lastExpandedPosition = -1;
    /**
     * Left inset for bottom dividers inside a section, read once from resources.
     */
    private int dividerMarginLeft;

    private RecyclerView recyclerView;
    private Activity activity;
    private PubServiceActivity pubServiceActivity;

    public PubServiceAdapter(PubServiceActivity mAppActivity, RecyclerView recyclerView, Activity activity)
    {
        this.activity = activity;
        this.pubServiceActivity = mAppActivity;
        this.recyclerView = recyclerView;
        Resources resources = activity.getResources();
        dividerMarginLeft = resources.getDimensionPixelOffset(
                R.dimen.market_pubservice_item_divider_margin_left);
    }

    /**
     * Scans from the start and stops at the first followed item. Examples: [not, not, followed,
     * not] gives 2; three not-followed items give 3; an empty list gives 0. A null list leaves the
     * value unchanged.
     */
    private void computeLastExpandedPosition(List<PublicService> items)
    {
        if (items != null)
        {
            lastExpandedPosition = 0;
            for (int i = 0; i < items.size(); ++i)
            {
                PublicService item = items.get(i);
                if (item.isFollowed())
                {
                    break;
                }
                lastExpandedPosition = i + 1;
            }
        }
    }

    /**
     * Only the first non-null list sets the split, so later lists, such as the one sent after a
     * follow, keep the original sections.
     */
    @Override
    public void setItems(List<PublicService> items)
    {
        if (lastExpandedPosition < 0)
        {
            computeLastExpandedPosition(items);
        }
        super.setItems(items);
    }

    @Override
    protected RecyclerView.ViewHolder createContentHolder(ViewGroup parent, int viewType)
    {
        return new ItemHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.market_pubservice_list_item, parent, false));
    }

    @Override
    protected void bindContent(RecyclerView.ViewHolder viewHolder, int itemPosition)
    {
        try
        {

            PublicService item = getItem(itemPosition);
            if (item == null)
                return;

            ItemHolder holder = (ItemHolder) viewHolder;

            // A null or empty URI takes the else branch, which shows the default icon.
            if (item.getPortraitUri() != null && item.getPortraitUri().length() > 0)
            {
                // Any URI containing "svg" anywhere, not only as its extension, takes the SVG
                // path.
                if (item.getPortraitUri().contains("svg"))
                {
                    loadSvgIcon(item.getPortraitUri(), holder.icon);
                }
                else
                {
                    // Final copy so the anonymous target can reach the holder.
                    final ItemHolder itemHolder = holder;
                    Glide.with(BaseApplication.getInstance())
                            .load(item.getPortraitUri())
                            .placeholder(R.drawable.contacts_public_user_default_loading_ic)
                            .dontAnimate()
                            .into(new ImageViewTarget<GlideDrawable>(itemHolder.icon)
                            {
                                @Override
                                protected void setResource(GlideDrawable drawable)
                                {
                                    // GIFs show only their first frame. Other drawable types are
                                    // set as they are.
                                    if (drawable instanceof GifDrawable)
                                    {
                                        itemHolder.icon.setImageBitmap(((GifDrawable) drawable).getFirstFrame());
                                    }
                                    else if (drawable instanceof GlideBitmapDrawable)
                                    {
                                        itemHolder.icon.setImageBitmap(((GlideBitmapDrawable) drawable).getBitmap());
                                    }
                                    else
                                    {
                                        itemHolder.icon.setImageDrawable(drawable);
                                    }
                                }
                            });
                }
            }
            else
            {
                // Clearing stops an earlier request for this recycled view from finishing later
                // and overwriting the default icon.
                Glide.clear(holder.icon);
                holder.icon.setImageResource(R.drawable.contacts_public_user_default_loading_ic);
            }
            holder.nameView.setText(item.getName());
            // Only the first row draws a top line.
            holder.topDivider.setVisibility(itemPosition == 0 ? View.VISIBLE : View.GONE);
            updateDivider(itemPosition, item, holder);
            bindDescription(item, holder, false);

            updateFollowButtons(itemPosition, item, holder);
            updateActionVisibility(itemPosition, item, holder);
        }
        catch (Throwable e)
        {

        }
    }

    /**
     * The bottom divider is full width (margin 0) under the last row, under the last not-followed
     * row (position lastExpandedPosition - 1) and under an expanded row. Otherwise it is indented.
     * Example: with lastExpandedPosition 2, row 1 gets a full-width divider and row 0 an indented
     * one.
     */
    private void updateDivider(int itemPosition, PublicService item, ItemHolder holder)
    {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.bottomDivider.getLayoutParams();
        if (contentCount() - 1 == itemPosition)
        {
            params.leftMargin = 0;
        }
        else if (itemPosition + 1 == lastExpandedPosition || item.isPending())
        {
            params.leftMargin = 0;
        }
        else
        {
            params.leftMargin = dividerMarginLeft;
        }
        holder.bottomDivider.setLayoutParams(params);
    }

    /**
     * Section headers: row 0 carries the follow header and row lastExpandedPosition the followed
     * header. Both are hidden when lastExpandedPosition is 0 or equals getItemCount(). Example:
     * two not-followed items then three followed ones give lastExpandedPosition 2, so row 0 shows
     * followButton and row 2 shows followedButton.
     */
    private void updateFollowButtons(int itemPosition, PublicService item, ItemHolder holder)
    {
        if (lastExpandedPosition == getItemCount() || lastExpandedPosition == 0)
        {
            holder.followButton.setVisibility(View.GONE);
            holder.followedButton.setVisibility(View.GONE);
        }
        else
        {
            if (itemPosition == 0)
            {
                holder.followButton.setVisibility(View.VISIBLE);
                holder.followedButton.setVisibility(View.GONE);
            }
            else if (itemPosition == lastExpandedPosition)
            {
                holder.followButton.setVisibility(View.GONE);
                holder.followedButton.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.followButton.setVisibility(View.GONE);
                holder.followedButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The pending flag serves as the expanded state: true shows the introduction with the close
     * icon, false hides it and shows the open icon.
     */
    private void bindDescription(PublicService item, ItemHolder holder, boolean shiftItem)
    {
        holder.appInfoView.setText(item.getIntroduction());

        if (item.isPending())
        {
            holder.appInfoView.setVisibility(View.VISIBLE);
            holder.descSwitch.setImageResource(R.drawable.market_common_item_desc_close);
        }
        else
        {
            holder.appInfoView.setVisibility(View.GONE);
            holder.descSwitch.setImageResource(R.drawable.market_common_item_desc_open);
        }
    }

    /**
     * Disk caching is off, so a bind fetches and decodes the SVG again unless Glide's memory cache
     * still holds it.
     */
    private void loadSvgIcon(String url, ImageView imageView)
    {
        loadMoreIfNeeded()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .load(Uri.parse(url))
                .into(imageView);
    }

    /**
     * Builds the SVG request chain. The URI is opened as an InputStream, parsed into an SVG by
     * SvgDecoder and transcoded to a PictureDrawable. cacheDecoder reads cached files through the
     * same decoder.
     */
    private GenericRequestBuilder<Uri, InputStream, SVG, PictureDrawable> loadMoreIfNeeded()
    {
        return Glide.with(BaseApplication.getInstance())
                .using(Glide.buildStreamModelLoader(Uri.class, BaseApplication.getInstance()), InputStream.class)
                .from(Uri.class)
                .as(SVG.class)
                .transcode(new SvgDrawableTranscoder(), PictureDrawable.class)
                .cacheDecoder(new FileToStreamDecoder(new SvgDecoder()))
                .decoder(new SvgDecoder())
                .listener(new SvgLayerListener());
    }

    /**
     * Not-followed items show the follow action and followed items show the view action, so
     * exactly one of the two is visible.
     */
    private void updateActionVisibility(int itemPosition, PublicService item,
                                        ItemHolder holder)
    {
        if (item.isFollowed())
        {
            holder.toFollowView.setVisibility(View.GONE);
            holder.toViewView.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.toFollowView.setVisibility(View.VISIBLE);
            holder.toViewView.setVisibility(View.GONE);
        }
    }

    /**
     * Follow state picks the action. A followed item opens the message stream for its id and name;
     * otherwise the activity sends a subscribe request.
     */
    private void performItemAction(int itemPosition)
    {
        try
        {
            PublicService item = getItem(itemPosition);
            if (item != null)
            {
                if (item.isFollowed())
                {
                    IMManager.getInstance().getMessageCache().openStreamByFlag(
                            pubServiceActivity,
                            item.getPublicServiceId(), item.getName(), false
                    );
                }
                else
                {
                    pubServiceActivity.followPublicService(itemPosition);
                }
            }
        }
        catch (Throwable e)
        {
            // ignore
        }
    }

    /**
     * The row and both action views use this holder as their click listener.
     */
    private class ItemHolder extends ClickableViewHolder
    {
        AssembleImageView icon;
        TextView nameView;
        TextView appInfoView;
        View followButton;
        View followedButton;
        View topDivider;
        View bottomDivider;
        ImageView descSwitch;
        View toFollowView;
        View toViewView;

        public ItemHolder(View itemView)
        {
            super(itemView);

            icon = (AssembleImageView) itemView.findViewById(R.id.pubservice_item_icon);
            nameView = (TextView) itemView.findViewById(R.id.pubservice_item_name);
            appInfoView = (TextView) itemView.findViewById(R.id.pubservice_item_app_info);
            followButton = itemView.findViewById(R.id.menu_bar_follow);
            followedButton = itemView.findViewById(R.id.menu_bar_is_follow);
            topDivider = itemView.findViewById(R.id.pubservice_item_top_divider_view);
            bottomDivider = itemView.findViewById(R.id.pubservice_item_bottom_divider);
            descSwitch = (ImageView) itemView.findViewById(R.id.pubservice_item_desc_switch);
            toFollowView = itemView.findViewById(R.id.pubservice_item_to_follow);
            toViewView = itemView.findViewById(R.id.pubservice_item_to_view);

            toFollowView.setOnClickListener(this);
            toViewView.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onItemClick(View v, int itemPosition)
        {
            // The two action views go to the network check below. Any other view, including the
            // row itself, toggles the description.
            int id = v.getId();
            if (id != R.id.pubservice_item_to_follow && id != R.id.pubservice_item_to_view)
            {
                if (id == R.id.pubservice_item_to_view)
                {
                    PublicService publicService = getItem(itemPosition);
                    if (publicService != null)
                    {
                        IMManager.getInstance().getMessageCache().openStreamByFlag(
                                pubServiceActivity,
                                publicService.getPublicServiceId(), publicService.getName(), false
                        );
                    }
                }
                else
                {
                    // Any other click toggles the description of the item
                    PublicService pubService = getItem(itemPosition);
                    if (pubService != null)
                    {
                        // The toggle only happens while the row is bound and on screen.
                        // notifyItemChanged then rebinds it, so bindDescription and updateDivider
                        // see the new pending flag.
                        ItemHolder itemHolder =
                                (ItemHolder) recyclerView
                                        .findViewHolderForAdapterPosition(itemPosition);
                        if (itemHolder != null)
                        {
                            boolean pending = pubService.isPending();
                            pubService.setPending(!pending);
                            notifyItemChanged(itemPosition);
                        }
                    }
                }
            }
            else if (NetworkUtils.isNetworkAvailable(activity))
            {
                performItemAction(itemPosition);
            }
            else
            {
                // Final copy so the dialog's retry action can run performItemAction for this row
                // later.
                final int position = itemPosition;
                DialogUtils.showDialogAndRun(activity, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        performItemAction(position);
                    }
                });
            }
        }
    }
}
