package com.ralrovik.ums.contact;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.ralrovik.server.BackEnd;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.R;
import com.ralrovik.ums.contact.ui.MyUMSProfileEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyProfileTest extends ContactTestBase {

    @Test
    public void theEditedNicknameIsStoredOnTheServerAndTheScreenCloses() throws Exception {
        AppRun.login(be, "9161110004", "secret12");
        final MyUMSProfileEditActivity edit = AppRun.launch(MyUMSProfileEditActivity.class, new Intent());
        ((EditText) edit.findViewById(R.id.myums_nickname_edt)).setText("Nika");
        edit.findViewById(R.id.title_right_btn).performClick();
        final BackEnd.Account account = be.accounts.get("+79161110004");
        AppRun.until(() -> String.valueOf(account.data.get("cab.profile")).contains("\"Nika\""), 20000);
        AppRun.until(edit::isFinishing, 20000);
        assertTrue(String.valueOf(account.data.get("cab.profile")).contains("DisplayName"));
    }
}
