package com.ralrovik.ums.onebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.ralrovik.server.AasService;
import com.ralrovik.server.BackEnd;
import com.ralrovik.server.OseService;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.R;
import com.ralrovik.ums.onebox.logic.OneboxController;
import com.ralrovik.ums.onebox.model.BaseMessage;
import com.ralrovik.ums.onebox.model.EmailAccount;
import com.ralrovik.ums.onebox.ui.NewEmailActivity;
import com.ralrovik.ums.utils.db.EmailConfigDbHelper;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** E-mail: a new mail goes out (addMsg, sendEmail) and reaches the other account; a draft is kept in its box. */
@RunWith(RobolectricTestRunner.class)
public class EmailTest {
    private static final String ME = "+79164440011", OTHER = "+79164440022";
    private BackEnd be;

    @Before
    public void setUp() throws Exception {
        be = AppRun.backEnd();
    }

    @After
    public void tearDown() {
        be.stop();
    }

    @Test
    public void newMailReachesTheOtherAccountAndADraftIsKept() throws Exception {
        OneboxSteps.login(be, ME.substring(2), "Secret123");
        AasService.createAccount(be, OTHER, "Other123");
        // the sender account, as the e-mail settings keep it
        EmailAccount account = new EmailAccount();
        account.setEmailAddressId("1");
        account.setEmailAddress("9164440011@mail.example");
        account.setDefaultEmail(true);
        EmailConfigDbHelper.getInstance().insertEmailAccount(account);

        NewEmailActivity write = AppRun.launch(NewEmailActivity.class, new Intent().putExtras(new Bundle()));
        ((EditText) write.findViewById(R.id.onebox_edit_email_r_txt)).setText("9164440022@mail.example");
        ((EditText) write.findViewById(R.id.onebox_edit_msg_title)).setText("Plans");
        ((EditText) write.findViewById(R.id.onebox_edit_text)).setText("See you on Monday");
        write.findViewById(R.id.onebox_send_btn).performClick();
        OneboxSteps.await("the mail at the other account", () -> !OseService.messages(be, OTHER).isEmpty());
        OseService.Msg got = OseService.messages(be, OTHER).get(0);
        assertEquals(5, got.mType);
        assertEquals("Plans", got.ttl);
        assertTrue(got.txt, got.txt.contains("See you on Monday"));
        OneboxSteps.await("the sent mail in the sent box", () -> write.isFinishing());
        List<BaseMessage> sent = OneboxController.getInstance().getEmailDao().queryEmailListByBoxTypeAndEmailName(2, "9164440011@mail.example");
        assertEquals(1, sent.size());

        NewEmailActivity draft = AppRun.launch(NewEmailActivity.class, new Intent().putExtras(new Bundle()));
        ((EditText) draft.findViewById(R.id.onebox_edit_msg_title)).setText("Half written");
        draft.findViewById(R.id.email_save_draft_btn).performClick();
        assertEquals(1, OneboxController.getInstance().getEmailDao().queryEmailListByBoxTypeAndEmailName(5, "9164440011@mail.example").size());
    }
}
