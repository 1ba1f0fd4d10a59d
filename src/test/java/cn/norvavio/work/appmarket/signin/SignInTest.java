package cn.norvavio.work.appmarket.signin;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import cn.norvavio.work.appmarket.AppMarketTestApp;
import cn.norvavio.work.appmarket.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /** The head office duty has a 200 m radius: a check-in from inside it passes, one 1 km away is refused. */
    @Test
    public void checkInOnlyWithinTheDutysRadius() throws Exception {
        AppMarketTestApp.signIn("carol", "carol123");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

        ActivityController<SignInActivity> outside = Robolectric.buildActivity(SignInActivity.class).setup();
        locate(31.23040 + 0.009, 121.47370);
        TextView duty = outside.get().findViewById(R.id.signin_duty);
        AppMarketTestApp.waitFor(() -> duty.getText().toString().startsWith("Head office"));
        outside.get().findViewById(R.id.signin_complete).performClick();
        AppMarketTestApp.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.market_signin_exceed_distance), ShadowToast.getTextOfLatestToast());
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertNotEquals(SignInSuccessActivity.class.getName(), started.getComponent().getClassName());
        }

        ActivityController<SignInActivity> inside = Robolectric.buildActivity(SignInActivity.class).setup();
        locate(31.23040 + 0.0005, 121.47370);
        TextView insideDuty = inside.get().findViewById(R.id.signin_duty);
        AppMarketTestApp.waitFor(() -> insideDuty.getText().toString().startsWith("Head office"));
        inside.get().findViewById(R.id.signin_complete).performClick();
        AppMarketTestApp.started(SignInSuccessActivity.class);
    }

    private static void locate(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(location);
    }
}
