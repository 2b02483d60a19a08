/*
 * Lets the user draw a freehand area on a Google map and hands it to the host activity as a search
 * region. A toggle switches between navigation mode, where the map scrolls, and drawing mode,
 * where a touch listener on an overlay turns each touch into a LatLng, extends the shared points
 * path and redraws it. On release the path is closed and filled, its area is checked against a
 * square-kilometre cap, and it is encoded and reverse-geocoded at its averaged point before
 * moveCity is called on the activity. onAttach stores the activity as the callback,
 * onActivityCreated adds the map child fragment, and onMapReady() requests the map.
 * onMapReady(GoogleMap) then builds the touch listener, picks the mode and restores any shape
 * passed in the arguments. A shared-preference flag shows showcase hints the first time the screen
 * is used.
 */
package co.prirovel.fragments.search;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import co.prirovel.R;
import co.prirovel.activities.ActivityBase;
import co.prirovel.entities.Me;
import co.prirovel.fragments.FBase;
import co.prirovel.helpers.PrirovelSpHelper;
import co.prirovel.interfaces.ISearchFragToActivity;
import co.prirovel.interfaces.OnMapReadyListener;
import co.prirovel.singletons.PrirovelLocationManager;
import co.prirovel.utils.PolygonUtil;
import co.prirovel.utils.TransparentSupportMapFragment;
import co.prirovel.utils.crouton.Crouton;
import co.prirovel.utils.views.PrirovelTextView;

import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;

import java.util.ArrayList;
import java.util.List;

public class FSearchOnMap extends FBase implements OnMapReadyListener, OnMapReadyCallback {

