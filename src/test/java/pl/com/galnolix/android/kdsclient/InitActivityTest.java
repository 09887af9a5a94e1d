package pl.com.galnolix.android.kdsclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import pl.com.galnolix.android.kdsclient.main.TAppKDSClient;
import pl.com.galnolix.android.kdsclient.ui.init.InitActivity;
import pl.com.galnolix.android.kdsclient.ui.main.OrderListActivity;

@RunWith(RobolectricTestRunner.class)
public class InitActivityTest {
    @Test
    public void initializesThenTapOpensOrderList() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_PHONE_STATE", "android.permission.READ_PHONE_NUMBERS",
                "android.permission.READ_MEDIA_IMAGES");
        InitActivity activity = Robolectric.buildActivity(InitActivity.class).setup().get();
        View hint = activity.findViewById(R.id.press_to_proceed);
        for (int i = 0; i < 500 && hint.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(TAppKDSClient.getInstance2().isInitializationSuccessful());
        assertEquals(View.VISIBLE, hint.getVisibility());

        ShadowActivity shadow = shadowOf(activity);
        while (shadow.getNextStartedActivity() != null) ;
        activity.findViewById(R.id.main_layout).performClick();
        Intent next = shadow.getNextStartedActivity();
        assertEquals(OrderListActivity.class.getName(), next.getComponent().getClassName());
    }
}
