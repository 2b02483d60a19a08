/*
 * Builds the detailed view of a single apartment listing: pictures, publisher, static map, facts,
 * hashtags and the user's own note, plus a floating menu of contact and list actions. The
 * apartment arrives as a fragment argument, and the current user comes from the hosting activity.
 * The lifecycle runs in order: onCreate reads the data, onCreateView finds the views, and
 * onActivityCreated wires listeners, fills the content and builds the menu. Clicks from the static
 * views and the menu buttons all go to one onClick dispatcher. Most actions that change the
 * listing update the local Apartment at once and send the same change to the server
 * asynchronously.
 */
package co.prirovel.fragments.apartments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import co.prirovel.PrirovelApplication;
import co.prirovel.R;
import co.prirovel.activities.ActivityApartmentDetailed;
import co.prirovel.activities.ActivityBase;
import co.prirovel.activities.ActivityLocationsSearchSuggestions;
import co.prirovel.activities.ActivityStreetView;
import co.prirovel.activities.ActivityWebView;
import co.prirovel.adapters.PicturesPagerAdapter;
import co.prirovel.dialogs.DialogIrrelevant;
import co.prirovel.entities.Apartment;
import co.prirovel.entities.PrirovelHashtagItem;
import co.prirovel.entities.Me;
import co.prirovel.entities.Place;
import co.prirovel.entities.TripItem;
import co.prirovel.fragments.FBase;
import co.prirovel.helpers.PrirovelSpHelper;
import co.prirovel.http.PrirovelAsyncHttpResponseHandler;
import co.prirovel.http.PrirovelClient;
import co.prirovel.http.PrirovelClientUsage;
import co.prirovel.interfaces.IDialogDismissWithData;
import co.prirovel.singletons.GsonWrapper;
import co.prirovel.utils.Alerter;
import co.prirovel.utils.AnalyticsUtil;
import co.prirovel.utils.FlowLayout;
import co.prirovel.utils.floatingactionbutton.FloatingActionButton;
import co.prirovel.utils.floatingactionbutton.FloatingActionsMenu;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Listens to clicks from both the layout views and the menu buttons it creates, and to page
 * changes of the picture pager so the background can follow the visible picture. The host activity
 * must be ActivityApartmentDetailed, because several methods cast getActivity() to that type.
 */
