/*
 * Rental pager that inherits the page count and titles and overrides only fragment creation. It
 * uses the same rental form constants and the same locale-driven order as its base class. The
 * title fields here hold the same strings given to the base constructor, while the inherited
 * getPageTitle reads the base class's own fields.
 */
package co.prirovel.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import co.prirovel.PrirovelConstants;
import co.prirovel.entities.FragmentWrapper;
import co.prirovel.helpers.PrirovelSpHelper;
import co.prirovel.singletons.FragmentFactory;

public class SearchPagerAdapterRent extends SearchPagerAdapter {
    private int NUM_ITEMS = 2;
    String titleSearchAddress;
    String titleSearchArea;

    public SearchPagerAdapterRent(FragmentManager fragmentManager, String titleSearchAddress, String titleSearchArea) {
        super(fragmentManager, titleSearchAddress, titleSearchArea);
        this.titleSearchAddress = titleSearchAddress;
        this.titleSearchArea = titleSearchArea;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        FragmentWrapper fw;
        // Looked up on every call, so pages created after a preference change follow the new
        // locale.
        String locale = PrirovelSpHelper.loadString("locale");

        switch (position) {
            case 0:
                // With "iw", position 0 is the rental address form and position 1 the rental map
                // form. Any other locale swaps them.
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
        // Null for positions other than 0 and 1.
        return fragment;
    }
}
