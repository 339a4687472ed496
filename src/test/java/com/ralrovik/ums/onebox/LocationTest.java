package com.ralrovik.ums.onebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ralrovik.server.AasService;
import com.ralrovik.server.OseService;
import com.ralrovik.server.PlacesService;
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

/**
 * Location: the thread hands the map screen the device's last known point, which goes back and out as a location
 * message; the screen lists the places near that point (the places search at the back end), finds one by name, and
 * a chosen place goes out instead and shows in the sender's thread by its name.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationTest extends BackEndTest {
    private ConversationActivity chat;
    private ShadowActivity.IntentForResult asked;

    /** The device at Red Square, a new message to another account, its location button tapped: the map screen. */
    private CheckLocationActivity map() throws Exception {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(55.7558);
        here.setLongitude(37.6173);
        shadowOf((LocationManager) RalroVikDroid.getContext().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        AasService.createAccount(be, "+79168889900", "Other123");
        chat = OneboxSteps.newMessage(AppRun.login(be, "9163334455", "Secret123"), "+79168889900");
        chat.findViewById(R.id.send_location_layout).performClick();
        asked = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(CheckLocationActivity.class.getName(), asked.intent.getComponent().getClassName());
        return AppRun.launch(CheckLocationActivity.class, new Intent(asked.intent));
    }

    /** The map screen's result handed back to the thread, and the location message the other account gets. */
    private String arrived(CheckLocationActivity map) throws Exception {
        assertTrue(map.isFinishing());
        assertEquals(200, shadowOf(map).getResultCode());
        shadowOf(chat).receiveResult(asked.intent, 200, shadowOf(map).getResultIntent());
        AppRun.until(() -> !OseService.messages(be, "+79168889900").isEmpty(), 30000);
        OseService.Msg got = OseService.messages(be, "+79168889900").get(0);
        assertEquals(11, got.mType);
        return got.txt;
    }

    @Test
    public void theDevicesLastKnownPointReachesTheOtherAccount() throws Exception {
        CheckLocationActivity map = map();
        map.findViewById(R.id.send_current_location).performClick();
        String txt = arrived(map);
        assertTrue(txt, txt.contains("la='55.7558'") && txt.contains("lo='37.6173'"));
    }

    @Test
    public void placesNearThePointAreListedFoundByNameAndAChosenOneArrives() throws Exception {
        PlacesService.add(be, "GUM", "Red Square, 3", 55.7547, 37.6215, "store");
        PlacesService.add(be, "Lenin Mausoleum", "Red Square", 55.7537, 37.6198, "museum");
        PlacesService.add(be, "Gorky Park", "Krymsky Val, 9", 55.7298, 37.6012, "park");
        CheckLocationActivity map = map();
        View window = map.getWindow().getDecorView();
        ListView places = (ListView) map.findViewById(R.id.place_lstview);

        // the two places within 500 m of the point are listed, the park 3 km away is not
        AppRun.until(() -> AppRun.find(window, "GUM") != null && AppRun.find(window, "Lenin Mausoleum") != null, 30000);
        assertEquals(2, places.getCount());
        assertNull(AppRun.find(window, "Gorky Park"));
        assertTrue(AppRun.screen(map), AppRun.find(window, "Nearby: places") != null);

        // menu Search, a name typed: the park, within the search's 5 km
        shadowOf(map).clickMenuItem(1);
        EditText key = (EditText) map.findViewById(R.id.choose_contact_search_content_txt);
        key.requestFocus(); // the user taps the field (Robolectric's activity reports focus only when told)
        shadowOf(map).setCurrentFocus(key);
        key.setText("gorky");
        map.findViewById(R.id.sns_search_btn).performClick();
        AppRun.until(() -> AppRun.find(window, "Gorky Park") != null, 30000);
        assertEquals(1, places.getCount());

        AppRun.tappable(window, "Gorky Park").performClick();
        String txt = arrived(map);
        assertTrue(txt, txt.contains("la='55.7298'") && txt.contains("lo='37.6012'") && txt.contains("desc='Gorky Park'"));
        // the sender's own thread shows the place by its name, as a received place shows
        View thread = chat.findViewById(R.id.onebox_messages_list);
        AppRun.until(() -> AppRun.find(thread, "Gorky Park") != null, 10000);
    }
}
