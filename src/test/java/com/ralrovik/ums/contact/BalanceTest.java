/*
 * Checks that the balance screen, opened from the more tab's balance row, shows the balance the
 * test back end holds for the account, formatted through myprofile_ballance_num, and that its
 * retry button is gone.
 */
package com.ralrovik.ums.contact;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.BackEndTest;
import com.ralrovik.ums.MainFrameActivity;
import com.ralrovik.ums.R;
import com.ralrovik.ums.contact.ui.BalanceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BalanceTest extends BackEndTest {

    @Test
    public void theBalanceScreenShowsTheAccountsBalanceFromTheServer() throws Exception {
        MainFrameActivity main = AppRun.login(be, "9161110012", "secret12");
        // The balance is stored only after login, so the screen can show it only through a request
        // made after login.
        be.accounts.get("+79161110012").data.put("balance", "125.40");
        Activity more = AppRun.moreTab(main);
        more.findViewById(R.id.rl_balance).performClick();
        Activity next = AppRun.follow(more, 5000);
        assertEquals(BalanceActivity.class, next.getClass());
        final TextView balance = (TextView) next.findViewById(R.id.tv_balance);
        final String expected = next.getString(R.string.myprofile_ballance_num, "125.40");
        AppRun.until(() -> expected.equals(balance.getText().toString()), 20000);
        // The retry button must still be GONE once the value is shown.
        assertEquals(View.GONE, next.findViewById(R.id.btn_retry).getVisibility());
    }
}
