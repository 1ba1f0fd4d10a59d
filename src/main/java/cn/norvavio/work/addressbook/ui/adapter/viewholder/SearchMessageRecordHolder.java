/*
 * Fills one conversation row of the search results from a ConversationNode: title, avatar, a
 * snippet or match-count line, and a click handler that hands the node to NodeListener. When the
 * node has no portrait URL, handleData fills the gap from one of three sources picked by the
 * target id: the followed public services for valid account ids, a user lookup for contact type 4,
 * or the cached team info for any other id. Each source writes the name and avatar back into the
 * node, so a later bind of the same node can take the direct URL path. The asynchronous lookups
 * touch the views only while mItem still refers to the node that started them, because the holder
 * can be rebound before the reply arrives.
 */
package cn.norvavio.work.addressbook.ui.adapter.viewholder;

import cn.norvavio.work.addressbook.R;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.norvavio.work.addressbook.ui.adapter.listener.NodeListener;
import cn.norvavio.work.addressbook.ui.search.SearchDataManager;
import cn.norvavio.work.base.ContactIdCodec;
import cn.norvavio.work.base.DecodedId;
import cn.norvavio.work.base.NeededForReflection;
import cn.norvavio.work.base.contacts.addressbook.team.api.ApiCallback;
import cn.norvavio.work.base.contacts.addressbook.model.adapter.ItemListAdapter;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.TeamResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.UserResult;
import cn.norvavio.work.base.contacts.addressbook.model.ui.ConversationNode;
import cn.norvavio.work.base.contacts.addressbook.team.AddressBookRepository;
import cn.norvavio.work.base.contacts.addressbook.team.TeamInfoData;
import cn.norvavio.work.base.contacts.common.widgets.image.ImageKey;
import cn.norvavio.work.base.contacts.common.widgets.image.ShapeImageView;
import cn.norvavio.work.base.contacts.dataloader.RequestLoader2;
import cn.norvavio.work.base.publicservice.beans.PublicService;
import cn.norvavio.work.base.util.AvatarUtils;
import cn.norvavio.work.base.widget.adapter.ImageSectionItem;
import cn.norvavio.work.impub.utils.AccountIdUtils;
import cn.norvavio.work.impub.team.bean.TeamBean;

import java.util.List;

@NeededForReflection
public class SearchMessageRecordHolder extends ImageSectionItem<ItemListAdapter, ConversationNode> {

    private View clickView;
    private ShapeImageView iconView;
    private TextView titleView;
    private TextView receivedTimeView;
    private TextView chatContent;
    /**
     * Node most recently passed to handleData; the lookup callbacks compare against it to detect
     * rebinding, and the click listener reports it.
     */
    private ConversationNode mItem;
    private Context mContext;
    /**
     * Supplies the followed public services used to name account ids and receives every
     * conversation click.
     */
    private NodeListener mListener;
    private View itemView;
    private SearchDataManager searchDataLoaderManager;

    public SearchMessageRecordHolder(NodeListener nodeListener) {
        mListener = nodeListener;
    }


    @Override
    public void bindViews(View convertView) {
        // Views are looked up once here and reused by each handleData call on this holder.
        super.bindViews(convertView);
        mContext = convertView.getContext();
        clickView = convertView;
        iconView = (ShapeImageView) convertView
                .findViewById(R.id.search_record_item_conversation_user_icon);
        titleView = (TextView) convertView
                .findViewById(R.id.search_record_item_conversation_title);
        receivedTimeView = (TextView) convertView
                .findViewById(R.id.search_record_item_conversation_received_time);
        chatContent = (TextView) convertView
                .findViewById(R.id.search_record_item_conversation_content);

        itemView = convertView;
    }


    @Override
    public int getLayoutResId() {
        return R.layout.addressbook_search_record_item;
    }

