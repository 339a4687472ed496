package com.ralrovik.ums.onebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.ralrovik.server.AasService;
import com.ralrovik.server.OseService;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.BackEndTest;
import com.ralrovik.ums.R;
import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.onebox.ui.CheckLocationActivity;
import com.ralrovik.ums.onebox.ui.ConversationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Location: the thread hands the map screen the device's last known point, which goes back and out as a location message. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest extends BackEndTest {
    @Test
    public void theDevicesLastKnownPointReachesTheOtherAccount() throws Exception {
        // the device knows where it is
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(55.7558);
        here.setLongitude(37.6173);
        shadowOf((LocationManager) RalroVikDroid.getContext().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        AasService.createAccount(be, "+79168889900", "Other123");
        ConversationActivity chat = OneboxSteps.newMessage(AppRun.login(be, "9163334455", "Secret123"), "+79168889900");

        chat.findViewById(R.id.send_location_layout).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(CheckLocationActivity.class.getName(), asked.intent.getComponent().getClassName());
        CheckLocationActivity map = AppRun.launch(CheckLocationActivity.class, new Intent(asked.intent));
        map.findViewById(R.id.send_current_location).performClick();
        assertTrue(map.isFinishing());
        assertEquals(200, shadowOf(map).getResultCode());
        Intent back = shadowOf(map).getResultIntent();
        assertEquals(55.7558, back.getDoubleExtra("la", 0), 1e-9);
        assertEquals(37.6173, back.getDoubleExtra("lo", 0), 1e-9);

        shadowOf(chat).receiveResult(asked.intent, 200, back);
        AppRun.until(() -> !OseService.messages(be, "+79168889900").isEmpty(), 30000);
        OseService.Msg got = OseService.messages(be, "+79168889900").get(0);
        assertEquals(11, got.mType);
        assertTrue(got.txt, got.txt.contains("la='55.7558'") && got.txt.contains("lo='37.6173'"));
    }
}
