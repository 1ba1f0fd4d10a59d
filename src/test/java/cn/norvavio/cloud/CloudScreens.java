package cn.norvavio.cloud;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.norvavio.cloud.activity.FileBrowserActivity;
import cn.norvavio.cloud.client.CloudClient;
import cn.norvavio.work.addressbook.AddressBookTestSetup;
import cn.norvavio.work.appmarket.AppMarketTestApp;
import cn.norvavio.work.base.ContactIdCodec;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ChatroomResult;
import cn.norvavio.work.base.contacts.addressbook.team.TeamInfoData;
import cn.norvavio.work.base.contacts.addressbook.team.api.ApiCallback;
import cn.norvavio.work.base.contacts.session.SessionHolder;
import cn.norvavio.work.base.data.Session;
import cn.norvavio.work.base.util.CompanySettingsUtils;
import cn.norvavio.work.impub.network.bean.Chatroom;
import cn.norvavio.work.yunsdk.model.bean.FileInfo;
import cn.norvavio.work.yunsdk.model.bean.GroupInfo;
import cn.norvavio.work.yunsdk.model.file.CreateFileRequest;
import cn.norvavio.work.yunsdk.model.file.CreateFileResult;
import cn.norvavio.work.yunsdk.model.file.GetFileListRequest;
import cn.norvavio.work.yunsdk.model.file.GetFileListResult;
import cn.norvavio.work.yunsdk.model.group.GetSpecialGroupRequest;
import cn.norvavio.work.yunsdk.model.group.GetSpecialGroupResult;
import cn.norvavio.work.yunsdk.model.upload.UploadFileRequest;
import cn.norvavio.work.yunsdk.model.upload.UploadFileResult;
import cn.norvavio.work.yunsdk.prefs.YunPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertNotNull;

/**
 * Steps the cloud's tests share: the sign-in, the signed-in user's "My documents" group, files made there,
 * the browser opened on it, taps at a person's pace and the rows and dialogs on screen.
 */
public class CloudScreens {

    /**
     * The sign-in that every test takes: the portal's with the start's set-up of the address book
     * and chat module, then the cloud client's part of it as the sign-in screen does it
     * (LoginActivity.loginDocAccount).
     */
    public static Session signIn() throws Exception {
        return signIn("alice", "alice123");
    }

    public static Session signIn(String user, String password) throws Exception {
        // the portal, the address book and the chat module, as the app's start sets them up
        Session session = AddressBookTestSetup.signIn(user, password);
        SessionHolder.setSession(session);
        // the keys of an earlier test's sign-in (the preferences are one per process) go first, so
        // the wait below is for this sign-in's session
        YunPreferences.getInstance().clear();
        CompanySettingsUtils settings = CompanySettingsUtils.getInstance();
        CloudClient.saveCredentials(settings.getDocServerAccountUrl(), settings.getDocServerUrlMain());
        CloudClient.syncUserInfo();
        AppMarketTestApp.waitFor(() -> !YunPreferences.getInstance().isCredentialMissing());
        return session;
    }

    /** A chat group of the signed-in user with these members, made as the chat's group creation makes it (ChatroomCreator); its id. */
    public static String chatGroup(String subject, String... members) {
        Chatroom team = new Chatroom();
        team.setSubject(subject);
        team.setUserIds(members);
        team.setType(3);
        final ChatroomResult[] room = new ChatroomResult[1];
        TeamInfoData.getInstance().loadChatroomInfo(team, new ApiCallback<ChatroomResult>() {
            @Override
            public void onSuccess(ChatroomResult result) {
                room[0] = result;
            }
        });
        AppMarketTestApp.waitFor(() -> room[0] != null);
        return ContactIdCodec.decodeId(room[0].getChatroom().getId()).contactValue;
    }

    public static GroupInfo myDocuments() throws Exception {
        return ((GetSpecialGroupResult) CloudClient.getApiClient().execute(new GetSpecialGroupRequest(), null).get()).getGroupInfo();
    }

    public static FileInfo folder(GroupInfo group, long parent, String name) throws Exception {
        return ((CreateFileResult) CloudClient.getApiClient().execute(new CreateFileRequest(parent, group.getId(), name), null).get()).getFileInfo();
    }

    /** A file made on this device and uploaded through the three-step upload. */
    public static FileInfo upload(GroupInfo group, long parent, String name, String text) throws Exception {
        File file = localFile(name, text);
        UploadFileRequest request = new UploadFileRequest(group.getId(), parent, file.getPath(), name, "ks3", null, CloudClient.getApiClient());
        return ((UploadFileResult) CloudClient.getApiClient().execute(request, null).get()).getFileInfo();
    }

    /** The folder's files as the server lists them now. */
    public static List<FileInfo> files(GroupInfo group, long parent) {
        try {
            return ((GetFileListResult) CloudClient.getApiClient().execute(new GetFileListRequest(group.getId(), parent), null).get()).getFiles();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static FileInfo named(List<FileInfo> files, String name) {
        for (FileInfo file : files) {
            if (name.equals(file.getFname())) {
                return file;
            }
        }
        return null;
    }

    public static File localFile(String name, String text) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "made");
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    public static FileBrowserActivity browse(GroupInfo group, int itemType) {
        Intent intent = FileBrowserActivity.createIntent(RuntimeEnvironment.getApplication(), group, itemType);
        FileBrowserActivity activity = Robolectric.buildActivity(FileBrowserActivity.class, intent).setup().get();
        AppMarketTestApp.waitFor(() -> !((ListView) activity.findViewById(R.id.doc_fragment_list)).getAdapter().isEmpty());
        return activity;
    }

    /** The list row showing this text, once it shows. */
    public static View row(final ListView list, final String text) {
        final View[] found = new View[1];
        AppMarketTestApp.waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            found[0] = AppMarketTestApp.find(list, text);
            return found[0] != null;
        });
        View row = found[0];
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** A tap at a person's pace: the screens drop taps within 500 ms of the last one. */
    public static void tap(View view) throws InterruptedException {
        assertNotNull(view);
        Thread.sleep(600);
        view.performClick();
        AppMarketTestApp.waitFor(() -> true);
    }

    public static void tapRow(ListView list, String text) throws InterruptedException {
        View row = row(list, text);
        Thread.sleep(600);
        list.performItemClick(row, list.getPositionForView(row), 0);
        AppMarketTestApp.waitFor(() -> true);
    }

    /** Picks an option of the file menu (the menu shown for a file, a dialog fragment). */
    public static void menuOption(FragmentActivity activity, String tag, int option) throws InterruptedException {
        DialogFragment menu = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        View options = menu.getDialog().findViewById(R.id.CloudRecyclerView);
        // every option laid out, as on a screen tall enough to show them all
        options.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        options.layout(0, 0, 1080, options.getMeasuredHeight());
        tap(menu.getDialog().findViewById(option));
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static View first(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
