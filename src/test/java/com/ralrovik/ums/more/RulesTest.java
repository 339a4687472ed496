package com.ralrovik.ums.more;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.ralrovik.server.RmcService;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.R;
import com.ralrovik.ums.more.setting.model.RuleProperty;
import com.ralrovik.ums.more.setting.ui.ForwardMsgActivity;
import com.ralrovik.ums.more.setting.ui.SettingRulesInfoActivity;
import com.ralrovik.ums.utils.db.RuleDbHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The forward screen lists the server's rules into RuleDbHelper, opens a listed rule's conditions from its row,
 * switches the service on and adds a rule that forwards to an e-mail address.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Rule
    public final MoreRig rig = new MoreRig();

    @Test
    public void forwardRulesListedServiceSwitchedAndMailRuleAdded() throws Exception {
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
        // the listed rule's row, which the screen builds once the rule is stored
        final String more = screen.getString(R.string.setting_copy_advance_info);
        AppRun.until(() -> AppRun.tappable(screen.getWindow().getDecorView(), more) != null, 10000);
        List<RuleProperty> rules = RuleDbHelper.getInstance().queryAllRules("100011");
        assertEquals(1, rules.size());
        assertEquals("+79160000003", rules.get(0).getUiCallParty());
        assertEquals("77", rules.get(0).getServerId());

        // the listed rule's days, time and numbers open from its row
        AppRun.tap(screen, more);
        SettingRulesInfoActivity rule = (SettingRulesInfoActivity) AppRun.follow(screen, 10000);
        AppRun.onScreen(AppRun.find(rule.getWindow().getDecorView(), "+79160000002"));

        AppRun.onScreen(screen.findViewById(R.id.message_forward_check_lay)).performClick();
        AppRun.until(() -> "1".equals(RmcService.statuses(rig.account).get("100011")), 10000);

        // the rule forwards from the user's mailbox, which the login step fetched
        AppRun.tap(screen, screen.getString(R.string.new_rule));
        SettingRulesInfoActivity add = (SettingRulesInfoActivity) AppRun.follow(screen, 10000);
        ((EditText) add.findViewById(R.id.setting_input_info_edt)).setText("boss@corp.example");
        add.findViewById(R.id.title_right_btn).performClick();
        AppRun.until(() -> RmcService.rules(rig.account, "100011").size() == 2, 10000);
        Map<String, String> added = new ArrayList<Map<String, String>>(RmcService.rules(rig.account, "100011").values()).get(1);
        assertEquals("boss@corp.example", added.get("uicallparty"));
        assertEquals("79161234567@127.0.0.1", added.get("origmailaddress"));
    }
}
