/*
 * The test goes More, then System, then packages, as a person would, and waits for three rows. It
 * checks the rows' names and which row carries the selected mark. Then it subscribes to "Messages
 * plus" twice through subscribe(), once unpaid and once after setPaid. Each attempt is judged by
 * the latest toast and by the account's subscription list at the server.
 */
package com.ralrovik.ums.more;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrovik.server.RmcService;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.R;
import com.ralrovik.ums.more.packageset.ui.SettingComboActivity;
import com.ralrovik.ums.more.packageset.ui.SettingComboProfileActivity;
import com.ralrovik.ums.more.setting.ui.SettingSystemActivity;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * More tab, System, packages: the packages on offer are listed, the user's own marked; subscribing is
 * refused unpaid and goes through once paid.
 */
@RunWith(RobolectricTestRunner.class)
public class PackagesTest {
    @Rule
    public final MoreRig rig = new MoreRig();

    @Test
    public void packagesListedAndSubscriptionBilled() throws Exception {
        // The account holds 3002 before the screen opens, so one row can show its select image
        // when the list first loads.
        RmcService.subscriptions(rig.account).add("3002");
        // This adds 3003 to the back end's offered packages, so it joins the list as its third
        // row, "Calls & SMS".
        RmcService.of(rig.be).packages.add(new RmcService.Pkg("3003", "Calls & SMS", "Calls and texts", "20"));
        SettingSystemActivity system = MoreRig.open(rig.settings, R.id.setting_system, SettingSystemActivity.class);
        SettingComboActivity combo = MoreRig.open(system, R.id.setting_settings_package, SettingComboActivity.class);
        ViewGroup rows = (ViewGroup) combo.findViewById(R.id.setting_combo_linear);
        // The list is filled only after the server answers, so the test polls with a limit of
        // 20000 instead of reading it at once.
        AppRun.until(() -> rows.getChildCount() == 3, 20000);
        assertEquals("Messages plus", ((TextView) rows.getChildAt(0).findViewById(R.id.package_item_left_txt)).getText().toString());
        assertEquals("Calls & SMS", ((TextView) rows.getChildAt(2).findViewById(R.id.package_item_left_txt)).getText().toString());
        // Row 0 has no mark and row 1 has one; the mark is taken from the account's subscriptions.
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.package_item_right_select_img).getVisibility());
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.package_item_right_select_img).getVisibility());
        MoreRig.buttonsHaveWords(combo.getWindow().getDecorView());

        subscribe(combo, "Messages plus");
        // A refused order must leave the subscriptions exactly ["3002"], with nothing half-added.
        assertEquals(combo.getString(R.string.refresh_info_to_server_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("3002"), RmcService.subscriptions(rig.account));

        RmcService.setPaid(rig.account, true);
        subscribe(combo, "Messages plus");
        assertEquals(combo.getString(R.string.order_package_succ_tip), ShadowToast.getTextOfLatestToast());
        // The paid order appends "3001" after the existing "3002", so the list's order is checked
        // as well as its contents.
        assertEquals(Arrays.asList("3002", "3001"), RmcService.subscriptions(rig.account));
    }

    /** Taps the package's row, then its subscribe button, confirms, and waits for the answer. */
    private static void subscribe(SettingComboActivity combo, String name) throws Exception {
        // The row is found by its visible name, not by its position.
        AppRun.tap(combo, name);
        SettingComboProfileActivity profile = (SettingComboProfileActivity) AppRun.follow(combo, 10000);
        AppRun.tappable(profile.getWindow().getDecorView(), "Subscribe").performClick();
        // This is the confirmation dialog that the subscribe button raised; its positive button
        // sends the order.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The profile screen finishing marks the answer's arrival. Without this wait, the toast
        // assertions could read an older toast.
        AppRun.until(profile::isFinishing, 20000);
    }
}
