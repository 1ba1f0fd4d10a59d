/*
 * Builds the portal's message list: one tappable MessageTask per stored message, each carrying the
 * action to run when it is opened. loadMessages registers this object as the PortalManager
 * provider, reads every Message2 from the message DAO, and turns each into a task. It first tries
 * to match the message's ext against fixed system keys in addSystemMessage, and otherwise looks
 * ext up as an app key in the loaded app list to build an inner-app or market-app task. The result
 * lives in the messages field, which the provider reads on every call, so a reload replaces what
 * the portal sees. The provider's execute callback opens showMarkImportantDialog, which toggles a
 * message's status, saves it and broadcasts MESSAGE_UPDATE.
 */
package cn.norvavio.work;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import cn.norvavio.work.appmarket.applist.AppListItem;
import cn.norvavio.work.appmarket.applist.AppListLoader;
import cn.norvavio.work.appmarket.bulletin.BulletinListActivity;
import cn.norvavio.work.appmarket.common.db.AppDao;
import cn.norvavio.work.appmarket.common.db.ServiceRegistry;
import cn.norvavio.work.appmarket.common.model.AppInfo;
import cn.norvavio.work.appmarket.news.NewsListActivity;
import cn.norvavio.work.appmarket.reminder.ReminderReplyActivity;
import cn.norvavio.work.appmarket.store.StoreActivity;
import cn.norvavio.work.appmarket.vote.VoteListActivity;
import cn.norvavio.work.base.MessageDialogHelper;
import cn.norvavio.work.base.PackageUtil;
import cn.norvavio.work.base.data.Session;
import cn.norvavio.work.base.datastorage.SessionStorage;
import cn.norvavio.work.base.datastorage.common.PublicPersistentKeys;
import cn.norvavio.work.base.datastorage.common.PublicStorage;
import cn.norvavio.work.base.datastorage.common.message.DaoFactory;
import cn.norvavio.work.base.datastorage.common.message.MessageDao;
import cn.norvavio.work.base.eventcenter.EventBus2;
import cn.norvavio.work.base.eventcenter.EventName;
import cn.norvavio.work.base.message.Message2;
import cn.norvavio.work.base.message.MessageTask;
import cn.norvavio.work.base.roundedimageview.RoundTransformationBuilder;
import cn.norvavio.work.base.webview.WebHtmlActivity;
import cn.norvavio.work.base.widget.CustomDialog;
import cn.norvavio.work.baseshare.service.appmarket.AppContType;
import cn.norvavio.work.echat.portal.PortalManager;
import cn.norvavio.work.impub.IMManager;

import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance owns one message list, and every task it builds launches screens and dialogs from
 * the activity passed in.
 */
public class MessageListBuilder {
    /**
     * Context for every launch, dialog and string lookup performed by the tasks built here.
     */
    private Activity activity;
    /**
     * Oval Picasso transformation with zero corner radius, built once per instance.
     */
    private Transformation imageLoader;

    public MessageListBuilder(Activity activity) {
        this.imageLoader = new RoundTransformationBuilder().setCornerRadius(0f).setOval(true).build();
        this.activity = activity;
        // The version migration runs on every construction, before any list is loaded.
        migrateMessageVersion();
    }

    /**
     * Builds the entry for an app marked isInner, from its title and numeric app id rather than
     * from an icon URL.
     */
    private MessageTask createAppItem(Message2 message, AppListItem item) {
        final int appId = item.getAppId();
        return new MessageTask(message, item.getTitle(), appId) {
            @Override
            public void run() {
            }
        };
    }

