package com.ralrovik.ums.onebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ralrovik.server.AasService;
import com.ralrovik.server.BackEnd;
import com.ralrovik.server.OseService;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.R;
import com.ralrovik.ums.onebox.ui.CheckLocationActivity;
import com.ralrovik.ums.onebox.ui.ConversationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Location: the map screen shows the given point and returns it; the thread sends it as a location message. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    private BackEnd be;

    @Before
    public void setUp() throws Exception {
        be = AppRun.backEnd();
    }

    @After
    public void tearDown() {
        be.stop();
    }

    @Test
    public void thePointGoesBackToTheThreadAndReachesTheOtherAccount() throws Exception {
        AppRun.login(be, "9163334455", "Secret123");
        AasService.createAccount(be, "+79168889900", "Other123");
        Intent intent = new Intent();
        intent.putExtra("ChatNumber", "+79168889900");
        ConversationActivity chat = AppRun.launch(ConversationActivity.class, intent);

        chat.findViewById(R.id.send_location_layout).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(CheckLocationActivity.class.getName(), asked.intent.getComponent().getClassName());
        // the point the device knows, as the caller hands it over
        Intent where = new Intent(asked.intent).putExtra("lo", 37.6173).putExtra("la", 55.7558).putExtra("desc", "Red Square");
        CheckLocationActivity map = AppRun.launch(CheckLocationActivity.class, where);
        map.findViewById(R.id.send_current_location).performClick();
        assertTrue(map.isFinishing());
        assertEquals(200, shadowOf(map).getResultCode());
        Intent back = shadowOf(map).getResultIntent();
        assertEquals(55.7558, back.getDoubleExtra("la", 0), 1e-9);
        assertEquals("Red Square", back.getStringExtra("desc"));

        shadowOf(chat).receiveResult(asked.intent, 200, back);
        AppRun.until(() -> !OseService.messages(be, "+79168889900").isEmpty(), 15000);
        OseService.Msg got = OseService.messages(be, "+79168889900").get(0);
        assertEquals(11, got.mType);
        assertTrue(got.txt, got.txt.contains("55.7558") && got.txt.contains("Red Square"));
    }
}
