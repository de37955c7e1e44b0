package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.util.Set;

/**
 * Host glue, not app code: gives the Robolectric device what a phone with the app installed has:
 * the manifest's permissions granted as an install would, a mounted SD card with free space, and
 * a connected Wi-Fi network.
 */
public final class Device {

    /** The threads alive at setUp: the host's own and those of earlier tests. */
    private static Set<Thread> hostThreads = Set.of();

    private Device() {
    }

    public static void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        setNetwork(ConnectivityManager.TYPE_WIFI, "WIFI");
        hostThreads = Thread.getAllStackTraces().keySet();
    }

    /** A connected network of the given type (TYPE_WIFI "WIFI", TYPE_MOBILE "MOBILE"), or none for -1. */
    public static void setNetwork(int type, String typeName) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (type < 0) {
            shadowOf(cm).setActiveNetworkInfo(null);
            return;
        }
        NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(ni, "mTypeName", typeName);
        shadowOf(cm).setActiveNetworkInfo(ni);
    }

    /**
     * Runs the main looper until it has rested for a second, the app's worker threads posting to it meanwhile;
     * while a thread the app started since setUp (new Thread(), named "Thread-N") is running, it is not resting.
     */
    public static void rest() throws InterruptedException {
        for (int quiet = 0, round = 0; quiet < 5 && round < 150; round++) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() || Thread.getAllStackTraces().keySet().stream().anyMatch(t ->
                    !hostThreads.contains(t) && t.getName().matches("Thread-\\d+") && t.getState() == Thread.State.RUNNABLE);
            shadowOf(Looper.getMainLooper()).idle();
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(200);
        }
    }
}
