/*
 * Shows the relevant apartments as markers on a map, with a details panel that slides up for the
 * tapped one. Once the activity is created, a child map fragment is added, and its ready callback
 * stores the map, registers tap handlers and calls putMarkersOnMap. putMarkersOnMap rebuilds every
 * marker from the apartments manager and then picks a camera view. Three maps link each apartment,
 * its marker and the marker's options; any marker change removes and re-adds the marker and
 * updates all three. Tapping a marker fills the panel and slides it in, tapping the empty map
 * slides it out, and tapping the panel opens the detailed screen.
 */
package co.prirovel.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.prirovel.PrirovelApplication;
import co.prirovel.R;
import co.prirovel.activities.ActivityApartmentDetailed;
import co.prirovel.activities.apartments.lists.ActivityApartmentsFromHunt;
import co.prirovel.entities.Apartment;
import co.prirovel.entities.PrirovelImage;
import co.prirovel.singletons.ApartmentsManager;
import co.prirovel.singletons.PrirovelLocationManager;
import co.prirovel.utils.AnalyticsUtil;
import co.prirovel.utils.PermissionsUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nineoldandroids.animation.Animator;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class FApartmentsMap extends FBase implements OnMapReadyCallback {

    TextView tvStreetview;
    /**
     * Apartment whose details the panel shows, or null once the panel has slid out after a map
     * tap. Tapping the same apartment again does not replay the panel animation.
     */
    Apartment currentApartment;
    RelativeLayout rlParent;
    RelativeLayout rlMap;
    /**
     * Panel used by the animations and click handling. A map tap sets it to null after the
     * slide-out, and showAnimatedDialog restores it from rlApartmentDetailsDummy.
     */
    RelativeLayout rlApartmentDetails;
    /**
     * Keeps a reference to the panel view so rlApartmentDetails can be restored after it has been
     * set to null.
     */
    RelativeLayout rlApartmentDetailsDummy;
    GoogleMap gm;
    /**
     * These three maps must stay in step: a marker found in one has entries in the other two.
     * changeMarkerDisplay and the marker-tap handler swap markers in all of them together.
     */
    private Map<Apartment, Marker> apartmentsAndmarkers = new HashMap<>();
    private Map<Marker, Apartment> markersAndApartments = new HashMap<>();
    private Map<Marker, MarkerOptions> markersAndOptions = new HashMap<>();
    /**
     * Set to true when a panel slide starts and back to false when the last slide in a sequence
     * ends.
     */
    boolean isAnimating;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_apartments_map, container, false);

        //grab the views
        rlParent = (RelativeLayout) v.findViewById(R.id.rl_parent);
        rlMap = (RelativeLayout) v.findViewById(R.id.rl_map);
        // Both fields start out pointing at the same panel view.
        rlApartmentDetails = rlApartmentDetailsDummy = (RelativeLayout) v.findViewById(R.id.rl_apartment_details);
        tvStreetview = (TextView) v.findViewById(R.id.tv_streetview);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The map lives in a child fragment placed inside rlMap, and getMapAsync later delivers
        // the map to onMapReady.
        SupportMapFragment smf = new SupportMapFragment();
        getChildFragmentManager()
                .beginTransaction()
                .add(rlMap.getId(), smf)
                .commitAllowingStateLoss();

        smf.getMapAsync(this);

        // A zero-length fade hides the panel at once, so nothing is visible until a marker is
        // tapped.
        YoYo.with(Techniques.FadeOut).duration(0).playOn(rlApartmentDetails);


    }

    public void onMapReady(GoogleMap googleMap) {

        // A null argument, as passed by refreshDisplayApartments, keeps the map already stored. If
        // no map has ever been stored, the first call on gm throws, and the outer catch swallows
        // it, so the method ends without doing anything.
        if(googleMap!=null) gm = googleMap;

        try {
            gm.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    // After a previous map tap the panel reference is already null, so a second
                    // tap on the empty map plays no animation.
                    if (rlApartmentDetails != null) {
                        YoYo.with(Techniques.SlideOutDown)
                                .duration(350)
                                .interpolate(new AccelerateDecelerateInterpolator())
                                .withListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        isAnimating = false;
                                        // Clearing both fields lets the next marker tap count as a
                                        // first tap, which fills the panel before sliding it in
                                        // rather than sliding it out first.
                                        rlApartmentDetails = null;
                                        currentApartment = null;
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                })
                                .playOn(rlApartmentDetails);

                    }
                }
            });
            gm.getUiSettings().setZoomControlsEnabled(false);

            try {
                // If the last known location cannot be read, the exception is printed and the
                // camera stays where it is. putMarkersOnMap moves it in any case.
                gm.moveCamera(CameraUpdateFactory.newLatLngZoom(PrirovelLocationManager.getInstance().getLastKnownLocation(),14));
            } catch(Exception ex) {ex.printStackTrace();}


            //Start filling the map with the relevant apartments
            putMarkersOnMap();

            // The info-window adapter serves as the marker-tap hook. It updates the marker and the
            // panel and then returns null from both methods.
            gm.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                @Override
                public View getInfoWindow(Marker marker) {
                    return null;
                }

                @Override
                public View getInfoContents(Marker marker) {

                    //1. If we are here it means that something was clicked
                    final Apartment apartment = markersAndApartments.get(marker);
                    // An apartment that is not in the user's trip gets the seen icon on tap, while
                    // trip markers keep the trip icon. A marker's icon is changed by removing it
                    // and adding a new marker from the same options. Putting the new marker under
                    // the apartment key replaces its old entry.
                    if(apartment.isInUserTrip()==false) {
                        MarkerOptions mo = markersAndOptions.get(marker);
                        marker.remove();
                        markersAndApartments.remove(marker);
                        markersAndOptions.remove(marker);

                        mo.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_seen));
                        Marker newMarker = gm.addMarker(mo);

                        markersAndApartments.put(newMarker, apartment);
                        markersAndOptions.put(newMarker, mo);
                        apartmentsAndmarkers.put(apartment, newMarker);

                    }
                    // On a first tap the panel is filled and then slides in. When a different
                    // apartment is tapped, the panel slides out, is refilled and slides back in.
                    // Tapping the apartment already shown leaves the panel as it is.
                    if(currentApartment==null) {
                        currentApartment = apartment;
                        showAnimatedDialog(apartment,false);
                    } else if(currentApartment!=apartment) {
                        currentApartment = apartment;
                        showAnimatedDialog(apartment,true);
                    }
                    // The analytics event is sent on every marker tap, including repeat taps on
                    // the same apartment, and any failure is only printed.
                    try {
                        JSONObject prop = new JSONObject();
                        prop.put("Apartment Dialog Map","");
                        ((PrirovelApplication)getActivity().getApplicationContext()).getmMixpanel().track("Android Apartment Dialog Map", prop);
                    } catch (Exception ex) {ex.printStackTrace();}
                    return null;
                }
            });


            gm.getUiSettings().setCompassEnabled(true);
            gm.getUiSettings().setZoomControlsEnabled(true);

        } catch(Exception ex) {ex.printStackTrace();}
    }

    /**
     * Runs the whole map setup again on the map already stored: it registers the listeners again
     * and rebuilds all markers through putMarkersOnMap.
     */
    public void refreshDisplayApartments() {
        onMapReady(null);

    }

    /**
     * Updates one apartment's marker after its state changes. On the hunt-list screen, an
     * apartment no longer in the trip loses its marker. On any other screen, its icon is worked
     * out again. Any exception, such as an apartment that has no marker, is printed and ignored.
     */
    public void refreshDisplay(Apartment ap) {
        try {
            String activityName = getActivity().getClass().getSimpleName();
            if (activityName != null) {
                if (activityName.equals(ActivityApartmentsFromHunt.class.getSimpleName())) {
                    if (ap.isInUserTrip() == false) {
                        removeMarker(ap);
                    }
                } else {
                    updateMarkerDisplayNotInHunt(ap);
                }
            } else {
                updateMarkerDisplayNotInHunt(ap);
            }
        } catch(Exception ex) {ex.printStackTrace();}

    }

    /**
     * Each later call overrides the earlier ones, so the final icon follows the same order as
     * putMarkersOnMap: trip, then seen, then promoted, then lease, then regular. For example, an
     * apartment that is both lease and seen is re-added three times and ends with the seen icon.
     */
    private void updateMarkerDisplayNotInHunt(Apartment ap) {
        // === SORT OUT MARKER ===
        if(ap.isInUserTrip()) {
            changeMarkerDisplay(ap, R.drawable.icon_map_hunt);

        } else {
            changeMarkerDisplay(ap, R.drawable.icon_map_regular);
            if(ap.isLease()) changeMarkerDisplay(ap, R.drawable.icon_map_lease);
            if(ap.isPlan()) changeMarkerDisplay(ap, R.drawable.icon_map_promoted);
            if(ap.isSeen()) changeMarkerDisplay(ap, R.drawable.icon_map_seen);
        }
    }

    /**
     * Requires the apartment to have a marker; otherwise marker.remove() throws. After removing
     * the marker from all three maps, the panel slides out.
     */
    private void removeMarker(Apartment ap) {
        Marker marker = apartmentsAndmarkers.get(ap);
        marker.remove();
        markersAndApartments.remove(marker);
        markersAndOptions.remove(marker);
        apartmentsAndmarkers.remove(ap);
        playApartmentDetailsAnimation(null,rlApartmentDetails,false,R.anim.down_from_up_real,false);
    }

    /**
     * Swaps the icon by removing the apartment's marker and adding a new one from its stored
     * options with the new icon. All three maps are updated to point at the new marker. The
     * apartment must already have a marker.
     */
    private void changeMarkerDisplay(Apartment ap, int iconResId) {
        // === SORT OUT MARKER ===
        Marker marker = apartmentsAndmarkers.get(ap);
        MarkerOptions mo = markersAndOptions.get(marker);
        marker.remove();
        markersAndApartments.remove(marker);
        markersAndOptions.remove(marker);
        apartmentsAndmarkers.remove(ap);

        mo.icon(BitmapDescriptorFactory.fromResource(iconResId));
        marker = gm.addMarker(mo);
        apartmentsAndmarkers.put(ap,marker);
        markersAndApartments.put(marker,ap);
        markersAndOptions.put(marker,mo);
    }



    /**
     * Rebuilds everything from scratch: it clears the map's markers and all three lookups, then
     * adds one marker for each apartment with a usable location.
     */
    public void putMarkersOnMap() {
        gm.clear();
        apartmentsAndmarkers.clear();
        markersAndApartments.clear();
        markersAndOptions.clear();

        try {
            // The my-location layer is turned on only when location permission has been granted; a
            // SecurityException is printed and ignored.
            if(PermissionsUtil.isLocationPermissionGranted()) {
                gm.setMyLocationEnabled(true);
            }
        } catch(SecurityException ex) {ex.printStackTrace();}

        Marker marker = null;
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // Apartments with a null, empty or non-numeric lat or lon are skipped.
        for(Apartment apartment: ApartmentsManager.getInstance().getRelevantApartments()) {
            if(apartment.getLocation().getLat()!=null && apartment.getLocation().getLat().equals("")==false
                    && apartment.getLocation().getLon() != null && apartment.getLocation().getLon().equals("") == false) {
                final LatLng latLng;
                try {
                    latLng = new LatLng(Double.parseDouble(apartment.getLocation().getLat()),Double.parseDouble(apartment.getLocation().getLon()));
                } catch(NumberFormatException ex) {continue;}

                //Set the map type
                gm.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                MarkerOptions mo = new MarkerOptions();
                mo.position(latLng);
                mo.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_regular));
                if(apartment.isLease()) mo.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_lease));
                if(apartment.isPlan()) mo.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_promoted));
                if(apartment.isSeen()) mo.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_seen));
                if(apartment.isInUserTrip()) mo.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_hunt));
                marker = gm.addMarker(mo);
                // Each marker's position is added to the bounds builder, which is used only when
                // there is more than one marker.
                builder.include(marker.getPosition());
                markersAndApartments.put(marker,apartment);
                markersAndOptions.put(marker, mo);
                apartmentsAndmarkers.put(apartment, marker);
            }
        }

        //Need to zoom to the relevant level of the map :)
        if(markersAndApartments.isEmpty()) {
            // With no markers, the camera shows this fixed point at zoom 13.
            LatLng latLng = new LatLng(32.0833,34.8);

            gm.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13));
        } else if(markersAndApartments.size()==1) {
            // With exactly one marker, the last marker added is that one, so the camera zooms to
            // its apartment at level 14.
            if(marker!=null) {
                LatLng latLng = new LatLng(Double.parseDouble(markersAndApartments.get(marker).getLocation().getLat()),
                        Double.parseDouble(markersAndApartments.get(marker).getLocation().getLon()));
                if (latLng != null && gm != null) {
                    gm.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
                }
            }
        } else { //more than 1 marker
            LatLngBounds bounds = builder.build();

            int padding = 90; // offset from edges of the map in pixels
            final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
            // Bounds-based camera updates need the map to have a size, so the animation waits for
            // the map-loaded callback. The 90-pixel padding keeps edge markers away from the
            // borders.
            gm.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                public void onMapLoaded() {
                    gm.animateCamera(cu);
                }
            });
        }
    }

    /**
     * With isAnimateDownAlso set, the panel slides out, is refilled, then slides back in, for 350
     * ms + 350 ms = 700 ms. Without it, only the 350 ms slide in (or out when hiding) plays.
     */
    public void playApartmentDetailsAnimation(final Apartment apartment, final View viewRefreshing, boolean isToBeVisible, int animation, boolean isAnimateDownAlso) {
        // In the two-step path, the refill happens in the slide-out's end callback, so the content
        // changes only while the panel is off screen. A null apartment skips the refill and only
        // replays the slides.
        if(isAnimateDownAlso) {
            //1. Slide down
            try {
                isAnimating = true;
                YoYo.with(Techniques.SlideOutDown)
                        .duration(350)
                        .interpolate(new AccelerateDecelerateInterpolator())
                        .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        //2. After that animates up
                        if(apartment!=null) setupAnimatedDialogData(apartment);
                        YoYo.with(Techniques.SlideInUp)
                                .duration(350)
                                .interpolate(new AccelerateDecelerateInterpolator())
                                .withListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        isAnimating = false;
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                })
                                .playOn(viewRefreshing);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                .playOn(viewRefreshing);
            } catch(Exception ex) {ex.printStackTrace();}
        } else {
            try {
                //Animates right up, or down when hiding
                isAnimating = true;
                // In the single-step path, isToBeVisible chooses between sliding up into view and
                // sliding down out of it.
                YoYo.with(isToBeVisible ? Techniques.SlideInUp : Techniques.SlideOutDown)
                        .duration(350)
                        .interpolate(new AccelerateDecelerateInterpolator())
                        .withListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                isAnimating = false;
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        })
                        .playOn(viewRefreshing);
            } catch(Exception ex) {ex.printStackTrace();}
        }
    }

    /**
     * Restores the panel reference, since a map tap may have set it to null. When there is no
     * slide-down, the data is filled in now, before the slide up. Otherwise
     * playApartmentDetailsAnimation fills it in between the two slides.
     */
    private void showAnimatedDialog(Apartment apartment, boolean isAnimateDownAlso) {

        rlApartmentDetails = rlApartmentDetailsDummy;
        if(isAnimateDownAlso==false) setupAnimatedDialogData(apartment);

        playApartmentDetailsAnimation(apartment,rlApartmentDetails, true, R.anim.up_from_bottom_real, isAnimateDownAlso);
    }

    /**
     * Fills the panel for one apartment: address, price, distance, publisher photo and apartment
     * photo. It also sets the click that opens the detailed screen. It writes into
     * rlApartmentDetails, which must not be null when this runs.
     */
    private void setupAnimatedDialogData(Apartment apartment) {

        //1. Set up place texts
        if(apartment.getLocation()!=null) {
            TextView tvAddress = (TextView) rlApartmentDetails.findViewById(R.id.tv_address);
            tvAddress.setText(apartment.getLocation().getName());
        }
        TextView tvPrice = (TextView)  rlApartmentDetails.findViewById(R.id.tv_price);
        tvPrice.setText(apartment.getPriceText());
        TextView tvDistance = (TextView)  rlApartmentDetails.findViewById(R.id.tv_distance);
        // A distance of zero or less hides the field. Otherwise it shows at most one decimal
        // place, so 2.36 becomes "2.4" followed by the km-from-you text.
        if(apartment.getLocation().getDistance()>0) {
            DecimalFormat df = new DecimalFormat();
            df.setMaximumFractionDigits(1);
            tvDistance.setText(df.format(apartment.getLocation().getDistance()) + " " + getString(R.string.km_from_you));
            tvDistance.setVisibility(View.VISIBLE);
        } else {
            tvDistance.setVisibility(View.GONE);
        }

        //2. Set up the profile photo
        final ImageView ivPublisher = (ImageView)  rlApartmentDetails.findViewById(R.id.iv_publisher);
        // Clearing the image first keeps the previous apartment's publisher photo from showing
        // while the new one loads.
        ivPublisher.setImageResource(0);
        String url;
        // The Graph API profile picture is used only when the publisher has a non-empty ID and the
        // provider matches case-insensitively. Otherwise a fixed placeholder image is loaded.
        if(apartment.getPublisher().getIdFacebook()!=null && apartment.getPublisher().getIdFacebook().equals("")==false && apartment.getPublisher().getProvider().toLowerCase(Locale.getDefault()).equals("facebook")) {
            url = "https://graph.facebook.com/" + apartment.getPublisher().getIdFacebook() + "/picture?width=200&height=200";
        } else {
            url = "https://www.app-host.example/assets/no-profile-image.png";
        }
        Glide.with(this)
                .load(url)
                .centerCrop()
                .crossFade()
                .into(ivPublisher);

        //3. Set up the apartment photo
        final ImageView ivApartment = (ImageView)  rlApartmentDetails.findViewById(R.id.iv_apartment);
        // When the apartment has no first image, or that image has no xlarge URL, a Street View
        // image of its location is requested instead, and the street-view label is shown.
        if(apartment.getImages()==null || apartment.getImages().isEmpty() || apartment.getImages().get(0)==null || apartment.getImages().get(0).equals("") ||
                apartment.getImages().get(0).getXlarge() == null || apartment.getImages().get(0).getXlarge().equals("")) {

            tvStreetview.setVisibility(View.VISIBLE);
            ivApartment.setVisibility(View.VISIBLE);
            ivApartment.setScaleType(ImageView.ScaleType.CENTER_CROP);
            try {
                Glide.with(this)
                        .load(String.format("http://maps.googleapis.com/maps/api/streetview?size=%sx%s&location=%s,%s&fov=90&heading=235&pitch=10",
                                String.valueOf(ivApartment.getWidth()),
                                String.valueOf(ivApartment.getHeight()),
                                apartment.getLocation().getLat(),
                                apartment.getLocation().getLon()))
                        .asBitmap()
                        .into(new BitmapImageViewTarget(ivApartment) {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                        ivApartment.setImageBitmap(bitmap);
                        // Both photo paths show the bitmap at 40% opacity.
                        ivApartment.setAlpha(0.4f);
                    }
                });
            } catch(Exception ex) {ex.printStackTrace();}
        } else {
            // When a real photo is used, the street-view label is hidden.
            tvStreetview.setVisibility(View.GONE);
            ivApartment.setVisibility(View.VISIBLE);
            ivApartment.setScaleType(ImageView.ScaleType.CENTER_CROP);

            try {
                Glide.with(this)
                        .load(apartment.getImages().get(0).getXlarge())
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>(20, 20) {

                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                                ivApartment.setImageBitmap(bitmap);
                                ivApartment.setAlpha(0.4f);
                            }
                        });
            } catch(Exception ex) {ex.printStackTrace();}
        }
        //4. Set the listener to move to the regular details of the apartment
        rlApartmentDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsUtil.recordEvent("View Apartment From Map");
                // The detailed screen receives the apartment's index in the manager's relevant
                // list under "pos". indexOf returns -1 if the apartment is no longer in that list.
                // The result comes back to the activity under request code 200.
                int pos = ApartmentsManager.getInstance().getRelevantApartments().indexOf(apartment);
                final Intent intent = new Intent(getActivity(), ActivityApartmentDetailed.class);
                Bundle bundle = new Bundle();
                bundle.putInt("pos", pos);
                intent.putExtras(bundle);
                getActivity().startActivityForResult(intent, 200);
            }
        });
    }
}
