/*
 * Edits only the nickname on the profile screen reached from the more tab, saves it, and reads the
 * server account's cab.profile entry. The account is looked up as +79161110004 though login used
 * 9161110004, and the test waits first for the saved "Nika" and then for the screen to finish.
 */
package com.ralrovik.ums.contact;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.ralrovik.server.BackEnd;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.BackEndTest;
import com.ralrovik.ums.MainFrameActivity;
import com.ralrovik.ums.R;
import com.ralrovik.ums.contact.ui.MyUMSProfileEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyProfileTest extends BackEndTest {

    @Test
    public void aNicknameSavedAloneIsStoredOnTheServerWithNoBirthday() throws Exception {
        MainFrameActivity main = AppRun.login(be, "9161110004", "secret12");
        Activity more = AppRun.moreTab(main);
        more.findViewById(R.id.smain_person).performClick();
        final MyUMSProfileEditActivity edit = (MyUMSProfileEditActivity) AppRun.follow(more, 20000);
        ((EditText) edit.findViewById(R.id.myums_nickname_edt)).setText("Nika");
        edit.findViewById(R.id.title_right_btn).performClick();
        final BackEnd.Account account = be.accounts.get("+79161110004");
        AppRun.until(() -> String.valueOf(account.data.get("cab.profile")).contains("\"Nika\""), 20000);
        AppRun.until(edit::isFinishing, 20000);
        String profile = String.valueOf(account.data.get("cab.profile"));
        // The regex matches only a Birthday key whose string value starts with a non-quote
        // character, so an absent key or "Birthday":"" passes while "Birthday":"x" fails.
        assertTrue(profile, profile.contains("DisplayName") && !profile.matches("(?s).*\"Birthday\":\"[^\"].*"));
    }
}
