package com.ralrovik.ums.more;

import static org.junit.Assert.assertEquals;

import com.ralrovik.ums.R;
import com.ralrovik.ums.utils.transport.syncml.pim.SettingConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 6: the notify switch of the notification screen is kept in SettingConfig. */
@RunWith(RobolectricTestRunner.class)
public class NotifySettingTest {
    @Test
    public void notifySwitchIsStored() {
        boolean before = SettingConfig.getInstance().getShowNotify();
        NotifySettingActivity screen = Robolectric.buildActivity(NotifySettingActivity.class).setup().get();
        screen.findViewById(R.id.NotifyLayout).performClick();
        assertEquals(!before, SettingConfig.getInstance().getShowNotify());
    }
}