    /**
     * Builds the entry for a market app. The tap action depends on the item's type, and it returns
     * null for any type other than 1 or 3, so the caller drops that message.
     */
    private MessageTask createMarketItem(Message2 message, AppListItem item) {
        MessageTask menuItem = null;

        String iconObj = item.getIconUrl();
        int type = item.getType();
        final String appKey = item.getAppKey();
        // Type 1 is an installed-package app: the tap either opens a link, opens the IM list or
        // launches the package, depending on install state, the message URL and the content type.
        if (1 == type) {
            final AppContType contType = item.getContType();
            menuItem = new MessageTask(message, item.getTitle(), iconObj) {
                @Override
                public void run() {
                    // Install state is checked on every tap rather than when the list is built, so
                    // installing or removing the app changes the action without a reload.
                    if (AppListLoader.isAppInstalled(appKey)) {
                        // the task's own message supplies the optional link
                        String thirdPartyUrl = message.getUrl();
                        // With no link, IM-content apps open the in-app conversation list, and
                        // other apps are launched by the package name stored for appKey in the app
                        // DAO.
                        if (TextUtils.isEmpty(thirdPartyUrl)) {
                            if (AppContType.IM == contType) {
                                IMManager.getInstance().getMessageCache().openMessageList(activity);
                            } else {
                                AppInfo appInfo = ((AppDao) ServiceRegistry.getInstance().getService("app_dao")).findById(appKey);
                                PackageUtil.launchApp(activity, appInfo.getPackageInfo().getPackageName());
                            }
                        } else {
                            // Opens the link through an intent that carries only the parsed URI as
                            // its data; any failure to start it is printed and otherwise ignored.
                            try {
                                Intent intent = new Intent();
                                intent.setData(Uri.parse(thirdPartyUrl));
                                activity.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // When the app is not installed, the tap shows a confirm dialog whose
                        // positive button opens the store page for this appKey; cancel just
                        // dismisses it.
                        CustomDialog alertDialog = new CustomDialog(activity);
                        alertDialog.setDismissOnClick(true);
                        alertDialog.setMessage(R.string.market_app_list_item_uninstalled_tip);
                        alertDialog.setNegativeButton(R.string.public_cancel, null);
                        alertDialog.setPositiveButton(R.string.public_add, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                StoreActivity.start(activity, appKey);
                            }
                        });
                        alertDialog.show();
                    }
                }
            };
        } else if (3 == type) {
            // Type 3 is a web app: url and title are copied into finals so the task opens the page
            // the app list held at build time.
            final String appUrl = item.getUrl();
            final String title = item.getTitle();
            menuItem = new MessageTask(message, item.getTitle(), iconObj) {
                @Override
                public void run() {
                    Session session = SessionStorage.getSession();
                    // Without a session the tap does nothing.
                    if (session != null) {
                        String thirdPartyUrl = message.getUrl();
                        if (TextUtils.isEmpty(thirdPartyUrl)) {
                            WebHtmlActivity.start3(activity, appUrl, title);
                        } else {
                            // The message link is opened directly only when the session already
                            // holds a third-party token for this appKey; otherwise both the app
                            // URL and the link go to WebHtmlActivity.start.
                            if (session.thirdTokenMap != null && session.thirdTokenMap.containsKey(appKey)) {
                                WebHtmlActivity.start3(activity, thirdPartyUrl, title);
                            } else {
                                WebHtmlActivity.start(activity, appUrl, thirdPartyUrl, title);
                            }
                        }
                    }
                }
            };
        }
        return menuItem;
    }

