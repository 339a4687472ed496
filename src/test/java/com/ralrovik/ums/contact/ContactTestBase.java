package com.ralrovik.ums.contact;

import com.ralrovik.server.BackEnd;
import com.ralrovik.ums.AppRun;

import org.junit.After;
import org.junit.Before;

/** Each contact test runs against the back end on 127.0.0.1 and a fresh, empty phone address book (AppRun.backEnd). */
public abstract class ContactTestBase {
    protected BackEnd be;

    @Before
    public void startBackEndAndPhone() throws Exception {
        be = AppRun.backEnd();
    }

    @After
    public void stopBackEnd() {
        be.stop();
    }
}
