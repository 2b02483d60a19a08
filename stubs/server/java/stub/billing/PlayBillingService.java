/*
 * Stand-in for the Play Store's in-app billing service (IInAppBillingService, v3), a host program on a
 * phone that cannot run here. The test host binds it for the intent the app binds. It answers the
 * catalogue's product details, hands out a buy intent for the Store's purchase screen, and that screen
 * answers unpaid: the user leaves it without a purchase.
 */
package stub.billing;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayBillingService extends IInAppBillingService.Stub {

    /** The action the app binds to reach the service. */
    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String STORE_PACKAGE = "com.android.vending";

    static final int RESULT_OK = 0;
    static final int RESULT_USER_CANCELED = 1;
    static final int RESULT_ITEM_UNAVAILABLE = 4;
    static final int RESULT_DEVELOPER_ERROR = 5;

    /** The products the app's publisher set up in the Store: id to price in micros of its currency. */
    private final Map<String, Long> catalogue = new LinkedHashMap<>();
    private final String currency = "ILS";
    private final Context context;
    private String pendingSku;
    private String pendingPayload;

    public PlayBillingService(Context context) {
        this.context = context;
        catalogue.put("plan1", 45000000L);
        catalogue.put("plan2", 65000000L);
        catalogue.put("plan3", 85000000L);
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle answer = new Bundle();
        ArrayList<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (apiVersion < 3 || !"inapp".equals(type) || skus == null) {
            answer.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
            return answer;
        }
        ArrayList<String> details = new ArrayList<>();
        try {
            for (String sku : skus) {
                Long micros = catalogue.get(sku);
                if (micros == null) continue;
                JSONObject jo = new JSONObject();
                jo.put("productId", sku);
                jo.put("type", type);
                jo.put("price_amount_micros", String.valueOf(micros));
                jo.put("price_currency_code", currency);
                jo.put("price", currency + " " + (micros / 1000000.0));
                details.add(jo.toString());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        if (apiVersion < 3 || !"inapp".equals(type)) {
            answer.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
            return answer;
        }
        if (!catalogue.containsKey(sku)) {
            answer.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
            return answer;
        }
        pendingSku = sku;
        pendingPayload = developerPayload;
        Intent purchaseScreen = new Intent("com.android.vending.billing.PURCHASE").setPackage(STORE_PACKAGE)
                .putExtra("sku", sku).putExtra("package", packageName);
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, sku.hashCode(), purchaseScreen, PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    /** What the Store's purchase screen hands back to the activity that started the buy intent. */
    public Instrumentation.ActivityResult purchaseScreenResult() {
        String sku = pendingSku;
        pendingSku = null;
        return pay(sku, pendingPayload);
    }

    /** The payment step of the purchase screen: here nothing is paid. */
    protected Instrumentation.ActivityResult pay(String sku, String developerPayload) {
        return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", RESULT_USER_CANCELED));
    }
}
