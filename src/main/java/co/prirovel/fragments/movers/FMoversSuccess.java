/*
 * Shows the closing screen of the movers flow. It adds the user's email to the confirmation text
 * and sets a recommend message by the gender of Me. Next finishes the hosting activity. Tapping
 * the recommend row calls publishFeedDialog(2) on the activity.
 */
package co.prirovel.fragments.movers;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.prirovel.R;
import co.prirovel.activities.ActivityFacebook4;
import co.prirovel.activities.ActivityMovers1;
import co.prirovel.entities.Me;
import co.prirovel.interfaces.IMoversQuotes;
import co.prirovel.utils.views.PrirovelTextView;

public class FMoversSuccess extends FMoversStepBase {

	// Fields
	TextView tvOnWay;
	PrirovelTextView tvRecommend;
	RelativeLayout rlRecommend;

	// Variables
	Me me;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		me = Me.getInstance();
		// The email is added after the layout's text with a space, and only when Me and its email
		// are not null.
		if (me != null && me.getEmail() != null)
			tvOnWay.append(" " + me.getEmail());

		tvNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// This closes the whole hosting activity, not just this screen.
				getActivity().finish();
			}
		});

		// Both branches choose the text by Me's gender, using the male string when Me is null.
		if (((ActivityMovers1) getActivity()).mode == 5) {
			if (me != null)
				if (me.isMale())
					tvRecommend.setText(getString(R.string.recommend_us_male));
				else
					tvRecommend.setText(getString(R.string.recommend_us_female));
			else
				tvRecommend.setText(getString(R.string.recommend_us_male));
		} else {
			if (me != null)
				if (me.isMale())
					tvRecommend.setText(getString(R.string.recommend_us_male));
				else
					tvRecommend.setText(getString(R.string.recommend_us_female));
			else
				tvRecommend.setText(getString(R.string.recommend_us_male));
		}

		// The click casts the hosting activity to ActivityFacebook4, so that activity must be of
		// that type when the row is tapped.
		rlRecommend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ActivityFacebook4) getActivity()).publishFeedDialog(2);
			}
		});
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If the activity does not implement IMoversQuotes, the error is printed and the field
			// is not set here.
			iMoversQuotes = (IMoversQuotes) activity;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.f_movers_success, container, false);
		tvNext = (TextView) v.findViewById(R.id.tv_left);
		tvOnWay = (TextView) v.findViewById(R.id.tv_on_way);
		tvRecommend = (PrirovelTextView) v.findViewById(R.id.tv_found_apartment);
		rlRecommend = (RelativeLayout) v.findViewById(R.id.rl_fb_share);
		return v;
	}
}
