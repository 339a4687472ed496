/*
 * Logs in a new account and walks from the more tab through security to the trusted-device list.
 * The single device the login registered must be shown with Build.MODEL. Tapping that row opens
 * ChangeNameActivity, and after saving, the back end's name for the device, decoded with
 * StringUtil, must read "My phone". Pressing the title's right button enters edit mode; ticking
 * the row's delete box and pressing the button again must empty both the back end's list and the
 * adapter, and return the title buttons to edit and back. Every result that depends on the back
 * end is polled with AppRun.until under a timeout rather than asserted at once.
 */
package com.ralrovik.ums.aas;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrovik.server.AasService;
import com.ralrovik.server.BackEnd;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.MainFrameActivity;
import com.ralrovik.ums.R;
import com.ralrovik.ums.more.setting.ui.ChangeNameActivity;
import com.ralrovik.ums.more.setting.ui.TrustedDevicesActivity;
import com.ralrovik.ums.utils.StringUtil;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The trusted-device list of the logged-in account (more tab, security): shown with the phone's model, renamed,
 * deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class TrustedDevicesTest {
    @Test
    public void listRenameDelete() throws Exception {
        BackEnd be = AppRun.backEnd();
        try {
            MainFrameActivity main = AppRun.login(be, "9004440000", "secret1");
            final BackEnd.Account a = be.accounts.get("+79004440000");
            // The login alone registers exactly one device for the account.
            assertEquals(1, AasService.devices(a).size());

            // more tab -> security -> trusted devices
            Activity more = AppRun.moreTab(main);
            more.findViewById(R.id.rl_setting_security).performClick();
            Activity security = AppRun.follow(more, 10000);
            security.findViewById(R.id.rl_trusted_devices).performClick();
            final TrustedDevicesActivity list = (TrustedDevicesActivity) AppRun.follow(security, 10000);
            final ListView lv = (ListView) list.findViewById(R.id.lv_device);
            // The adapter is waited for up to 15 s, with exactly one row in it, before any row is
            // read.
            AppRun.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1, 15000);
            // getView with a null convertView builds a fresh row for position 0; its text and its
            // click are used below.
            View shown = lv.getAdapter().getView(0, null, lv);
            assertEquals(Build.MODEL, ((TextView) shown.findViewById(R.id.tv_device_name)).getText().toString());

            shown.performClick();
            final ChangeNameActivity change = (ChangeNameActivity) AppRun.follow(list, 10000);
            ((EditText) change.findViewById(R.id.et_name)).setText("My phone");
            change.findViewById(R.id.title_right_btn).performClick();
            AppRun.until(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return change.isFinishing();
                }
            }, 15000);
            // The back end keeps the name encoded, so it is decoded before the comparison.
            assertEquals("My phone", StringUtil.decodeString(AasService.devices(a).get(0).name));

            // The first press of the right title button enters edit mode, where the single row's
            // delete checkbox becomes visible; the test waits for that before tapping it.
            list.findViewById(R.id.title_right_btn).performClick();
            AppRun.until(() -> lv.getChildCount() == 1 && lv.getChildAt(0).findViewById(R.id.cb_delete).isShown(), 5000);
            AppRun.tap(lv.getChildAt(0).findViewById(R.id.cb_delete));
            // The second press of the same button deletes the ticked device.
            list.findViewById(R.id.title_right_btn).performClick();
            AppRun.until(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Both sides must agree: the account has no devices left and the adapter shows
                    // zero rows.
                    return AasService.devices(a).isEmpty() && lv.getAdapter().getCount() == 0;
                }
            }, 15000);
            // the screen leaves its edit mode
            assertEquals(list.getString(R.string.edit), ((TextView) list.findViewById(R.id.title_right_btn)).getText().toString());
            assertEquals(list.getString(R.string.back), ((TextView) list.findViewById(R.id.title_left_btn)).getText().toString());
        } finally {
            be.stop();
        }
    }
}
