/*
 * A list fragment for the user's hunt apartments. It inflates its own layout and binds the base
 * fields. It builds an AdapterApartmentsHunt over the manager's hunt list, using the host
 * activity's ja and currentSort. On the first run it plays a two-step showcase tour over the
 * toolbar and the new-search text. onCreate decides whether to show the tour, onCreateView binds
 * the views, and onActivityCreated, which depends on both, wires the tour, the swipe refresh and
 * the list. A pull-to-refresh is handed to the host activity; refreshApartments and stopRefreshing
 * are the methods here that clear the spinner.
 */
package co.prirovel.fragments.apartments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.prirovel.R;
import co.prirovel.activities.ActivityApartmentsBase;
import co.prirovel.activities.apartments.lists.ActivityApartmentsFromHunt;
import co.prirovel.activities.apartments.lists.search.ActivityApartmentsSearchRent;
import co.prirovel.adapters.AdapterApartmentsHunt;
import co.prirovel.entities.Me;
import co.prirovel.helpers.PrirovelSpHelper;
import co.prirovel.singletons.ApartmentsManager;
import co.prirovel.utils.AnalyticsUtil;

import com.appsflyer.AppsFlyerLib;
import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

import java.util.HashMap;
import java.util.Map;

public class FApartmentsListHunt extends FApartmentsList {

    /**
     * Captured once in onCreate. It can be null and is only read by the analytics click handler.
     */
    Me me;
    TextView tvNewSearch, tvNewSearch1, tvNewSearch3;
    /**
     * Holds the most recently built showcase; the second step overwrites the first.
     */
    ShowcaseView scv= null;
    /**
     * The true initial value is always overwritten in onCreate before onActivityCreated reads it.
     */
    boolean isFirstTime = true;



    /**
     * Assumes adapterApartments has already been created. The adapter is notified before the
     * emptiness check, so a list that has just been emptied also refreshes.
     */
    public void refreshApartmentsLocally() {
        adapterApartments.notifyDataSetChanged();
        if(ApartmentsManager.getInstance().getApartmentsHunt().isEmpty()){
            setupNoItems();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    public void stopRefreshing() {
        if(srlv != null) {

            srlv.setRefreshing(false);
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only the toolbar's first child, index 0, is targeted; the loop does nothing for the
        // other children.
        if(isFirstTime) {
            Toolbar toolbar = ((ActivityApartmentsFromHunt)getActivity()).toolbar;
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                View v = toolbar.getChildAt(i);
                if(i == 0){
                    ShowcaseView.Builder showCaseBuilder = new ShowcaseView.Builder(getActivity());
                    showCaseBuilder.setTarget(new ViewTarget(v));
                    showCaseBuilder.hideOnTouchOutside();
                    showCaseBuilder.setShowcaseEventListener(new OnShowcaseEventListener() {
                        @Override
                        public void onShowcaseViewDidHide(ShowcaseView showcaseView) {

                        }

                        @Override
                        public void onShowcaseViewShow(ShowcaseView showcaseView) {

                        }

                        // Hiding the first showcase, by touching outside it, builds and shows the
                        // second one on tvNewSearch, which chains the two tour steps.
                        @Override
                        public void onShowcaseViewHide(ShowcaseView showcaseView) {

                            ShowcaseView.Builder showCaseBuilder = new ShowcaseView.Builder(getActivity());
                            showCaseBuilder.setTarget(new ViewTarget(tvNewSearch));
                            showCaseBuilder.hideOnTouchOutside();
                            showCaseBuilder.setContentTitle(getString(R.string.showcase_new_search_title));
                            showCaseBuilder.setContentText(getString(R.string.showcase_new_search_content));
                            showCaseBuilder.setStyle(R.style.CustomShowcaseTheme2);
                            scv = showCaseBuilder.build();
                            scv.hideButton();
                            scv.show();

                        }
                    });
                    showCaseBuilder.setContentTitle(getString(R.string.showcase_hunt_title));
                    showCaseBuilder.setContentText(getString(R.string.showcase_hunt_content));
                    showCaseBuilder.setStyle(R.style.CustomShowcaseTheme2);
                    scv = showCaseBuilder.build();
                    scv.show();
                    // The button is hidden after show, so the tour is dismissed only by touching
                    // outside.
                    scv.hideButton();
                }
            }

        }

        // The header row is used by other lists and is always hidden here.
        rlConnectWithFB.setVisibility(View.GONE);

        srlv.setColorSchemeResources(R.color.green1, R.color.green2, R.color.white, R.color.black);
        // The spinner keeps turning until refreshApartments or stopRefreshing clears it.
        srlv.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ((ActivityApartmentsFromHunt)getActivity()).showLoadingView();
                ((ActivityApartmentsFromHunt) getActivity()).refreshApartmentHunt(false);
            }
        });