    @Override
    public void handleData(ItemListAdapter adapter, final ConversationNode item, int position) {
        mItem = item;
        String portraiUrl = item.getPortraiUrl();
        final String tartgetId = item.getTartgetId();
        // The stored title is shown first; the lookups below may replace it once a name is found.
        titleView.setText(item.getTitle());
        // An empty portrait URL marks a node whose avatar, and possibly title, have not been
        // resolved yet.
        if (TextUtils.isEmpty(portraiUrl)) {
            // Decoded before the branch, but its contactType is consulted only when the id is not
            // a valid account.
            final DecodedId decode = ContactIdCodec.decodeId(tartgetId);
            if (AccountIdUtils.isValidAccount(tartgetId)) {
                // Synchronous lookup: only the first followed service with this id supplies avatar
                // and name; with an empty list the row keeps its stored title and the icon is not
                // set.
                List<PublicService> bean = mListener.getPubService().getFollowedById(tartgetId);
                if(bean.size()!=0) {
                    String avatar = bean.get(0).getPortraitUri();
                    String name = bean.get(0).getName();
                    item.setPortraiUrl(avatar);
                    item.setTitle(name);
                    // The icon is set only for a non-empty avatar, while the avatar value is
                    // copied to the node either way.
                    if (!TextUtils.isEmpty(avatar)) {
                        Uri uri = Uri.parse(avatar);
                        iconView.setResource(new ImageKey(uri));
                    }
                    titleView.setText(name);
                }
            } else if (decode.contactType == 4) {
                // contact type 4 is a single user
                AddressBookRepository.getInstance().getService()
                        .loadUser(Long.parseLong(tartgetId), new ApiCallback<UserResult>() {
                            @Override
                            public void onSuccess(UserResult userResult) {
                                if (userResult != null && null != userResult.getUser()) {
                                    String avatar = userResult.getUser().getAvatar();
                                    // Node fields are updated before the rebinding check, so even
                                    // a late reply fills the node for its next bind.
                                    item.setTitle(userResult.getUser().getNickName());
                                    item.setPortraiUrl(avatar);
                                    // If the holder now shows another node, the views are left
                                    // alone and only the node data above is kept.
                                    if (mItem != item) {
                                        return;
                                    }
                                    titleView.setText(userResult.getUser().getNickName());
                                    // An avatar is passed as a URL only when non-empty and not
                                    // starting with CUSTOM_URI_PREFIX "~"; for "~abc" or an empty
                                    // value null is passed, leaving the loader with the nickname
                                    // and the loading drawable.
                                    boolean isCustomAvatar = !TextUtils.isEmpty(avatar) && !avatar.startsWith(SearchRecordAdapterItem.CUSTOM_URI_PREFIX);
                                    RequestLoader2.getInstance()
                                            .getImageLoader()
                                            .load(isCustomAvatar ? avatar : null,
                                                    userResult.getUser().getNickName(),
                                                    iconView,
                                                    R.drawable.contacts_public_user_default_loading_ic);
                                }
                            }

                            @Override
                            public void onError(String errMsg) {

                            }
                        });
            } else {
                // Any id that is neither a valid account nor contact type 4 is looked up as a team
                // through the cache-aware team loader.
                TeamInfoData.getInstance().loadTeamInfoWithCache(tartgetId,
                        new ApiCallback<TeamResult>() {
                            @Override
                            public void onSuccess(TeamResult teamResult) {
                                if (teamResult != null && null != teamResult.getTeam()) {
                                    TeamBean teamBean = teamResult.getTeam();
                                    // As with users, the node is updated unconditionally and the
                                    // views only while this node is still bound.
                                    item.setTitle(teamBean.getName());
                                    if (mItem == item) {
                                        titleView.setText(teamBean.getName());
                                    }
                                    if (!TextUtils.isEmpty(teamBean.getAvatar())) {
                                        item.setPortraiUrl(teamBean.getAvatar());
                                        Uri uri = Uri.parse(teamBean.getAvatar());
                                        if (mItem == item) {
                                            iconView.setResource(new ImageKey(uri));
                                        }
                                    } else {
                                        // A team without an avatar gets the default avatar key, so
                                        // the node's portrait URL becomes non-empty and later
                                        // binds skip this lookup.
                                        item.setPortraiUrl(AvatarUtils.getDefaultAvatarKey());
                                        Uri uri = Uri.parse(AvatarUtils.getDefaultAvatarKey());
                                        if (mItem == item) {
                                            iconView.setResource(new ImageKey(uri));
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onError(String errMsg) {
                                // Delegates to the ApiCallback base handling; the row keeps what
                                // it already shows.
                                super.onError(errMsg);
                            }
                        });
            }
        } else {
            // Direct path: a stored portrait URL is shown with no lookup.
            Uri uri = Uri.parse(portraiUrl);
            iconView.setResource(new ImageKey(uri));
        }
        // count picks the second line: exactly one shows the content itself, larger values show a
        // formatted tip.
        int count = item.getCount();
        if (count == 1) {
            String content = item.getContent();
            String matchStr = item.getMatchStr();
            if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(matchStr)) {
                // The content is highlighted only when both it and matchStr are non-empty;
                // otherwise it is set as plain text.
                SearchDataManager.highlightText(matchStr, content, chatContent);
            } else {
                chatContent.setText(content);
            }
        } else if (count < 100) {
            String str = mContext.getResources().getString(R.string.addressbook__has_search_tips);
            // Values below 100 are formatted into the tip as they are, e.g. 37 yields the tip with
            // 37.
            chatContent.setText(String.format(str, count));
        } else if (count >= 100) {
            String string = mContext.getResources().getString(R.string.addressbook__hasmore_search_tips);
            // Counts of 100 or more are capped: 250 is shown through the "has more" tip formatted
            // with 99.
            chatContent.setText(String.format(string, 99));
        }
        // The listener is replaced on each bind and reads mItem at click time.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onConversationClicked(mItem);

            }
        });
    }
}
