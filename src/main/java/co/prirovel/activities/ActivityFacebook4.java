/*
 * Handles Facebook sign-in and Facebook link sharing for the screens that extend it, then trades
 * the Facebook token for an app session. loginFB starts the Facebook login and fetches the Graph
 * "me" profile, then calls loginToPrirovel. That method posts the token to the server, stores the
 * returned user JSON as "me", sends analytics, registers the saved push token if there is one, and
 * opens the apartments list. publishFeedDialog shows a share dialog and reports its outcome with a
 * toast and an analytics event. Both flows put their CallbackManager in the shared static field
 * that onActivityResult forwards to, so only the flow started last receives results.
 */
package co.prirovel.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import co.prirovel.PrirovelApplication;
import co.prirovel.R;
import co.prirovel.activities.apartments.lists.ActivityApartmentsFromHunt;
import co.prirovel.entities.Me;
import co.prirovel.helpers.PrirovelSpHelper;
import co.prirovel.http.PrirovelAsyncHttpResponseHandler;
import co.prirovel.http.PrirovelClient;
import co.prirovel.http.PrirovelClientUsage;
import co.prirovel.utils.Alerter;
import co.prirovel.utils.AnalyticsUtil;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class ActivityFacebook4 extends ActivityBase {
    /**
     * Static and replaced by each call to loginFB or publishFeedDialog. While it is still null,
     * onActivityResult does not forward anything.
     */
    public static CallbackManager callbackmanager;

    public boolean loginRequested = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Logs a base64 SHA digest of each signing certificate under the "KeyHash:" tag. A missing
        // package or digest algorithm is swallowed and startup carries on.
        PackageInfo info;
        try {
            info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md;
                md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (NoSuchAlgorithmException e) {
        }

        // Initializes the Facebook SDK after super.onCreate. The login and share calls below rely
        // on this having run.
        FacebookSdk.sdkInitialize(getApplicationContext());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)   {
        super.onActivityResult(requestCode, resultCode, data);
        if (callbackmanager != null) {
            // Forwarding the result fires the Facebook login or share callback registered on this
            // manager. Without it, neither flow would report back.
            callbackmanager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void onClickLogin() {
        loginFB();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected void loginFB() {
        // A fresh manager is created each time, so callbacks from an earlier login or share
        // attempt are no longer routed through onActivityResult.
        callbackmanager = CallbackManager.Factory.create();
        // Asks for email, public profile and friends read permissions. The callback is registered
        // right after this, on the manager that onActivityResult forwards to.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "public_profile", "user_friends"));
        LoginManager.getInstance().registerCallback(callbackmanager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The Graph profile response is not read. Its completion only triggers the server
                // login with the SDK's current token, and any exception from that login is
                // printed, not thrown.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        try {
                            loginToPrirovel(AccessToken.getCurrentAccessToken());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                request.executeAsync();
            }

            // A cancel is only logged, and errors are ignored, so the user stays on this screen
            // with no message.
            @Override public void onCancel() {
                Log.v("LoginActivity", "cancel");
            }

            @Override public void onError(FacebookException exception) {
            }
        });
    }

    /**
     * Sends the Facebook token to the server and, on success, stores the session and moves on. A
     * null token, a null token string or an empty string sends no request and shows no message.
     */
    public void loginToPrirovel(final AccessToken at) {
        if (at != null && at.getToken() != null && !at.getToken().equals("")) {
            PrirovelClientUsage.login(at.getToken(), ActivityFacebook4.this, new PrirovelAsyncHttpResponseHandler(ActivityFacebook4.this, true, getString(R.string.just_a_min)) {
                @Override
                public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
                    // After the base handling, this logs an AppsFlyer "Login Fail" event with an
                    // empty value map. It then shows an alert whose button restarts the whole
                    // Facebook login rather than re-posting the token.
                    super.onFailure(statusCode, headers, responseBody, error);

                    Map<String, Object> eventValue = new HashMap<String, Object>();
                    AppsFlyerLib.trackEvent(ActivityFacebook4.this, "Login Fail", eventValue);

                    new Alerter(ActivityFacebook4.this).alert(getString(R.string.no_connection), getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            loginFB();
                        }
                    });
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    super.onSuccess(statusCode, headers, responseBody);

                    try {
                        // requestCode and data come from the handler's base class and are read
                        // only after super.onSuccess has run. Any code other than HTTP_SUCCESS
                        // leaves the user here with nothing stored.
                        if (requestCode == PrirovelClient.HTTP_SUCCESS) {
                            JSONObject joUser = data.getJSONObject("user");
                            // The Facebook token is written into the "user" object, so the stored
                            // "me" record carries it.
                            joUser.put("access_token", at.getToken());

                            // response_code is dropped before saving, so the stored JSON holds
                            // only the payload.
                            data.remove("response_code");

                            PrirovelSpHelper.saveString("me", data.toString());

                            // Me is rebuilt from the string that was just stored, so it matches
                            // what later loads of "me" will read.
                            Me me = new Me(PrirovelSpHelper.loadString("me"));

                            PrirovelApplication application = (PrirovelApplication) PrirovelApplication.getAppContext();
                            Tracker t = application.getTracker();
                            t.send(new HitBuilders.EventBuilder().
                                    setCategory("Android Login With ID Success").
                                    setAction("Login With ID Success").
                                    build());

                            // The Mixpanel identify and the MD5-hashed email for AppsFlyer have
                            // their own try block, so a failure there does not stop the rest of
                            // the login.
                            try {
                                ((PrirovelApplication) getApplicationContext()).getmMixpanel().identify( "" + Me.getInstance().getId());
                                AppsFlyerLib.setUserEmails(AppsFlyerProperties.EmailsCryptType.MD5, Me.getInstance().getEmail());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            JSONObject props = new JSONObject();
                            props.put("Login With ID Success", "");
                            ((PrirovelApplication) getApplicationContext()).getmMixpanel().track("Android Login With ID Success", props);

                            // The device is registered only when a push token is already saved
                            // under "token". The call is not awaited, so the next screen opens
                            // anyway. A successful reply stores the device JSON under "device".
                            String token = PrirovelSpHelper.loadString("token");
                            if (token != null && !token.isEmpty()) {
                                PrirovelClientUsage.registerDevice(token, "firebase", ActivityFacebook4.this, new PrirovelAsyncHttpResponseHandler(ActivityFacebook4.this, false, "") {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                        super.onSuccess(statusCode, headers, responseBody);

                                        if (requestCode == PrirovelClient.HTTP_SUCCESS) {
                                            try {
                                                PrirovelSpHelper.saveString("device", data.getJSONObject("device").toString());
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    }
                                });
                            }

                            // The AppsFlyer "Login Success" event carries the user id as a string,
                            // for example "User ID" -> "42".
                            Map<String, Object> eventValue = new HashMap<String, Object>();
                            if (me != null) {
                                eventValue.put("User ID", "" + me.getId());
                            }
                            AppsFlyerLib.trackEvent(ActivityFacebook4.this, "Login Success", eventValue);

                            // Opens the apartments list without finishing this activity, so the
                            // back button returns here.
                            startActivity(new Intent(ActivityFacebook4.this, ActivityApartmentsFromHunt.class));
                        }
                    } catch (Exception ex) {
                        // An exception anywhere above, such as a missing "user" object, is printed
                        // and skips the remaining steps, including opening the next screen.
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Shows a Facebook link-share dialog. Mode 1 uses the general share texts and mode 2 the
     * found-apartment texts; any other mode shows nothing. The saved country picks the link:
     * "Israel" and "United States" each have their own resource, and any other or missing country
     * leaves the link as an empty string.
     */
    public void publishFeedDialog(int mode) {
        String link = "";

        String country = PrirovelSpHelper.loadString("country");

        if (country != null && !country.equals("")) {
            if (country.equals("Israel")) {
                link = getString(R.string.fb_share_link_israel);
            } else if (country.equals("United States")) {
                link = getString(R.string.fb_share_link_usa);
            }
        }

        // Replaces the shared manager, so the share result, not an earlier login, is delivered
        // through onActivityResult.
        callbackmanager = CallbackManager.Factory.create();

        ShareDialog shareDialog = new ShareDialog(this);
        if (mode == 1) {
            ShareContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(link))
                    .setContentTitle(getString(R.string.fb_share_caption))
                    .setContentDescription(
                            getString(R.string.fb_share_description))
                    .build();
            shareDialog.show(content);
            // The outcome reaches this callback through onActivityResult and the manager created
            // above. Each outcome records its own analytics event and shows a toast: long on
            // success, short on cancel or error.
            shareDialog.registerCallback(callbackmanager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    AnalyticsUtil.recordEvent("FB Share Menu Success");
                    Toast.makeText(getApplicationContext(), getString(R.string.fb_share_success), Toast.LENGTH_LONG).show();
                }
                @Override
                public void onCancel() {
                    AnalyticsUtil.recordEvent("FB Share Menu Canceled Button");
                    Toast.makeText(getApplicationContext(), getString(R.string.fb_share_canceled), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(FacebookException e) {
                    AnalyticsUtil.recordEvent("FB Share Menu Error");
                    Toast.makeText(getApplicationContext(), getString(R.string.fb_share_fail), Toast.LENGTH_SHORT).show();
                }
            });
        } else if (mode == 2) {
            ShareContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(link))
                    .setContentTitle(getString(R.string.fb_found_apartment_caption))
                    .setContentDescription(
                            getString(R.string.fb_found_apartment_description))
                    .build();
            shareDialog.show(content);
            // Handled the same way as mode 1, but the event names say "Found Apartment".
            shareDialog.registerCallback(callbackmanager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    AnalyticsUtil.recordEvent("FB Share Found Apartment Success");
                    Toast.makeText(getApplicationContext(), getString(R.string.fb_share_success), Toast.LENGTH_LONG).show();
                }
                @Override
                public void onCancel() {
                    AnalyticsUtil.recordEvent("FB Share Found Apartment Canceled Button");
                    Toast.makeText(getApplicationContext(), getString(R.string.fb_share_canceled), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(FacebookException e) {
                    AnalyticsUtil.recordEvent("FB Share Found Apartment Error");
                    Toast.makeText(getApplicationContext(), getString(R.string.fb_share_fail), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
