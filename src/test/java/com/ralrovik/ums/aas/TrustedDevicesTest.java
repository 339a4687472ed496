package com.ralrovik.ums.aas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrovik.server.AasService;
import com.ralrovik.server.BackEnd;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.R;
import com.ralrovik.ums.more.setting.model.TrustClientInfo;
import com.ralrovik.ums.more.setting.ui.ChangeNameActivity;
import com.ralrovik.ums.more.setting.ui.TrustedDevicesActivity;
import com.ralrovik.ums.utils.StringUtil;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The trusted-device list of the logged-in account: shown, renamed, deleted. */
@RunWith(RobolectricTestRunner.class)
public class TrustedDevicesTest {
    @Test
    public void listRenameDelete() throws Exception {
        BackEnd be = AppRun.backEnd();
        try {
            final BackEnd.Account a = AasService.createAccount(be, "+79004440000", "secret1");
            assertEquals("ok", AasSteps.login("9004440000", "secret1"));
            assertEquals(1, AasService.devices(a).size());
            final String deviceId = AasService.devices(a).get(0).id;

            final TrustedDevicesActivity list = AppRun.launch(TrustedDevicesActivity.class, new Intent());
            final ListView lv = (ListView) list.findViewById(R.id.lv_device);
            AppRun.until(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return lv.getAdapter() != null && lv.getAdapter().getCount() == 1;
                }
            }, 15000);

            TrustClientInfo info = (TrustClientInfo) lv.getAdapter().getItem(0);
            assertEquals(deviceId, info.getDeviceId());
            Intent rename = new Intent(list, ChangeNameActivity.class).putExtra("clientInfo", info).putExtra("index", 0);
            final ChangeNameActivity change = AppRun.launch(ChangeNameActivity.class, rename);
            ((EditText) change.findViewById(R.id.et_name)).setText("My phone");
            change.findViewById(R.id.title_right_btn).performClick();
            AppRun.until(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return change.isFinishing();
                }
            }, 15000);
            assertEquals("My phone", StringUtil.decodeString(AasService.devices(a).get(0).name));

            list.findViewById(R.id.title_right_btn).performClick();
            android.view.View row = lv.getAdapter().getView(0, null, lv);
            ((CheckBox) row.findViewById(R.id.cb_delete)).setChecked(true);
            list.findViewById(R.id.title_right_btn).performClick();
            AppRun.until(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return AasService.devices(a).isEmpty() && lv.getAdapter().getCount() == 0;
                }
            }, 15000);
            assertTrue(((TextView) list.findViewById(R.id.title_right_btn)).getText().length() > 0);
        } finally {
            be.stop();
        }
    }
}
