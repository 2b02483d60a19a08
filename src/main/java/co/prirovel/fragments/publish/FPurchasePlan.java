/*
 * Shows the details of one paid listing plan and lets the user buy it through the Google Play
 * in-app billing service. onCreateView finds the views, then onActivityCreated fills them from the
 * "plan" argument with built-in prices, wires the buy button and binds to the billing service.
 * When the service connects, MoneyOperation fetches the store's product details in the background
 * and overwrites the price texts with the store price. mService is shared by the button, the
 * connection callback and the background task, and stays null until the connection arrives;
 * onDestroy unbinds it.
 */
package co.prirovel.fragments.publish;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import co.prirovel.R;
import co.prirovel.entities.Apartment;
import co.prirovel.helpers.PrirovelSpHelper;
import co.prirovel.utils.AnalyticsUtil;
import co.prirovel.utils.views.PrirovelTextView;
import co.prirovel.utils.views.PrirovelTextViewBold;

import com.android.vending.billing.IInAppBillingService;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONObject;

public class FPurchasePlan extends FPublishBase {
    private static final int REQUEST_CODE = 999;
    private static final int BUY_SUCCESS = 1001;
	/**
	 * Billing API version passed to both getBuyIntent and getSkuDetails.
	 */
	public static final int API_VERSION = 3;

	/**
	 * Built-in prices and durations shown before, or instead of, the store's prices; the
	 * price-per-day values are not derived from price and days.
	 */
	private static final int PLAN1_PRICE = 40;
	private static final int PLAN1_DAYS_UP = 10;
	private static final int PLAN1_PRICE_PER_DAY = 2;
	private static final int PLAN2_PRICE = 60;
	private static final int PLAN2_DAYS_UP = 20;
	private static final int PLAN2_PRICE_PER_DAY = 2;
	private static final int PLAN3_PRICE = 80;
	private static final int PLAN3_DAYS_UP = 40;
	private static final int PLAN3_PRICE_PER_DAY = 2;

    /**
     * Set only in onServiceConnected and cleared on disconnect, so it is null until the binding
     * completes.
     */
    IInAppBillingService mService;
    ServiceConnection mServiceConn;
    /**
     * Product query built in onServiceConnected; MoneyOperation reads it, so it must be filled
     * before that task starts.
     */
    Bundle querySkus;
	ArrayList<String> skuList;
	//Your RSA public key
	String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	/**
	 * Store product ids, used both to match the "plan" argument and as the ids sent to and
	 * returned by the billing service.
	 */
	String PLAN1 = "plan1";
	String PLAN2 = "plan2";
	String PLAN3 = "plan3";
	String plan;
	/**
	 * Read from shared preferences; "Israel" selects shekel strings, any other non-empty value
	 * selects dollar strings, and null or empty leaves both price views unset.
	 */
	String country = "";

	PrirovelTextViewBold tvPlanPrice;
	PrirovelTextView tvPlanPricePerDay;
	PrirovelTextView tvDaysUp;
	PrirovelTextView tvImmediate;
	PrirovelTextView tvBump;
	PrirovelTextView tvExtraNotification;
	Button btnBuy;
	RelativeLayout rlParent;
	Apartment apartment;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Runs after onCreateView, so every view field is already assigned here.
		country = PrirovelSpHelper.loadString("country");

		//get apartment data and plan
		apartment = getArguments().getParcelable("apartment");
		plan = getArguments().getString("plan");

