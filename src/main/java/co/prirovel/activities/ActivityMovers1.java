/*
 * Runs a multi-step movers-quote wizard. Step fragments are swapped inside one container, and the
 * quote being built lives in this activity's public fields, which the IMoversQuotes update methods
 * write into. move(from, to) is the single navigation path: going back only swaps the fragment,
 * while most forward steps first send a RequestQuote built from all those fields and swap only
 * when the server replies with success. A successful send into step 2 stores the returned bid
 * request id in quoteId, and sends built after that carry it. Place and camera results arrive
 * through onActivityResult and are handed to the matching step fragment, if it is attached.
 */
package co.prirovel.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.prirovel.PrirovelConstants;
import co.prirovel.R;
import co.prirovel.activities.apartments.lists.ActivityApartmentsFromHunt;
import co.prirovel.entities.BidRequest;
import co.prirovel.entities.FragmentWrapper;
import co.prirovel.entities.PrirovelImage;
import co.prirovel.entities.Me;
import co.prirovel.entities.Place;
import co.prirovel.fragments.movers.FMoversStep1;
import co.prirovel.fragments.movers.FMoversStep2;
import co.prirovel.fragments.movers.FMoversStep3;
import co.prirovel.fragments.movers.FMoversStep4;
import co.prirovel.fragments.movers.FMoversStep5;
import co.prirovel.fragments.movers.FMoversStepBase;
import co.prirovel.helpers.PrirovelSpHelper;
import co.prirovel.http.PrirovelAsyncHttpResponseHandler;
import co.prirovel.http.PrirovelClient;
import co.prirovel.http.PrirovelClientUsage;
import co.prirovel.http.requests.RequestQuote;
import co.prirovel.interfaces.IMoversQuotes;
import co.prirovel.singletons.FragmentFactory;
import co.prirovel.singletons.GsonWrapper;
import co.prirovel.utils.Alerter;
import co.prirovel.utils.AnalyticsUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * toolbar, setupToolbar and getCorrectlyOrientedImage are not declared here, so they come from
 * ActivityImagesFacebook or its ancestors; the IMoversQuotes overrides below are the entry points
 * that change wizard state.
 */
public class ActivityMovers1 extends ActivityImagesFacebook implements IMoversQuotes {

    // region Variables

    // Trigger-point
    public int mode = -1;

    public List<PrirovelImage> images = new ArrayList<>();

    /**
     * Passed as the last RequestQuote argument on every send; it starts true and nothing in this
     * class changes it.
     */
    public boolean isMoversContact = true;

    /**
     * Floors default to 0 and are sent as strings, so floor 3 goes out as "3"; updateFloors writes
     * them.
     */
    public int floorFrom = 0;
    public int floorTo = 0;
    public boolean isElevatorFrom;
    public boolean isElevatorTo;

    /**
     * Set only from a successful place-selection result (request 999) while step 1 is attached;
     * null until then and passed as is into every RequestQuote.
     */
    public Place placeFrom;
    public Place placeTo;
    public String date;
    public String dateSaved;
    public boolean isFlexibleDate;

    public boolean isAssembly;
    public boolean isPackaging;

    /**
     * Container every step fragment is placed into; onCreate and switchTheFragment both replace
     * its content by id.
     */
    RelativeLayout rlContent;
    FMoversStepBase fMovers = null;

    /**
     * Empty until a successful send into step 2 returns bid_request.id; every RequestQuote is
     * built with the current value, so the first send carries the empty string.
     */
    public String quoteId = "";

    public String phone = "";
    /**
     * Last arguments given to move(), both 0 at start. They are recorded before any request is
     * sent, so they name the requested step rather than the one on screen; onBackPressed checks
     * whether to is 6.
     */
    int from, to;

    /**
     * boxNum and selectedMoveType start at -1 and are sent that way if never updated,
     * selectedMoveType as the string "-1".
     */
    public int boxNum = -1;
    public String note = "";
    public int selectedMoveType = -1;
    /**
     * timeOfDay is the string sent with each quote; updateTimeOfDay stores its int argument in
     * timeOfDaySelection, so the two are kept separately.
     */
    public String timeOfDay = "";
    public int timeOfDaySelection = -1;

