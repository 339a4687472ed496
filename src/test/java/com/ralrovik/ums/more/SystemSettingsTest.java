package com.ralrovik.ums.more;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.R;
import com.ralrovik.ums.more.packageset.ui.SettingComboActivity;
import com.ralrovik.ums.more.setting.ui.SettingAboutActivity;
import com.ralrovik.ums.more.setting.ui.SettingSystemActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 6: the system settings screen hands on to the about screen and to the packages (its update check row is
 * tested with the update flow, aas UpdateClientTest).
 */
@RunWith(RobolectricTestRunner.class)
public class SystemSettingsTest {
    @Test
    public void rowsOpenAboutAndPackages() {
        SettingSystemActivity screen = AppRun.launch(SettingSystemActivity.class, new Intent());
        screen.findViewById(R.id.setting_settings_version).performClick();
        assertEquals(SettingAboutActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.setting_settings_package).performClick();
        assertEquals(SettingComboActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
