package com.ralrovik.ums.more;

import static org.junit.Assert.assertTrue;

import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.R;
import com.ralrovik.ums.more.setting.ui.SettingAboutActivity;
import com.ralrovik.ums.more.setting.ui.SettingSystemActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * More tab, System: the version row opens the about screen, which shows the installed version (the update
 * check: aas/UpdateClientTest).
 */
@RunWith(RobolectricTestRunner.class)
public class SystemSettingsTest {
    @Rule
    public final MoreRig rig = new MoreRig();

    @Test
    public void versionRowOpensAbout() throws Exception {
        SettingSystemActivity system = MoreRig.open(rig.settings, R.id.setting_system, SettingSystemActivity.class);
        SettingAboutActivity about = MoreRig.open(system, R.id.setting_settings_version, SettingAboutActivity.class);
        // the installed version, as the manifest names it
        String shown = AppRun.screen(about);
        assertTrue(shown, shown.contains("Version 1.0"));
    }
}
