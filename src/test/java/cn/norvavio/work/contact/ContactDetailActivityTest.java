package cn.norvavio.work.contact;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import cn.norvavio.work.R;
import cn.norvavio.work.appmarket.AppMarketTestApp;
import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.contacts.dataloader.RequestLoader2;
import cn.norvavio.work.base.contacts.launcher.ILauncher;
import cn.norvavio.work.base.contacts.launcher.UILauncher;
import cn.norvavio.work.contact.loaders.request.FavoriteRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ContactDetailActivityTest {

    /** The card opened as the app opens a user's details shows the user, dials the phone and stars the user, whom the marked contacts list then shows (carol: alice's favourites are another test's). */
    @Test
    public void cardDialsAndStars() throws Exception {
        ContactTestSetup.signInAndSync("carol", "carol123");
        Bundle bundle = new Bundle();
        bundle.putString("server_id", "1002");
        Intent intent = UILauncher.getInstance().buildIntent(BaseApplication.getInstance(), ILauncher.UIType.UserDetailInfoUI, bundle);
        ContactDetailActivity card = Robolectric.buildActivity(ContactDetailActivity.class, intent).setup().get();
        AppMarketTestApp.waitFor(() -> AppMarketTestApp.find(card.getWindow().getDecorView(), "Bob Li") != null
                && AppMarketTestApp.find(card.getWindow().getDecorView(), "13800000002") != null);

        AppMarketTestApp.find(card.getWindow().getDecorView(), "13800000002").performClick();
        Intent dial = AppMarketTestApp.started(i -> Intent.ACTION_DIAL.equals(i.getAction()));
        assertEquals("tel:13800000002", dial.getDataString());

        View star = card.findViewById(R.id.user_star);
        star.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        AppMarketTestApp.waitFor(() -> card.getString(R.string.contact_add_star_success).equals(ShadowToast.getTextOfLatestToast()));
        // on the server: the marked contacts list shows the user
        ContactTestSetup.shown(Robolectric.buildActivity(MarkedContactActivity.class, new Intent()).setup().get(), "Bob Li");
    }

    /** The marked contacts list, empty at first, shows a user starred meanwhile when it comes back (bob: carol unstarred again after). */
    @Test
    public void markedContactsShowAUserStarredWhileAway() throws Exception {
        ContactTestSetup.signInAndSync("bob", "bob123");
        try {
            RequestLoader2.getInstance().execute(new FavoriteRequest(1, 4, "1003"));
            ActivityController<MarkedContactActivity> marked = Robolectric.buildActivity(MarkedContactActivity.class, new Intent()).setup();
            AppMarketTestApp.waitFor(() -> marked.get().findViewById(R.id.contact_marked_group_empty_stub).isShown());
            RequestLoader2.getInstance().execute(new FavoriteRequest(0, 4, "1003"));
            marked.pause().resume();
            ContactTestSetup.shown(marked.get(), "Carol Zhang");
        } finally {
            RequestLoader2.getInstance().execute(new FavoriteRequest(1, 4, "1003"));
        }
    }
}
