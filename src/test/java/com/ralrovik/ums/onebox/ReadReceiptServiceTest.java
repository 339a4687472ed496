/*
 * Logs in, opens the privacy screen and waits for the read-receipt box to come up checked. It then
 * taps the row twice, checking after each tap that the box and the server's stored flag agree:
 * off, then on again.
 */
package com.ralrovik.ums.onebox;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.ralrovik.server.OseService;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.BackEndTest;
import com.ralrovik.ums.MainFrameActivity;
import com.ralrovik.ums.R;
import com.ralrovik.ums.more.setting.ui.PersonalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The read-receipt service: the privacy screen (more tab, privacy) shows its status (getSvcStatus) and switches it (setSvcStatus). */
@RunWith(RobolectricTestRunner.class)
public class ReadReceiptServiceTest extends BackEndTest {
    private static final String ME = "+79164445566";

    @Test
    public void theScreenShowsTheServiceAndSwitchesItOffAndOn() throws Exception {
        // The login takes the number without its "+7": "+79164445566" becomes "9164445566".
        MainFrameActivity main = AppRun.login(be, ME.substring(2), "Secret123");
        PersonalActivity screen = (PersonalActivity) AppRun.privacy(main);
        final CheckBox box = (CheckBox) screen.findViewById(R.id.send_read_receipts_chk);
        // The box starts unchecked until the status comes back, so the test waits rather than
        // reading it at once.
        AppRun.until(() -> box.isChecked(), 15000);

        screen.findViewById(R.id.privacy_receipts_lay).performClick();
        AppRun.until(() -> !box.isChecked(), 15000);
        assertFalse(OseService.readReceiptsOn(be, ME));

        screen.findViewById(R.id.privacy_receipts_lay).performClick();
        AppRun.until(() -> box.isChecked(), 15000);
        assertTrue(OseService.readReceiptsOn(be, ME));
    }
}
