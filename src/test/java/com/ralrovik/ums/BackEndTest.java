package com.ralrovik.ums;

import com.ralrovik.server.BackEnd;

import org.junit.After;
import org.junit.Before;

/** A test against the back end on 127.0.0.1 and a new device (AppRun.backEnd), stopped after the test. */
public abstract class BackEndTest {
    protected BackEnd be;

    @Before
    public void startBackEnd() throws Exception {
        be = AppRun.backEnd();
    }

    @After
    public void stopBackEnd() {
        be.stop();
    }
}