    /**
     * Kept in a field so the countdown timer's callbacks in onCreate can call show() again on the
     * same toast.
     */
    Toast toast;

    // endregion

    @Override
    public void onBackPressed() {
        // "to" holds the last step passed to move(); once the wizard reached the success screen
        // (6), back leaves without asking. Before any move it is 0, so the quit prompt shows.
        if (to == 6)
            super.onBackPressed();
        else {
            String strQuit;

            // With no Me instance the male wording is used as the fallback.
            if (Me.getInstance() != null) {
                if(Me.getInstance().isMale())
                   strQuit = getString(R.string.male_quit_movers);
                else
                    strQuit = getString(R.string.female_quit_movers);
            } else
                strQuit = getString(R.string.male_quit_movers);

            // Back never steps back one page: it asks before leaving unless to is 6. Yes leaves,
            // No only closes the dialog.
            new Alerter(this).confirm(getString(R.string.wait_wait_wait), strQuit, getString(R.string.yes), getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Launches in mode 5 or 11 go to ActivityApartmentsFromHunt instead of just
                    // finishing; with CLEAR_TOP, if that activity is already in the task the
                    // activities above it are closed.
                    if (mode == 5 || mode == 11) {
                        Intent intent = new Intent(ActivityMovers1.this, ActivityApartmentsFromHunt.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else
                        ActivityMovers1.super.onBackPressed();
                }

            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }

            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success;

        switch (item.getItemId()) {
            // The toolbar up arrow goes through onBackPressed, so it shows the same quit prompt
            // and leads to the same targets.
            case android.R.id.home:
                onBackPressed();
                success = true;
                break;
            default:
                success = super.onOptionsItemSelected(item);
                break;
        }
        return success;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds menu_movers, whose item_quotes entry is handled by the toolbar listener set up in
        // onCreate.
        getMenuInflater().inflate(R.menu.menu_movers, menu);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_moving_quotes);
        setupToolbar();
        // toolbar must be set up by setupToolbar before the title view is looked up inside it.
        TextView tvTitle = (TextView) toolbar.findViewById(R.id.tv_title);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // item_quotes fetches the user's existing quotes and opens ActivityBids; every item,
        // handled or not, is reported as consumed by returning true.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {

                switch (item.getItemId()) {
                    case R.id.item_quotes: {
                        PrirovelClientUsage.getUserQuotes(new PrirovelAsyncHttpResponseHandler(ActivityMovers1.this, true, getString(R.string.just_a_min)) {

                            @SuppressWarnings("Convert2Diamond")
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                super.onSuccess(statusCode, headers, responseBody);

                                try {
                                    List<BidRequest> bids = new ArrayList<BidRequest>();

                                    // Each element of bid_requests is re-serialized and parsed by
                                    // Gson into a BidRequest in server order; an empty array still
                                    // opens ActivityBids with an empty list, while any JSON error
                                    // is printed and nothing opens.
                                    JSONArray ja = data.getJSONArray("bid_requests");

                                    for (int i = 0; i < ja.length(); i++) {
                                        JSONObject jo = ja.getJSONObject(i);
                                        BidRequest bid = GsonWrapper.getInstance().fromJson(jo.toString(), BidRequest.class);
                                        bids.add(bid);
                                    }

                                    Intent intent = new Intent(ActivityMovers1.this, ActivityBids.class);
                                    // The raw cast holds because bids was created as an ArrayList;
                                    // the elements must be Parcelable for this extra to be
                                    // written.
                                    intent.putParcelableArrayListExtra("bids", (ArrayList) bids);
                                    startActivity(intent);

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                        });
                    }
                    break;
                }


                return true;
            }
        });

        tvTitle.setText(getString(R.string.moving_quotes));

        // A missing extra gives -1, which getWhereFrom reports as From Menu. Mode 5 also shows the
        // dialog below, and modes 5 and 11 change where the quit prompt leads.
        mode = getIntent().getIntExtra("mode", -1);

