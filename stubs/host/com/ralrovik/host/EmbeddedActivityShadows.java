/*
 * Host side: what a device does for activities embedded by LocalActivityManager (the main screen's
 * tabs, the side menu's screens) and Robolectric does not.
 */
package com.ralrovik.host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

public final class EmbeddedActivityShadows {
    private EmbeddedActivityShadows() {
    }

    /** The parent that Activity.attach stored (a device's getParent()). */
    static Activity realParent(Activity activity) {
        try {
            java.lang.reflect.Field f = Activity.class.getDeclaredField("mParent");
            f.setAccessible(true);
            return (Activity) f.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Robolectric's getParent() ignores the parent that Activity.attach stores; a device returns it. */
    @Implements(Activity.class)
    public static class ParentShadowActivity extends ShadowActivity {
        @RealObject
        private Activity realActivity;

        @Implementation
        protected Activity getParent() {
            Activity parent = super.getParent();
            return parent != null ? parent : realParent(realActivity);
        }
    }

    /**
     * Activity groups get it too (a Robolectric shadow of a subclass must extend the shadow that
     * declares the method); ActivityGroup's own methods then run as on a device.
     */
    @Implements(ActivityGroup.class)
    public static class ParentShadowActivityGroup extends ParentShadowActivity {
    }

    /**
     * ActivityThread.startActivityNow asks this with the system context, which Robolectric never
     * creates; no activity of this app is an SDK-sandbox activity.
     */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class ShadowSdkSandboxActivityAuthority {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }
}
