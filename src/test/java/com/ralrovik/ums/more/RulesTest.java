package com.ralrovik.ums.more;

import static org.junit.Assert.assertEquals;

import com.ralrovik.server.RmcService;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.R;
import com.ralrovik.ums.more.setting.model.RuleProperty;
import com.ralrovik.ums.more.setting.ui.ForwardMsgActivity;
import com.ralrovik.ums.utils.db.RuleDbHelper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 2: the forward screen lists the server's rules into RuleDbHelper and switches the service on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private MoreRig rig;

    @Before
    public void setUp() throws Exception {
        rig = MoreRig.start();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void forwardRulesAreListedAndServiceSwitched() throws Exception {
        Map<String, String> r = new LinkedHashMap<String, String>();
        r.put("status", "1");
        r.put("datemode", "0");
        r.put("date", "");
        r.put("time", "00:00-00:00");
        r.put("fromnumbers", "+79160000002");
        r.put("type", "forwardtype");
        r.put("typevalue", "0");
        r.put("uicallparty", "+79160000003");
        r.put("origmailaddress", "");
        RmcService.rules(rig.account, "100011").put("77", r);

        final ForwardMsgActivity screen = MoreRig.open(rig.hub(), R.id.msgsetting_main_transfer, ForwardMsgActivity.class);
        AppRun.until(() -> RuleDbHelper.getInstance().queryAllRules("100011").size() == 1, 10000);
        List<RuleProperty> rules = RuleDbHelper.getInstance().queryAllRules("100011");
        assertEquals("+79160000003", rules.get(0).getUiCallParty());
        assertEquals("77", rules.get(0).getServerId());

        screen.findViewById(R.id.message_forward_check_lay).performClick();
        AppRun.until(() -> "1".equals(RmcService.statuses(rig.account).get("100011")), 10000);
    }
}
