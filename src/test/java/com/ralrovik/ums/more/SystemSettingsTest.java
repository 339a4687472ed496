package com.ralrovik.ums.more;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ralrovik.server.AasService;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.R;
import com.ralrovik.ums.aas.ui.UpdateClientActivity;
import com.ralrovik.ums.more.setting.ui.SettingAboutActivity;
import com.ralrovik.ums.more.setting.ui.SettingSystemActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 6 (more tab, System): the version row opens the about screen; the update check offers the newer version. */
@RunWith(RobolectricTestRunner.class)
public class SystemSettingsTest {
    @Rule
    public final MoreRig rig = new MoreRig();

    @Test
    public void aboutOpensAndOptionalUpdateOffered() throws Exception {
        rig.be.put("aas", AasService.KEY_VERSION, "1.1");
        rig.be.put("aas", AasService.KEY_VERSION_ID, "2");
        SettingSystemActivity system = MoreRig.open(rig.settings, R.id.setting_system, SettingSystemActivity.class);
        MoreRig.open(system, R.id.setting_settings_version, SettingAboutActivity.class);

        system.findViewById(R.id.setting_settings_update_version).performClick();
        Intent[] offer = new Intent[1];
        AppRun.until(() -> (offer[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && UpdateClientActivity.class.getName().equals(offer[0].getComponent().getClassName()), 20000);
        assertFalse(offer[0].getBooleanExtra(UpdateClientActivity.IS_FORCE, true));
    }
}
