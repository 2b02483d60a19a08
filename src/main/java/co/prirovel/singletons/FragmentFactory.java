/*
 * Singleton factory that turns a fragment tag into a new fragment instance wrapped together with
 * that tag. getFragment compares the tag against PrirovelConstants values in order, builds the
 * matching apartments list, map, search form, publishing, movers or detail fragment, attaches the
 * given arguments and returns a FragmentWrapper. Every matched call builds a fresh fragment, so no
 * fragment is shared between calls.
 */
package co.prirovel.singletons;

import android.os.Bundle;

import co.prirovel.PrirovelConstants;
import co.prirovel.entities.FragmentWrapper;
import co.prirovel.fragments.FApartmentsMap;
import co.prirovel.fragments.FBase;
import co.prirovel.fragments.apartments.FApartmentDetailed;
import co.prirovel.fragments.apartments.FApartmentsList;
import co.prirovel.fragments.apartments.FApartmentsListHunt;
import co.prirovel.fragments.apartments.FApartmentsListPushed;
import co.prirovel.fragments.apartments.FApartmentsListRandom;
import co.prirovel.fragments.apartments.FApartmentsListSearchResultsFull;
import co.prirovel.fragments.movers.FMoversStep1;
import co.prirovel.fragments.movers.FMoversStep2;
import co.prirovel.fragments.movers.FMoversStep3;
import co.prirovel.fragments.movers.FMoversStep4;
import co.prirovel.fragments.movers.FMoversStep5;
import co.prirovel.fragments.movers.FMoversSuccess;
import co.prirovel.fragments.publish.FMyApartments;
import co.prirovel.fragments.publish.FPublish1;
import co.prirovel.fragments.publish.FPublish2;
import co.prirovel.fragments.publish.FPublish3;
import co.prirovel.fragments.publish.FPublish4;
import co.prirovel.fragments.publish.FPurchasePlan;
import co.prirovel.fragments.search.FSearchOnMap;
import co.prirovel.fragments.search.rent.FApartmentsSearchFormMapDrawRent;
import co.prirovel.fragments.search.rent.FApartmentsSearchFormTextRent;
import co.prirovel.fragments.search.sale.FApartmentsSearchFormMapDrawSale;
import co.prirovel.fragments.search.sale.FApartmentsSearchFormTextSale;

public class FragmentFactory {
    /**
     * volatile ensures a thread that sees a non-null instance also sees it fully constructed,
     * which double-checked locking needs.
     */
    private static volatile FragmentFactory instance = null;
    /**
     * Public shared Bundle that getFragment does not read, since its bundle parameter shadows this
     * field.
     */
    public Bundle bundle = new Bundle();

    private FragmentFactory() {
    }

    /**
     * The outer check skips locking once the instance exists; the inner check under the class lock
     * stops two threads that both saw null from each creating one.
     */
    public static FragmentFactory getInstance() {
        // Double check locking pattern
        if (instance == null) { //Check for the first time

            synchronized (FragmentFactory.class) {   //Check for the second time.
                if (instance == null) {//if there is no instance available... create new one
                    instance = new FragmentFactory();
                }
            }
        }
        return instance;
    }

    /**
     * A null tag returns null rather than a wrapper. Otherwise the first matching constant decides
     * the class; e.g. the F_PUBLISH_2 tag yields a new FPublish2 carrying the supplied bundle,
     * wrapped with that same tag.
     */
    public FragmentWrapper getFragment(String fTag, Bundle bundle) {
        FragmentWrapper wrapper = null;
        if (fTag != null) {
            wrapper = new FragmentWrapper();
            FBase fragment = null;

            // Matching uses equals, so the tag must have the same text as a constant, not be the
            // same object.
            if (fTag.equals(PrirovelConstants.F_APARTMENTS_LIST)) {
                fragment = new FApartmentsList();
            } else if (fTag.equals(PrirovelConstants.F_APARTMENTS_LIST_HUNT)) {
                fragment = new FApartmentsListHunt();
            } else if (fTag.equals(PrirovelConstants.F_APARTMENTS_LIST_RANDOM)) {
                fragment = new FApartmentsListRandom();
            } else if (fTag.equals(PrirovelConstants.F_APARTMENTS_LIST_PUSHED)) {
                fragment = new FApartmentsListPushed();
            } else if (fTag.equals(PrirovelConstants.F_APARTMENTS_LIST_SEARCH_FULL)) {
                fragment = new FApartmentsListSearchResultsFull();
            } else if (fTag.equals(PrirovelConstants.F_SEARCH_ON_MAP)) {
                fragment = new FSearchOnMap();
            } else if (fTag.equals(PrirovelConstants.F_APARTMENTS_MAP)) {
                fragment = new FApartmentsMap();
            } else if (fTag.equals(PrirovelConstants.F_SEARCH_FORM_MAP_RENT)) {
                fragment = new FApartmentsSearchFormMapDrawRent();
            } else if (fTag.equals(PrirovelConstants.F_SEARCH_FORM_ADDRESS_RENT)) {
                fragment = new FApartmentsSearchFormTextRent();
            }else if (fTag.equals(PrirovelConstants.F_SEARCH_FORM_MAP_SALE)) {
                fragment = new FApartmentsSearchFormMapDrawSale();
            } else if (fTag.equals(PrirovelConstants.F_SEARCH_FORM_ADDRESS_SALE)) {
                fragment = new FApartmentsSearchFormTextSale();
            }else if (fTag.equals(PrirovelConstants.F_PUBLISH_1)) {
                fragment = new FPublish1();
            } else if (fTag.equals(PrirovelConstants.F_PUBLISH_2)) {
                fragment = new FPublish2();
            } else if (fTag.equals(PrirovelConstants.F_PUBLISH_3)) {
                fragment = new FPublish3();
            } else if (fTag.equals(PrirovelConstants.F_PUBLISH_4)) {
                fragment = new FPublish4();
            } else if (fTag.equals(PrirovelConstants.F_MOVERS_STEP1)) {
                fragment = new FMoversStep1();
            } else if (fTag.equals(PrirovelConstants.F_MOVERS_STEP2)) {
                fragment = new FMoversStep2();
            } else if (fTag.equals(PrirovelConstants.F_MOVERS_STEP3)) {
                fragment = new FMoversStep3();
            } else if (fTag.equals(PrirovelConstants.F_MOVERS_STEP4)) {
                fragment = new FMoversStep4();
            } else if (fTag.equals(PrirovelConstants.F_MOVERS_STEP5)) {
                fragment = new FMoversStep5();
            } else if (fTag.equals(PrirovelConstants.F_MOVERS_SUCCESS)) {
                fragment = new FMoversSuccess();
            } else if (fTag.equals(PrirovelConstants.F_APARTMENT_DETAILED)) {
                fragment = new FApartmentDetailed();
            } else if (fTag.equals(PrirovelConstants.F_MY_APARTMENTS)) {
                fragment = new FMyApartments();
            } else if (fTag.equals(PrirovelConstants.F_PURCHASE_PLAN)) {
                fragment = new FPurchasePlan();
            }

            // Arguments are attached only when a bundle is given; a null bundle leaves the
            // fragment with none set.
            if (bundle != null)
                fragment.setArguments(bundle);

            // The wrapper keeps the exact tag passed in alongside the fragment.
            wrapper.setFragment(fragment);
            wrapper.setTheTag(fTag);
        }
        return wrapper;
    }
}
