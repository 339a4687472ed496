package com.ralrovik.ums;

import android.app.Activity;
import android.content.Intent;

import com.ralrovik.server.BackEnd;
import com.ralrovik.ums.aas.ui.StartAvtivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the back end, then the app from its launcher activity as a device would, the
 * screens it opens followed, and what the last one shows printed and drawn to target/screen.png. The app's
 * preferences are kept in target/device between starts, so a first start shows the guide and a later one the login.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        File target = new File(System.getProperty("basedir", "."), "target"); // the project's, not the JVM's folder
        File device = new File(target, "device/shared_prefs");
        AppRun.restorePreferences(RalroVikDroid.getContext(), device);
        BackEnd be = AppRun.backEnd();
        try {
            Activity screen = AppRun.launch(StartAvtivity.class, new Intent(Intent.ACTION_MAIN));
            for (Activity next; (next = AppRun.follow(screen, 5000)) != null; ) {
                System.out.println("opened " + next.getClass().getName());
                screen = next;
            }
            AppRun.png(screen, new File(target, "screen.png"));
            System.out.println("SCREEN " + AppRun.screen(screen));
            System.out.println("picture: target/screen.png");
        } finally {
            AppRun.savePreferences(RalroVikDroid.getContext(), device);
            be.stop();
        }
    }
}