		// A null or unrecognised plan leaves all plan texts and backgrounds as inflated, but the
		// buy button and service binding below are still set up.
		if (plan != null) {
			if (plan.equals(PLAN1)) {
				
				if (country != null && !country.equals("")) {
					if (country.equals("Israel")){
						tvPlanPrice.setText(String.format(getString(R.string.publish_plan_price_nis), PLAN1_PRICE));
						tvPlanPricePerDay.setText(String.format(getString(R.string.publish_plan_price_per_day_nis), PLAN1_PRICE_PER_DAY));
					} else {
						tvPlanPrice.setText(String.format(getString(R.string.publish_plan_price_usd), PLAN1_PRICE));
						tvPlanPricePerDay.setText(String.format(getString(R.string.publish_plan_price_per_day_usd), PLAN1_PRICE_PER_DAY));
					}
				}

				tvDaysUp.setText(String.format(getString(R.string.publish_plan_days), PLAN1_DAYS_UP));
				tvBump.setText(R.string.publish_plan1_expl1);
				tvExtraNotification.setText(R.string.publish_plan1_expl2);
				btnBuy.setText(getString(R.string.publish_purchase) + " " + getString(R.string.publish_plan1_advanced));
				btnBuy.setBackgroundResource(R.drawable.draw_pay1);
				rlParent.setBackgroundResource(R.drawable.draw_pay1_bg);
				
			} else if (plan.equals(PLAN2)) {
				
				if (country != null && !country.equals("")) {
					if (country.equals("Israel")){
						tvPlanPrice.setText(String.format(getString(R.string.publish_plan_price_nis), PLAN2_PRICE));
						tvPlanPricePerDay.setText(String.format(getString(R.string.publish_plan_price_per_day_nis), PLAN2_PRICE_PER_DAY));
					} else {
						tvPlanPrice.setText(String.format(getString(R.string.publish_plan_price_usd), PLAN2_PRICE));
						tvPlanPricePerDay.setText(String.format(getString(R.string.publish_plan_price_per_day_usd), PLAN2_PRICE_PER_DAY));
					}
				}

				tvDaysUp.setText(String.format(getString(R.string.publish_plan_days), PLAN2_DAYS_UP));
				tvBump.setText(R.string.publish_plan2_expl1);
				tvExtraNotification.setText(R.string.publish_plan2_expl2);
				btnBuy.setText(getString(R.string.publish_purchase) + " " + getString(R.string.publish_plan2_premium));
				btnBuy.setBackgroundResource(R.drawable.draw_pay2);
				rlParent.setBackgroundResource(R.drawable.draw_pay2_bg);
			} else if (plan.equals(PLAN3)) {
				
				if (country != null && !country.equals("")) {
					if (country.equals("Israel")){
						tvPlanPrice.setText(String.format(getString(R.string.publish_plan_price_nis), PLAN3_PRICE));
						tvPlanPricePerDay.setText(String.format(getString(R.string.publish_plan_price_per_day_nis), PLAN3_PRICE_PER_DAY));
					} else {
						tvPlanPrice.setText(String.format(getString(R.string.publish_plan_price_usd), PLAN3_PRICE));
						tvPlanPricePerDay.setText(String.format(getString(R.string.publish_plan_price_per_day_usd), PLAN3_PRICE_PER_DAY));
					}
				}

				tvDaysUp.setText(String.format(getString(R.string.publish_plan_days), PLAN3_DAYS_UP));
				tvBump.setText(R.string.publish_plan3_expl1);
				tvExtraNotification.setText(R.string.publish_plan3_expl2);
				btnBuy.setText(getString(R.string.publish_purchase) + " " + getString(R.string.publish_plan3_super));
				btnBuy.setBackgroundResource(R.drawable.draw_pay3);
				rlParent.setBackgroundResource(R.drawable.draw_pay3_bg);
			}
		}
		
