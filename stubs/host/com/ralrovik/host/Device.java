/*
 * Host stand-in for the part of a device that Robolectric leaves out, not app code: a device has an ANDROID_ID, an SD
 * card and a contacts provider, and its system creates and starts each service that the app starts (Robolectric only records
 * the intent) and destroys one that is stopped. The start command and the tests share it.
 */
package com.ralrovik.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowContextWrapper;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

public final class Device {
    private static final Map<String, ServiceController<? extends Service>> RUNNING =
            new LinkedHashMap<String, ServiceController<? extends Service>>();
    private static int startId;

    private Device() {
    }

    /** A new device: its ANDROID_ID, its SD card mounted, an empty contacts provider, no service running yet. */
    public static void setUp(Context c) {
        Settings.Secure.putString(c.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DeviceContacts.install();
        stopServices();
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
    }

    /**
     * Destroys every running service, as the end of the app's process does; those of an earlier test's application
     * went with it.
     */
    public static void stopServices() {
        for (ServiceController<? extends Service> s : RUNNING.values()) {
            if (s.get().getApplication() == RuntimeEnvironment.getApplication()) s.destroy();
        }
        RUNNING.clear();
    }

    /** Does what the system does with the services that the app stopped and started since the last call. */
    public static void runServices() throws ClassNotFoundException {
        ShadowContextWrapper app = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent i; (i = app.getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> s = RUNNING.remove(i.getComponent().getClassName());
            if (s != null) s.destroy();
        }
        for (Intent i; (i = app.getNextStartedService()) != null; ) {
            String name = i.getComponent().getClassName();
            ServiceController<? extends Service> s = RUNNING.get(name);
            if (s == null) {
                s = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), i).create();
                RUNNING.put(name, s);
            }
            s.withIntent(i).startCommand(0, ++startId);
        }
        for (Iterator<ServiceController<? extends Service>> it = RUNNING.values().iterator(); it.hasNext(); ) {
            ServiceController<? extends Service> s = it.next();
            if (shadowOf(s.get()).isStoppedBySelf()) {
                it.remove();
                s.destroy();
            }
        }
    }

    /**
     * The device's network goes up or down: the connectivity service reports it, and the system sends its
     * CONNECTIVITY_ACTION broadcast, as a device does when Wi-Fi comes or goes.
     */
    @SuppressWarnings("deprecation")
    public static void network(boolean up) {
        Context c = RuntimeEnvironment.getApplication();
        NetworkInfo info = ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, up,
                up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        c.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !up));
    }

    /** The running service of that class, or null. */
    public static <T extends Service> T running(Class<T> cls) {
        ServiceController<? extends Service> s = RUNNING.get(cls.getName());
        return s == null ? null : cls.cast(s.get());
    }
}
