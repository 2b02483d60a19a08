/*
 * Tests buying a plan for Dana's apartment from step 4 of the wizard, with the store's billing
 * service replaced by a stub that Robolectric binds. Before each test, the setup signs in, opens
 * the apartment's edit from my apartments, jumps to step 4 and keeps the request that starts
 * ActivityPurchasePlan. buyWith binds the given service, opens the plan screen (recreated once
 * when rotated), checks the price texts and presses buy. It then feeds the stub's purchase screen
 * result straight into the screen's onActivityResult. Each test then checks whether the screen
 * finishes and whether the server's apartment has a "plan".
 */
package co.prirovel.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation.ActivityResult;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import co.prirovel.AppTestCase;
import co.prirovel.R;
import co.prirovel.activities.ActivityMyApartments;
import co.prirovel.activities.publish.ActivityPublishApartment;
import co.prirovel.activities.publish.ActivityPurchasePlan;
import co.prirovel.helpers.PrirovelSpHelper;
import co.prirovel.http.PrirovelAsyncHttpResponseHandler;
import co.prirovel.http.PrirovelClientUsage;
import stub.billing.PlayBillingService;

public class PurchasePlanTest extends AppTestCase {

    /** The Store's side set to paid, by the test alone. */
    static class PaidBillingService extends PlayBillingService {
        PaidBillingService(Context context) {
            super(context);
        }

        /**
         * Returns an OK result with a response code of 0 and purchase data for the asked sku, with
         * the request's developer payload copied back unchanged.
         */
        @Override
        protected ActivityResult pay(String sku, String developerPayload) {
            try {
                JSONObject purchase = new JSONObject().put("orderId", "test-order-1").put("packageName", "co.prirovel")
                        .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                        .put("developerPayload", developerPayload).put("purchaseToken", "test-token");
                return new ActivityResult(Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                        .putExtra("INAPP_PURCHASE_DATA", purchase.toString()).putExtra("INAPP_DATA_SIGNATURE", "test-signature"));
            } catch (JSONException e) {
                // put declares JSONException, which pay cannot throw, so it is wrapped.
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Kept so that buyWith can read the purchase screen result of the service it bound.
     */
    private PlayBillingService billing;
    private ActivityPublishApartment wizard;
    /**
     * Kept so that a test can hand the plan screen's result back to the wizard for this same
     * request.
     */
    private ShadowActivity.IntentForResult planRequest;

    @Before
    public void openPlanFromStepFour() {
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkCountryIso("il");
        PrirovelAsyncHttpResponseHandler h = new PrirovelAsyncHttpResponseHandler(app, false, "");
        PrirovelClientUsage.login("fb-token-dana", app, h);
        waitUntil(() -> h.data != null);
        PrirovelSpHelper.saveString("me", h.data.toString());

        ActivityMyApartments my = Robolectric.buildActivity(ActivityMyApartments.class).setup().get();
        ListView lv = (ListView) my.findViewById(R.id.lv);
        waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
        lv.getAdapter().getView(0, null, lv).performClick();
        wizard = Robolectric.buildActivity(ActivityPublishApartment.class, shadowOf(my).getNextStartedActivity()).setup().get();
        wizard.vpPager.setCurrentItem(wizard.STEP4);
        shadowOf(Looper.getMainLooper()).idle();
        // On step 4, btn2 starts the plan screen for a result.
        wizard.adapterViewPager.getRegisteredFragment(wizard.STEP4).getView().findViewById(R.id.btn2).performClick();
        planRequest = shadowOf(wizard).getNextStartedActivityForResult();
        assertEquals(ActivityPurchasePlan.class.getName(), planRequest.intent.getComponent().getClassName());
    }

    private ActivityPurchasePlan buyWith(PlayBillingService service, boolean rotated) {
        billing = service;
        // Maps the store's bind intent to the given service instance, so a bind from the plan
        // screen reaches that stub.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(PlayBillingService.BIND_ACTION).setPackage(PlayBillingService.STORE_PACKAGE),
                new ComponentName(PlayBillingService.STORE_PACKAGE, PlayBillingService.class.getName()), service);
        ActivityController<ActivityPurchasePlan> screen = Robolectric.buildActivity(ActivityPurchasePlan.class, planRequest.intent).setup();
        // recreate destroys and rebuilds the activity, and get() after it returns the new
        // instance.
        if (rotated) screen.recreate();
        ActivityPurchasePlan p = screen.get();
        TextView price = (TextView) p.findViewById(R.id.tv_plan_price);
        // The price comes from the bound service after setup, hence the wait.
        waitUntil(() -> price.getText().toString().equals("₪65"));
        // ₪65 over 20 days is 3.25 a day, shown as "₪3.2".
        assertEquals("₪3.2 per day", ((TextView) p.findViewById(R.id.tv_plan_price_per_day)).getText().toString());
        assertEquals(p.getString(R.string.publish_plan_days, 20), ((TextView) p.findViewById(R.id.tv_days_up)).getText().toString());
        p.findViewById(R.id.btn_buy).performClick();
        ShadowActivity.IntentSenderRequest req = shadowOf(p).getLastIntentSenderRequest();
        assertEquals(1001, req.requestCode);
        ActivityResult store = billing.purchaseScreenResult();
        // No real purchase screen runs, so its result is handed to the plan screen by hand with
        // the request code it used.
        p.onActivityResult(req.requestCode, store.getResultCode(), store.getResultData());
        return p;
    }

    private JSONObject apartmentOnServer() throws JSONException {
        PrirovelAsyncHttpResponseHandler h = new PrirovelAsyncHttpResponseHandler(app, false, "");
        PrirovelClientUsage.getApartments(h);
        waitUntil(() -> h.data != null);
        return h.data.getJSONArray("user_apartments").getJSONObject(0);
    }

    @Test
    public void unpaidPurchaseRecordsNoPlan() throws Exception {
        // The base stub does not pay: the screen stays open and the server records no plan.
        ActivityPurchasePlan p = buyWith(new PlayBillingService(app), false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(p.isFinishing());
        assertFalse(apartmentOnServer().has("plan"));
    }

    @Test
    public void paidPurchaseShowsTheActivePlanOnStepFour() throws Exception {
        ActivityPurchasePlan p = buyWith(new PaidBillingService(app), false);
        waitUntil(p::isFinishing);
        assertTrue(apartmentOnServer().has("plan"));
        // Sends the plan screen's result to the wizard for the request it started; step 4 then
        // shows the active plan.
        shadowOf(wizard).receiveResult(planRequest.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        TextView instruction = (TextView) wizard.adapterViewPager.getRegisteredFragment(wizard.STEP4).getView().findViewById(R.id.tv_pay_instruction);
        // The date pattern accepts one or more digits for the day and the month and four for the
        // year, in either order.
        assertTrue(instruction.getText().toString(), instruction.getText().toString().matches("Your plan is active until \\d+/\\d+/\\d{4}\\. Extend it:"));
    }

    @Test
    public void paidPurchaseAfterARotationIsRecorded() throws Exception {
        ActivityPurchasePlan p = buyWith(new PaidBillingService(app), true);
        waitUntil(p::isFinishing);
        assertTrue(apartmentOnServer().has("plan"));
    }
}