        String whereFrom = getWhereFrom(mode);
        AnalyticsUtil.recordEventWithExtra("Android Movers Wizard Start", whereFrom);

        if (mode == 5) // Opened from a notification
        {
            String strFound;

            if (Me.getInstance() != null)
            {
                if(Me.getInstance().isMale())
                    strFound = getString(R.string.now_when_you_found_male);
                else
                    strFound = getString(R.string.now_when_you_found_female);
            }
            else
                strFound  = getString(R.string.now_when_you_found_male);

            // Step 1 is added further down whatever the answer, so the wizard sits behind this
            // dialog; declining records an event and leaves for ActivityApartmentsFromHunt.
            new Alerter(this).confirm(getString(R.string.mazal_tov), strFound, getString(R.string.lets_start), getString(R.string.some_other_time), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AnalyticsUtil.recordEvent("Bid request from startup");

                    // Runs only when a saved "me" string exists: it shows a toast, sets
                    // user.no_apartment_notifs true in that saved JSON, and sends changeSettings
                    // with false plus the current hide-from-roommates flag. Accepting without a
                    // saved user just closes the dialog.
                    if (!PrirovelSpHelper.loadString("me").equals("")) {
                        toast = Toast.makeText(getApplicationContext(), getString(R.string.notification_off_from_movers),
                                Toast.LENGTH_LONG);
                        toast.show();

                        // Set the countdown to display the toast
                        CountDownTimer toastCountDown;
                        // A 3000 ms timer with 1000 ms ticks calls show() on each tick and again
                        // on finish, re-showing the same toast over about three seconds.
                        toastCountDown = new CountDownTimer(3000 /*3 Sec*/, 1000 /*1sec*/) {
                            public void onTick(long millisUntilFinished) {
                                toast.show();
                            }

                            public void onFinish() {
                                toast.show();
                            }

                        };
                        toastCountDown.start();

                        try
                        {
                            // Edits the stored copy: parse, set the flag under user, save back. If
                            // the JSON has no user object the exception is printed and the stored
                            // string stays as it was.
                            JSONObject jo = new JSONObject(PrirovelSpHelper.loadString("me"));
                            jo.getJSONObject("user").put("no_apartment_notifs", true);
                            PrirovelSpHelper.saveString("me", jo.toString());
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }

                        // Nothing further is done with a successful reply; the wizard is
                        // unaffected either way.
                        PrirovelClientUsage.changeSettings(false, Me.getInstance().isHideFromRoommates(), new PrirovelAsyncHttpResponseHandler(ActivityMovers1.this, false, "") {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                super.onSuccess(statusCode, headers, responseBody);

                                if (requestCode == PrirovelClient.HTTP_SUCCESS) {
                                    // Do nothing
                                }
                            }
                        });
                    }
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AnalyticsUtil.recordEvent("Bid request suggestion rejected");

                    Intent intent = new Intent(ActivityMovers1.this, ActivityApartmentsFromHunt.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });
        }

        rlContent = (RelativeLayout) findViewById(R.id.rl_content);

        // Step 1 is added only when no fragment exists under its tag, so after the activity is
        // recreated the restored fragment is kept and no second copy is stacked in rl_content.
        FMoversStep1 fMoversStep1 = (FMoversStep1) getSupportFragmentManager().findFragmentByTag(PrirovelConstants.F_MOVERS_STEP1);

        if (fMoversStep1 == null) {
            FragmentWrapper fw = FragmentFactory.getInstance().getFragment(PrirovelConstants.F_MOVERS_STEP1, null);
            getSupportFragmentManager().beginTransaction().replace(rlContent.getId(), fw.getFragment(), fw.getTheTag()).commit();
        }
    }

    /**
     * Turns the launch mode into the analytics label used by the start event and by every move
     * event: 5 is the notification, 7, 9 and 10 the three banners, and anything else, including -1
     * and 11, the menu.
     */
    private String getWhereFrom(int mode) {

        if (mode == 5)
            return "From Notification";
        else if (mode == 7)
            return "From Banner Hunt";
        else if (mode == 10)
            return "From Banner Pushed";
        else if (mode == 9)
            return "From Banner Search";
        else
            return "From Menu";

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Other request codes and non-OK results fall through untouched; exceptions, for
            // example from a null data intent, are printed and ignored.
            switch (requestCode) {
                // Place selection
                case 999: {

                    if (resultCode == RESULT_OK) {
                        try {

                            // The place comes under "place" and which end it belongs to under
                            // "is_from". It is stored only when step 1 is attached; otherwise the
                            // result is dropped and placeFrom and placeTo keep their old values.
                            Bundle res = data.getExtras();
                            Place place = res.getParcelable("place");
                            boolean isFrom = res.getBoolean("is_from");

                            if (place != null) {
                                FMoversStep1 fMoversStep1 = (FMoversStep1) getSupportFragmentManager().findFragmentByTag(PrirovelConstants.F_MOVERS_STEP1);

                                if (fMoversStep1 != null) {
                                    if (isFrom)
                                        placeFrom = place;
                                    else
                                        placeTo = place;

                                    fMoversStep1.populatePlaceFromTo(isFrom, place);
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    break;
                }

                // Camera
                case 1000: {

                    if (resultCode == RESULT_OK) {
                        try {
                            Bitmap bitmap;

                            // A content Uri, when present, is decoded through
                            // getCorrectlyOrientedImage; otherwise the bitmap in the "data" extra
                            // is used.
                            if (data.getData() != null) {

                                bitmap = getCorrectlyOrientedImage(this, data.getData());

                            } else {
                                Bundle extras = data.getExtras();
                                bitmap = (Bitmap) extras.get("data");
                            }

                            InputStream inputStream = getBitmapInputStream(bitmap);

                            // The photo reaches the wizard only through step 4's populateImage; if
                            // step 4 is not attached under its tag, the photo is discarded.
                            FMoversStep4 fMoversStep4 = (FMoversStep4) getSupportFragmentManager().findFragmentByTag(PrirovelConstants.F_MOVERS_STEP4);

                            if (fMoversStep4 != null) {
                                fMoversStep4.populateImage(getBitmapInputStream(bitmap), bitmap);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private InputStream getBitmapInputStream(Bitmap bitmap) {
        // Compresses the whole bitmap to JPEG at quality 50 in memory and wraps the bytes, so each
        // call yields an independent stream at position 0; bitmap must not be null.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);
        return new ByteArrayInputStream(bos.toByteArray());
    }

    @Override
    public void move(final int from, final int to) {
        this.from = from;
        this.to = to;

        try {
            String whereFrom = getWhereFrom(mode);
            // Logs, for example, "Android Movers Wizard 3 to 4" with the launch label; an
            // analytics failure is printed and does not stop navigation.
            AnalyticsUtil.recordEventWithExtra(String.format("Android Movers Wizard %d to %d", from, to), whereFrom);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Backward moves (from > to) only swap the fragment. Forward moves into 2, 3, 4 and 6 send
        // the full current quote first and swap only when requestCode is HTTP_SUCCESS; a forward
        // move into 5 swaps without sending. A forward call to 1, a backward call to 6, or any to
        // outside 1 to 6 changes nothing.
        if (to == 1) {

            if (from > to) {
                fMovers = (FMoversStep1) getSupportFragmentManager().findFragmentByTag(PrirovelConstants.F_MOVERS_STEP1);
                FragmentWrapper fw = initTheFragment(to);
                switchTheFragment(fw);
            }
        }
        else if (to == 2) {

            if (from > to) {
                fMovers = (FMoversStep2) getSupportFragmentManager().findFragmentByTag(PrirovelConstants.F_MOVERS_STEP2);
                FragmentWrapper fw = initTheFragment(to);
                switchTheFragment(fw);
            } else {
                // Worked case: move(1, 2) sends step "1" with quoteId "" on a first pass plus
                // every field collected so far. A reply id of 42 becomes quoteId "42" for later
                // sends; if the id can't be read, the error is printed and step 2 still shows.
                RequestQuote req = new RequestQuote(quoteId, "MOVER", String.valueOf(selectedMoveType), String.valueOf(from), placeFrom, String.valueOf(floorFrom),
                        isElevatorFrom, placeTo, String.valueOf(floorTo), isElevatorTo, date, timeOfDay, isFlexibleDate, note, boxNum, isAssembly, isPackaging, phone, isMoversContact);

                PrirovelClientUsage.sendQuote(req, new PrirovelAsyncHttpResponseHandler(this, true, getString(R.string.just_a_min)) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        super.onSuccess(statusCode, headers, responseBody);

                        if (requestCode == PrirovelClient.HTTP_SUCCESS) {
                            try {
                                quoteId = String.valueOf(data.getJSONObject("bid_request").getInt("id"));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            fMovers = (FMoversStep2) getSupportFragmentManager().findFragmentByTag(PrirovelConstants.F_MOVERS_STEP2);
                            FragmentWrapper fw = initTheFragment(to);
                            switchTheFragment(fw);
                        }
                    }
                });
            }
        }
        else if (to == 3) {

            if (from > to) {
                fMovers = (FMoversStep3) getSupportFragmentManager().findFragmentByTag(PrirovelConstants.F_MOVERS_STEP3);
                FragmentWrapper fw = initTheFragment(to);
                switchTheFragment(fw);
            } else {
                // Same request shape as the step 2 send; String.valueOf(from) passes the step
                // being left, e.g. "2" for move(2, 3).
                RequestQuote req = new RequestQuote(quoteId, "MOVER", String.valueOf(selectedMoveType), String.valueOf(from), placeFrom, String.valueOf(floorFrom),
                        isElevatorFrom, placeTo, String.valueOf(floorTo), isElevatorTo, date, timeOfDay, isFlexibleDate, note, boxNum, isAssembly, isPackaging, phone, isMoversContact);

                PrirovelClientUsage.sendQuote(req, new PrirovelAsyncHttpResponseHandler(this, true, getString(R.string.just_a_min)) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        super.onSuccess(statusCode, headers, responseBody);

                        // On a reply other than HTTP_SUCCESS the current step stays on screen,
                        // though from and to already hold the requested move.
                        if (requestCode == PrirovelClient.HTTP_SUCCESS) {
                            fMovers = (FMoversStep3) getSupportFragmentManager().findFragmentByTag(PrirovelConstants.F_MOVERS_STEP3);
                            FragmentWrapper fw = initTheFragment(to);
                            switchTheFragment(fw);
                        }
                    }
                });
            }
        }
        else if (to == 4) {

            if (from > to) {
                fMovers = (FMoversStep3) getSupportFragmentManager().findFragmentByTag(PrirovelConstants.F_MOVERS_STEP3);
                FragmentWrapper fw = initTheFragment(to);
                switchTheFragment(fw);
            }
            else {
                RequestQuote req = new RequestQuote(quoteId, "MOVER", String.valueOf(selectedMoveType), String.valueOf(from), placeFrom, String.valueOf(floorFrom),
                        isElevatorFrom, placeTo, String.valueOf(floorTo), isElevatorTo, date, timeOfDay, isFlexibleDate, note, boxNum, isAssembly, isPackaging, phone, isMoversContact);

                PrirovelClientUsage.sendQuote(req, new PrirovelAsyncHttpResponseHandler(this, true, getString(R.string.just_a_min)) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        super.onSuccess(statusCode, headers, responseBody);

                        if (requestCode == PrirovelClient.HTTP_SUCCESS) {

                            fMovers = (FMoversStep4) getSupportFragmentManager().findFragmentByTag(PrirovelConstants.F_MOVERS_STEP4);
                            FragmentWrapper fw = initTheFragment(to);
                            switchTheFragment(fw);
                        }
                    }
                });
            }
        }
        else if (to == 5) {

            if (from > to) {
                fMovers = (FMoversStep4) getSupportFragmentManager().findFragmentByTag(PrirovelConstants.F_MOVERS_STEP4);
                FragmentWrapper fw = initTheFragment(to);
                switchTheFragment(fw);
            }
            else {
                // Step 5 is entered without a network call; what it collects goes out only with
                // the send for step 6.
                fMovers = (FMoversStep5) getSupportFragmentManager().findFragmentByTag(PrirovelConstants.F_MOVERS_STEP5);
                FragmentWrapper fw = initTheFragment(to);
                switchTheFragment(fw);
            }
        }
        else if (to == 6) {

            if (from <= to) {
                // The final send uses the same RequestQuote shape as the earlier ones; on success
                // the F_MOVERS_SUCCESS fragment replaces the current step.
                RequestQuote req = new RequestQuote(quoteId, "MOVER", String.valueOf(selectedMoveType), String.valueOf(from), placeFrom, String.valueOf(floorFrom),
                        isElevatorFrom, placeTo, String.valueOf(floorTo), isElevatorTo, date, timeOfDay, isFlexibleDate, note, boxNum, isAssembly, isPackaging, phone, isMoversContact);

                PrirovelClientUsage.sendQuote(req, new PrirovelAsyncHttpResponseHandler(this, true, getString(R.string.just_a_min)) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        super.onSuccess(statusCode, headers, responseBody);

                        if (requestCode == PrirovelClient.HTTP_SUCCESS) {
                            FragmentWrapper fw = initTheFragment(to);
                            switchTheFragment(fw);
                        }
                    }
                });
            }
        }
    }

    /**
     * Maps a step number to a wrapper from FragmentFactory: 1 to 5 to the matching step tag, 6 to
     * the success tag, and anything else to null, which switchTheFragment ignores.
     */
    private FragmentWrapper initTheFragment(int to) {
        FragmentWrapper fw = null;

        if (to == 1)
            fw = FragmentFactory.getInstance().getFragment(PrirovelConstants.F_MOVERS_STEP1, null);
        else if (to == 2)
            fw = FragmentFactory.getInstance().getFragment(PrirovelConstants.F_MOVERS_STEP2, null);
        else if (to == 3) {
            fw = FragmentFactory.getInstance().getFragment(PrirovelConstants.F_MOVERS_STEP3, null);
        } else if (to == 4)
            fw = FragmentFactory.getInstance().getFragment(PrirovelConstants.F_MOVERS_STEP4, null);
        else if (to == 5)
            fw = FragmentFactory.getInstance().getFragment(PrirovelConstants.F_MOVERS_STEP5, null);
        else if (to == 6)
            fw = FragmentFactory.getInstance().getFragment(PrirovelConstants.F_MOVERS_SUCCESS, null);

        return fw;
    }

    /**
     * Replaces the container's fragment with the appear/disappear animations and tags it, so later
     * findFragmentByTag lookups such as those in onActivityResult find it.
     * executePendingTransactions runs the commit at once, so the new fragment is attached when
     * this returns.
     */
    private void switchTheFragment(FragmentWrapper fw) {
        if (fw != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.animator.appear, R.animator.disappear)
                    .replace(rlContent.getId(), fw.getFragment(), fw.getTheTag())
                    .commit();
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    @Override
    public void updateElevators(boolean isFrom, boolean isElevator) {
        if (isFrom)
            isElevatorFrom = isElevator;
        else
            isElevatorTo = isElevator;
    }

    @Override
    public void updateFloors(boolean isFrom, int floor) {
        if (isFrom)
            floorFrom = floor;
        else
            floorTo = floor;
    }

    @Override
    public void updateFlexibleDate(boolean isFlexibleDate) {
        // Stored only; sent with the next quote.
        this.isFlexibleDate = isFlexibleDate;
    }

    @Override
    public void updateTimeOfDay(int timeOfDay) {
        // Writes timeOfDaySelection, not the timeOfDay string that RequestQuote carries.
        timeOfDaySelection = timeOfDay;
    }

    @Override
    public void updateBoxes(int boxes) {
        // Replaces the -1 default; sent as boxNum with the next quote.
        this.boxNum = boxes;
    }

}
