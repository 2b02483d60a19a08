/*
 * Hosts the plan purchase screen: onCreate adds a single FPurchasePlan fragment to the content
 * layout and passes it the "plan" and "apartment" intent extras as arguments. When the BUY_SUCCESS
 * request returns OK, onActivityResult sends the in-app purchase data and signature, with the
 * apartment id, to the server through PrirovelClientUsage.addPlanToApartment. When the server
 * answers and the handler's requestCode is 0, the activity hands the apartment back to its caller
 * with RESULT_OK and finishes. The apartment field that supplies the id is filled in onCreate from
 * the intent, also when a recreated activity keeps its restored fragment.
 */
package co.prirovel.activities.publish;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.prirovel.PrirovelConstants;
import co.prirovel.R;
import co.prirovel.activities.ActivityBase;
import co.prirovel.entities.Apartment;
import co.prirovel.entities.FragmentWrapper;
import co.prirovel.entities.Me;
import co.prirovel.fragments.publish.FPurchasePlan;
import co.prirovel.http.PrirovelAsyncHttpResponseHandler;
import co.prirovel.http.PrirovelClientUsage;
import co.prirovel.singletons.FragmentFactory;
import co.prirovel.singletons.GsonWrapper;
import co.prirovel.utils.AnalyticsUtil;

import org.apache.http.Header;
import org.json.JSONObject;

public class ActivityPurchasePlan extends ActivityBase {
    /**
     * Request code whose OK result carries the RESPONSE_CODE, INAPP_PURCHASE_DATA and
     * INAPP_DATA_SIGNATURE extras read in onActivityResult.
     */
    private static final int BUY_SUCCESS = 1001;
    private static final int REQUEST_CODE = 999;
    Me me;
    Apartment apartment;
    String plan = "";

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so no options menu items appear here.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                consumed = true;
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_my_apartments);
        me = Me.getInstance();
        setupToolbar();
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    default:
                        break;
                }
                return true;
            }
        });
        TextView tv_title = (TextView) toolbar.findViewById(R.id.tv_title);
        tv_title.setText(R.string.publish_plan_purchase);

        RelativeLayout rl_parent = (RelativeLayout) findViewById(R.id.rl_content);
        // The fragment is first looked up by tag, so after recreation the restored fragment is
        // kept rather than a second one being added.
        FPurchasePlan f = (FPurchasePlan) getSupportFragmentManager().findFragmentByTag(PrirovelConstants.F_PURCHASE_PLAN);
        plan = getIntent().getStringExtra("plan");
        apartment = getIntent().getParcelableExtra("apartment");
        if (f == null) {
            FragmentWrapper fw = FragmentFactory.getInstance().getFragment(PrirovelConstants.F_PURCHASE_PLAN, null);

            Bundle bundle = new Bundle();
            bundle.putString("plan", plan);
            bundle.putParcelable("apartment", apartment);
            // Arguments are set before the transaction commits, while the fragment is not yet
            // attached.
            fw.getFragment().setArguments(bundle);

            getSupportFragmentManager().beginTransaction().replace(rl_parent.getId(), fw.getFragment(), fw.getTheTag()).commit();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case BUY_SUCCESS:
                if (resultCode == RESULT_OK) {
                    try {
                        int responseCode2 = data.getIntExtra("RESPONSE_CODE", 0);
                        String purchaseData2 = data.getStringExtra("INAPP_PURCHASE_DATA");
                        String dataSignature2 = data.getStringExtra("INAPP_DATA_SIGNATURE");
                        if (resultCode == RESULT_OK) {
                            try {
                                JSONObject jo = new JSONObject(purchaseData2);
                                final String sku = jo.getString("productId");


                                // The raw purchase JSON and its signature are sent with the
                                // apartment id; the handler is built with the just_a_min progress
                                // text.
                                PrirovelClientUsage.addPlanToApartment(String.valueOf(apartment.getId()), purchaseData2, dataSignature2, new PrirovelAsyncHttpResponseHandler(this, true, getString(R.string.just_a_min)) {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                        super.onSuccess(statusCode, headers, response);
                                        // Only when the handler's requestCode is 0 is the
                                        // apartment returned and the activity closed; any other
                                        // value leaves it open.
                                        if (this.requestCode == 0) {
                                            try {
                                                ActivityPurchasePlan.this.apartment = GsonWrapper.getInstance().fromJson(data.getJSONObject("apartment").toString(), Apartment.class);
                                                Intent returnIntent = new Intent();
                                                returnIntent.putExtra("apartment", ActivityPurchasePlan.this.apartment);
                                                ActivityPurchasePlan.this.setResult(RESULT_OK, returnIntent);
                                                ActivityPurchasePlan.this.finish();
                                                AnalyticsUtil.recordEvent(sku + " purchase server notify success");
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
                                // This event is recorded here whatever the server later answers;
                                // the server outcome is logged separately in onSuccess.
                                AnalyticsUtil.recordEvent(sku + " purchase google success");

                            } catch (Exception e) {
                                // A purchase payload that fails to parse, or that lacks productId,
                                // ends here and is logged with the plan field's value.
                                e.printStackTrace();
                                AnalyticsUtil.recordEvent(plan + " google purchase exception");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                break;
        }

        // The base class still sees every result, including a handled purchase.
        super.onActivityResult(requestCode, resultCode, data);

    }
}