    /**
     * Drawing touch listener, built only in onMapReady(GoogleMap); until then it is null, so
     * entering drawing mode earlier attaches no listener.
     */
    View.OnTouchListener otl;
    private LatLng latLng;
    /**
     * First point of the current stroke, appended again on ACTION_UP to close the ring.
     */
    LatLng firstPoint;
    RelativeLayout rlMap, rlApartmentDetails, rlMapDraw, rlDrawState, rlApartmentDetailsDummy;
    Button btnDrawState;
    /**
     * Map position of the latest touch event, converted from screen pixels.
     */
    public double latitude, longitude;
    GoogleMap gm;
    TransparentSupportMapFragment mMapFragment;
    ProgressBar pb;
    /**
     * Compared against the drawn area after it has been converted to square kilometres.
     */
    private static final int MAX_AREA_SEARCH_SQ_KM = 150;
    ISearchFragToActivity iMove;
    Projection projection;
    RelativeLayout rlParent;
    Me me;
    /**
     * Set from the first-startup preference in onResume and cleared the first time the user enters
     * drawing mode.
     */
    boolean isFirstTime = false;
    /**
     * Encoded polyline string of the last shape that passed the area cap; empty until then.
     */
    String area = "";
    Crouton crouton;
    /**
     * Every polyline added by drawMap is kept here so clearPolylines can take them off the map.
     */
    List<Polyline> polylines = new ArrayList<Polyline>();
    /**
     * True in navigation mode, false in drawing mode.
     */
    boolean isMapDraggable = true;
    /**
     * Path vertices in drawing order, shared by the touch listener, drawMap, drawPolygon and
     * findCenterForPolygon.
     */
    List<LatLng> points;
    String city = "";
    Polygon polygon;
    PrirovelTextView tvDrawNav;
    String country;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional, and after these lines points is never null, so later code can
        // call isEmpty and clear on it directly.
        Bundle bundle = getArguments();
        if (bundle != null) points = bundle.getParcelableArrayList("points");
        if (points == null) points = new ArrayList<>();
        if (bundle != null) city = bundle.getString("city", "");
        me = Me.getInstance();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_apartments_map3, container, false);
        rlParent = (RelativeLayout) v.findViewById(R.id.rl_parent);
        pb = (ProgressBar) v.findViewById(R.id.pb);
        rlMap = (RelativeLayout) v.findViewById(R.id.rl_map);
        rlMapDraw = (RelativeLayout) v.findViewById(R.id.rl_map_draw);

        tvDrawNav = (PrirovelTextView) v.findViewById(R.id.tv_draw_nav);
        // Both fields refer to the same view.
        rlApartmentDetails = rlApartmentDetailsDummy = (RelativeLayout) v.findViewById(R.id.rl_apartment_details);
        btnDrawState = (Button) v.findViewById(R.id.btn_draw_State);
        rlDrawState = (RelativeLayout) v.findViewById(R.id.rl_draw_state);
        rlDrawState.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag is flipped here, and the mode helper then sets it again to the same
                // value.
                isMapDraggable = !isMapDraggable;
                if (isMapDraggable) {
                    setupNavigationMode();
                } else {
                    // On the first switch into drawing mode the preference is written as false, so
                    // this map hint is shown only once.
                    if(isFirstTime) {
                        isFirstTime = false;
                        PrirovelSpHelper.saveBoolean("first_startup_search_on_map", false);
                        ShowcaseView.Builder showCaseBuilder = new ShowcaseView.Builder(getActivity());
                        showCaseBuilder.setTarget(new ViewTarget(rlMap));
                        showCaseBuilder.hideOnTouchOutside();
                        showCaseBuilder.setContentTitle(getString(R.string.showcase_area_mark));
                        showCaseBuilder.setContentText(getString(R.string.showcase_area_marl_expl));
                        showCaseBuilder.setStyle(R.style.CustomShowcaseTheme2);
                        ShowcaseView scv = showCaseBuilder.build();
                        scv.hideButton();
                        scv.show();
                    }
                    setupDrawingMode();
                }
            }
        });
        return v;
    }

    /**
     * Turning off scroll gestures keeps drags from panning the map. The null check covers a tap on
     * the toggle before the map has arrived.
     */
    private void setupDrawingMode() {
        tvDrawNav.setText(R.string.draw_search);
        btnDrawState.setBackgroundResource(R.drawable.icon_draw);
        isMapDraggable = false;
        if (gm != null) {
            gm.getUiSettings().setScrollGesturesEnabled(false);
        }
        rlMapDraw.setOnTouchListener(otl);
    }

    /**
     * Removing the overlay listener lets touches reach the map again, and scrolling is turned back
     * on.
     */
    private void setupNavigationMode() {
        tvDrawNav.setText(R.string.navigate_search);
        btnDrawState.setBackgroundResource(R.drawable.icon_nav);
        isMapDraggable = true;
        if (gm != null) {
            gm.getUiSettings().setScrollGesturesEnabled(true);
        }
        rlMapDraw.setOnTouchListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // While the first-startup preference reads true, the toggle is disabled and a hint
        // pointing at it is shown.
        if (PrirovelSpHelper.loadBooleanDefaultTrue("first_startup_search_on_map")) {
            isFirstTime = true;
            rlDrawState.setEnabled(false);
        } else {
            isFirstTime = false;
            rlDrawState.setEnabled(true);
        }

        if(isFirstTime) {
            ShowcaseView.Builder showCaseBuilder = new ShowcaseView.Builder(getActivity());
            showCaseBuilder.setTarget(new ViewTarget(rlDrawState));
            showCaseBuilder.hideOnTouchOutside();
            showCaseBuilder.setContentTitle(getString(R.string.showcase_area_nav));
            showCaseBuilder.setContentText(getString(R.string.showcase_area_change_state));
            showCaseBuilder.setStyle(R.style.CustomShowcaseTheme2);
            final ShowcaseView scv = showCaseBuilder.build();
            showCaseBuilder.setShowcaseEventListener(new OnShowcaseEventListener() {

                @Override
                public void onShowcaseViewHide(ShowcaseView showcaseView) {
                    rlDrawState.setEnabled(true);
                }

                @Override
                public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
                }

                @Override
                public void onShowcaseViewShow(ShowcaseView showcaseView) {
                }
            });
            scv.hideButton();
            scv.show();
        }
    }

    public void clearPolylines() {
        for (Polyline line : polylines) {
            line.remove();
        }
        if (polygon != null) polygon.remove();
    }

    /**
     * Each call draws the whole current path as one more polyline, so a stroke leaves one polyline
     * per touch event on the map. It needs gm to be set.
     */
    public void drawMap() {
        PolylineOptions options = new PolylineOptions();
        options.addAll(points);
        options.color(getResources().getColor(R.color.green1));
        Polyline polyline = gm.addPolyline(options);
        polylines.add(polyline);
    }


    @Override
    public void onMapReady() {
        // mMapFragment must already exist from onActivityCreated; the map itself arrives in
        // onMapReady(GoogleMap).
        mMapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        gm = googleMap;
        try {
            otl = new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    float x = event.getX();
                    float y = event.getY();
                    // Pixel coordinates are rounded to the nearest pixel before projection, for
                    // example 120.6 becomes 121.
                    int x_co = Math.round(x);
                    int y_co = Math.round(y);
                    projection = gm.getProjection();
                    Point x_y_points = new Point(x_co, y_co);

                    LatLng latLng = gm.getProjection().fromScreenLocation(x_y_points);
                    latitude = latLng.latitude;
                    longitude = latLng.longitude;
                    switch (event.getAction()) {
                        // A new stroke cancels any error message and discards the previous path
                        // and shapes.
                        case MotionEvent.ACTION_DOWN:
                            if (crouton != null) crouton.cancel();
                            points.clear();
                            clearPolylines();
                            firstPoint = new LatLng(latitude, longitude);
                            points.add(new LatLng(latitude, longitude));
                            drawMap();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            points.add(new LatLng(latitude, longitude));
                            drawMap();
                            break;
                        // The ring is closed by repeating the first point. The release position
                        // itself is not added.
                        case MotionEvent.ACTION_UP:

                            points.add(firstPoint);
                            drawMap();
                            drawPolygon();
                            // The area in square metres is divided by 1,000,000 to get square
                            // kilometres, for example 2,500,000 m² gives 2.5 km².
                            double areaCalcSqKm = PolygonUtil.calculateAreaOfGPSPolygonOnEarthInSquareMeters(points) / 1000000;
                            // A plain tap adds only the first point twice, so its area is 0 and no
                            // callback is made.
                            if (areaCalcSqKm == 0) return false;
                            // Only areas strictly below the cap are accepted; 150 km² or more
                            // shows an error message instead.
                            if (areaCalcSqKm < MAX_AREA_SEARCH_SQ_KM) {
                                area = PolyUtil.encode(points);

                                // Because the closing point repeats the first one, the first
                                // vertex counts twice in this average.
                                final double[] centroid = findCenterForPolygon();
                                final Geocoder geocoder = new Geocoder(getActivity(), getResources().getConfiguration().locale);
                                // These final copies are needed so the worker thread can read
                                // them.
                                final String encodedArea = area;
                                // The lookup goes over the network, so it runs off the main
                                // thread; moveCity runs back on it through the touched view.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String areaStr = "Custom Area";
                                        try {
                                            List<Address> addresses = geocoder.getFromLocation(centroid[0],
                                                    centroid[1], 1);
                                            // The locality overwrites the country name, so the
                                            // country is only a passing value. If geocoding
                                            // throws, including when no address comes back,
                                            // moveCity still runs, with "Custom Area" or whatever
                                            // value areaStr had reached before the exception.
                                            areaStr = addresses.get(0).getCountryName();
                                            areaStr = addresses.get(0).getLocality();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        final String areaName = areaStr;
                                        // Posting through the touched view runs moveCity on the
                                        // main thread.
                                        v.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                iMove.moveCity(points, areaName, encodedArea);
                                            }
                                        });
                                    }
                                }).start();

                            } else {
                                // The message is kept so that the next ACTION_DOWN can cancel it.
                                crouton = ((ActivityBase) getActivity()).showCustomViewCrouton(getString(R.string.search_area_error_title), getString(R.string.search_area_error_subtitle), 42, 2, null);
                            }

                            break;
                    }
                    // Returning true consumes the event, so the overlay keeps receiving the move
                    // and up events of the stroke.
                    return true;
                }
            };
            // A shape passed in opens in drawing mode, and with no shape the screen opens in
            // navigation mode.
            if (points == null || points.isEmpty()) {
                setupNavigationMode();
            } else {
                setupDrawingMode();
            }

            gm.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng point) {
                }
            });
            gm.getUiSettings().setZoomControlsEnabled(false);
            // With no shape, the camera goes to the last known location at zoom 14, and any
            // failure there falls back to a fixed point at zoom 13.
            if (points == null || points.isEmpty()) {
                try {
                    gm.moveCamera(CameraUpdateFactory.newLatLngZoom(PrirovelLocationManager.getInstance().getLastKnownLocation(), 14));
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Fall back to a fixed default position
                    latLng = new LatLng(32.0833, 34.8);
                    gm.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13));
                }
            } else {
                // A restored shape is redrawn and the camera is centred on the average of its
                // vertices.
                drawMap();
                drawPolygon();
                double[] centroid = findCenterForPolygon();
                latLng = new LatLng(centroid[0], centroid[1]);
                gm.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13));
            }
            gm.getUiSettings().setCompassEnabled(true);
            gm.getUiSettings().setZoomControlsEnabled(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Returns the arithmetic mean of the vertices, not an area-weighted centroid. Example:
     * (0,0),(0,2),(2,2),(0,0) gives sums 2 and 4 over 4 points, so (0.5, 1.0). An empty list gives
     * NaN from the division by zero.
     */
    private double[] findCenterForPolygon() {
        double[] centroid = {0.0, 0.0};
        for (int i = 0; i < points.size(); i++) {
            centroid[0] += points.get(i).latitude;
            centroid[1] += points.get(i).longitude;
        }

        int totalPoints = points.size();
        centroid[0] = centroid[0] / totalPoints;
        centroid[1] = centroid[1] / totalPoints;
        return centroid;
    }

    /**
     * Fills the path only if no vertex repeats at interior positions. Pairs that involve index 0
     * or the last index are skipped, so the closing copy of the first point is allowed. Example:
     * A,B,C,B,A has B at indexes 1 and 3, so it is not filled.
     */
    private void drawPolygon() {
        boolean isPolygon = true;
        for (int i = 0; i < points.size(); i++) {
            LatLng ll1 = points.get(i);
            for (int j = i + 1; j < points.size(); j++) {
                LatLng ll2 = points.get(j);

                // Coordinates are compared with exact double equality. The break leaves only the
                // inner loop, but the flag stays false.
                if (i != 0 && j != points.size() - 1 && ll1.latitude == ll2.latitude && ll1.longitude == ll2.longitude) {
                    isPolygon = false;
                    break;
                }
            }
        }

        if (isPolygon) {
            PolygonOptions drawShapeOptions = new PolygonOptions();
            drawShapeOptions.addAll(points);
            drawShapeOptions.strokeColor(getResources().getColor(R.color.green1));
            drawShapeOptions.fillColor(getResources().getColor(R.color.green0));
            polygon = gm.addPolygon(drawShapeOptions);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The map fragment is placed in the rl_map container and replaces anything already there.
        mMapFragment = TransparentSupportMapFragment.newInstance();
        getChildFragmentManager().beginTransaction().replace(rlMap.getId(), mMapFragment).commit();

    }

    public class AsyncParsePoints extends AsyncTask<Void, Void, String> {


        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... params) {
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {

        }


        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Any map fragment with id map in the activity's fragment manager is removed, and
            // every failure is silently ignored.
            Fragment fragment = (getActivity().getFragmentManager().findFragmentById(R.id.map));
            if (fragment != null) {
                FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
                ft.remove(fragment);
                ft.commit();
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the activity does not implement ISearchFragToActivity, the ClassCastException is
            // logged and iMove stays null.
            iMove = (ISearchFragToActivity) activity;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