        // A new adapter is built over the manager's list each time the activity is created, using
        // the activity's ja and currentSort.
        if(ApartmentsManager.getInstance().getApartmentsHunt() != null && !ApartmentsManager.getInstance().getApartmentsHunt().isEmpty()){
            adapterApartments = new AdapterApartmentsHunt(getActivity(), ApartmentsManager.getInstance().getApartmentsHunt(), this, ((ActivityApartmentsFromHunt) getActivity()).ja, ((ActivityApartmentsBase)getActivity()).currentSort);

            // The adapter is attached only when the ListView has none yet. Otherwise the existing
            // one stays attached and the newly built adapter is notified instead.
            if(lv.getAdapter() == null) {
                lv.setAdapter(adapterApartments);
            }
            else {
                adapterApartments.notifyDataSetChanged();
            }

            lv.setVisibility(View.VISIBLE);
            rlNoItems.setVisibility(View.GONE);
        }
        else {
            setupNoItems();
        }

    }

    /**
     * Differs from the base version only when the ListView has no adapter and the hunt list has
     * items: it then creates and attaches an AdapterApartmentsHunt, so a list that started empty
     * can be filled later.
     */
    @Override
    public void refreshApartments() {
        if(srlv.isRefreshing()) {
            srlv.setRefreshing(false);
        }
        if(lv != null) {
            if (lv.getAdapter() != null) {
                if (!ApartmentsManager.getInstance().getApartmentsHunt().isEmpty()) {
                    rlNoItems.setVisibility(View.GONE);
                    lv.setVisibility(View.VISIBLE);
                    adapterApartments.notifyDataSetChanged();

                } else {
                    rlNoItems.setVisibility(View.VISIBLE);
                    lv.setVisibility(View.GONE);
                }
            }
            else {
                if (!ApartmentsManager.getInstance().getApartmentsHunt().isEmpty()) {
                    rlNoItems.setVisibility(View.GONE);
                    lv.setVisibility(View.VISIBLE);
                    adapterApartments = new AdapterApartmentsHunt(getActivity(), ApartmentsManager.getInstance().getApartmentsHunt(), this, ((ActivityApartmentsFromHunt) getActivity()).ja, ((ActivityApartmentsBase)getActivity()).currentSort);
                    lv.setAdapter(adapterApartments);
                } else {
                    rlNoItems.setVisibility(View.VISIBLE);
                    lv.setVisibility(View.GONE);
                }
            }
        }
        ((ActivityApartmentsFromHunt)getActivity()).playHeaderAnimation(false, R.anim.up_from_down_noti);
    }

    /**
     * An overload, not an override of the base setupNoItems(boolean). It does not hide lv; it only
     * shows the empty panel, wires the new-search link and sets gender-specific wording.
     * tvNewSearch1 and tvNewSearch3 must already be bound.
     */
    public void setupNoItems() {
        if(rlNoItems != null) {
            rlNoItems.setVisibility(View.VISIBLE);
        }
        if(tvNewSearch != null) {
            tvNewSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click records the event in two places, AnalyticsUtil and AppsFlyer, around
                    // opening the rent search screen.
                    AnalyticsUtil.recordEvent("Search From Empty Hunt");
                    getActivity().startActivity(new Intent(getActivity(), ActivityApartmentsSearchRent.class));
                    Map<String, Object> eventValue = new HashMap<String, Object>();

                    if(me != null) {
                        // Concatenating with an empty string turns the id into a String. The key
                        // is omitted when me is null, so an empty map is sent.
                        eventValue.put("User ID", "" + me.getId());
                    }
                    AppsFlyerLib.trackEvent(getActivity(), "Search From Start New Search", eventValue);
                }
            });
        }

        if(Me.getInstance() != null) {
            if(Me.getInstance().isMale()) {
                tvNewSearch1.setText(getString(R.string.and_add_male));
                tvNewSearch3.setText(getString(R.string.make_male));
            }
            else {
                tvNewSearch1.setText(getString(R.string.and_add_female));
                tvNewSearch3.setText(getString(R.string.make_female));
            }
        }
        else {
            tvNewSearch1.setText(getString(R.string.and_add_male));
            tvNewSearch3.setText(getString(R.string.make_male));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The flag is written as false right after it is read as true. On later creations the
        // stored false is read back and the tour is not shown.
        if(PrirovelSpHelper.loadBooleanDefaultTrue("first_startup_hunt")) {
            isFirstTime = true;
            PrirovelSpHelper.saveBoolean("first_startup_hunt", false);
        }
        else {
            isFirstTime = false;
        }

        me = Me.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The views bound here must exist before onActivityCreated, which dereferences srlv, lv,
        // rlNoItems and rlConnectWithFB without null checks.
        View v = inflater.inflate(R.layout.f_apartments_list_hunt, container, false);
        tvNewSearch = (TextView) v.findViewById(R.id.tv_new_search2);
        tvNewSearch1 = (TextView) v.findViewById(R.id.tv_new_search1);
        tvNewSearch3 = (TextView) v.findViewById(R.id.tv_new_search3);
        lv = (ListView) v.findViewById(R.id.lv_apartments);
        srlv = (SwipeRefreshLayout) v.findViewById(R.id.srlv);
        tvStartNewSearch = (TextView) v.findViewById(R.id.tv_no_items2);
        tvInstructions1 = (TextView) v.findViewById(R.id.tv_no_items1);
        rlNoItems = (RelativeLayout) v.findViewById(R.id.rl_no_items);
        tvTipConnectWithFB = (TextView) v.findViewById(R.id.tv_header);
        rlConnectWithFB = (RelativeLayout) v.findViewById(R.id.rl_list_header);
        return v;
    }


}