		btnBuy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// "inapp" marks a one-time product and the empty string is the developer
					// payload; the product id is whichever plan this screen shows.
					Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, getActivity().getPackageName(), plan, "inapp", "");
						PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
						// Started from the hosting activity with request code 1001, so the
						// purchase result goes to that activity's onActivityResult, not to this
						// fragment.
						getActivity().startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0),Integer.valueOf(0));
						// Logged only after the purchase screen launches; any exception above
						// skips it and is just printed.
						AnalyticsUtil.recordEvent(plan +  " purchase try");

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		
		//bind the service
    	mServiceConn = new ServiceConnection() {
    	   @Override
	       public void onServiceDisconnected(ComponentName name) {
    		   mService = null;
	       }

    	   @Override
	       public void onServiceConnected(ComponentName name, IBinder service) {
    		   // Turns the raw binder into the billing interface used by the click handler and
    		   // MoneyOperation.
    		   mService = IInAppBillingService.Stub.asInterface(service);
    		   //get products and market date
    		   try {
	    		   skuList = new ArrayList<String> ();
	    		   skuList.add(PLAN1);
	    		   skuList.add(PLAN2);
				   skuList.add(PLAN3);

	    		   querySkus = new Bundle();
	    		   querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
 				   // getSkuDetails is a blocking remote call, so it runs on a background thread
 				   // rather than in this main-thread callback.
 				   new MoneyOperation().execute();

    		   } catch(Exception ex) {
    			   ex.printStackTrace();
    		   }
	       }
    	};

    	Intent serviceIntent =
    	new Intent("com.android.vending.billing.InAppBillingService.BIND");
    	// Restricting the intent to the Play Store package makes the bind target that app's
    	// billing service explicitly.
    	serviceIntent.setPackage("com.android.vending");
    	getActivity().bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * Fetches store details for all plans off the main thread, then updates the price views on the
	 * main thread for the shown plan only.
	 */
	private class MoneyOperation extends AsyncTask<String, Void, ArrayList<String>> {
        @Override
        protected void onPreExecute() { }
        
        @Override
        protected ArrayList<String> doInBackground(String... params) {
            try {
                Bundle skuDetails = mService.getSkuDetails(API_VERSION, getActivity().getPackageName(),"inapp", querySkus);
                int response = skuDetails.getInt("RESPONSE_CODE");
                // A response code of 0 means the query succeeded; any other code falls through to
                // null.
                if (response == 0) {
                    ArrayList<String> response_list = skuDetails.getStringArrayList("DETAILS_LIST");
                    return response_list;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Null tells onPostExecute to keep the built-in prices.
            return null;
        }
        
        @Override
        protected void onProgressUpdate(Void... progress) {}
        
        @Override
        protected void onPostExecute(ArrayList<String> result) {
            // Nothing changes when the query failed, so the built-in prices set in
            // onActivityCreated remain.
            if (result != null) {
                try {
                    for(String res: result) {
                        JSONObject object = new JSONObject(res);
                        String sku = object.getString("productId");
						// Details for the other plans are returned too but ignored.
						if (sku.equals(plan)) {
							//take the amount from micros
							String pricemicros = object.optString("price_amount_micros");
							if (pricemicros != null) {
								// Micros are millionths of the currency unit, so a dot is inserted
								// six digits from the end: "40000000" becomes "40.000000", which
								// parses to 40.0.
								String micros = new StringBuilder(pricemicros).insert(pricemicros.length()-6,".").toString();
								double mpricemicros = Double.parseDouble(micros);
								String pricerounded = "";
								DecimalFormat df = new DecimalFormat();
								// With one fraction digit at most, 40.0 formats as "40" and 37.5
								// stays "37.5".
								df.setMaximumFractionDigits(1);
								pricerounded = df.format(mpricemicros);

								if (country != null && !country.equals("")) {
									if (country.equals("Israel")){
										// The formatted price is parsed as an int; a value with a
										// fraction part throws here, the exception is printed, and
										// the rest of the loop is abandoned.
										tvPlanPrice.setText(String.format(getString(R.string.publish_plan_price_nis), Integer.parseInt(pricerounded)));
										String roundpernight = "";
										if (sku.equals(PLAN1)) {
											// Divisors 10, 20 and 40 match the days each plan
											// stays up; for a price of 40 on plan1 this gives 40 /
											// 10 = "4".
											roundpernight = df.format(Double.parseDouble(pricerounded) / 10);
										} else if (sku.equals(PLAN2)) {
											roundpernight = df.format(Double.parseDouble(pricerounded) / 20);
										} else if (sku.equals(PLAN3)) {
											roundpernight = df.format(Double.parseDouble(pricerounded) / 40);
										}
										// The per-day value is passed as a formatted string,
										// unlike the built-in path, which passes an int.
										tvPlanPricePerDay.setText(String.format(getString(R.string.publish_plan_price_per_day_nis), roundpernight));
									} else {
										// Same computation as the shekel branch above, with the
										// dollar string resources.
										tvPlanPrice.setText(String.format(getString(R.string.publish_plan_price_usd), Integer.parseInt(pricerounded)));
										String roundpernight = "";
										if (sku.equals(PLAN1)) {
											roundpernight = df.format(Double.parseDouble(pricerounded) / 10);
										} else if (sku.equals(PLAN2)) {
											roundpernight = df.format(Double.parseDouble(pricerounded) / 20);
										} else if (sku.equals(PLAN3)) {
											roundpernight = df.format(Double.parseDouble(pricerounded) / 40);
										}
										tvPlanPricePerDay.setText(String.format(getString(R.string.publish_plan_price_per_day_usd), roundpernight));
									}
								}
							}
						}
                    }
                } catch (Exception ex) {
                	ex.printStackTrace();
                }
            }
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    // The connection is created in onActivityCreated, so it is null only if the fragment is
	    // destroyed before that; unbinding also releases the billing service.
	    if (mServiceConn != null) {
		    getActivity().unbindService(mServiceConn);
	    }
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only inflates and looks up views; their content depends on the arguments and is filled
		// in onActivityCreated.
		View v = inflater.inflate(R.layout.f_purchase_plan, container, false);  
		tvPlanPrice = (PrirovelTextViewBold) v.findViewById(R.id.tv_plan_price);
		tvPlanPricePerDay = (PrirovelTextView) v.findViewById(R.id.tv_plan_price_per_day);
		tvDaysUp = (PrirovelTextView) v.findViewById(R.id.tv_days_up);
		tvImmediate = (PrirovelTextView) v.findViewById(R.id.tv_immediate);
		tvBump = (PrirovelTextView) v.findViewById(R.id.tv_bump);
		tvExtraNotification = (PrirovelTextView) v.findViewById(R.id.tv_extra_notification);
		btnBuy = (Button) v.findViewById(R.id.btn_buy);
		rlParent = (RelativeLayout) v.findViewById(R.id.rl_parent);
		return v;
	}


}
