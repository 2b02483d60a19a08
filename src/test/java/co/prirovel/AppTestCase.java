package co.prirovel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import java.security.Permission;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import co.prirovel.singletons.ApartmentsManager;
import co.prirovel.singletons.PrirovelLocationManager;
import co.prirovel.utils.crouton.Crouton;
import stub.backend.BackendServer;
import stub.places.PlacesServer;
import stub.billing.PlayBillingService;

/**
 * Base of the app's tests: the host's part of a phone (an installed, signed package with its
 * permissions, a fresh process), the backend stand-in with its seed data and the Places stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected PrirovelApplication app;

    @Before
    public void setUpHost() {
        BackendServer.start();
        BackendServer.reset();
        PlacesServer.start();
        app = (PrirovelApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[] { new Signature(new byte[] { 1, 2, 3, 4 }) };
        // Facebook's SDK binds Play's advertising id service, which a phone has and the host lacks.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // The Play Store's billing service, which a phone has; it answers unpaid.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(PlayBillingService.BIND_ACTION).setPackage(PlayBillingService.STORE_PACKAGE),
                new ComponentName(PlayBillingService.STORE_PACKAGE, PlayBillingService.class.getName()), new PlayBillingService(app));
        // The phone has the Google Maps app, which the app checks for before it shows a map.
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        maps.applicationInfo = new ApplicationInfo();
        maps.applicationInfo.packageName = maps.packageName;
        shadowOf(app.getPackageManager()).installPackage(maps);
        // A new process: the app's singletons start empty and no notice is queued.
        ApartmentsManager.setInstance(null);
        Crouton.cancelAllCroutons();
        try {
            java.lang.reflect.Field location = PrirovelLocationManager.class.getDeclaredField("instance");
            location.setAccessible(true);
            location.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds (HTTP answers arrive on it), for at most 10 s. */
    protected static void waitUntil(BooleanSupplier condition) {
        // Counted in steps: the sandbox's clock is Robolectric's, not the wall clock.
        for (int step = 0; step < 500 && !condition.getAsBoolean(); step++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out waiting", condition.getAsBoolean());
    }

    /** Set when the app ended its process (System.exit) during trapExit. */
    protected static volatile boolean exited;

    /** Runs the step with System.exit trapped: the app ends its process to restart, which the test JVM must survive. */
    @SuppressWarnings("removal")
    protected static void trapExit(Runnable step) {
        exited = false;
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exited = true;
                throw new SecurityException("exit " + status);
            }
        });
        try {
            step.run();
        } catch (SecurityException e) {
            if (!exited) throw e;
        } finally {
            System.setSecurityManager(before);
        }
    }
}
