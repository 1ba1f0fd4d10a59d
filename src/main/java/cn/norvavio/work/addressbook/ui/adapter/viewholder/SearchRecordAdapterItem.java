/*
 * Fills one message row of the search results from a ConversationRecordNode: send time, content
 * with the match highlighted, and the sender's name and avatar, with clicks passed to
 * ConversationListener.onRecordClicked. Sender details come from the node when both are set;
 * otherwise a followed public service supplies them for valid account ids, or an asynchronous user
 * lookup does for other ids. The icon view's tag holds the bound sender id, and the lookup
 * callback writes to views and node only when the returned user id matches it. CUSTOM_URI_PREFIX
 * is also read by SearchMessageRecordHolder.
 */
package cn.norvavio.work.addressbook.ui.adapter.viewholder;

import cn.norvavio.work.addressbook.R;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.norvavio.work.addressbook.ui.adapter.listener.ConversationListener;
import cn.norvavio.work.addressbook.ui.search.SearchDataManager;
import cn.norvavio.work.base.NeededForReflection;
import cn.norvavio.work.base.contacts.addressbook.team.api.ApiCallback;
import cn.norvavio.work.base.contacts.addressbook.model.adapter.ItemListAdapter;
import cn.norvavio.work.base.contacts.addressbook.model.network.ServerUser;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.UserResult;
import cn.norvavio.work.base.contacts.addressbook.model.ui.ConversationRecordNode;
import cn.norvavio.work.base.contacts.addressbook.team.AddressBookRepository;
import cn.norvavio.work.base.contacts.common.widgets.image.AssembleImageView;
import cn.norvavio.work.base.contacts.common.widgets.image.ImageKey;
import cn.norvavio.work.base.contacts.dataloader.RequestLoader2;
import cn.norvavio.work.base.publicservice.beans.PublicService;
import cn.norvavio.work.base.widget.adapter.ImageSectionItem;
import cn.norvavio.work.impub.utils.AccountIdUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@NeededForReflection
public class SearchRecordAdapterItem extends ImageSectionItem<ItemListAdapter, ConversationRecordNode> {

    private View itemView;
    private AssembleImageView iconView;
    private TextView nameView;
    private TextView receivedTimeView;
    /**
     * Avatars starting with this prefix are not passed to the image loader as URLs; both search
     * holders check it.
     */
    public static final String CUSTOM_URI_PREFIX = "~";
    /**
     * Shared by all instances; formats send times as month-day and 24-hour hours:minutes.
     */
    private static SimpleDateFormat sDateFormatter = new SimpleDateFormat("MM-dd HH:mm");
    private TextView chatContent;
    private ConversationListener mListener;

    public SearchRecordAdapterItem(ConversationListener conversationListener) {
        mListener = conversationListener;
    }

    @Override
    public void bindViews(View convertView) {
        super.bindViews(convertView);
        itemView = convertView;
        iconView = (AssembleImageView) convertView
                .findViewById(R.id.messagerecord_item_user_icon);
        nameView = (TextView) convertView
                .findViewById(R.id.messagerecord_item_user_name);
        receivedTimeView = (TextView) convertView
                .findViewById(R.id.messagerecord_item_record_received_time);
        chatContent = (TextView) convertView
                .findViewById(R.id.messagerecord_item_content);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.addressbook_messagerecord_item;
    }

    @Override
    public void handleData(ItemListAdapter adapter, final ConversationRecordNode item, int position) {
        // getSendTime is passed to Date as epoch milliseconds.
        receivedTimeView.setText(sDateFormatter.format(new Date(item.getSendTime())));
        String content = item.getContent();
        String matchStr = item.getMatchStr();
        if (!TextUtils.isEmpty(matchStr) && !TextUtils.isEmpty(content)) {
            SearchDataManager.highlightText(matchStr, content, chatContent);
        } else {
            chatContent.setText(item.getContent());
        }
        final String senderUserId = item.getSenderUserId();
        // Icon and name are cleared first so a reused row does not keep the previous sender while
        // the lookup runs.
        iconView.setResource((ImageKey) null);
        nameView.setText("");
        // The tag records which sender this row now shows; the user callback compares the returned
        // id against it.
        iconView.setTag(senderUserId);
        // A lookup runs only when the sender id is present and the node lacks its name or
        // portrait; otherwise the stored values are shown directly.
        if (!TextUtils.isEmpty(senderUserId) && (item.getName() == null || item.getPortraitUri() == null)) {
            if (AccountIdUtils.isValidAccount(senderUserId)) {
                // Only the first followed service with this id is used; with none, the row stays
                // with an empty name and no icon.
                List<PublicService> bean = mListener.getPubService().getFollowedById(senderUserId);
                if(bean.size()!=0) {
                    String avatar = bean.get(0).getPortraitUri();
                    String name = bean.get(0).getName();
                    nameView.setText(name);
                    item.setName(name);
                    if (!TextUtils.isEmpty(avatar)) {
                        Uri uri = Uri.parse(avatar);
                        item.setPortraitUri(uri);
                        iconView.setResource(new ImageKey(uri));
                    }
                }
            }else {
                // Ids that are not valid accounts are parsed as a long for the user lookup, so
                // they are expected to be numeric.
                AddressBookRepository.getInstance().getService().loadUser(Long.parseLong(senderUserId),
                        new ApiCallback<UserResult>() {

                    @Override
                    public void onSuccess(UserResult userResult) {
                        if (null != userResult && null != userResult.getUser()) {
                                ServerUser user = userResult.getUser();
                                // skip results that arrive after the view was rebound to another sender
                                if (iconView.getTag().equals(String.valueOf(user.getUserId()))) {
                                    String name = user.getNickName();
                                    String avatar = user.getAvatar();
                                    nameView.setText(name);
                                    // A null avatar stores a null portrait, so the node still
                                    // lacks it and the next bind looks the user up again.
                                    Uri uri = avatar == null ? null : Uri.parse(avatar);
                                    item.setPortraitUri(uri);
                                    item.setName(name);
                                    // Same rule as SearchMessageRecordHolder: an empty avatar or
                                    // one starting with "~" passes null as the URL, leaving the
                                    // nickname for the loader.
                                    boolean isCustomAvatar = !TextUtils.isEmpty(avatar) && !avatar.startsWith(SearchRecordAdapterItem.CUSTOM_URI_PREFIX);
                                    RequestLoader2.getInstance()
                                            .getImageLoader()
                                            .load(isCustomAvatar ? avatar : null, userResult.getUser().getNickName(), iconView, R.drawable.contacts_public_user_default_loading_ic);
                                }
                            }
                        }

                        @Override
                        public void onError(String errMsg) {

                        }
                    });
            }
        } else {
            // Reached when the node already has name and portrait, or when there is no sender id,
            // in which case whatever the node holds is shown.
            iconView.setResource(new ImageKey(item.getPortraitUri()));
            nameView.setText(item.getName());
        }
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Captures the node of this bind; the listener is replaced on each bind.
                mListener.onRecordClicked(item);
            }
        });

    }
}
