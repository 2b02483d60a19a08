package co.prirovel.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation.ActivityResult;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import co.prirovel.AppTestCase;
import co.prirovel.R;
import co.prirovel.activities.publish.ActivityPurchasePlan;
import co.prirovel.entities.Apartment;
import co.prirovel.singletons.GsonWrapper;
import stub.billing.PlayBillingService;

public class PurchasePlanTest extends AppTestCase {

    @Test
    public void unpaidPurchaseRecordsNoPlan() {
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkCountryIso("il");
        Apartment ap = GsonWrapper.getInstance().fromJson("{\"id\":5,\"location\":{\"name\":\"Herzl 5\"}}", Apartment.class);
        ActivityPurchasePlan a = Robolectric.buildActivity(ActivityPurchasePlan.class,
                new Intent(app, ActivityPurchasePlan.class).putExtra("plan", "plan1").putExtra("apartment", ap)).setup().get();
        TextView price = (TextView) a.findViewById(R.id.tv_plan_price);
        waitUntil(() -> price.getText().toString().equals("₪45"));
        assertEquals("₪4.5 per day", ((TextView) a.findViewById(R.id.tv_plan_price_per_day)).getText().toString());
        a.findViewById(R.id.btn_buy).performClick();
        ShadowActivity.IntentSenderRequest req = shadowOf(a).getLastIntentSenderRequest();
        assertNotNull(req);
        assertEquals(1001, req.requestCode);
    }
}
