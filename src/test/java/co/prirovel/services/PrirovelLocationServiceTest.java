/*
 * Signs Dana in, builds the location service under Robolectric's controller, makes any bind to
 * that component receive the service's binder, turns on network location, then opens the hunt
 * screen so its drawer switch starts and binds the service. runStartedService plays the system's
 * start of the service, and setup waits until the service holds all three hunted apartments. fix
 * feeds simulated network fixes, and the tests read each apartment's bump flag and
 * PrirovelClient.urlOnRequest to see whether a report went out. The second test turns the switch
 * off, checks the unbind, the stop and the saved preference, and checks that a later fix sends
 * nothing.
 */
package co.prirovel.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Button;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import co.prirovel.AppTestCase;
import co.prirovel.R;
import co.prirovel.SignedInUser;
import co.prirovel.activities.apartments.lists.ActivityApartmentsFromHunt;
import co.prirovel.entities.ApartmentHuntLocation;
import co.prirovel.helpers.PrirovelSpHelper;
import co.prirovel.http.PrirovelClient;

/**
 * The proximity service, from the drawer's location switch on the hunt screen. The test plays the
 * phone's part: it runs the service the app starts and binds, and feeds location fixes.
 */
public class PrirovelLocationServiceTest extends AppTestCase {

    ServiceController<PrirovelLocationService> service;
    ActivityController<ActivityApartmentsFromHunt> hunt;
    /**
     * Each fix adds six minutes to this, so fixes carry strictly increasing elapsed times: the
     * first gets start plus 6 min, the second start plus 12.
     */
    long fixTime = SystemClock.elapsedRealtimeNanos();

    @Before
    public void huntWithTheSwitchOn() {
        // Dana hunts apartments 1 and 3 (Tel Aviv, about 0.9 km apart) and 7 (Haifa).
        SignedInUser.signIn("fb-token-dana");
        Intent intent = new Intent(app, PrirovelLocationService.class);
        service = Robolectric.buildService(PrirovelLocationService.class, intent).create();
        // Without this, a bind under Robolectric gets no binder; here the activity's connection
        // receives the binder of this same controller-built service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PrirovelLocationService.class),
                service.get().onBind(intent));
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        // Every fix comes from the network provider, so it must be enabled.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        hunt = Robolectric.buildActivity(ActivityApartmentsFromHunt.class).setup();
        // The drawer is filled 100 ms after the screen shows; its switch is on by default.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Runs only after the 200 ms idle, since the switch starts the service once the drawer is
        // filled.
        runStartedService();
        // Waiting for all three apartments ensures the service has loaded the hunt before any fix
        // arrives.
        waitUntil(() -> service.get().apartments != null && service.get().apartments.size() == 3);
    }

    @Test
    public void aFixNearOneHuntedApartmentReportsItOnceAndAFarFixNone() {
        fix(32.0809, 34.7806); // at apartment 1
        // notifying gives null while the list is unset, so this keeps polling until apartment 1 is
        // marked as reported; 3 and 7 stay marked to bump.
        waitUntil(() -> notifying(1) == Boolean.FALSE);
        assertEquals(Boolean.TRUE, notifying(3));
        assertEquals(Boolean.TRUE, notifying(7));

        // Cleared so that the final check sees only requests made after this point.
        PrirovelClient.urlOnRequest = "";
        fix(32.0811, 34.7808); // still next to apartment 1, already reported
        // About 0.83 degrees of latitude, roughly 92 km, south of Tel Aviv, and farther still from
        // Haifa, so no apartment is in range.
        fix(31.2518, 34.7913); // far from all
        // Gives anything the fixes posted 300 ms of wall time to run before the check.
        idleAWhile();
        assertEquals("no request", "", PrirovelClient.urlOnRequest);
    }

    @Test
    public void switchOffUnbindsAndStopsTheService() {
        Button sw = (Button) hunt.get().findViewById(R.id.btn_switch_location);
        sw.performClick();

        assertFalse(PrirovelSpHelper.loadBooleanDefaultTrue("is_location_service"));
        // Exactly one connection is unbound: the one the hunt screen made.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(PrirovelLocationService.class.getName(), stopped.getComponent().getClassName());
        // Robolectric only records the stop and the unbind, so the test runs the service's unbind
        // and destroy itself.
        service.unbind().destroy();

        PrirovelClient.urlOnRequest = "";
        // Apartment 3 is still marked to bump, so a request here could only be missing because the
        // service is gone.
        fix(32.0874, 34.7748); // at apartment 3
        idleAWhile();
        assertEquals("no request", "", PrirovelClient.urlOnRequest);
    }

    /** The phone runs the service that the app asked to start (the host lists the bind's intent too). */
    private void runStartedService() {
        Intent started = shadowOf(app).getNextStartedService();
        // The first started intent is the service's own; the loop drains the rest, including the
        // one listed for the bind.
        assertEquals(PrirovelLocationService.class.getName(), started.getComponent().getClassName());
        while (shadowOf(app).getNextStartedService() != null) ;
        // Delivers the recorded intent with flags 0 and start id 1, as the system would.
        service.withIntent(started).startCommand(0, 1);
    }

    private Boolean notifying(int apartmentId) {
        // Null both before the list exists and for an id that is not in it.
        if (service.get().apartments == null) return null;
        for (ApartmentHuntLocation a : service.get().apartments)
            if (a.getId() == apartmentId) return a.isToBump();
        return null;
    }

    private void fix(double lat, double lng) {
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(20);
        fixTime += Duration.ofMinutes(6).toNanos();
        l.setElapsedRealtimeNanos(fixTime);
        l.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(l);
        // Runs the listener callbacks that the simulated fix posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleAWhile() {
        // Counts wall time, not looper time, so work that arrives from other threads during these
        // 300 ms is also run.
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idle();
    }
}
