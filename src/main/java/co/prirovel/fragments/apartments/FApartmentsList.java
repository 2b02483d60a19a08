/*
 * A base list fragment that shows apartments from the shared ApartmentsManager singleton in a
 * ListView, or an empty-state panel when there is nothing to show. Subclasses inflate the layout
 * and assign the protected view fields. This class only toggles visibility, notifies the adapter
 * and fills the empty-state texts. refreshApartments and setupNoItems read the manager each time
 * they run, so they reflect whatever the manager holds at call time.
 */
package co.prirovel.fragments.apartments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.prirovel.R;
import co.prirovel.activities.apartments.lists.ActivityApartmentsFromHunt;
import co.prirovel.activities.apartments.lists.search.ActivityApartmentsSearchRent;
import co.prirovel.adapters.AdapterApartments;
import co.prirovel.entities.Me;
import co.prirovel.entities.Place;
import co.prirovel.fragments.FBase;
import co.prirovel.singletons.ApartmentsManager;

public class FApartmentsList extends FBase {

    /**
     * The subclass's onCreateView assigns these; each is null until then.
     */
    protected ListView lv;
    Place chosenPlace;
    protected RelativeLayout rlNoItems;
    protected AdapterApartments adapterApartments;
    SwipeRefreshLayout srlv;
    TextView tvTipConnectWithFB, tvInstructions1, tvInstructions2;
    /**
     * Fallback place text for the empty message, used only when chosenPlace is null.
     */
    String placeName = "";
    protected TextView tvStartNewSearch;
    protected RelativeLayout rlConnectWithFB;

    /**
     * Checks the manager's relevant-apartments list, not the hunt list used by refreshApartments.
     * It falls back to the empty state when that list is empty or no adapter exists yet; otherwise
     * it passes sortType on to the adapter.
     */
    public void refreshApartmentsLocally(final int sortType) {
        if(ApartmentsManager.getInstance().getRelevantApartments().isEmpty() || (adapterApartments == null)) {
            setupNoItems(false);
        }
        else {
            adapterApartments.notifyDataSetChangedAndSortChanged(sortType);
        }


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The swipe spinner is stopped first, so a pull-to-refresh always ends here. Whether the hunt
     * list is empty decides which of the list and the empty panel is visible. The adapter is
     * notified only when the list already has one attached.
     */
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
                } else {
                    rlNoItems.setVisibility(View.VISIBLE);
                    lv.setVisibility(View.GONE);
                }
            }
        }
        ((ActivityApartmentsFromHunt)getActivity()).playHeaderAnimation(false, R.anim.up_from_down_noti);
    }

    /**
     * isFailedRequest chooses between the error texts and the no-results texts. lv,
     * tvTipConnectWithFB and tvInstructions1 must already be bound by the subclass.
     */
    public void setupNoItems(boolean isFailedRequest) {

        // getString and getResources need an attached fragment, so nothing runs while detached.
        if(isAdded()) {

            lv.setVisibility(View.GONE);
            if(rlNoItems != null) {
                rlNoItems.setVisibility(View.VISIBLE);
                if(isFailedRequest) {
                    tvTipConnectWithFB.setText(getString(R.string.oops));
                }
                else {
                    // The place description wins over placeName. For example, with no chosen place
                    // and placeName empty, the header is just the no_apartments_at string.
                    if(chosenPlace != null) {
                        tvTipConnectWithFB.setText(getString(R.string.no_apartments_at) + chosenPlace.getDescription());
                    }
                    else {
                        tvTipConnectWithFB.setText(getString(R.string.no_apartments_at) + placeName);
                    }

                }
            }

            if(isFailedRequest) {
                // When there is no Me instance, the male wording is used as the default. The same
                // fallback is repeated below.
                if (Me.getInstance() != null) {
                    if (Me.getInstance().isMale()) {
                        tvInstructions1.setText(getString(R.string.male_problem_search_again));
                    } else {
                        tvInstructions1.setText(getString(R.string.female_problem_search_again));
                    }
                } else {
                    tvInstructions1.setText(getString(R.string.male_problem_search_again));
                }
            }
            else {
                if (Me.getInstance() != null) {
                    if (Me.getInstance().isMale()) {
                        tvInstructions1.setText(getString(R.string.male_no_results_found_try_expend));
                    } else {
                        tvInstructions1.setText(getString(R.string.female_no_results_found_try_expend));
                    }
                } else {
                    tvInstructions1.setText(getString(R.string.male_no_results_found_try_expend));
                }
            }



            // Only layouts that bind tvStartNewSearch get the link. Subclasses that leave it null
            // skip this block.
            if(tvStartNewSearch != null) {
                SpannableString ss = new SpannableString(tvStartNewSearch.getText().toString());


                ClickableSpan clickableSpanAd = new ClickableSpan() {
                    @Override
                    public void onClick(View textView) {
                        getActivity().startActivity(new Intent(getActivity(), ActivityApartmentsSearchRent.class));
                    }
                };

                // Both spans cover indexes 4 to 12, which is nine characters. The view's text must
                // be at least 13 characters long, or setSpan throws IndexOutOfBoundsException.
                ss.setSpan(clickableSpanAd, 4, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue2)), 4, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                tvStartNewSearch.setText(ss);
                // Without LinkMovementMethod the ClickableSpan would be drawn but would not
                // receive taps.
                tvStartNewSearch.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }




    }



}