@SuppressWarnings(value = "deprecation")
public class FApartmentDetailed extends FBase implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Request code used when the SMS app is opened with startActivityForResult.
     */
    private static final int AR_SMS = 100;

    /**
     * First view id handed to a generated hashtag TextView; each tag takes the current value and
     * then increments it, so tags get consecutive ids from 909090 upward.
     */
    private int TV_ID = 909090;
    /**
     * Holds the id given to the most recently created hashtag view.
     */
    int lastId = 0;

    /**
     * Request code for the chooser opened from the camera icon, which offers the image picker and
     * the camera.
     */
    protected static final int ACTIVITY_RESULT_LOAD_IMAGE = 1000;
    protected static final int MAX_IMAGE_DIMENSION = 400;
    int ACTIVITY_RESULT_CODE_SELECT_CONTACT = 20;

    /**
     * Menu buttons created in code by setupActionButton. actionFacebookMsg is created only when
     * the publisher signed in through Facebook, so it can stay null; this is why the menu
     * callbacks null-check it.
     */
    FloatingActionButton actionCall;
    FloatingActionButton actionSMS;
    FloatingActionButton actionMeeting;
    FloatingActionButton actionFacebookMsg;
    FloatingActionButton actionAddRemove;
    FloatingActionButton actionIrrelevant;
    FloatingActionButton actionNavigate;

    /**
     * Ids assigned to the generated menu buttons after they are added to the menu; onClick matches
     * v.getId() against these values to tell the buttons apart.
     */
    private static final int ID_ACTION_FACEBOOK_MSG = 10;
    private static final int ID_ACTION_CALL = 11;
    private static final int ID_ACTION_SMS = 12;
    private static final int ID_ACTION_ADD_REMOVE = 13;
    private static final int ID_ACTION_NAVIGATE = 14;
    private static final int ID_ACTION_IRRELEVANT = 15;
    private static final int ID_ACTION_MEETING = 16;

    View masterView;
    RelativeLayout rlParent;
    RelativeLayout rlParentReal;
    RelativeLayout rlComment;
    RelativeLayout rlUser;
    RelativeLayout rlAd;
    LinearLayout llWrap;
    LinearLayout llContent;
    ViewPager pager;
    TextView tvUser;
    TextView tvDateEntered;
    TextView tvDateUpdated;
    TextView tvAddress;
    TextView tvSquareMeters;
    TextView tvRooms;
    TextView tvPrice;
    TextView tvFloor;
    TextView tvAd;
    TextView tvMutualFriends;
    TextView tvIsEmptyApartment;
    TextView tvSource;

    ImageView ivUser;
    ImageView ivCam;
    ImageView ivMap;
    ImageView ivShare;
    ImageView ivRibbon;

    EditText etComment;
    Button btnNote;
    /**
     * Listing shown by this screen, unparcelled from the "apartment" argument. Its inUserTrip flag
     * and trip item are changed in place when the user adds, removes or annotates it.
     */
    Apartment apartment;
    /**
     * Place built from the apartment's location and passed to the location suggestions screen by
     * updateAddress.
     */
    Place placeToCheck;
    FloatingActionsMenu floatingActionMenu;
    PicturesPagerAdapter picturesPagerAdapter;
    ScrollView sv;
    /**
     * Current user, taken from the host activity; null means no user data is loaded, and gendered
     * strings then fall back to the male variants.
     */
    Me me;
    Toast toast;
    boolean mPicking;
    /**
     * Complete tag catalogue from the application, used to turn the apartment's tag ids into
     * display text.
     */
    List<PrirovelHashtagItem> hashtagsFull = new ArrayList<PrirovelHashtagItem>();

    /**
     * Back mode read from the "back_mode" argument; -1 until onCreate reads it, and Bundle.getInt
     * returns 0 when the key is absent.
     */
    int backMode = -1;

    /**
     * Opens the location suggestions screen in mode 1 with the apartment's current location as a
     * Place, using request code 999; it does nothing unless the apartment has a trip item.
     */
    private void updateAddress() {
        if (this.apartment != null && this.apartment.getTripItem() != null) {
            Intent intent = new Intent(this.getActivity(), ActivityLocationsSearchSuggestions.class);
            this.placeToCheck = new Place(this.apartment.getLocation().getName(), this.apartment.getLocation().getLat(), this.apartment.getLocation().getLon());
            intent.putExtra("mode", 1);
            intent.putExtra("place", this.placeToCheck);
            this.startActivityForResult(intent, 999);
        }
    }

    /**
     * Reads the "apartment" and "back_mode" arguments when present, then copies the user object
     * from the host activity, which must be an ActivityApartmentDetailed or the cast throws.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get arguments passed
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.apartment = bundle.getParcelable("apartment");
            this.backMode = bundle.getInt("back_mode");
        }
        // This runs on every creation, so the user reference always reflects the activity's
        // current field rather than a saved copy.
        this.me = ((ActivityApartmentDetailed) this.getActivity()).me;
    }

    /**
     * Runs after onCreateView, so all view fields are set. The order matters: setListeners builds
     * the tag rows from masterView, setContent fills the views, and setupActionButton needs the
     * apartment's phone and publisher to decide which buttons exist.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.setListeners();
        this.setContent();
        this.setupActionButton();

        //UX Part - Global.
        if (this.apartment.isInUserTrip()) {

            if (this.rlComment != null) {
                this.rlComment.setVisibility(View.VISIBLE);
            }

            if (this.apartment.getTripItem() != null) {
                // The literal text "null" is treated like a missing comment, so the edit box
                // starts empty instead of showing that word.
                if (this.apartment.getTripItem().getComment() != null && !this.apartment.getTripItem().getComment().equals("null")) {
                    this.etComment.setText(this.apartment.getTripItem().getComment());

                } else {
                    this.etComment.setText("");
                }
            }

            // Wires the save-note button only for listings in the user's list; outside the list,
            // the button's listener is cleared below, so tapping it does nothing.
            this.setupSaveCommentBtn();

        } else {
            if (this.rlComment != null) {
                this.rlComment.setVisibility(View.GONE);
            }

            if (this.btnNote != null) {
                this.btnNote.setOnClickListener(null);
            }
        }
    }

    /**
     * Inflates the detail layout and caches every view it uses, and keeps the root in masterView
     * so populateTags can look up the tag container later. rlParent and rlParentReal both point at
     * the same view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_apartment_detailed, container, false);
        this.masterView = v;
        this.rlParentReal = (RelativeLayout) v.findViewById(R.id.rl_parent_real);
        this.rlParent = (RelativeLayout) v.findViewById(R.id.rl_parent_real);
        this.rlAd = (RelativeLayout) v.findViewById(R.id.rl_ad);
        this.rlComment = (RelativeLayout) v.findViewById(R.id.rl_comment);
        this.rlUser = (RelativeLayout) v.findViewById(R.id.rl_user);
        this.llWrap = (LinearLayout) v.findViewById(R.id.ll_wrap);
        this.llContent = (LinearLayout) v.findViewById(R.id.ll_content);
        this.pager = (ViewPager) v.findViewById(R.id.pager);
        this.tvUser = (TextView) v.findViewById(R.id.tv_user);
        this.tvDateEntered = (TextView) v.findViewById(R.id.tv_date_entered);
        this.tvDateUpdated = (TextView) v.findViewById(R.id.tv_date_altered);
        this.tvAddress = (TextView) v.findViewById(R.id.tv_address);
        this.tvSquareMeters = (TextView) v.findViewById(R.id.tv_square_meters);
        this.tvRooms = (TextView) v.findViewById(R.id.tv_rooms);
        this.tvPrice = (TextView) v.findViewById(R.id.tv_price);
        this.tvFloor = (TextView) v.findViewById(R.id.tv_floor);
        this.tvAd = (TextView) v.findViewById(R.id.tv_ad);
        this.tvIsEmptyApartment = (TextView) v.findViewById(R.id.tv_roommates);
        this.tvMutualFriends = (TextView) v.findViewById(R.id.tv_mutual_friends);
        this.ivRibbon = (ImageView) v.findViewById(R.id.iv_ribbon);
        this.tvSource = (TextView) v.findViewById(R.id.tv_source);
        this.ivUser = (ImageView) v.findViewById(R.id.iv_user);
        this.ivMap = (ImageView) v.findViewById(R.id.iv_map);
        this.ivShare = (ImageView) v.findViewById(R.id.iv_share);
        this.ivCam = (ImageView) v.findViewById(R.id.iv_cam);
        this.etComment = (EditText) v.findViewById(R.id.et_comment);
        this.btnNote = (Button) v.findViewById(R.id.btn_save_comment);
        this.sv = (ScrollView) v.findViewById(R.id.sv);
        this.floatingActionMenu = (FloatingActionsMenu) v.findViewById(R.id.multiple_actions);

        return v;
    }

    /**
     * Registers the expand and collapse behaviour of the floating menu, then creates its buttons.
     * Meeting, irrelevant, navigate and add/remove are always added. The Facebook button is added
     * only for Facebook publishers, and call and SMS only when a phone number exists. Each button
     * starts INVISIBLE and is shown only while the menu is expanded.
     */
    private void setupActionButton() {
        this.floatingActionMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            // On expand, titles are refreshed so they match the current state; the add/remove
            // title in particular may have flipped after an earlier click. The buttons are then
            // made visible.
            @Override
            public void onMenuExpanded() {

                actionIrrelevant.setTitle(getString(R.string.irrelevant));
                actionIrrelevant.setVisibility(View.VISIBLE);

                actionNavigate.setTitle(getString(R.string.navigate));
                actionNavigate.setVisibility(View.VISIBLE);

                if (actionFacebookMsg != null) {
                    actionFacebookMsg.setTitle(getString(R.string.facebook_msg));
                    actionFacebookMsg.setVisibility(View.VISIBLE);
                }

                //UX Part
                if (apartment.isInUserTrip()) {
                    // The add/remove title follows the list state and the user's gender; with no
                    // user object, the male wording is used.
                    if (actionAddRemove != null) {
                        if (me != null) {
                            if (me.isMale()) {
                                actionAddRemove.setTitle(getString(R.string.male_remove_from_hunt));
                            } else {
                                actionAddRemove.setTitle(getString(R.string.female_remove_from_hunt));
                            }

                        } else {
                            actionAddRemove.setTitle(getString(R.string.male_remove_from_hunt));
                        }
                    }
                } else {
                    if (actionAddRemove != null) {
                        if (me != null) {
                            if (me.isMale()) {
                                actionAddRemove.setTitle(getString(R.string.male_add_to_hunt));
                            } else {
                                actionAddRemove.setTitle(getString(R.string.female_add_to_hunt));
                            }
                        } else {
                            actionAddRemove.setTitle(getString(R.string.male_add_to_hunt));
                        }
                    }
                }
                actionAddRemove.setVisibility(View.VISIBLE);

                // Call and SMS titles are set and the buttons shown here even when no phone
                // exists; in that case they were never added to the menu.
                if (me != null) {
                    if (me.isMale()) {
                        actionCall.setTitle(getString(R.string.male_call));
                        actionSMS.setTitle(getString(R.string.male_sms));
                    } else {
                        actionCall.setTitle(getString(R.string.female_call));
                        actionSMS.setTitle(getString(R.string.female_sms));
                    }

                } else {
                    actionCall.setTitle(getString(R.string.male_call));
                    actionSMS.setTitle(getString(R.string.male_sms));
                }

                actionCall.setVisibility(View.VISIBLE);
                actionSMS.setVisibility(View.VISIBLE);
                rlParent.setBackgroundColor(Color.WHITE);
                sv.setBackgroundColor(Color.WHITE);
                // While the menu is open, the page behind it turns white and nearly transparent,
                // and the note button, comment box and map are disabled so taps on the content do
                // nothing.
                sv.setAlpha(0.05f);
                btnNote.setEnabled(false);
                etComment.setEnabled(false);
                ivMap.setEnabled(false);
            }

            // Collapse hides every action button again and restores the dimmed background, full
            // opacity and the disabled inputs.
            @Override
            public void onMenuCollapsed() {

                actionNavigate.setVisibility(View.INVISIBLE);
                if (actionFacebookMsg != null) {
                    actionFacebookMsg.setVisibility(View.INVISIBLE);
                }
                actionAddRemove.setVisibility(View.INVISIBLE);

                if (actionCall != null && actionSMS != null) {
                    actionCall.setVisibility(View.INVISIBLE);
                    actionSMS.setVisibility(View.INVISIBLE);
                }

                rlParent.setBackgroundColor(getResources().getColor(R.color.black_transparent_80));
                sv.setBackgroundColor(Color.TRANSPARENT);
                sv.setAlpha(1f);
                btnNote.setEnabled(true);
                etComment.setEnabled(true);
                ivMap.setEnabled(true);


            }
        });

        // The add/remove button is built first, because its title and icon depend on whether the
        // apartment is already in the user's list. It is only added to the menu at the end, so it
        // sits last among the buttons.
        this.actionAddRemove = new FloatingActionButton(this.getActivity());
        this.actionAddRemove.setSize(FloatingActionButton.SIZE_MINI);
        this.actionAddRemove.setColorNormalResId(R.color.turqouise10);
        this.actionAddRemove.setVisibility(View.INVISIBLE);
        this.actionAddRemove.setOnClickListener(this);

        //UX Part
        if (this.apartment.isInUserTrip()) {
            // Shows the remove icon and wording for a listing already in the list, and the add
            // icon and wording otherwise; onClick flips both after each tap.
            if (this.actionAddRemove != null) {
                if (this.me != null) {
                    if (this.me.isMale()) {
                        this.actionAddRemove.setTitle(this.getString(R.string.male_remove_from_hunt));
                    } else {
                        this.actionAddRemove.setTitle(this.getString(R.string.female_remove_from_hunt));
                    }

                } else {
                    this.actionAddRemove.setTitle(this.getString(R.string.male_remove_from_hunt));
                }
                this.actionAddRemove.setIcon(R.drawable.icon_remove_apartment);
            }

        } else {
            if (this.actionAddRemove != null) {
                if (this.me != null) {
                    if (this.me.isMale()) {
                        this.actionAddRemove.setTitle(this.getString(R.string.male_add_to_hunt));
                    } else {
                        this.actionAddRemove.setTitle(this.getString(R.string.female_add_to_hunt));
                    }
                } else {
                    this.actionAddRemove.setTitle(this.getString(R.string.male_add_to_hunt));
                }
                this.actionAddRemove.setIcon(R.drawable.icon_add_apartment);
            }
        }
        // The meeting button is added with its own id, but the onClick dispatcher has no branch
        // for ID_ACTION_MEETING, so tapping it has no effect here.
        this.actionMeeting = new FloatingActionButton(this.getActivity());
        this.actionMeeting.setSize(FloatingActionButton.SIZE_MINI);
        this.actionMeeting.setColorNormalResId(R.color.yellow10);
        this.actionMeeting.setTitle(this.getString(R.string.meeting));
        this.actionMeeting.setIcon(R.drawable.icon_meeting);
        this.actionMeeting.setOnClickListener(this);
        // addButton happens before setId, and the id set afterwards is what onClick compares
        // against.
        this.floatingActionMenu.addButton(this.actionMeeting);
        this.actionMeeting.setId(ID_ACTION_MEETING);
        this.actionMeeting.setVisibility(View.INVISIBLE);

        this.actionIrrelevant = new FloatingActionButton(this.getActivity());
        this.actionIrrelevant.setSize(FloatingActionButton.SIZE_MINI);
        this.actionIrrelevant.setColorNormalResId(R.color.red10);
        this.actionIrrelevant.setTitle(this.getString(R.string.irrelevant));
        this.actionIrrelevant.setIcon(R.drawable.icon_irrelevant);
        this.actionIrrelevant.setOnClickListener(this);
        this.floatingActionMenu.addButton(this.actionIrrelevant);
        this.actionIrrelevant.setId(ID_ACTION_IRRELEVANT);
        this.actionIrrelevant.setVisibility(View.INVISIBLE);

        // The navigate button is only configured here; it is added to the menu near the end so it
        // follows the contact buttons.
        this.actionNavigate = new FloatingActionButton(this.getActivity());
        this.actionNavigate.setTitle(this.getString(R.string.navigate));
        this.actionNavigate.setSize(FloatingActionButton.SIZE_MINI);
        this.actionNavigate.setColorNormalResId(R.color.purple10);
        this.actionNavigate.setIcon(R.drawable.icon_navigate2);
        this.actionNavigate.setOnClickListener(this);
        this.actionNavigate.setVisibility(View.INVISIBLE);

        // Both contact buttons are always created, so the menu callbacks can touch them without
        // null checks; they are styled and later added only when the phone is non-empty.
        this.actionSMS = new FloatingActionButton(this.getActivity());
        this.actionCall = new FloatingActionButton(this.getActivity());
        this.actionSMS.setVisibility(View.INVISIBLE);
        this.actionCall.setVisibility(View.INVISIBLE);

        // A phone counts as present only when it is non-null and not the empty string.
        if (this.apartment.getPhone() != null && !this.apartment.getPhone().equals("")) {
            this.actionSMS.setSize(FloatingActionButton.SIZE_MINI);
            this.actionSMS.setColorNormalResId(R.color.grey10);
            this.actionSMS.setOnClickListener(this);

            this.actionCall.setOnClickListener(this);
            this.actionCall.setSize(FloatingActionButton.SIZE_MINI);
            this.actionCall.setColorNormalResId(R.color.orange10);

            if (this.me != null) {
                if (this.me.isMale()) {
                    this.actionCall.setTitle(this.getString(R.string.male_call));
                    this.actionSMS.setTitle(this.getString(R.string.male_sms));
                } else {
                    this.actionCall.setTitle(this.getString(R.string.female_call));
                    this.actionSMS.setTitle(this.getString(R.string.female_sms));
                }

            } else {
                this.actionCall.setTitle(this.getString(R.string.male_call));
                this.actionSMS.setTitle(this.getString(R.string.male_sms));
            }

            this.actionSMS.setIcon(R.drawable.icon_msg);
            this.actionCall.setIcon(R.drawable.icon_call);

        } else {
            this.actionSMS.setVisibility(View.INVISIBLE);
            this.actionCall.setVisibility(View.INVISIBLE);
        }

        // A Facebook message button needs a publisher with a non-empty Facebook id whose provider,
        // lowercased, equals "facebook"; a null provider throws here.
        if (this.apartment.getPublisher() != null) {
            if (this.apartment.getPublisher().getIdFacebook() != null && !this.apartment.getPublisher().getIdFacebook().equals("")) {
                if (this.apartment.getPublisher().getProvider().toLowerCase(Locale.getDefault()).equals("facebook")) {

                    this.actionFacebookMsg = new FloatingActionButton(this.getActivity());
                    this.actionFacebookMsg.setSize(FloatingActionButton.SIZE_MINI);
                    this.actionFacebookMsg.setColorNormalResId(R.color.blue11);
                    this.actionFacebookMsg.setTitle(this.getString(R.string.facebook_msg));
                    this.actionFacebookMsg.setIcon(R.drawable.icon_facebook2);
                    this.actionFacebookMsg.setOnClickListener(this);
                    this.floatingActionMenu.addButton(this.actionFacebookMsg);
                    this.actionFacebookMsg.setId(ID_ACTION_FACEBOOK_MSG);
                    this.actionFacebookMsg.setVisibility(View.INVISIBLE);
                }
            }
        }

        // Same phone condition as above, so call and SMS join the menu only when they were styled;
        // their order puts call above SMS.
        if (this.apartment.getPhone() != null && !this.apartment.getPhone().equals("")) {
            this.floatingActionMenu.addButton(this.actionCall);
            this.actionCall.setId(ID_ACTION_CALL);

            this.floatingActionMenu.addButton(this.actionSMS);
            this.actionSMS.setId(ID_ACTION_SMS);
        }

        // Navigate and add/remove are always added, after any contact buttons.
        this.floatingActionMenu.addButton(this.actionNavigate);
        this.actionNavigate.setId(ID_ACTION_NAVIGATE);

        this.floatingActionMenu.addButton(this.actionAddRemove);
        this.actionAddRemove.setId(ID_ACTION_ADD_REMOVE);
    }

    /**
     * Creates one row container for hashtag bubbles, aligned right inside the vertical tags
     * wrapper.
     */
    private FlowLayout getFlowLayout(boolean topPadding) {
        FlowLayout fl = new FlowLayout(this.getActivity());
        fl.setOrientation(0);
        // Only the first row gets top padding (padding_10); later rows get zero top padding so the
        // rows sit close together, and every row keeps padding_12 at the sides and padding_10 at
        // the bottom.
        if (topPadding) {
            fl.setPadding(this.getResources().getDimensionPixelSize(R.dimen.padding_12), this.getResources().getDimensionPixelSize(R.dimen.padding_10), this.getResources().getDimensionPixelSize(R.dimen.padding_12), this.getResources().getDimensionPixelSize(R.dimen.padding_10));
        } else {
            fl.setPadding(this.getResources().getDimensionPixelSize(R.dimen.padding_12), 0, this.getResources().getDimensionPixelSize(R.dimen.padding_12), this.getResources().getDimensionPixelSize(R.dimen.padding_10));
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.RIGHT;
        fl.setLayoutParams(layoutParams);

        return fl;
    }

    /**
     * Hooks this fragment as click listener for the publisher row, share icon, camera icon and
     * mutual-friends text, each only if the layout has it, then builds the hashtag rows.
     */
    private void setListeners() {
        if (this.rlUser != null) {
            this.rlUser.setOnClickListener(this);
        }
        if (this.ivShare != null) {
            this.ivShare.setOnClickListener(this);
        }
        if (this.ivCam != null) {
            this.ivCam.setOnClickListener(this);
        }
        if (this.etComment != null) {
        }

        if (this.tvMutualFriends != null) {
            this.tvMutualFriends.setOnClickListener(this);
        }

        // populateTags runs here because it depends only on masterView and the apartment, both set
        // before onActivityCreated.
        this.populateTags();
    }

    /**
     * Fills every static view from the apartment. Most blocks sit in their own try/catch, so one
     * missing field, such as a null publisher or location, or a rooms value that is not a number,
     * only leaves that view unfilled; the remaining views are still set.
     */
    private void setContent() {
        // The pager is used only when the first image exists and has a non-empty xlarge URL;
        // otherwise the whole picture area is hidden and no background colour is sampled.
        if (this.apartment.getImages() != null && !this.apartment.getImages().isEmpty() &&
                this.apartment.getImages().get(0) != null && !this.apartment.getImages().get(0).equals("") &&
                this.apartment.getImages().get(0).getXlarge() != null && !this.apartment.getImages().get(0).getXlarge().equals("")) {
            this.picturesPagerAdapter = new PicturesPagerAdapter(this.getActivity(), this.apartment, "Detailed", false);
            this.pager.setAdapter(this.picturesPagerAdapter);
            this.pager.setOnPageChangeListener(this);
            // Calling onPageSelected(0) by hand tints the background from the first picture,
            // because setting an adapter does not fire that callback.
            this.onPageSelected(0);
        } else {
            this.pager.setVisibility(View.GONE);
        }

        try {
            // Facebook publishers get their 200x200 Graph profile picture; everyone else gets a
            // fixed placeholder image. Both are centre-cropped and cross-faded by Glide.
            if (this.apartment.getPublisher().getIdFacebook() != null && !this.apartment.getPublisher().getIdFacebook().equals("")
                    && this.apartment.getPublisher().getProvider().toLowerCase(Locale.getDefault()).equals("facebook")) {
                String url = "https://graph.facebook.com/" + this.apartment.getPublisher().getIdFacebook() + "/picture?width=200&height=200";

                Glide.with(this)
                        .load(url)
                        .centerCrop()
                        .crossFade()

                        .into(this.ivUser);
            } else {
                String url = "https://www.homefinder.example/assets/no-profile-image.png";

                Glide.with(this)
                        .load(url)
                        .centerCrop()
                        .crossFade()

                        .into(this.ivUser);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // A null publisher throws here and is caught, which leaves the name view unchanged.
            this.tvUser.setText(this.apartment.getPublisher().getUsername());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // The map request is posted to the view's queue so it runs after layout; only then do
            // getWidth and getHeight return the measured size used in the static map URL.
            this.ivMap.post(new Runnable() {
                @Override
                public void run() {

                    // These sizes go straight into the map's size parameter, so a 600 by 300 pixel
                    // view requests a 600x300 image.
                    int width = ivMap.getWidth();
                    int height = ivMap.getHeight();

                    if (apartment.getLocation() != null) {
                        try {
                            // Requests a Google Static Maps image centred on the listing at zoom
                            // 18, with a marker at the same coordinates.
                            String mapStr = "http://maps.google.com/maps/api/staticmap?" +
                                    "center=" + apartment.getLocation().getLat() + "," + apartment.getLocation().getLon() + "&" +
                                    "zoom=18&" +
                                    "size=" +
                                    width + "x" + height + "&" +
                                    "sensor=false&" +
                                    "key=" + "YOUR_GOOGLE_MAPS_API_KEY" + "&" +
                                    "markers=" + "" + apartment.getLocation().getLat() + "," + apartment.getLocation().getLon();

                            Glide.with(FApartmentDetailed.this)
                                    .load(mapStr)
                                    .centerCrop()
                                    .crossFade()
                                    .into(ivMap);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                }
            });
            this.ivMap.setOnClickListener(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // Dates are shown as day/month/year from getDateStringEntered and
            // getDateStringUpdated.
            this.tvDateEntered.setText(this.getString(R.string.entered_on) + " " + this.getDateStringEntered());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            this.tvDateUpdated.setText(this.getString(R.string.altered_on) + " " + this.getDateStringUpdated());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // Both strings have day precision, so an update on the same calendar day as the insert
            // counts as "not updated" and its line is hidden.
            if (this.getDateStringEntered().equals(this.getDateStringUpdated())) {
                //Hide update.
                this.tvDateUpdated.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            this.tvAddress.setText(this.getString(R.string.address) + " " + this.apartment.getLocation().getName());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // The country stored in preferences selects the unit: "Israel" shows square meters and
            // any other value shows square feet.
            String countryCode = PrirovelSpHelper.loadString("country");
            String measure;

            if (countryCode.equals("Israel")) {
                measure = this.getString(R.string.square_meters);
            } else {
                measure = this.getString(R.string.square_feet);
            }

            // A size of zero or less shows the unit followed by "not specified".
            if (this.apartment.getSquareMeters() > 0) {

                // At most one fraction digit is kept, and DecimalFormat applies the default
                // locale's separators.
                DecimalFormat df = new DecimalFormat();
                df.setMaximumFractionDigits(1);

                // Feet values are converted with 10.7639 ft² per m²; for example, 50 m² becomes
                // 538.195, shown as 538.2.
                if (countryCode.equals("Israel")) {
                    this.tvSquareMeters.setText(measure + " " + df.format(this.apartment.getSquareMeters()));
                } else {
                    //Convert square meters to square feet.
                    this.tvSquareMeters.setText(measure + " " + df.format((this.apartment.getSquareMeters() * 10.7639)));
                }
            } else {
                this.tvSquareMeters.setText(measure + " " + this.getString(R.string.not_specified));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // Rooms is stored as text and parsed here. Anything above zero is shown as the rooms
            // value for "il" listings and as the beds value for "us" listings; other country codes
            // leave the view as inflated.
            if (Float.parseFloat(this.apartment.getRooms()) > 0) {

                if (this.apartment.getLocation().getCountryCode().equals("il")) {
                    this.tvRooms.setText(this.getString(R.string.rooms) + " " + this.apartment.getRooms());
                } else if (this.apartment.getLocation().getCountryCode().equals("us")) {
                    this.tvRooms.setText(this.getString(R.string.rooms) + " " + this.apartment.getBeds());
                }

            } else {
                this.tvRooms.setText(this.getString(R.string.rooms) + " " + this.getString(R.string.not_specified));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // A positive price uses the apartment's own formatted price text; zero or less shows
            // the price label with "not specified".
            if (this.apartment.getPrice() > 0) {
                this.tvPrice.setText(this.apartment.getPriceText());
            } else {
                this.tvPrice.setText(this.getString(R.string.price) + " " + this.getString(R.string.not_specified));
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // Floor 0 is treated like a missing floor, so ground-floor listings read "not
            // specified".
            if (this.apartment.getFloor() > 0) {
                this.tvFloor.setText(this.getString(R.string.floor) + " " + this.apartment.getFloor());
            } else {
                this.tvFloor.setText(this.getString(R.string.floor) + " " + this.getString(R.string.not_specified));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // A missing or empty note hides the whole ad block rather than showing an empty box.
            if (this.apartment.getNote() != null && !this.apartment.getNote().equals("")) {
                this.tvAd.setText(this.apartment.getNote());
            } else {
                this.rlAd.setVisibility(View.GONE);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        //Show roommates
        if (this.apartment.isEmpty()) {
            // The empty flag chooses between the whole-apartment text and the single-room text.
            this.tvIsEmptyApartment.setText(R.string.available_whole_apartment);
        } else {
            this.tvIsEmptyApartment.setText(R.string.available_room);
        }

        //UX Part.
        if (PrirovelSpHelper.loadString("me").equals("")) {

            //No user.
            if (this.apartment.isLease()) {
                ((ActivityApartmentDetailed) this.getActivity()).locale = PrirovelSpHelper.loadString("locale");
                // Without a logged-in user, only lease listings get a ribbon: the "iw" locale uses
                // the alternate realty artwork and any other non-empty locale the default one. The
                // locale is reloaded from preferences into the activity first.
                if (((ActivityApartmentDetailed) this.getActivity()).locale != null && !((ActivityApartmentDetailed) this.getActivity()).locale.equals("")) {
                    if (((ActivityApartmentDetailed) this.getActivity()).locale.equals("iw")) {
                        this.ivRibbon.setImageResource(R.drawable.ribbon_realty2);
                    } else {
                        this.ivRibbon.setImageResource(R.drawable.ribbon_realty);
                    }
                }

                // With an empty locale, the ribbon is made visible without a new image being set.
                this.ivRibbon.setVisibility(View.VISIBLE);
            } else {
                this.ivRibbon.setVisibility(View.INVISIBLE);
            }

        } else {
            //Logged in.
            if (this.apartment.isLease()) {
                // For logged-in users, a lease listing first gets the realty ribbon.
                if (((ActivityApartmentDetailed) this.getActivity()).locale.equals("iw")) {
                    this.ivRibbon.setImageResource(R.drawable.ribbon_realty2);
                } else {
                    this.ivRibbon.setImageResource(R.drawable.ribbon_realty);
                }

                this.ivRibbon.setVisibility(View.VISIBLE);
            }

            // A listing in the user's list then gets the hunt ribbon, which replaces the realty
            // one, so a leased listing that is in the list shows the hunt ribbon.
            if (this.apartment.isInUserTrip()) {

                if (((ActivityApartmentDetailed) this.getActivity()).locale.equals("iw")) {
                    this.ivRibbon.setImageResource(R.drawable.ribbon_hunt2);
                } else {
                    this.ivRibbon.setImageResource(R.drawable.ribbon_hunt);
                }

                this.ivRibbon.setVisibility(View.VISIBLE);
            }

            // A listing with neither flag hides the ribbon.
            if (!this.apartment.isInUserTrip() && !this.apartment.isLease()) {
                this.ivRibbon.setVisibility(View.INVISIBLE);
            }
        }

        //UX Part. We hide the source link in case we don't have any link to original ad.
        if (this.apartment.getOriginalPostUrl() != null && !this.apartment.getOriginalPostUrl().equals("")) {
            // The source link appears only when the listing has an original post URL. Tapping it
            // opens that URL in the in-app web view, titled with the location name.
            this.tvSource.setVisibility(View.VISIBLE);
            this.tvSource.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (apartment.getOriginalPostUrl() != null && !apartment.getOriginalPostUrl().equals("")) {
                        Intent intent = new Intent(getActivity(), ActivityWebView.class);
                        intent.putExtra("url", apartment.getOriginalPostUrl());
                        intent.putExtra("title", apartment.getLocation().getName());
                        startActivity(intent);
                    }
                }
            });
        } else {
            this.tvSource.setVisibility(View.GONE);
        }
    }

    /**
     * Turns the insert timestamp, which is in seconds, into a day/month/year string in the
     * device's default time zone.
     */
    private String getDateStringEntered() {
        Calendar cal = Calendar.getInstance();
        // The 1000L literal keeps the seconds-to-milliseconds product in long arithmetic.
        cal.setTimeInMillis(this.apartment.getTimeInserted() * 1000L);

        // Calendar months start at 0, hence the +1, and no zero padding is applied, so day 5 of
        // month index 2 renders as "5/3/" followed by the year.
        return cal.get(Calendar.DAY_OF_MONTH) + "/" + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.YEAR);
    }

    /**
     * Same conversion as getDateStringEntered but for the last-update timestamp; setContent
     * compares the two results.
     */
    private String getDateStringUpdated() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(this.apartment.getTimeUpdated() * 1000L);

        return cal.get(Calendar.DAY_OF_MONTH) + "/" + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.YEAR);
    }

    /**
     * Single dispatcher for every clickable view; branches are matched on view id, the layout ids
     * for static views and the ID_ACTION_ constants for the menu buttons.
     */
    @Override
    public void onClick(View v) {
        // Builds a chooser whose main entry is an openable image picker and whose extra entry is
        // the camera capture intent, then waits for the result under ACTIVITY_RESULT_LOAD_IMAGE.
        if (v.getId() == R.id.iv_cam) {
            // Pick from the gallery or take a photo:
            Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT, null);
            pickIntent.setType("image/*");
            pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
            Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // Then make it into a chooser list:
            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);

            chooserIntent.putExtra(Intent.EXTRA_INTENT, pickIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "title");

            // EXTRA_INITIAL_INTENTS puts the camera option in the chooser next to the apps that
            // answer the picker intent.
            Intent[] intentArray = {takePhotoIntent};
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
            this.startActivityForResult(chooserIntent, ACTIVITY_RESULT_LOAD_IMAGE);
        } else if (v.getId() == ID_ACTION_FACEBOOK_MSG) {
            AnalyticsUtil.recordEvent("Apartment Detailed Facebook Msg");
            this.openPublisherFBProfile();
        } else if (v.getId() == ID_ACTION_NAVIGATE) {
            AnalyticsUtil.recordEvent("Apartment Detailed Navigate");
            try {
                // A geo: URI with latitude and longitude lets any installed maps app handle
                // navigation; if starting it fails, the exception is only printed.
                String uri = "geo:" + this.apartment.getLocation().getLat() + "," + this.apartment.getLocation().getLon();
                this.startActivity(new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse(uri)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v.getId() == this.actionIrrelevant.getId()) {
            AnalyticsUtil.recordEvent("Apartment Detailed Irrelevant");
            try {
                // An empty stored "me" value means nobody is logged in, so a login prompt is shown
                // instead of the dialog.
                if (PrirovelSpHelper.loadString("me").equals("")) {
                    ((ActivityBase) this.getActivity())
                            .showCustomViewCrouton(
                                    this.getString(R.string.please_login_title),
                                    this.getString(R.string.please_login_irrelevant_desc),
                                    43,
                                    2, null);
                } else {
                    // The dialog receives the apartment and later reports the updated apartment
                    // through its dismiss-with-data callback.
                    final DialogIrrelevant di = new DialogIrrelevant(this.getActivity(), this.apartment, R.style.NoFrameNoBorderNoTitleDialog);
                    di.show();
                    di.setOnDismissCustomListener(new IDialogDismissWithData() {
                        @Override
                        public void dismissWithData(Object obj) {
                            di.dismiss();
                            // The callback's object is cast to Apartment, so the dialog must pass
                            // an Apartment.
                            Apartment ap = (Apartment) obj;
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("apartment", ap);
                            returnIntent.putExtra("irrelevant", true);
                            // The caller receives RESULT_OK with the apartment and an "irrelevant"
                            // flag of true, and the detail screen closes.
                            getActivity().setResult(Activity.RESULT_OK, returnIntent);
                            getActivity().finish();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.iv_share) {
            this.shareApartment();
        } else if (v.getId() == R.id.iv_map) {
            // The street view screen opens only when Google Play services report SUCCESS and the
            // host activity says Google Maps is installed; in both other cases the same update
            // prompt appears, with an OK button that does nothing.
            final int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(PrirovelApplication.getAppContext());
            if (status == ConnectionResult.SUCCESS) {
                if (((ActivityBase) this.getActivity()).isGoogleMapsInstalled()) {
                    AnalyticsUtil.recordEvent("Map Shown Apartment Detailed");
                    Intent intent = new Intent(this.getActivity(), ActivityStreetView.class);
                    intent.putExtra("apartment", this.apartment);
                    this.startActivity(intent);
                } else {
                    new Alerter(this.getActivity()).alert(getString(R.string.should_update_google_play_services), getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            return;
                        }
                    });
                }
            } else {
                new Alerter(this.getActivity()).alert(getString(R.string.should_update_google_play_services), getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        return;
                    }
                });
            }
        } else if (v.getId() == ID_ACTION_ADD_REMOVE) {
            // Adding or removing needs a logged-in user; otherwise only a login prompt is shown
            // and nothing changes.
            if (PrirovelSpHelper.loadString("me").equals("")) {
                AnalyticsUtil.recordEvent("Apartment Detailed Add/Remove Not Logged In");

                //No user.
                ((ActivityBase) this.getActivity())
                        .showCustomViewCrouton((this.getString(R.string.please_login_title)),
                                (this.getString(R.string.please_login_desc)),
                                43,
                                2, null);

            } else {
                //Logged in.
                if (this.apartment.isInUserTrip()) {
                    //Remove from hunt.
                    AnalyticsUtil.recordEvent("Apartment Detailed Remove");
                    // Removal updates local state first: the trip item is dropped, the note area
                    // is hidden and its button unwired, all before the request is sent.
                    this.apartment.setTripItem(null);
                    this.rlComment.setVisibility(View.GONE);
                    this.btnNote.setOnClickListener(null);
                    // The remove request shows no progress dialog, and its success handler does
                    // nothing beyond the base class, so the result does not change the screen.
                    PrirovelClientUsage.removeFromHunt(String.valueOf(this.apartment.getId()), this.getActivity(), new PrirovelAsyncHttpResponseHandler(this.getActivity(), false, "") {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            super.onSuccess(statusCode, headers, responseBody);

                            if (this.requestCode == PrirovelClient.HTTP_SUCCESS) {
                            }
                        }
                    });
                    ((ActivityBase) this.getActivity())
                            .showCustomViewCrouton((this.getString(R.string.remove_success)), "",
                                    41,
                                    1, null);

                    // The button flips to the add wording and icon, and the in-list flag is
                    // cleared, regardless of the server's answer.
                    if (this.me.isMale()) {
                        this.actionAddRemove.setTitle(this.getString(R.string.male_add_to_hunt));
                    } else {
                        this.actionAddRemove.setTitle(this.getString(R.string.female_add_to_hunt));
                    }
                    this.actionAddRemove.setIcon(R.drawable.icon_add_apartment);
                    this.apartment.setInUserTrip(false);
                } else {
                    // Adding sends the request with a "saving" progress message. The button is
                    // flipped to remove and the flag set immediately, while the trip item and note
                    // area arrive only in the success callback.
                    AnalyticsUtil.recordEvent("Apartment Detailed Add");
                    //Add to hunt.
                    PrirovelClientUsage.addApartmentToHunt(String.valueOf(this.apartment.getId()),
                            this.getActivity(), new PrirovelAsyncHttpResponseHandler(this.getActivity(), true, this.getString(R.string.saving_for_you)) {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            super.onSuccess(statusCode, headers, responseBody);
                            try {
                                ((ActivityBase) getActivity()).
                                        showCustomViewCrouton((getString(R.string.add_success)),
                                                (getString(R.string.add_success_desc)),
                                                41,
                                                2, null);
                                // The response must contain apartment.trip_item; it is parsed with
                                // Gson into a TripItem, and a missing key throws and is caught,
                                // leaving the note area hidden.
                                JSONObject jo = this.data.getJSONObject("apartment");
                                TripItem ti = GsonWrapper.getInstance().fromJson(jo.getJSONObject("trip_item").toString(), TripItem.class);
                                apartment.setTripItem(ti);
                                // Showing the note area and wiring its button here means a note
                                // can be saved only after the server has returned a trip item.
                                rlComment.setVisibility(View.VISIBLE);
                                setupSaveCommentBtn();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                    // With no user object the title is left as it was, unlike the removal branch,
                    // but the icon and flag still change.
                    if (this.me != null) {
                        if (this.me.isMale()) {
                            this.actionAddRemove.setTitle(this.getString(R.string.male_remove_from_hunt));
                        } else {
                            this.actionAddRemove.setTitle(this.getString(R.string.female_remove_from_hunt));
                        }
                    }

                    this.actionAddRemove.setIcon(R.drawable.icon_remove_apartment);
                    // The flag is set right away, so a second tap before the server answers takes
                    // the removal path.
                    this.apartment.setInUserTrip(true);
                }
            }
        } else if (v.getId() == ID_ACTION_SMS) {
            AnalyticsUtil.recordEvent("Apartment Detailed SMS");

            // For a listing in the list, a "sent SMS" marker is added to the note once and saved
            // to the server before the SMS app opens.
            if (this.apartment.isInUserTrip() && this.apartment.getTripItem() != null) {
                if (this.apartment.getTripItem().getComment() == null) {
                    // A null comment first becomes "" so the append below gives a leading space
                    // followed by the marker.
                    this.apartment.getTripItem().setComment("");
                    this.apartment.getTripItem().setComment(this.apartment.getTripItem().getComment() + " " + this.getString(R.string.sent_sms));
                    this.saveCommentInServer();
                    this.etComment.setText(this.apartment.getTripItem().getComment());
                } else {
                    // The contains check stops the marker being appended twice, so repeated SMS
                    // taps leave the note unchanged after the first.
                    if (!this.apartment.getTripItem().getComment().contains(this.getString(R.string.sent_sms))) {
                        this.apartment.getTripItem().setComment(this.apartment.getTripItem().getComment() + " " + this.getString(R.string.sent_sms));
                        this.saveCommentInServer();
                        this.etComment.setText(this.apartment.getTripItem().getComment());
                    }
                }
            }

            try {
                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                // Opens the messaging app addressed to the listing's phone through an sms: URI.
                sendIntent.setData(Uri.parse("sms:" + this.apartment.getPhone()));

                if (this.apartment.getShortUrl() != null && !this.apartment.getShortUrl().equals("")) {
                    // The prefilled body uses the short link when the listing has one and falls
                    // back to a generic sent-from text otherwise.
                    sendIntent.putExtra("sms_body", this.getString(R.string.about_apartment) + " " + this.apartment.getShortUrl() + " ,");
                } else {
                    sendIntent.putExtra("sms_body", this.getString(R.string.sent_from_prirovel));
                }

                // The exit_on_sent extra asks the messaging app to return once the message is
                // sent, and the result comes back under AR_SMS.
                sendIntent.putExtra("exit_on_sent", true);
                this.startActivityForResult(sendIntent, AR_SMS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v.getId() == ID_ACTION_CALL) {
            // The call branch first reports the request to the server without a progress dialog
            // and ignores its answer, then adds a "tried to call" marker to the note in the same
            // once-only way as the SMS branch.
            AnalyticsUtil.recordEvent("Apartment Detailed Call");

            //Want phone.
            PrirovelClientUsage.wantPhone(String.valueOf(this.apartment.getId()), this.getActivity(), new PrirovelAsyncHttpResponseHandler(this.getActivity(), false, "") {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    super.onSuccess(statusCode, headers, responseBody);

                    if (this.requestCode == PrirovelClient.HTTP_SUCCESS) {
                    }
                }
            });

            if (this.apartment.isInUserTrip() && this.apartment.getTripItem() != null) {
                if (this.apartment.getTripItem().getComment() == null) {
                    this.apartment.getTripItem().setComment("");
                    this.apartment.getTripItem().setComment(this.apartment.getTripItem().getComment() + " " + this.getString(R.string.tried_to_call));
                    this.saveCommentInServer();
                    this.etComment.setText(this.apartment.getTripItem().getComment());
                } else {
                    if (!this.apartment.getTripItem().getComment().contains(this.getString(R.string.tried_to_call))) {
                        this.apartment.getTripItem().setComment(this.apartment.getTripItem().getComment() + " " + this.getString(R.string.tried_to_call));
                        this.saveCommentInServer();
                        this.etComment.setText(this.apartment.getTripItem().getComment());
                    }
                }
            }

            // A long toast with the gendered wording is shown before the dialer opens; a missing
            // user falls back to the male text.
            if (this.me != null) {
                if (this.me.isMale()) {
                    this.toast = Toast.makeText(this.getActivity(), this.getString(R.string.male_mention), Toast.LENGTH_LONG);
                    this.toast.show();
                } else {
                    this.toast = Toast.makeText(this.getActivity(), this.getString(R.string.female_mention), Toast.LENGTH_LONG);
                    this.toast.show();
                }
            } else {
                this.toast = Toast.makeText(this.getActivity(), this.getString(R.string.male_mention), Toast.LENGTH_LONG);
                this.toast.show();
            }

            // The DIAL action opens the dialer with the number filled in and leaves it to the user
            // to place the call.
            Intent dial = new Intent();
            dial.setAction("android.intent.action.DIAL");
            dial.setData(Uri.parse("tel:" + this.apartment.getPhone()));
            this.startActivity(dial);
        } else if (v.getId() == R.id.rl_user) {
            // Tapping the publisher row opens the same Facebook profile as the menu button.
            this.openPublisherFBProfile();
        }
    }

    /**
     * Opens the publisher's Facebook web profile for Facebook publishers and does nothing
     * otherwise; a null publisher or provider throws and is caught.
     */
    private void openPublisherFBProfile() {
        try {
            // The provider is lowercased with the default locale before being compared with
            // "facebook".
            if (this.apartment.getPublisher().getProvider().toLowerCase(Locale.getDefault()).equals("facebook")) {
                this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/" + this.apartment.getPublisher().getIdFacebook())));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares a plain-text link to the listing's page built from its id, with a subject made from
     * the rooms value and the location name, through the system chooser.
     */
    private void shareApartment() {
        AnalyticsUtil.recordEvent("Apartment Share");
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, "http://homefinder.example/search/apartment/" + this.apartment.getId());
            intent.putExtra(Intent.EXTRA_SUBJECT, this.getString(R.string.share_text) + " " + this.apartment.getRooms() + " " + this.getString(R.string.rooms_search) + ", " + this.apartment.getLocation().getName());

            // Only the chooser title depends on gender; a missing user gets the male wording.
            if (this.me == null) {
                this.startActivity(Intent.createChooser(intent, this.getString(R.string.male_share_via)));
            } else {
                if (this.me.isMale()) {
                    this.startActivity(Intent.createChooser(intent, this.getString(R.string.male_share_via)));
                } else {
                    this.startActivity(Intent.createChooser(intent, this.getString(R.string.female_share_via)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks whether to message the publisher on Facebook when no phone is available; "no" does
     * nothing.
     */
    private void showNoPhoneDetailsAlert() {
        new Alerter(this.getActivity()).confirm(this.getString(R.string.no_user_phone),
                this.getString(R.string.no_fb_messenger),
                this.getString(R.string.yes),
                this.getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Launch a Facebook Messenger conversation
                        try {
                            // The first attempt is a Messenger deep link with the publisher's
                            // Facebook id; any exception, such as no app handling the URI, moves
                            // on to the fallbacks.
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("fb://messaging/" + apartment.getPublisher().getIdFacebook()));
                            startActivity(intent);
                        } catch (Exception e) {
                            // If Facebook Messenger is not available, open the publisher's
                            // Facebook profile instead.
                            try {
                                // getPackageInfo throws when the Facebook app is missing, so an
                                // app profile link is used only when it is installed; otherwise
                                // the web profile is opened.
                                getActivity().getPackageManager().getPackageInfo("com.facebook.katana", 0);
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/" + apartment.getPublisher().getIdFacebook())));
                            } catch (Exception e1) {
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + apartment.getPublisher().getIdFacebook())));
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                            }
                        }
                    }
                },
                new DialogInterface.OnClickListener() {
                    // The negative button has an empty handler, so the dialog just closes.
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

    }

    /**
     * Wires the note button to copy the edit box into the trip item and save it to the server; it
     * is called only once a trip item exists or has just been created.
     */
    private void setupSaveCommentBtn() {
        this.btnNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Hide soft keyboard.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Any view in the same window supplies a valid token for hiding the keyboard, and
                // tvAd is used here.
                imm.hideSoftInputFromWindow(tvAd.getWindowToken(), 0);

                // When the trip item is missing, the text is not copied, but the save request
                // still runs with the apartment as it stands.
                if (apartment.getTripItem() != null) {
                    apartment.getTripItem().setComment(etComment.getText().toString());
                }
                saveCommentInServer();
            }
        });
    }

    /**
     * The pager's scroll callbacks need no work; only onPageSelected reacts.
     */
    @Override
    public void onPageScrollStateChanged(int scrollState) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Posts the apartment, including its trip item comment, to the server with a "just a minute"
     * progress dialog; each caller sets the comment first.
     */
    private void saveCommentInServer() {
        AnalyticsUtil.recordEvent("Save Comment");
        PrirovelClientUsage.saveCommentForApartment(this.apartment, this.getActivity(), new PrirovelAsyncHttpResponseHandler(this.getActivity(), true, getString(R.string.just_a_min)) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                try {
                    // On success, the server's trip_item.comment replaces the local comment, so
                    // the stored text becomes what the server saved. The edit box is not refreshed
                    // from it, and parse errors are only printed.
                    apartment.getTripItem().setComment(data.getJSONObject("trip_item").getString("comment"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Tints the area behind the content with the average colour of the selected picture;
     * setContent calls it with position 0, and the pager calls it after each swipe.
     */
    @Override
    public void onPageSelected(int position) {
        // The position must be a valid index into the images list, which holds because the pager's
        // pages come from the same apartment.
        String pic = this.apartment.getImages().get(position).getLarge();

        // Scale the picture down to a single pixel and use it as the background.
        Glide
                .with(this)
                .load(pic)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>(20, 20) {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                        // Glide first delivers a 20x20 bitmap, and filtered scaling to 1x1 blends
                        // it into a single averaged colour, which stretches into a flat
                        // background.
                        Bitmap pixel = Bitmap.createScaledBitmap(bitmap, 1, 1, true);
                        // The load completes asynchronously, so the fragment may already be
                        // detached; the null checks skip the update in that case.
                        if (llWrap != null && getActivity() != null && pixel != null) {
                            llWrap.setBackground(new BitmapDrawable(getActivity().getResources(), pixel));
                        }
                    }
                });
    }

    /**
     * Shows the apartment's tags as "#value" bubbles in rows of at most four, and hides the
     * container when either the tag catalogue or the apartment's tag list is null or empty.
     */
    private void populateTags() {
        LinearLayout rlTagsWrap = (LinearLayout) this.masterView.findViewById(R.id.rl_tags_wrap);

        // The full catalogue comes from the application object, which must be a
        // PrirovelApplication for this cast to succeed.
        this.hashtagsFull = ((PrirovelApplication) PrirovelApplication.getAppContext()).getTags();

        // Both lists must be non-empty, so an apartment whose tags cannot be resolved without the
        // catalogue shows no tag area at all.
        if (this.hashtagsFull != null && !this.hashtagsFull.isEmpty() && this.apartment.getTags() != null && !this.apartment.getTags().isEmpty()) {
            try {
                FlowLayout fl = this.getFlowLayout(true);
                rlTagsWrap.addView(fl);

                // Each apartment tag becomes one TextView; for example, ten tags fill three rows
                // of 4, 4 and 2.
                for (int i = 0; i < this.apartment.getTags().size(); i++) {
                    TextView tv = new TextView(this.getActivity());

                    FlowLayout.LayoutParams tvLP = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
                    tvLP.horizontalSpacing = this.getResources().getDimensionPixelSize(R.dimen.margin_tag_right);
                    tvLP.verticalSpacing = this.getResources().getDimensionPixelSize(R.dimen.margin_tag_right);

                    // New rows start at indices 4 and 8 and have no top padding. Only three rows
                    // are ever created, so any tags after the eighth all go into the third row.
                    if (i == 4 || i == 8) {
                        fl = this.getFlowLayout(false);
                        rlTagsWrap.addView(fl);
                    }

                    tv.setLayoutParams(tvLP);
                    tv.setBackgroundResource(R.drawable.draw_tag_item_round);

                    // The tag's id is looked up in the catalogue and the first match supplies the
                    // text; a tag with no match is still added as an empty bubble.
                    for (int j = 0; j < this.hashtagsFull.size(); j++) {
                        if (this.apartment.getTags().get(i).getId() == this.hashtagsFull.get(j).getId()) {
                            tv.setText("#" + this.hashtagsFull.get(j).getValue());
                            break;
                        }
                    }

                    tv.setTextColor(Color.BLACK);

                    tv.setPadding(this.getResources().getDimensionPixelSize(R.dimen.padding_tag_left), 0, this.getResources().getDimensionPixelSize(R.dimen.padding_tag_left), 0);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
                    // Ids come from the TV_ID counter, which is never reset, so a second call
                    // would continue the sequence rather than reuse ids.
                    tv.setId(this.TV_ID++);
                    this.lastId = tv.getId();
                    fl.addView(tv);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            // With nothing to show, the tags container is removed from the layout instead of
            // leaving empty space.
            rlTagsWrap.setVisibility(View.GONE);
        }
    }
}
