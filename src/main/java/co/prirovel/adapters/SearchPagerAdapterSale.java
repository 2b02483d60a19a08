/*
 * Sale pager that inherits the page count and titles and swaps in the sale form constants when
 * creating fragments. Page order follows the stored "locale" value: "iw" puts the address form
 * first, and anything else puts the map form first. The title fields here repeat the strings
 * passed to the base constructor, and the inherited getPageTitle reads the base fields.
 */
package co.prirovel.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import co.prirovel.PrirovelConstants;
import co.prirovel.entities.FragmentWrapper;
import co.prirovel.helpers.PrirovelSpHelper;
import co.prirovel.singletons.FragmentFactory;

public class SearchPagerAdapterSale extends SearchPagerAdapter {
    private int NUM_ITEMS = 2;
    String titleSearchAddress;
    String titleSearchArea;

    public SearchPagerAdapterSale(FragmentManager fragmentManager, String titleSearchAddress, String titleSearchArea) {
        super(fragmentManager, titleSearchAddress, titleSearchArea);
        this.titleSearchAddress = titleSearchAddress;
        this.titleSearchArea = titleSearchArea;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        FragmentWrapper fw;
        // Read on each call, so pages built after a locale change use the new order.
        String locale = PrirovelSpHelper.loadString("locale");

        switch (position) {
            case 0:
                // Example: "iw" gives sale address at 0 and sale map at 1, while "en" gives sale
                // map at 0 and sale address at 1.
                if (locale.equals("iw")) {
                    fw = FragmentFactory.getInstance().getFragment(PrirovelConstants.F_SEARCH_FORM_ADDRESS_SALE, null);
                } else {
                    fw = FragmentFactory.getInstance().getFragment(PrirovelConstants.F_SEARCH_FORM_MAP_SALE, null);
                }
                fragment = fw.getFragment();
                break;
            case 1:
                if (locale.equals("iw")) {
                    fw = FragmentFactory.getInstance().getFragment(PrirovelConstants.F_SEARCH_FORM_MAP_SALE, null);
                } else {
                    fw = FragmentFactory.getInstance().getFragment(PrirovelConstants.F_SEARCH_FORM_ADDRESS_SALE, null);
                }
                fragment = fw.getFragment();
                break;
        }
        // Null when position is neither 0 nor 1.
        return fragment;
    }
}