    /**
     * Matches the message's ext against fixed keys, and on a match appends a built-in entry with a
     * localized title and bundled icon. It returns true only when an entry was added, which tells
     * loadMessages to skip the app-list lookup for that message.
     */
    private boolean addSystemMessage(Message2 message, List<MessageTask> mList) {
        boolean syncAppAdded = false;
        MessageTask item = null;
        String ext = message.getExt();
        // Keys are compared as exact, case-sensitive strings; an ext that matches none leaves item
        // null.
        if ("40ScPQbRNVRkPOSTTezmvA".equals(ext)) {
            item = new MessageTask(message, activity.getString(R.string.announcement_title), R.drawable.home_message_icon_announcement) {
                @Override
                public void run() {
                    BulletinListActivity.start(activity);
                }
            };
        } else if ("oeRIylkMmxb67rVp3Phlnw".equals(ext)) {
            item = new MessageTask(message, activity.getString(R.string.market_news), R.drawable.market_inner_app_icon_news) {
                @Override
                public void run() {
                    NewsListActivity.start(activity);
                }
            };
        } else if ("MqgQiM7np7lcPFeXTVqEtw".equals(ext)) {
            item = new MessageTask(message, activity.getString(R.string.message_app_title), R.drawable.home_message_icon_app) {
                @Override
                public void run() {
                    Intent intent = new Intent(activity, StoreActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }
            };
        } else if ("INNER_IM".equals(ext)) {
            item = new MessageTask(message, activity.getString(R.string.message_im_title), R.drawable.home_message_icon_conversation) {
                @Override
                public void run() {
                    IMManager.getInstance().getMessageCache().openMessageList(activity);
                }
            };
        } else if ("EZlcOiipUbuZ41JJgLGbMw".equals(ext)) {
            item = new MessageTask(message, activity.getString(R.string.message_reminder_title), R.drawable.home_message_icon_notice) {
                @Override
                public void run() {
                    ReminderReplyActivity.start(activity);
                }
            };
        } else if ("Wt1Fi8Ac2Y6fcIVPJHUCRw".equals(ext)) {
            item = new MessageTask(message, activity.getString(R.string.message_enterprise_oa_title), R.drawable.market_inner_app_icon_enterprise_oa) {
                @Override
                public void run() {
                    // The message's ext is appended as the appid query parameter, so this entry
                    // and the two below open the same service page with a different id.
                    String url = "https://service.example:8000/kmo/other/servicing?appid=" + ext;
                    WebHtmlActivity.start3(activity, url, activity.getString(R.string.message_enterprise_oa_title));
                }
            };
        } else if ("Ijdo1Ug55FuZHgPC2FJ0Tg".equals(ext)) {
            item = new MessageTask(message, activity.getString(R.string.message_approval_title), R.drawable.market_inner_app_icon_approval) {
                @Override
                public void run() {
                    String url = "https://service.example:8000/kmo/other/servicing?appid=" + ext;
                    WebHtmlActivity.start3(activity, url, activity.getString(R.string.message_approval_title));
                }
            };
        } else if ("o6rlZB3LFuFIXo3Kyp4FYw".equals(ext)) {
            item = new MessageTask(message, activity.getString(R.string.message_sign_title), R.drawable.market_inner_app_icon_sign) {
                @Override
                public void run() {
                    String url = "https://service.example:8000/kmo/other/servicing?appid=" + ext;
                    WebHtmlActivity.start3(activity, url, activity.getString(R.string.message_sign_title));
                }
            };
        } else if ("2cMGP3GVcv9jGmYlVUJuug".equals(ext)) {
            item = new MessageTask(message, activity.getString(R.string.message_vote_title), R.drawable.market_inner_app_icon_vote) {
                @Override
                public void run() {
                    VoteListActivity.start(activity);
                }
            };
        }
        // At most one entry is added per call.
        if (item != null) {
            mList.add(item);
            syncAppAdded = true;
        }
        return syncAppAdded;
    }

    /**
     * Bumps the stored default-message version to 3, but only once default messages have been
     * initialised. For example, a stored flag of true with version 0 becomes version 3; a flag of
     * false leaves the version untouched.
     */
    private void migrateMessageVersion() {
        if (PublicStorage.getInstance().getBoolean(PublicPersistentKeys.KEY_INIT_DEF_MESSAGE, false)) {
            if (3 != PublicStorage.getInstance().getInt(PublicPersistentKeys.KEY_INIT_DEF_MESSAGE_VERSION, 0)) {
                PublicStorage.getInstance().putInt(PublicPersistentKeys.KEY_INIT_DEF_MESSAGE_VERSION, 3);
            }
        }
    }

    /**
     * The current task list handed to the portal; loadMessages replaces it with a new list rather
     * than clearing it.
     */
    private List<MessageTask> messages = new ArrayList<>();
    /**
     * Rebuilds the task list from storage and re-registers the provider. It is safe to call
     * repeatedly, because each call replaces both the provider and the list.
     */
    public void loadMessages() {
        // getTasks reads the outer field when called, not a copy taken here, so the portal sees
        // whichever list was assigned last.
        PortalManager.getInstance().setProvider(new MessageTask.TaskListener() {
            @Override
            public List<MessageTask> getTasks() {
                return messages;
            }

            @Override
            public void execute(Message2 message2, Context context) {
                showMarkImportantDialog(message2, context);
            }

            @Override
            public void cancel() {
                // Cancelling from the portal triggers a full rebuild through this same method.
                loadMessages();
            }
        });

        DaoFactory daoFactory = DaoFactory.getInstance();
        // With no DaoFactory, the provider is still registered but the previous list is kept.
        if (daoFactory != null) {
            MessageDao dao = (MessageDao) daoFactory.getDao("MESSAGE_DAO");
            List<Message2> messageList = dao.getAllMessages();
            // The new list is sized to the message count, but it ends up shorter when messages
            // match no system key and no app.
            messages = new ArrayList<>(messageList.size());
            List<AppListItem> items = AppListLoader.loadAppList();
            android.support.v4.util.ArrayMap<String, AppListItem> itemMap = new android.support.v4.util.ArrayMap<>(items.size());
            // Indexes apps by non-empty app key; if two apps share a key, the later one in the
            // list wins because put replaces the earlier value.
            for (AppListItem item: items) {
                if (!TextUtils.isEmpty(item.getAppKey())) {
                    itemMap.put(item.getAppKey(), item);
                }
            }
            // Output order follows the DAO's message order. For each message, system keys are
            // tried first, then the app map keyed by ext.
            for (Message2 m: messageList) {
                if (!addSystemMessage(m, messages)) {
                    // A message whose ext matches no app is dropped silently.
                    AppListItem item = itemMap.get(m.getExt());
                    if (item != null) {
                        MessageTask page = null;
                        if (item.isInner) {
                            page = createAppItem(m, item);
                        } else {
                            page = createMarketItem(m, item);
                        }
                        // createMarketItem returns null for unsupported app types, so those
                        // messages are dropped as well.
                        if (page != null) {
                            messages.add(page);
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows a one-action dialog whose label depends on isConfirmed. Tapping the action flips the
     * message status, saves the message and notifies listeners.
     */
    public void showMarkImportantDialog(final Message2 message, final Context context) {
        final String importantText = context.getString(R.string.message_item_mark_important);
        String temp = importantText;
        if (message.isConfirmed()) {//如果已经标记为重要则显示为取消标记为重要
            temp = context.getString(R.string.message_item_cancel_important);
        }

        final CustomDialog dialog = new CustomDialog(context);
        MessageDialogHelper.showMessageDialog(dialog, context, temp, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The toggle sets any status other than 1 to 1, and sets 1 to 0; for example,
                // status 2 becomes 1 and a second tap makes it 0.
                if (message.getStatus() != 1) {
                    message.setStatus(1);
                } else {
                    message.setStatus(0);
                }
                // The deadline is overwritten with the current time on every toggle, in either
                // direction.
                message.setDeadline(System.currentTimeMillis());
                dialog.dismiss();
                DaoFactory daoFactory = DaoFactory.getInstance();
                if (daoFactory != null) {
                    MessageDao dao = (MessageDao) daoFactory.getDao("MESSAGE_DAO");
                    dao.saveMessage(message);
                    // The event is sent only after the save, and only when a DaoFactory exists;
                    // the payload is a plain Object with no data.
                    EventBus2.getInstance().sendEvent(EventName.MESSAGE_UPDATE, new Object());
                }
            }
        });
    }
}
