/*
 * Builds a two-page search pager whose pages are rental search-form fragments taken from the
 * FragmentFactory singleton. Page order depends on the stored "locale" preference: for "iw" the
 * address form comes first and the map form second, and for any other value the order is reversed.
 * Page titles come from the two constructor strings and are chosen by position only, whatever the
 * locale.
 */
package co.prirovel.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import co.prirovel.PrirovelConstants;
import co.prirovel.entities.FragmentWrapper;
import co.prirovel.helpers.PrirovelSpHelper;
import co.prirovel.singletons.FragmentFactory;
import co.prirovel.utils.views.SmartFragmentStatePagerAdapter;

public class SearchPagerAdapter extends SmartFragmentStatePagerAdapter {
    /**
     * Matches the two cases handled in getItem and getPageTitle. Any other position gets a null
     * fragment and an empty title.
     */
    private int NUM_ITEMS = 2;
    String titleSearchAddress;
    String titleSearchArea;

    public SearchPagerAdapter(FragmentManager fragmentManager, String titleSearchAddress, String titleSearchArea) {
        super(fragmentManager);
        this.titleSearchAddress = titleSearchAddress;
        this.titleSearchArea = titleSearchArea;
    }

    @Override
    public int getCount() {
        return NUM_ITEMS;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        FragmentWrapper fw;
        // Read again on every call, so a changed preference affects only pages created after the
        // change.
        String locale = PrirovelSpHelper.loadString("locale");

        switch (position) {
            case 0:
                // Example: locale "iw" gives the address form at position 0 and the map form at
                // position 1, and "en" gives the reverse. The chosen constant is passed with a
                // null second argument.
                if (locale.equals("iw")) {
                    fw = FragmentFactory.getInstance().getFragment(PrirovelConstants.F_SEARCH_FORM_ADDRESS_RENT, null);
                } else {
                    fw = FragmentFactory.getInstance().getFragment(PrirovelConstants.F_SEARCH_FORM_MAP_RENT, null);
                }
                fragment = fw.getFragment();
                break;
            case 1:
                if (locale.equals("iw")) {
                    fw = FragmentFactory.getInstance().getFragment(PrirovelConstants.F_SEARCH_FORM_MAP_RENT, null);
                } else {
                    fw = FragmentFactory.getInstance().getFragment(PrirovelConstants.F_SEARCH_FORM_ADDRESS_RENT, null);
                }
                fragment = fw.getFragment();
                break;
        }
        // Stays null for any position other than 0 or 1.
        return fragment;
    }

    // Returns the page title for the given position
    @Override
    public CharSequence getPageTitle(int position) {
        // Empty string is returned for positions outside 0 and 1.
        String title = "";
        switch (position) {
            case 0:
                title = titleSearchAddress;
                break;
            case 1:
                title = titleSearchArea;
                break;
        }
        return title;
    }

}
